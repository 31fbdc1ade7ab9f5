package com.elverel.vizportal.test.trustedTicketsApi;

import com.google.common.base.Preconditions;
import com.elverel.vizportal.test.apiMethods.trusted.GetRedirectWithTrustedTicketMethod;
import com.elverel.vizportal.test.apiMethods.trusted.RedeemTrustedTicketMethod;
import com.elverel.vizportal.test.apiMethods.trusted.RequestTrustedTicketMethod;
import com.elverel.vizportal.test.apiMethods.trusted.RequestViewMethod;
import com.elverel.vizportal.test.apiMethods.trusted.RequestWorkbookMethod;
import com.elverel.vizportal.test.apiMethods.trusted.TrustedTicketMethodsEnvironment;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps the trusted-ticket request methods. The three settings below stay on the instance and
 * apply to every later call until they are changed again.
 */
public class TrustedTicketsApi {

  /**
   * Null means no X-Forwarded-For value is sent. Only getTicketWithResponse reads this field.
   */
  private String m_xForwardedFor = null;
  /**
   * Defaults to true. Only the two redeem methods read this flag.
   */
  private boolean m_followRedirectsAutomatically = true;
  /**
   * Defaults to false. Only the two redeem methods read this flag.
   */
  private boolean m_includeWorkgroupSessionIdInfoInResponse = false;

  /**
   * Sets up the environment for making a request. Should be called before
   * test is run.
   */
  public void startUsingApiForNewTicketSession() {
    TrustedTicketMethodsEnvironment.setupEnvironment();
  }

  /**
   * Tears down the environment.  Should be called after test completes.
   */
  public void stopUsingApi() {
    TrustedTicketMethodsEnvironment.teardownEnvironment();
  }

  /**
   * Sets value to use for X-Forwarded-For header on request methods.
   */
  public void setXForwardFor(String newXForwardedFor) {
    m_xForwardedFor = newXForwardedFor;
  }

  /**
   * Sets whether the api client follows redirects automatically or not.
   * If follow = true, then automatic redirection will happen (default)
   */
  public void setFollowRedirectsAutomatically(boolean follow) {
    m_followRedirectsAutomatically = follow;
  }

  /**
   * Sets whether or not to include extra information for the workgroup_session_id
   * in the tsr request/response object
   */
  public void setIncludeWorkgroupSessionIdInfoInResponse(boolean include) {
    m_includeWorkgroupSessionIdInfoInResponse = include;
  }

  /**
   * Requests a Trusted Ticket for the given username
   * @param username username for which to request the ticket
   * @return trusted ticket string
   */
  public String getTicketByUsername(String username) {
    Map<String, Object> responseMap = getTicketWithResponse(username, null, null);
    // The body is trimmed so the caller gets only the ticket text. If the response map has no body
    // entry, trim() throws NullPointerException.
    return ((String)responseMap.get(StringConstants.responseBody)).trim();
  }

  /**
   * Requests a trusted ticket for the given username, associated with the given site
   * @param username username to request the ticket for
   * @param targetSite site to request the ticket for.
   * @return the trusted ticket string
   */
  public String getTicketByUsernameForSite(String username, String targetSite) {
    // Trimmed the same way as getTicketByUsername.
    Map<String, Object> responseMap = getTicketWithResponse(username, null, targetSite);
    return ((String)responseMap.get(StringConstants.responseBody)).trim();
  }

  /**
   * Requests a ticket by username and password
   * @param username  user to issue ticket
   * @param password  password for the user
   * @return Trusted Ticket string
   */
  public String getTicketByUsernamePassword(String username, String password) {
    Map<String, Object> responseMap = getTicketWithResponse(username, password, null);
    // Trimmed the same way as getTicketByUsername.
    return ((String)responseMap.get(StringConstants.responseBody)).trim();
  }

  /**
   * Requests a Trusted Ticket for the given username and password
   * @param username Tableau Username
   * @param password Optional Tableau password
   * @param targetSite Optional site to request the ticket for
   * @return Trusted Ticket Response (tsr) object
   */
  public Map<String, Object> getTicketWithResponse(String username, String password, String targetSite) {
    // A null username throws NullPointerException before any request is built.
    Preconditions.checkNotNull(username);

    RequestTrustedTicketMethod requestMethod = new RequestTrustedTicketMethod();
    Map<String, String> inputParams = new HashMap<String,String>();
    inputParams.put(StringConstants.username, username);
    // Password and target site are optional. When null, their keys are left out of the map rather
    // than sent empty.
    if (null != password) {
      inputParams.put(StringConstants.password, password);
    }
    if (null != targetSite) {
      inputParams.put(StringConstants.target_site, targetSite);
    }
    // Conditionally add the X-Forwarded-For value if provided
    if (null != m_xForwardedFor) {
      inputParams.put(StringConstants.xForwardedFor, m_xForwardedFor);
    }

    return requestMethod.run(inputParams);
  }

  /**
   * Sends a request for a redirect with a trusted ticket as an
   * authenticated user and returns the resulting redirect url
   * @param redirUrl url to redirect to
   * @return Full trusted ticket redirect url
   */
  public String getTrustedTicketRedirectUrlByAuthenticatedUser(String redirUrl) {
    // A null redirUrl throws NullPointerException before any request is built.
    Preconditions.checkNotNull(redirUrl);

    GetRedirectWithTrustedTicketMethod redirectMethod = new GetRedirectWithTrustedTicketMethod();
    Map<String, String> inputParams = new HashMap<String,String>();

    inputParams.put(StringConstants.redirUrl, redirUrl);

    if (null != redirUrl) {
      inputParams.put(StringConstants.redirUrl, redirUrl);
    }

    Map<String, Object> responseMap = redirectMethod.run(inputParams);
    // The result is read under redirectUrl, not the redirUrl key used for input. It is null if the
    // response has no such entry.
    return (String)responseMap.get(StringConstants.redirectUrl);
  }

  /***
   * Redeems the given ticket for the given content url
   * @param trustedTicket short trusted ticket strings
   * @param viewUrl url view resource
   * @return map of response_code, response_body, etc
   */
  public Map<String, Object> redeemTicketByTicket(String trustedTicket, String viewUrl) {
    // Passing a null site means no target_site key is sent.
    return this.redeemTicketByTicket(trustedTicket, viewUrl, null);
  }

  /**
   * Redeems the given ticket for the given content url
   * @param trustedTicket short trusted ticket strings
   * @param viewUrl url view resource
   * @param targetSite name of target site redeeming
   * @return map of response_code, response_body, etc
   */
  public Map<String, Object> redeemTicketByTicket(String trustedTicket, String viewUrl, String targetSite) {
    // Ticket and view url are both required. A null for either throws before a request is made.
    Preconditions.checkNotNull(trustedTicket);
    Preconditions.checkNotNull(viewUrl);

    RedeemTrustedTicketMethod redeemMethod = new RedeemTrustedTicketMethod();
    Map<String, String> inputParams = new HashMap<String, String>();

    inputParams.put(StringConstants.trusted_ticket, trustedTicket);
    inputParams.put(StringConstants.viewRepositoryUrl, viewUrl);
    if (targetSite != null) {
      inputParams.put(StringConstants.target_site, targetSite);
    }

    // The key is sent with "true" only when following redirects. When the flag is false, the key
    // is left out rather than sent as "false".
    if (m_followRedirectsAutomatically) {
      inputParams.put(StringConstants.redirect, "true");
    }
    if (m_includeWorkgroupSessionIdInfoInResponse) {
      // When enabled, the request carries workgroup_session_id with the value "add".
      inputParams.put(StringConstants.workgroup_session_id, "add");
    }

    return redeemMethod.run(inputParams);
  }

  /**
   * Redeems the given redirectUrl
   * @param redirectUrl the url to redeem
   * @return session and workgroup session information and related http metadata
   *     for the eventual redirect.
   */
  public Map<String, Object> redeemTicketByRedirectUrl(String redirectUrl) {
    Preconditions.checkNotNull(redirectUrl);

    RedeemTrustedTicketMethod redeemMethod = new RedeemTrustedTicketMethod();
    Map<String, String> inputParams = new HashMap<String, String>();

    // Keyed by redirectUrl alone, with no ticket or view url. The redirect and workgroup flags
    // apply exactly as in redeemTicketByTicket.
    inputParams.put(StringConstants.redirectUrl, redirectUrl);

    if (m_followRedirectsAutomatically) {
      inputParams.put(StringConstants.redirect, "true");
    }
    if (m_includeWorkgroupSessionIdInfoInResponse) {
      inputParams.put(StringConstants.workgroup_session_id, "add");
    }

    return redeemMethod.run(inputParams);
  }

  /**
   * Generates a request for the given workbookUrl
   * @param workbookUrl base workbook name
   * @return map of response_code, response_body, etc
   */
  public Map<String, Object> requestWorkbook(String workbookUrl) {
    // A null site means no target_site key is sent.
    return requestWorkbook(workbookUrl, null);
  }

  /**
   * Generates a request for the given workbookUrl and target_site
   * @param workbookUrl base workbook name
   * @param targetSite  site for which the workbook is being requested (may be null)
   * @return map of response_code, response_body, etc
   */
  public Map<String, Object> requestWorkbook(String workbookUrl, String targetSite) {
    Preconditions.checkNotNull(workbookUrl);

    RequestWorkbookMethod requestWorkbookMethod = new RequestWorkbookMethod();
    Map<String, String> inputParams = new HashMap<String, String>();

    inputParams.put(StringConstants.workbookRepositoryUrl, workbookUrl);
    if (targetSite != null) {
      inputParams.put(StringConstants.target_site, targetSite);
    }

    return requestWorkbookMethod.run(inputParams);
  }


  /**
   * Generates a request for the given viewUrl
   * @param viewUrl base view url
   * @return map of response_code, response_body, etc
   */
  public Map<String, Object> requestView(String viewUrl) {
    // A null site means no target_site key is sent.
    return requestView(viewUrl, null);
  }

  /**
   * Generates a request for the given viewUrl with target_site
   * @param viewUrl base view url
   * @param targetSite  site for which the view is being requested (may be null)
   * @return map of response_code, response_body, etc
   */
  public Map<String, Object> requestView(String viewUrl, String targetSite) {
    Preconditions.checkNotNull(viewUrl);

    RequestViewMethod requestViewMethod = new RequestViewMethod();
    Map<String, String> inputParams = new HashMap<String, String>();

    inputParams.put(StringConstants.viewRepositoryUrl, viewUrl);
    if (targetSite != null) {
      inputParams.put(StringConstants.target_site, targetSite);
    }

    return requestViewMethod.run(inputParams);
  }
}

package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Assert;
import org.w3c.dom.Document;

/**
 * Drives a SAML login through the identity provider the way a browser would, in one of two
 * sequences chosen by m_online. Each step stores what it scrapes in the fields below and the next
 * step reads them, so the steps only work in the order runit calls them.
 */
public class SamlMethod extends VerifiableDesktopApiMethodBase {

  // Flag used to determine whether to perform Online or On-Premise login
  private Boolean m_online = false;

  // IDP Profile Variables
  protected String m_idpProfileUrl = null;
  // IDP Engine Variables
  protected String m_idpEngineUrl = null;
  // IDP Auth Variables
  protected String m_idpAuthUrl = null;
  // IDP Pre-login Variables
  protected String m_idpPreLoginUrl = null;
  // Tableau SAML Variables
  protected String m_tabSsoUrl = null;
  /**
   * Taken from the form in the first /vizportal/api/saml response and posted unchanged to the IdP
   * profile URL.
   */
  protected String m_relayStateSaml = null;
  protected String m_samlRequestSaml = null;
  // Tableau SSO Variables
  protected String m_relayStateIndex = null;
  /**
   * Filled by whichever step returns the final form: requestIDPAuthOkta when online, the second
   * requestIDPProfile call otherwise.
   */
  protected String m_samlResponseIndex = null;

  @Override
  protected void addRequiredCallParameters() {
    // Fill in default values for any parameter that was not supplied
    m_inputParams.putIfAbsent(StringConstants.username, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.password, "DEFAULT_VALUE");
    // run() always calls this, so dest becomes "DEFAULT_VALUE" when not supplied, and the "/"
    // fallback in runit only applies when runit is reached some other way.
    m_inputParams.putIfAbsent(StringConstants.dest, "DEFAULT_VALUE");
  }

  @Override
  protected void defaultVerification() {
    // Only the first SAML call's code, or the 401 set for a blank profile URL or a missing SSO
    // form, is in the map, so this checks the first step alone.
    Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
  }

  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.responseCode);
  }

  /**
   * Leaves m_online unchanged: false unless an earlier call on this instance set it.
   */
  public Map<String, Object> run(String username, String password){
    m_inputParams.put(StringConstants.password, password);
    m_inputParams.put(StringConstants.username, username);
    addRequiredCallParameters();
    return runit();
  }

  public Map<String, Object> run(String username, String password, Boolean online) {
    m_inputParams.put(StringConstants.password, password);
    m_inputParams.put(StringConstants.username, username);
    m_online = online; // Flag determines whether to perform Online or On-Premise login
    addRequiredCallParameters();
    return runit();
  }

  /**
   * Returns null only when the first GET throws; otherwise a map with responseCode and, on 200,
   * the raw xml and parsed xmlDoc. The helper methods keep their codes in local maps, so none of
   * the later steps' codes reach the caller; a run that ends without the SSO form gives 401.
   * Fields are not reset here, so on a reused instance a step that scrapes nothing leaves the
   * previous run's value in place.
   */
  @Override
  protected Map<String, Object> runit() {
    // Variable setup
    HashMap<String, Object> responseMap = new HashMap<>();
    String username = m_inputParams.get(StringConstants.username, "");
    String password = m_inputParams.get(StringConstants.password, "");
    String dest = m_inputParams.get(StringConstants.dest, "/");

    // REST call to get SAML Information
    String urlSaml = String.format("/vizportal/api/saml");
    urlSaml = createMethodUrlString(urlSaml, false);
    // Add Input Parameters to http post Parameters list
    addPairToHttpParamsList(StringConstants.dest, dest);

    TabHttpResponse tabHttpResponseSaml;
    try {
      TabHttpRequest.setHttpRedirect(true); // Set Redirect true to auto redirect
      // Adding User Agent as header
      TabHttpRequest.setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.104 Safari/537.36");
      tabHttpResponseSaml = TabHttpRequest.get(urlSaml, m_httpParamslist, null);
    } catch (IOException | URISyntaxException e) {
      s_logger.error(e.toString());
      return null;
    }
    try {
      int responseCode = tabHttpResponseSaml.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);

      if(responseCode == 200) {
        String xml = tabHttpResponseSaml.getContent();
        responseMap.put(StringConstants.xml, xml);

        Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
        responseMap.put(StringConstants.xmlDoc, xmlDoc);

        m_idpProfileUrl = XmlHelper.evaluateXPathExpr(xmlDoc, "//form/@action");
        m_relayStateSaml = XmlHelper.evaluateXPathExpr(xmlDoc, "//form/div/input[@name='RelayState']/@value");
        m_samlRequestSaml = XmlHelper.evaluateXPathExpr(xmlDoc, "//form/div/input[@name='SAMLRequest']/@value");

        s_logger.info("Tableau SAML: " + responseCode);
        s_logger.info(m_idpProfileUrl);
        s_logger.info(m_relayStateSaml);
        s_logger.info(m_samlRequestSaml);

        Header[] strHeaders=tabHttpResponseSaml.getResponse().getAllHeaders();
        for(Header strHeader : strHeaders){
          s_logger.info("Key : " + strHeader.getName() + " ,Value : " + strHeader.getValue());
        }
      }
    } catch (Exception e) {
      // Any parse or XPath failure lands here; whatever was already put in responseMap stays, and
      // the fields keep their earlier values.
      s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    }

    // A blank profile URL means the first response gave no usable form; that is reported as 401 in
    // place of the actual code.
    if (!StringUtils.isBlank(m_idpProfileUrl)) {
      // Post to IDP Profile with Saml info
      if(m_online){
        // Online order: the profile page yields the pre-login URL, the credential post redirects
        // to the auth URL, and the auth page yields the SSO form.
        requestIDPProfileOkta(m_idpProfileUrl, m_relayStateSaml, m_samlRequestSaml);

        // Post to IDP Pre-Login with Username, Password
        requestIDPPreLoginOkta(m_idpPreLoginUrl, username, password);

        // Request IDP Auth
        requestIDPAuthOkta(m_idpAuthUrl);
      }else{
        // On-premise order: the profile post expects a 302 to the engine URL, the engine redirects
        // to the auth URL, credentials are posted there, and a second profile post with no body
        // returns the SSO form.
        requestIDPProfile(m_idpProfileUrl, m_relayStateSaml, m_samlRequestSaml);

        // Request IDP Engine
        requestIDPEngine(m_idpEngineUrl);

        // Post to IDP Auth with Username,Password
        requestIDPAuth(m_idpAuthUrl, username, password);

        // Post to IDP Profile Again
        requestIDPProfile(m_idpProfileUrl, null, null);
      }

      // Post to Tableau SSO with relayState, SAML Response
      if (!StringUtils.isBlank(m_tabSsoUrl)) {
        // The check is on m_tabSsoUrl, but the post goes to a fixed path; the scraped action only
        // decides whether this step runs.
        requestTabSSO(m_relayStateIndex, m_samlResponseIndex);
      } else {
        // No SSO form came back, as after a wrong password: the sign-in failed.
        responseMap.put(StringConstants.responseCode, 401);
      }
    } else {
      responseMap.put(StringConstants.responseCode, 401);
    }

    // The IdP steps leave redirects off; later requests follow them again.
    TabHttpRequest.setHttpRedirect(true);
    return responseMap;
  }

  /**
   * False, with the failure logged, when the step before left this step no URL: a wrong password
   * at the hosted identity provider leaves no auth URL. The sign-in then comes back failed.
   */
  private static boolean hasUrl(String url, String step) {
    if (StringUtils.isBlank(url)) {
      s_logger.error(step + " failed: the step before gave no URL.");
      return false;
    }
    return true;
  }

  private void requestIDPProfileOkta(String idpProfileUrl, String relayState, String samlRequest){
    // REST call to get IDP Profile Okta Information
    HashMap<String, Object> responseMap = new HashMap<>();
    if (!hasUrl(idpProfileUrl, "IDP Profile")) {
      return;
    }
    String urlIdpProf = idpProfileUrl;

    // Clearing drops the dest pair added in runit, so this URL and every later one are built with
    // no query parameters.
    m_httpParamslist.clear();
    HttpEntity httpEntityProf = null;
    // With a null samlRequest the POST is sent with no body.
    if(samlRequest!=null){
      // Create request entity for http call
      List<NameValuePair> nvps = new ArrayList<NameValuePair>();
      nvps.add(new BasicNameValuePair("RelayState", relayState));
      nvps.add(new BasicNameValuePair("SAMLRequest", samlRequest));
      httpEntityProf = new UrlEncodedFormEntity(nvps, Consts.UTF_8);
    }

    TabHttpResponse tabHttpResponseIdpProf = null;
    try {
      TabHttpRequest.setHttpRedirect(true); // Set Redirect true to auto redirect
      tabHttpResponseIdpProf = TabHttpRequest.post(TabHttpRequest.buildURL(urlIdpProf, m_httpParamslist), null, httpEntityProf);
    } catch (IOException | URISyntaxException e) {
      s_logger.error(e.toString());
    }
    try {
      // Get IDP Profile response and check for success (expected response is 200)
      int responseCode = tabHttpResponseIdpProf.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);

      s_logger.info("IDP Profile: " + responseCode);
      Header[] strHeaders=tabHttpResponseIdpProf.getResponse().getAllHeaders();
      for(Header strHeader : strHeaders){
        s_logger.info("Key : " + strHeader.getName() + " ,Value : " + strHeader.getValue());
      }

      if(responseCode == 200) {
        // Scrape needed values from the response
        String xml = tabHttpResponseIdpProf.getContent();
        responseMap.put(StringConstants.xml, xml);

        // Get values for next request
        String regEx = "action=\"([^\"]*)\"";
        Pattern patPage = Pattern.compile(regEx);
        Matcher matchPage = patPage.matcher(xml);
        String matchStr;
        if (matchPage.find()) {
          matchStr = matchPage.group(1);
        }
        else {
          // No action attribute leaves the pre-login URL empty rather than unchanged.
          matchStr = "";
        }
        m_idpPreLoginUrl = matchStr;

        // Write out results of parsing
        s_logger.info(m_idpPreLoginUrl);
      } else {
        s_logger.error("IDP Profile failed.");
      }

    } catch (Exception e) {
      s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    }
  }

  private void requestIDPPreLoginOkta(String idpPreLoginUrl, String username, String password){
    // REST call to post username and password
    HashMap<String, Object> responseMap = new HashMap<>();
    if (!hasUrl(idpPreLoginUrl, "IDP Pre-login")) {
      return;
    }
    String urlIdpPreLogin = idpPreLoginUrl;

    m_httpParamslist.clear();
    HttpEntity httpEntityPreLogin = null;
    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
    // The online form uses email and password as field names; the on-premise path posts j_username
    // and j_password instead.
    nvps.add(new BasicNameValuePair("email", username));
    nvps.add(new BasicNameValuePair("password", password));
    httpEntityPreLogin = new UrlEncodedFormEntity(nvps, Consts.UTF_8);
    TabHttpResponse tabHttpResponseIdpPreLogin = null;
    try {
      TabHttpRequest.setHttpRedirect(false); // The 302 to the auth URL is read below, not followed
      tabHttpResponseIdpPreLogin = TabHttpRequest.post(TabHttpRequest.buildURL(urlIdpPreLogin, m_httpParamslist), null, httpEntityPreLogin);
    } catch (IOException | URISyntaxException e) {
      s_logger.error(e.toString());
    }
    try {
      // Get IDP Pre-Login response and check for a redirect (expected response is 302)
      int responseCode = tabHttpResponseIdpPreLogin.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);

      s_logger.info("IDP Pre-login: " + responseCode);
      Header[] strHeaders=tabHttpResponseIdpPreLogin.getResponse().getAllHeaders();
      for(Header strHeader : strHeaders){
        s_logger.info("Key : " + strHeader.getName() + " ,Value : " + strHeader.getValue());
      }

      // Any status other than 302 leaves m_idpAuthUrl as it was.
      if(responseCode == 302) {
        // Scrape needed values from the response
        m_idpAuthUrl = tabHttpResponseIdpPreLogin.getResponse().getFirstHeader("Location").getValue();

        // Write out results of parsing
        s_logger.info(m_idpAuthUrl);
      }

    } catch (Exception e) {
      s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    }
  }

  private void requestIDPAuthOkta(String idpAuthUrl){
    // REST call to get auth
    HashMap<String, Object> responseMap = new HashMap<>();
    // Set the User Agent
    Map<String, String> headers=new HashMap<String, String>();
    headers.put("User-Agent", VizportalApiLibConfig.getInstance().getUserAgent());

    if (!hasUrl(idpAuthUrl, "IDP Auth")) {
      return;
    }
    String urlIdpAuth = idpAuthUrl;

    TabHttpResponse tabHttpResponseIdpAuth = null;
    try {
      // With redirects off only a direct 200 carrying the form is parsed; a redirect status leaves
      // the SSO fields unchanged.
      TabHttpRequest.setHttpRedirect(false); // Disable automatic redirects
      tabHttpResponseIdpAuth = TabHttpRequest.get(urlIdpAuth, m_httpParamslist, headers);
    } catch (IOException | URISyntaxException e) {
      s_logger.error(e.toString());
    }
    try {
      // Get response and check for success (expected response is 200)
      int responseCode = tabHttpResponseIdpAuth.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);

      s_logger.info("IDP Auth: " + responseCode);
      Header[] strHeaders=tabHttpResponseIdpAuth.getResponse().getAllHeaders();
      for(Header strHeader : strHeaders){
        s_logger.info("Key : " + strHeader.getName() + " ,Value : " + strHeader.getValue());
      }

      if(responseCode == 200){
        // Scrape needed values from the response
        String xml = tabHttpResponseIdpAuth.getContent();
        responseMap.put(StringConstants.xml, xml);

        Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
        responseMap.put(StringConstants.xmlDoc, xmlDoc);

        // Get values for next request
        m_tabSsoUrl = XmlHelper.evaluateXPathExpr(xmlDoc, "//form/@action");
        // These paths only match inputs inside a div directly under the form.
        m_relayStateIndex = XmlHelper.evaluateXPathExpr(xmlDoc, "//form/div/input[@name='RelayState']/@value");
        m_samlResponseIndex = XmlHelper.evaluateXPathExpr(xmlDoc, "//form/div/input[@name='SAMLResponse']/@value");

        // Write out results of parsing
        s_logger.info(m_tabSsoUrl);
        s_logger.info(m_relayStateIndex);
        s_logger.info(m_samlResponseIndex);
      } else {
        s_logger.error("IDP Auth failed.");
      }
    } catch (Exception e) {
      s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    }
  }

  private void requestIDPProfile(String idpProfileUrl, String relayState, String samlRequest){
    // REST call to get IDP Profile Information
    HashMap<String, Object> responseMap = new HashMap<>();

    // Perform request
    if (!hasUrl(idpProfileUrl, "IDP Profile")) {
      return;
    }
    String urlIdpProf = idpProfileUrl;

    m_httpParamslist.clear();
    HttpEntity httpEntityProf = null;
    // On the second call from runit both values are null, so that POST has no body.
    if(samlRequest!=null){
      // Create request entity for http call
      List<NameValuePair> nvps = new ArrayList<NameValuePair>();
      nvps.add(new BasicNameValuePair("RelayState", relayState));
      nvps.add(new BasicNameValuePair("SAMLRequest", samlRequest));
      httpEntityProf = new UrlEncodedFormEntity(nvps, Consts.UTF_8);
    }

    TabHttpResponse tabHttpResponseIdpProf = null;
    try {
      TabHttpRequest.setHttpRedirect(false); // The 302 to the engine URL is read below, not followed
      tabHttpResponseIdpProf = TabHttpRequest.post(TabHttpRequest.buildURL(urlIdpProf, m_httpParamslist), null, httpEntityProf);
    } catch (IOException | URISyntaxException e) {
      s_logger.error(e.toString());
    }
    try {
      // Get IDP Profile response; a 302 yields the engine URL, a 200 yields the SSO form
      int responseCode = tabHttpResponseIdpProf.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);

      s_logger.info("IDP Profile: " + responseCode);
      Header[] strHeaders=tabHttpResponseIdpProf.getResponse().getAllHeaders();
      for(Header strHeader : strHeaders){
        s_logger.info("Key : " + strHeader.getName() + " ,Value : " + strHeader.getValue());
      }

      // The same method is used for both profile calls: the first is expected to give a 302 with
      // the engine URL, the second a 200 with the SSO form. Each check runs on its own, and any
      // other code sets nothing.
      if(responseCode == 302){
        // Scrape needed values from the response
        m_idpEngineUrl = tabHttpResponseIdpProf.getResponse().getFirstHeader("Location").getValue();

        // Write out results of parsing
        s_logger.info(m_idpEngineUrl);
      }

      if(responseCode == 200) {
        // Scrape needed values from the response
        String xml = tabHttpResponseIdpProf.getContent();
        responseMap.put(StringConstants.xml, xml);

        Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
        responseMap.put(StringConstants.xmlDoc, xmlDoc);

        m_tabSsoUrl = XmlHelper.evaluateXPathExpr(xmlDoc, "//form/@action");
        m_relayStateIndex = XmlHelper.evaluateXPathExpr(xmlDoc, "//form/div/input[@name='RelayState']/@value");
        m_samlResponseIndex = XmlHelper.evaluateXPathExpr(xmlDoc, "//form/div/input[@name='SAMLResponse']/@value");

        s_logger.info(m_tabSsoUrl);
        s_logger.info(m_relayStateIndex);
        s_logger.info(m_samlResponseIndex);
      }

    } catch (Exception e) {
      s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    }
  }

  private void requestIDPEngine(String idpEngineUrl){
    // REST call to get IdP Engine Information
    HashMap<String, Object> responseMap = new HashMap<>();
    // Set the User Agent
    Map<String, String> headers=new HashMap<String, String>();
    headers.put("User-Agent", VizportalApiLibConfig.getInstance().getUserAgent());

    if (!hasUrl(idpEngineUrl, "IDP Engine")) {
      return;
    }
    String urlIdpEng = idpEngineUrl;

    TabHttpResponse tabHttpResponseIdpEng = null;
    try {
      // Redirects are off so the 302 itself is returned and its Location read, not followed.
      TabHttpRequest.setHttpRedirect(false); // Disable automatic redirects
      tabHttpResponseIdpEng = TabHttpRequest.get(urlIdpEng, m_httpParamslist, headers);
    } catch (IOException | URISyntaxException e) {
      s_logger.error(e.toString());
    }
    try {
      // Get response and check for a redirect (expected response is 302)
      int responseCode = tabHttpResponseIdpEng.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);

      s_logger.info("IDP Engine: " + responseCode);
      Header[] strHeaders=tabHttpResponseIdpEng.getResponse().getAllHeaders();
      for(Header strHeader : strHeaders){
        s_logger.info("Key : " + strHeader.getName() + " ,Value : " + strHeader.getValue());
      }

      // Any status other than 302 leaves m_idpAuthUrl unchanged, and the credential post then goes
      // to whatever it held before.
      if(responseCode == 302){
        // Scrape needed values from the response
        m_idpAuthUrl = tabHttpResponseIdpEng.getResponse().getFirstHeader("Location").getValue();

        // Write out results of parsing
        s_logger.info(m_idpAuthUrl);
      }
    } catch (Exception e) {
      s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    }
  }

  private void requestIDPAuth(String idpAuthUrl, String username, String password){
    // REST call to get Auth Information
    HashMap<String, Object> responseMap = new HashMap<>();

    // Perform request
    if (!hasUrl(idpAuthUrl, "IDP Auth")) {
      return;
    }
    String urlIdpAuth = idpAuthUrl;

    m_httpParamslist.clear();
    // Create request entity
    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
    // Form field names expected by the on-premise IdP login form.
    nvps.add(new BasicNameValuePair("j_username", username));
    nvps.add(new BasicNameValuePair("j_password", password));
    HttpEntity httpEntityAuth = null;
    httpEntityAuth = new UrlEncodedFormEntity(nvps, Consts.UTF_8);

    TabHttpResponse tabHttpResponseIdpAuth = null;
    try {
      TabHttpRequest.setHttpRedirect(true); // Set Redirect true to auto redirect
      tabHttpResponseIdpAuth = TabHttpRequest.post(TabHttpRequest.buildURL(urlIdpAuth, m_httpParamslist), null, httpEntityAuth);
    } catch (IOException | URISyntaxException e) {
      s_logger.error(e.toString());
    }
    try {
      // Get IDP Auth response and log it
      int responseCode = tabHttpResponseIdpAuth.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);

      s_logger.info("IDP Auth: " + responseCode);
      Header[] strHeaders=tabHttpResponseIdpAuth.getResponse().getAllHeaders();
      for(Header strHeader : strHeaders){
        s_logger.info("Key : " + strHeader.getName() + " ,Value : " + strHeader.getValue());
      }

    } catch (Exception e) {
      s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    }
  }

  private void requestTabSSO(String relayStateIndex, String samlResponseIndex){
    // REST call to post SAML Identifiers
    HashMap<String, Object> responseMap = new HashMap<>();

    // Perform request
    String urlIndex = String.format("/wg/saml/SSO/index.html");
    // Built against the Tableau server base URL, not the IdP host used by the earlier steps.
    urlIndex = createMethodUrlString(urlIndex, false);

    m_httpParamslist.clear();
    // Create request entity
    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
    // Values scraped from the final IdP form, sent back as a url-encoded UTF-8 form.
    nvps.add(new BasicNameValuePair("RelayState", relayStateIndex));
    nvps.add(new BasicNameValuePair("SAMLResponse", samlResponseIndex));
    HttpEntity httpEntityIndex = null;
    httpEntityIndex = new UrlEncodedFormEntity(nvps, Consts.UTF_8);

    TabHttpResponse tabHttpResponseIndex = null;
    try {
      tabHttpResponseIndex = TabHttpRequest.post(TabHttpRequest.buildURL(urlIndex, m_httpParamslist), null, httpEntityIndex);
    } catch (IOException | URISyntaxException e) {
      s_logger.error(e.toString());
    }
    try {
      // Get Tableau SSO response and log it
      int responseCode = tabHttpResponseIndex.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);

      s_logger.info("Tableau SSO: " + responseCode);
      Header[] strHeaders=tabHttpResponseIndex.getResponse().getAllHeaders();
      for(Header strHeader : strHeaders){
        s_logger.info("Key : " + strHeader.getName() + " ,Value : " + strHeader.getValue());
      }

    } catch (Exception e) {
      s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    }
  }
}

/*
 * Drives an OpenID Connect login and returns a response map, or null when the first request fails.
 * runit prepares the session (a desktop url, a fresh auth call, or cleared cookies), then GETs
 * that url or the method url with redirects off to capture a 302 Location. authGoogleOpenID feeds
 * that URL to an HtmlUnit browser, which fills the Google sign-in and approval pages and recovers
 * the redirect back to the server. requestOpenIDLogin GETs that redirect and parses its JSON. The
 * URL fields pass results between steps, and TabHttpRequest's redirect flag is shared state that
 * each request turns off and then restores.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.ElementNotFoundException;
import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.ImmediateRefreshHandler;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlButton;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlPasswordInput;
import com.gargoylesoftware.htmlunit.html.HtmlSubmitInput;
import com.gargoylesoftware.htmlunit.html.HtmlTextInput;
import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.desktop.AuthMethod;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

// @snippet start apiMethods.webClient.auth.openId
public class OpenIdLoginMethod extends AutoWebClientAPIMethod {

    /**
     * Used only in the access_token branch of runit. Its response is recorded in
     * GlobalResponseMap, because runit clears its own map after the next request.
     */
    private AuthMethod m_authMethod = new AuthMethod();
    /**
     * Set when a run receives a url name; cleared at the start of each run.
     */
    private Boolean m_DesktopLogin = false;
    /**
     * Holds the Location header of the first response when that response is a 302. It is reset to
     * null at each runit, so a URL from an earlier run is never reused; a blank value means the
     * login ends with a 401.
     */
    protected String m_openIdConnectUrl = null;
    /**
     * Holds the URL returned by authGoogleOpenID, or null when that browser flow failed. runit
     * does not reset it, so it keeps the last value until a later run reaches the browser step.
     */
    protected String m_openIdRedirectUrl = null;

    @Override
    public String getMethodName() { return "auth/openId"; }

    @Override
    protected void addRequiredCallParameters() {
        // Fills username and password with a placeholder only when the key is absent, so values
        // already put by run or by a test case are kept.
        m_inputParams.putIfAbsent(StringConstants.username, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.password, "DEFAULT_VALUE");
    }

    /**
     * Sets urlName to an empty string, so runit takes the non-desktop path: an auth call when
     * access_token is "true", otherwise a cookie reset.
     */
    public Map<String,Object> run(String username, String password,
                                  String access_token, String remoteUser) {
        m_inputParams.put(StringConstants.password, password);
        m_inputParams.put(StringConstants.username, username);
        m_inputParams.put(StringConstants.access_token, access_token);
        m_inputParams.put(StringConstants.remoteUser, remoteUser);
        m_inputParams.put(StringConstants.urlName, "");
        addRequiredCallParameters();
        return runit();
    }

    /**
     * A non-blank url_name makes runit treat the call as a desktop login and GET that url instead
     * of the method URL.
     */
    public Map<String,Object> run(String username, String password,
            String access_token, String remoteUser, String url_name) {
        m_inputParams.put(StringConstants.password, password);
        m_inputParams.put(StringConstants.username, username);
        m_inputParams.put(StringConstants.access_token, access_token);
        m_inputParams.put(StringConstants.remoteUser, remoteUser);
        m_inputParams.put(StringConstants.urlName, url_name);
        addRequiredCallParameters();
        return runit();
    }

   /* Requests auth/openId then parses the OpenID URL. Uses HTMLUnit to interact with
    * the authentication request.
    */
    @Override
    public Map<String,Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();
        String methodUrlString = createMethodUrlString();
        s_logger.info("Get: " + methodUrlString);

        HashMap<String, String> queryParams = new HashMap<>();
        // Each value falls back to a default when the input lacks it: the configured user and
        // password, path "/", access_token "true", and empty remoteUser and urlName.
        String username = m_inputParams.get(StringConstants.username,
                VizportalApiLibConfig.getInstance().getDefaultUsername());
        String password = m_inputParams.get(StringConstants.password,
                VizportalApiLibConfig.getInstance().getDefaultUserPassword());
        String path = m_inputParams.get(StringConstants.path, "/");
        String access_token = m_inputParams.get(StringConstants.access_token, "true");
        String remoteUser = m_inputParams.get(StringConstants.remoteUser, "");
        String urlName = m_inputParams.get(StringConstants.urlName, "");

        // path is the only query parameter, and it is sent only on the non-desktop request; the
        // desktop url is requested as given.
        queryParams.put(StringConstants.path, path);

        m_DesktopLogin = false;
        // The three branches are exclusive, so a desktop url skips both the auth call and the
        // cookie reset.
        if (!StringUtils.isBlank(urlName)) { /* Means this came from a desktop login */
            m_DesktopLogin = true;
            urlName = urlName.replace("&format=xml","");
            s_logger.info("urlName: " + urlName);
        } else if (access_token.equalsIgnoreCase("true")) {
            // The cast assumes AuthMethod.run returns a HashMap; any other Map type would throw
            // ClassCastException here.
            responseMap = (HashMap<String, Object>) m_authMethod.run();
            GlobalResponseMap.addNewResponse(responseMap);
        } else {
          // If there's an existing Tableau login session, we want to clear
          // it before testing, so remove cookies.
            TabHttpRequest.clearCookieStore();
        }

        // Both requests in this class send the same Chrome User-Agent string. X-Remote-User is
        // added below only when remoteUser is non-blank.
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent","Mozilla/5.0 (Windows NT 6.1; WOW64) " +
            "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.104 " +
            "Safari/537.36");
        if (!StringUtils.isBlank(remoteUser)) {
            headers.put("X-Remote-User", remoteUser);
        }

        TabHttpResponse tabHttpResponse;

        try {
           /* Only the response code and redirect URL are needed, so the
            * automatic redirect is disabled for this request.
            */
            TabHttpRequest.setHttpRedirect(false);
            if (m_DesktopLogin) {
                tabHttpResponse = TabHttpRequest.get(urlName, headers);
            } else {
                tabHttpResponse = TabHttpRequest.get(methodUrlString, queryParams, headers);
            }
            // Redirects are turned back on right after the GET, and again in the catch, so later
            // requests through TabHttpRequest follow redirects as usual.
            TabHttpRequest.setHttpRedirect(true);

            s_logger.info("Response: " +
                        tabHttpResponse.getResponse().getStatusLine().getStatusCode() +
                        "\t" + StringUtils.trim(tabHttpResponse.getContent()));

            // Drops the auth call's response so the returned map holds only values from this
            // login.
            responseMap.clear();

        } catch (IOException|URISyntaxException e) {
            TabHttpRequest.setHttpRedirect(true);
            s_logger.error(e.toString());
            // A failed first request yields null rather than a map, unlike the later failures,
            // which report 401.
            return null;
        }

        m_openIdConnectUrl = null;
        // Any failure reading the status or the Location header is swallowed. That leaves
        // m_openIdConnectUrl null, so the run ends with responseCode 401.
        try {
            int responseCode = (tabHttpResponse.getResponse().getStatusLine().getStatusCode());
            responseMap.put(StringConstants.responseCode, responseCode);
            s_logger.info("Tableau OpenID: " + responseCode);

            if (responseCode == 302) { /* Anything else (401, 404), is a failure */
              /* This gets the redirect URL that we need to pass to Google OpenID */
              m_openIdConnectUrl = tabHttpResponse.getResponse().getFirstHeader("Location").getValue();
              s_logger.info("OpenID URL: " + m_openIdConnectUrl);
            }
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. "
                          + "This might be expected based on test case");
        }

        /* This does the Google OpenID authentication and redirects, if successful,
         * to Tableau. Return is the Tableau OpenID login URL to request next. */
        if (!StringUtils.isBlank(m_openIdConnectUrl)) {
            m_openIdRedirectUrl = authGoogleOpenID(m_openIdConnectUrl, username, password);
            s_logger.info("Tableau URL: " + m_openIdRedirectUrl);

            /* If this is blank, then the Google OpenID failed to authenticate the user. */
            if (!StringUtils.isBlank(m_openIdRedirectUrl)) {
                // The map from requestOpenIDLogin replaces this one, so the first request's 302
                // code does not appear in the result.
                responseMap = requestOpenIDLogin(m_openIdRedirectUrl);
            } else {
                responseMap.put(StringConstants.responseCode, 401);
            }
        } else {
            responseMap.put(StringConstants.responseCode, 401);
        }

        return responseMap;
    }

    /* This starts OpenID Tableau login. */
    private HashMap<String, Object> requestOpenIDLogin(String openIdLoginUrl) {
        // Builds a fresh map for the final login response; runit returns it as its whole result.
        HashMap<String, Object> responseMap = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        // Emulate Chrome.
        headers.put("User-Agent","Mozilla/5.0 (Windows NT 6.1; WOW64)"+
        " AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.104 Safari/537.36");

        String urlOpenIdLogin;

        urlOpenIdLogin = openIdLoginUrl;
        // m_httpParamslist is inherited shared state. Clearing it keeps parameters from earlier
        // calls off this GET, so the redirect URL is requested exactly as given.
        m_httpParamslist.clear();
        TabHttpResponse tabHttpResponse = null;

        try {
            // Redirects are off so that the server's own response to the OpenID redirect is read,
            // not the page it points to.
            TabHttpRequest.setHttpRedirect(false);
            tabHttpResponse = TabHttpRequest.get(urlOpenIdLogin, m_httpParamslist, headers);
            TabHttpRequest.setHttpRedirect(true);

            s_logger.info("Response: " +
                tabHttpResponse.getResponse().getStatusLine().getStatusCode() +
                "\t" + StringUtils.trim(tabHttpResponse.getContent()));
        } catch (IOException | URISyntaxException e) {
            // On failure tabHttpResponse stays null. The next block then throws on it, its catch
            // logs the error, and an empty map is returned.
            TabHttpRequest.setHttpRedirect(true);
            s_logger.error(e.toString());
        }

        try {
            int responseCode = (tabHttpResponse.getResponse().getStatusLine().getStatusCode());
            responseMap.put(StringConstants.responseCode, responseCode);
            s_logger.info("Tableau OpenID Login: " + responseCode);

            // A 401 returns only the code, without trying to parse a body.
            if (responseCode == 401) {
                return responseMap;
            }

            String jsonResponse = tabHttpResponse.getContent();
            responseMap.put(StringConstants.json, jsonResponse);
            // The map keeps both the raw body under json and its parsed values. readErrors runs
            // first on the same text, and the entries from jsonStringToResultMap are merged last,
            // so they replace any keys of the same name.
            readErrors(responseMap, jsonResponse);
            responseMap.putAll(jsonStringToResultMap(jsonResponse, true));
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. "
                          + "This might be expected based on test case");
        }
        return responseMap;
    }

    /**
     * Runs the Google sign-in in an HtmlUnit browser and returns the URL that the approval
     * redirects to, or null at any handled failure. The caller turns null into a 401.
     */
    private String authGoogleOpenID(String location, String username, String password) {
        // The options turn JavaScript on but ignore script errors, turn CSS off, follow redirects,
        // throw on failing status codes and keep cookies. ImmediateRefreshHandler follows meta
        // refreshes at once.
        WebClient webClient = new WebClient(BrowserVersion.FIREFOX);

        webClient.getOptions().setJavaScriptEnabled(true);
        webClient.getOptions().setCssEnabled(false);
        webClient.getOptions().setThrowExceptionOnScriptError(false);
        webClient.getOptions().setRedirectEnabled(true);
        webClient.getOptions().setThrowExceptionOnFailingStatusCode(true);
        // Leaving insecure SSL off keeps certificate checks on for these pages.
        webClient.getOptions().setUseInsecureSSL(false);
        webClient.getCookieManager().setCookiesEnabled(true);
        webClient.setRefreshHandler(new ImmediateRefreshHandler());
        // Adds an Internet Explorer User-Agent header to every request from this client, on top of
        // the Firefox browser profile.
        webClient.addRequestHeader("User-Agent","Mozilla/4.0 (compatible; MSIE 8.0;"+
                             " Windows NT 6.1; WOW64; Trident/4.0; SLCC2; .NET CLR 2.0.50727;"+
                             " .NET CLR 3.5.30729; .NET CLR 3.0.30729; Media Center PC 6.0; .NET4.0C; .NET4.0E; BRI/2)");

       /* Page: the Google sign-in page.
        * We'll fill in Email field.*/
        HtmlPage page = null;
        try {
            page = webClient.getPage(location);
            // This fixed 5.5 second pause, like those after the later clicks, gives page scripts
            // time to settle; nothing checks that they finished.
            Thread.sleep(5500);
        } catch (FailingHttpStatusCodeException e) {
            s_logger.error(e.toString());
            return null;
        } catch (MalformedURLException e) {
            s_logger.error(e.toString());
            return null;
        } catch (IOException e) {
            s_logger.error(e.toString());
            return null;
        } catch (InterruptedException e) {
            s_logger.error(e.toString());
            return null;
        }

        /* The password field may already be on the page; otherwise clicking
         * signIn brings up a second page with the password field.
         */
        final HtmlTextInput userNameField;
        try {
            // HtmlUnit's getElementByName throws ElementNotFoundException rather than returning
            // null, so each lookup here is wrapped to turn a missing field into a null result.
            userNameField  = page.getElementByName("Email");
        } catch (ElementNotFoundException e) {
            s_logger.error(e.toString());
            webClient.close();
            return null;
        }
        userNameField.setValueAttribute(username);
        HtmlPasswordInput passwordField = null;
        HtmlSubmitInput nextButton = null;
        try {
            passwordField = (HtmlPasswordInput) page.getElementByName("Passwd");
        } catch (ElementNotFoundException e1) {
            try {
                nextButton = (HtmlSubmitInput) page.getElementByName("signIn");
                try {
                    page = (HtmlPage) nextButton.click();
                    // Allows up to 10 seconds of background JavaScript to finish before Passwd is
                    // looked up on the newly loaded page.
                    webClient.waitForBackgroundJavaScript(10000);
                    passwordField = (HtmlPasswordInput) page.getElementByName("Passwd");
                } catch (IOException e) {
                    s_logger.error(e.toString());
                    return null;
                }
            } catch (ElementNotFoundException e2) {
                // Both exceptions are logged: the first for the missing Passwd and the second for
                // the missing signIn.
                s_logger.error(e1.toString());
                s_logger.error(e2.toString());
                return null;
            }
        }

        // passwordField is non-null here, because every ElementNotFoundException from the lookups
        // above, including the one on the second page, ends in a null return.
        passwordField.setValueAttribute(password);

        /* Allows password entry, and then clicks the button to sign in.
        */
        final HtmlSubmitInput signInButton  = (HtmlSubmitInput) page.getElementByName("signIn");

        HtmlPage allowAccessPage = null;
        try {
            // The click submits the credentials. With redirects on, the page returned is wherever
            // the sign-in finally lands.
            allowAccessPage = (HtmlPage) signInButton.click();
            Thread.sleep(5500);
        } catch (IOException e) {
            s_logger.error(e.toString());
            return null;
        } catch (InterruptedException e) {
            s_logger.error(e.toString());
            return null;
        }

        HtmlButton allowAccessButton  = (HtmlButton) allowAccessPage.getElementById("submit_approve_access");
        // No approve button, as after a wrong password: the sign-in failed.
        if (allowAccessButton == null) {
            s_logger.error("No approve button on the page after signing in: " + allowAccessPage.getUrl());
            webClient.close();
            return null;
        }

        /* Approving access redirects back to Tableau. With redirects disabled,
         * a non-200 status code is thrown back by click(). Use this to parse out
         * the redirect URL and return it to be used with
         * requestOpenIDLogin(redirectPageUrl).
         */
        HtmlPage redirectPage = null;
        // Stays null unless the approval click throws a 302, 401 or 404 status.
        String redirectPageUrl = null;
        try {
            webClient.getOptions().setRedirectEnabled(false);
            allowAccessButton.click();
            Thread.sleep(5500);
        } catch (IOException e) {
            s_logger.error(e.toString());
            return null;
        } catch (InterruptedException e) {
            s_logger.error(e.toString());
            return null;
        } catch (FailingHttpStatusCodeException e) {
            if (e.getStatusCode() == 401 || e.getStatusCode() == 404 ) {
                String [] ErrorMsgs = StringUtils.split(e.toString());
                redirectPageUrl = ErrorMsgs[ErrorMsgs.length - 1];
            }
            // For a 302, the Location header of the failed response is used directly.
            if (e.getStatusCode() == 302) {
                redirectPageUrl = e.getResponse().getResponseHeaderValue("Location");
            }
        }

        // If the click did not throw, or threw another status, the enclosed page's URL is
        // returned.
        if (redirectPageUrl == null) {
            // The cast assumes the current window holds an HTML page.
            redirectPage = (HtmlPage) webClient.getCurrentWindow().getEnclosedPage();
            redirectPageUrl = redirectPage.getUrl().toString();
        }
        webClient.close();
        return redirectPageUrl;
    }
}
// @snippet end apiMethods.webClient.auth.openId

/*
 * Fetches an OAuth authorization redirect from the server's /auth/request_oauth endpoint and pulls
 * values out of the returned Location header. runit issues the GET with redirects off, splits the
 * Location URL into name/value pairs, and then takes one of two paths. For the
 * StringConstants.salesforce data class it returns only the URL-decoded state. For any other data
 * class it hands the Location URL to getOAuthToken, which drives a headless browser through
 * sign-in and the consent page and extracts the authorization code from the final URL.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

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
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Requests OAuth token for client authorization by creating tokens to be passed back to the
 * client via redirect. 
 */
public class RequestOAuthMethod extends VerifiableDesktopApiMethodBase {

    /**
     * No parameters are added here because runit reads its own inputs, each with an empty-string
     * default.
     */
    @Override
    protected void addRequiredCallParameters() {

    }

    @Override
    protected Map<String, Object> runit() {

        HashMap<String, Object> responseMap =  new HashMap<String, Object>();      

        String dataClass = m_inputParams.get(StringConstants.data_class, "");
        String instanceUrl = m_inputParams.get(StringConstants.instanceurl, ""); 
        String username = m_inputParams.get(StringConstants.username, "");
        String password = m_inputParams.get(StringConstants.password, "");
        // The data class and instance URL go out as query parameters; username and password are
        // never sent to the server and are used only by the browser sign-in.
        String url = createMethodUrlString("/auth/request_oauth", false);
        
        addPairToHttpParamsList(StringConstants.data_class, dataClass);
        addPairToHttpParamsList(StringConstants.instanceurl, instanceUrl);
               
        TabHttpResponse tabHttpResponse = null;
        try {
            // Redirects are turned off so the raw redirect response, with its Location header,
            // comes back instead of being followed; the inner finally turns them back on even if
            // the GET throws, since the setting is static.
            TabHttpRequest.setHttpRedirect(false); 
            try {
                tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, null);
            } finally {
                TabHttpRequest.setHttpRedirect(true);
            }
        } catch (IOException | URISyntaxException e) {

            s_logger.error(e.toString());

            // A transport failure returns null, while any later parsing failure returns the map,
            // possibly empty, so callers can tell the two apart.
            return null;
        }
        
        try {            
            // If the header is absent, getFirstHeader returns null and the resulting exception is
            // caught below, leaving responseMap empty.
            String location = tabHttpResponse.getResponse().getFirstHeader("Location").getValue();
            //Replace all spaces with +'s
            location = location.replace(" ","+");
            
            String params[] = location.split("&");
            Map<String, String> map = new HashMap<String, String>();  
            for (String param : params) { 
                String splits[] = param.split("=");
                String name = splits[0]; 
                String value = splits[1];
                map.put(name, value); 
            }
            
            if (StringConstants.salesforce.equals(dataClass)) {
                //Decode the state string
                try {
                    // URLDecoder turns the '+' signs introduced above back into spaces while
                    // decoding %-escapes.
                    String decodedStateString = URLDecoder.decode(map.get(StringConstants.state), "UTF-8");
                    responseMap.put(StringConstants.state, decodedStateString);
                } catch (UnsupportedEncodingException e) {
                    s_logger.error("Exception while decoding the state string: " + map.get(StringConstants.state));
                }
            }
            else {
                // The full Location URL, not the parsed map, is passed on, because the browser
                // must load it as the sign-in page.
                String oauthToken = getOAuthToken(location, username, password);
                if (oauthToken != null) {
                    responseMap.put(StringConstants.code, oauthToken);
                }

                s_logger.info("Google OAuth token received: " + (oauthToken != null));
            }
            
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
            s_logger.error(e.toString());
                            
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
    }

    @Override
    protected void customVerification() {
    }

    /**
     * Returns the authorization code, or null when any page load, element lookup or click fails;
     * every exit goes through the finally that closes the client.
     */
    private String getOAuthToken(String location, String username, String password) {

        WebClient webClient = new WebClient(BrowserVersion.FIREFOX);
        try {
        webClient.getOptions().setJavaScriptEnabled(true);
        webClient.getOptions().setCssEnabled(false);
        // Script errors and failing status codes are logged by the browser instead of thrown, so
        // pages with broken scripts still load.
        webClient.getOptions().setThrowExceptionOnScriptError(false);
        webClient.getOptions().setRedirectEnabled(true);
        webClient.getOptions().setThrowExceptionOnFailingStatusCode(false);

        //Follow meta refresh tags in html pages immediately
        webClient.setRefreshHandler(new ImmediateRefreshHandler());
        webClient.addRequestHeader("User-Agent", 
                "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; WOW64; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; Media Center PC 6.0; .NET4.0C; .NET4.0E; BRI/2)");
        
        HtmlPage page = null;
        try {
            page = webClient.getPage(location);
        } catch (FailingHttpStatusCodeException e) {
            s_logger.error(e.toString());
            return null;
        } catch (MalformedURLException e) {
            s_logger.error(e.toString());
            return null;
        } catch (IOException e) {
            s_logger.error(e.toString());
            return null;
        }
        

        // Find and fill in the inputs
        HtmlTextInput userNameField = page.getElementByName("Email");
        // The username field is assumed present; if it is missing, the lookup throws out of this
        // method uncaught.
        userNameField.setValueAttribute(username);

        //The form may have the password in the same page or a separate page
        HtmlPasswordInput passwordField = null;
        try {
            // When the password is on the first page it is filled directly; otherwise the catch
            // clicks "signIn" as a next button, waits up to 10000 ms for background scripts, and
            // looks again on the new page.
            passwordField = (HtmlPasswordInput)page.getElementByName("Passwd");
        } catch (ElementNotFoundException e1) {
            // Try to find and click on the next button if password is not in the 
            //same page
            try {
                HtmlSubmitInput nextButton = (HtmlSubmitInput)page.getElementByName("signIn");
                try {
                    page = nextButton.click();
                    //Wait for background JS until the password field is available
                    webClient.waitForBackgroundJavaScript(10000);
                    passwordField = (HtmlPasswordInput)page.getElementByName("Passwd");
                } catch (IOException e) {
                    s_logger.error(e.toString());
                    return null;
                }
            } catch (ElementNotFoundException e2) {
                // Both lookup failures are logged, because the first explains why the next button
                // was searched for at all.
                s_logger.error(e1.toString());
                s_logger.error(e2.toString());
                return null;
            }
        }

        passwordField.setValueAttribute(password);

        //Just submit the form
        HtmlSubmitInput signInButton = (HtmlSubmitInput)page.getElementByName("signIn");
        HtmlPage allowAccessPage = null;
        try {
            // The 5500 ms pause lets the post-login refresh finish before the consent page is
            // searched.
            allowAccessPage = signInButton.click();

            // Wait for refreshed page to return
            Thread.sleep(5500);
        } catch (IOException e) {
            s_logger.error(e.toString());
            return null;
        } catch (InterruptedException e) {
            s_logger.error(e.toString());
            return null;
        }

        //Click on the allow access button
        HtmlButton allowAccessButton = (HtmlButton)allowAccessPage.getElementById("submit_approve_access");
        HtmlPage tokenPage = null;
        String tokenPageUrl = null;
        try {
            // The click's returned page is ignored; the result is read later from the client's
            // current window.
            allowAccessButton.click();
            Thread.sleep(5500);
        } catch (IOException e) {
            s_logger.error(e.toString());
            return null;
        } catch (InterruptedException e) {
            s_logger.error(e.toString());
            return null;
        } catch (com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException e) {
            if (e.getStatusCode() == 401) {
                //We pick up the last string in the returned error message which would be 
                //the code response url
                String[] errorMsgs = StringUtils.split(e.toString());
                // For a 401 the code URL is taken as the last whitespace-separated word of the
                // exception text.
                tokenPageUrl = errorMsgs[errorMsgs.length -1];
            }
        }

        //Otherwise take the url from the current page
        if (tokenPageUrl == null) {
            // Without a 401 URL, the URL of the page the window ended up on after approval is
            // used.
            tokenPage = (HtmlPage)(webClient.getCurrentWindow().getEnclosedPage());
            tokenPageUrl = tokenPage.getUrl().toString();
        }

        String oauthToken = null;

        String tokenPageUrls[] = tokenPageUrl.split("\\?");
        String params[] = tokenPageUrls[tokenPageUrls.length -1].split("&");
        Map<String, String> map = new HashMap<String, String>();  
        for (String param : params) { 
            String name = param.split("=")[0]; 
            String value = param.split("=")[1]; 
            map.put(name, value); 
        }

        //Match the 'code' key case-insensitively
        Set<String> keys = map.keySet();
        // The first key equal to "code" in any letter case wins; if there is none, null is
        // returned.
        for(String key:keys) {

            if (StringUtils.equalsIgnoreCase(key, "code")) {

                oauthToken = map.get(key);
                break;
            }
        }

        return oauthToken;
        } finally {
            webClient.close();
        }
    }
}

/*
 * Calls the add_oauth_token endpoint with the state and code inputs as query parameters. Redirects
 * are turned off so the 302 reply and its Location header are returned instead of followed. The
 * status code is stored in the result map, and the "id" query parameter of the redirect target is
 * stored too when it is present. Default verification expects status 302.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.junit.Assert;

public class AddOAuthTokenMethod extends VerifiableDesktopApiMethodBase
{

    @Override
    protected void addRequiredCallParameters()
    {
    }

    @Override
    protected Map<String, Object> runit()
    {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        // A missing state or code is sent as an empty string rather than being left out of the
        // request.
        String state = m_inputParams.get( StringConstants.state, "" );
        String code = m_inputParams.get( StringConstants.code, "" );

        String url = createMethodUrlString("/auth/add_oauth_token", false);

        addPairToHttpParamsList(StringConstants.state, state);
        addPairToHttpParamsList(StringConstants.code, code);

        TabHttpResponse tabHttpResponse = null;
        try
        {
            // The redirect flag is set around this single call, and the finally block turns it
            // back on even when the call throws, so later requests still follow redirects.
            TabHttpRequest.setHttpRedirect(false);
            tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, null);
        }
        catch (IOException | URISyntaxException e)
        {
            s_logger.error( e.toString() );
            // An I/O or URI error ends the call with null rather than with an empty map.
            return null;
        }
        finally
        {
            TabHttpRequest.setHttpRedirect(true);
        }

        try
        {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            
            // A reply with no Location header throws here, and the catch below absorbs it, so the
            // map then holds only the response code.
            String location = tabHttpResponse.getResponse().getFirstHeader("Location").getValue();
            
            //Spaces in the redirect location stand for "+", so put them back
            location = location.replace(" ", "+");
            String oauthId = null;
            // Only the text after the last "?" is parsed. If there is no "?", the whole location
            // is split on "&".
            String[] urls = location.split("\\?");
            String[] params = urls[urls.length-1].split("&");
            
            Map<String,String> map = new HashMap<String,String>();
            
            for(String param:params)
            {
                String name = param.split("=")[0];
                String value = param.split("=")[1];
                map.put(name, value);
            }
            
            Set<String> keys = map.keySet();
            
            for(String key:keys)
            {
                // The key match ignores case, so "ID" or "Id" is also accepted. If several
                // spellings are present, the one visited last in HashMap order wins.
                if(StringUtils.equalsIgnoreCase(key,"id"))
                {
                    oauthId = map.get(key);
                }
            }
            
            if(oauthId!=null)
            {
                responseMap.put(StringConstants.id, oauthId);
            }
        }
        catch (Exception e)
        {
            s_logger.info( "Failed to extract all expected values from response. This might be expected based on test case" );
            s_logger.error( e.toString() );
        }

        return responseMap;

    }

    @Override
    protected void defaultVerification()
    {
        //Expect a 302 redirect response
        Assert.assertEquals(Integer.valueOf(302), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);

    }
}

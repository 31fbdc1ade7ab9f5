/*
 * Downloads a data source version by GETting url_name as a path with the web API prefix removed,
 * and stores the status code, every response header and the raw body stream. Default verification
 * expects 200; custom verification checks whichever stored fields the test case names. A transport
 * or URI failure makes runit return null.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.junit.Assert;

public class DownloadDatasourceVersionMethod extends WebClientAPIMethodBase
{

    @Override
    public String getMethodName()
    {
        return "DownloadDatasourceVersionMethod";
    }

    @Override
    protected void addRequiredCallParameters()
    {
        // Each key gets DEFAULT_VALUE only when the test case omits it; runit reads url_name
        // directly.
        m_inputParams.putIfAbsent(StringConstants.url_name, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.target_site, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit()
    {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        // url_name is used as the whole relative path, with no encoding and no extension added.
        String url = m_inputParams.get("url_name", StringUtils.EMPTY);
        url = createMethodUrlString(url);
        // The pattern here ends in a slash, unlike in the other download methods, so the slash
        // after the prefix is removed too.
        url = url.replace("/vizportal/api/web/v1/", StringUtils.EMPTY);

        TabHttpResponse tabHttpResponse;

        try
        {
            TabHttpRequest.setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.104 Safari/537.36");
            tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, null);
        }
        catch (IOException | URISyntaxException e)
        {
            s_logger.error(e.toString());
            return null;
        }

        try
        {
            HttpResponse r = tabHttpResponse.getResponse();
            int responseCode = r.getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            // Headers are stored as an array, and the body as the ByteArrayOutputStream object
            // rather than as text; a 401 is handled like any other status.
            responseMap.put(StringConstants.headers, r.getAllHeaders());
            responseMap.put(StringConstants.response, tabHttpResponse.getByteArrayOutputStream());
        }
        catch (Exception e)
        {
            s_logger.info(
                    "Failed to extract all expected values from response. This might be expected based on test case",
                    e);
        }
        return responseMap;
    }

    @Override
    protected void defaultVerification()
    {
        Assert.assertEquals(HttpStatus.SC_OK, m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.message);
        verifyValueIfNeeded(StringConstants.code);
        // Headers
        verifyValueIfNeeded(StringConstants.filename);
        // Response
        verifyValueIfNeeded(StringConstants.size);
        verifyValueIfNeeded(StringConstants.contentLength);
    }
}

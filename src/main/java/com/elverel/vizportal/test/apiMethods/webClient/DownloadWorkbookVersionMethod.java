/*
 * Downloads a workbook version by GETting url_name as a relative path, with a noExtract query
 * added when one is given. It stores the status code, all response headers and the raw body
 * stream. The URL comes from createMethodUrlString with the web API prefix removed. Default
 * verification expects 200, and a transport or URI failure makes runit return null.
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

public class DownloadWorkbookVersionMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() {
        return "DownloadWorkbookVersionMethod";
    }

    @Override
    protected void addRequiredCallParameters() {
        // Fills url_name with DEFAULT_VALUE only when the test case gives none.
        m_inputParams.putIfAbsent(StringConstants.url_name, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        String url = m_inputParams.get("url_name", StringUtils.EMPTY);
        String noExtract = m_inputParams.get("noExtract", StringUtils.EMPTY);

        // url_name is used as given, without encoding; for example, url_name v/5 with noExtract
        // true is passed to createMethodUrlString as v/5?noExtract=true.
        if (StringUtils.isNotEmpty(noExtract))
        {
            url = createMethodUrlString(String.format("%s?noExtract=%s", url, noExtract));
        }
        else
        {
            url = createMethodUrlString(url);
        }

        // Unlike in the data source version method, the slash after the removed prefix is kept
        // here.
        url = url.replace("/vizportal/api/web/v1", StringUtils.EMPTY);

        TabHttpResponse tabHttpResponse;

        try {
            TabHttpRequest.setUserAgent(
                    "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.104 Safari/537.36");
            tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, null);
        }
        catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }

        try {
            HttpResponse r = tabHttpResponse.getResponse();
            int responseCode = r.getStatusLine().getStatusCode();
            // Any status, including 401, stores the headers and the body stream; the stream object
            // itself is stored, not its text.
            responseMap.put(StringConstants.responseCode, responseCode);
            responseMap.put(StringConstants.headers, tabHttpResponse.getResponse().getAllHeaders());
            responseMap.put(StringConstants.response, tabHttpResponse.getByteArrayOutputStream());
        }
        catch (Exception e) {
            s_logger.info(
                    "Failed to extract all expected values from response. This might be expected based on test case",
                    e);
        }
        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(HttpStatus.SC_OK, m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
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

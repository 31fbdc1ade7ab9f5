/*
 * Downloads a data source file with a plain GET outside the web API path and records the status
 * code and body text. It then records either the JSON error message and code, or the file name
 * from Content-Disposition with the body size and Content-Length, both truncated to thousands.
 * runit builds the URL, sends the request and fills the map; defaultVerification expects 200, and
 * customVerification checks the stored fields a test case names. An encoding or transport failure
 * makes runit return null instead of a map.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.junit.Assert;

/**
 * Download datasource using GET /datasources/{$url_name}.tds
 */
public class DownloadDatasourceMethod extends WebClientAPIMethodBase
{

    @Override
    public String getMethodName()
    {
        return StringUtils.EMPTY;
    }

    @Override
    protected void addRequiredCallParameters()
    {
        // A url_name given by the test case is kept; otherwise the literal DEFAULT_VALUE is used
        // as the name.
        m_inputParams.putIfAbsent(StringConstants.url_name, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit()
    {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        String url = "datasources";

        String urlName = m_inputParams.get("url_name", StringUtils.EMPTY);
        String noExtract = m_inputParams.get("noExtract", StringUtils.EMPTY);

        String urlEscaped = StringUtils.EMPTY;
        // Example: "Sales Q1.v2" becomes "Sales+Q1.v2", then "Sales%2BQ1.v2", then
        // "Sales%2BQ1%252Ev2" after the dot replacement, and "Sales%2BQ1%252Ev2.tds" once the
        // suffix is added; adding .tds last keeps the extension's dot literal.
        try
        {
            // Encode for uri
            urlEscaped = URLEncoder.encode(urlName, "UTF-8");
            // Encode again for double-encoding
            urlEscaped = URLEncoder.encode(urlEscaped, "UTF-8")
                    .replace(".", "%252E");
            urlEscaped = String.format("%s.tds", urlEscaped);
        }
        catch (UnsupportedEncodingException e)
        {
            s_logger.error(e.toString());
            return null;
        }

        // noExtract is appended unencoded as a query string, and only when it is non-empty.
        if (StringUtils.isNotEmpty(noExtract))
        {
            url = createMethodUrlString(String.format("%s/%s?noExtract=%s", url, urlEscaped, noExtract));
        }
        else
        {
            url = createMethodUrlString(String.format("%s/%s", url, urlEscaped));
        }

        // Strips the /vizportal/api/web/v1 segment from the URL that createMethodUrlString built,
        // leaving datasources/... under what remains.
        url = url.replace("/vizportal/api/web/v1", StringUtils.EMPTY);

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
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            if (responseCode != HttpStatus.SC_UNAUTHORIZED)
            {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);

                // An error body stores message and code. If either JsonPath read throws, as it
                // does when there is no error object, the header branch runs, so a body with a
                // message but no code stores the message and the header values.
                try
                {
                    // Failed download
                    responseMap.put(StringConstants.message, JsonPath.read(json, "$.error.message"));
                    responseMap.put(StringConstants.code, JsonPath.read(json, "$.error.code"));
                }
                catch (Exception e2)
                {
                    // getFirstHeader returns null for an absent header, so this throws; the outer
                    // catch logs it and the map keeps what was stored so far.
                    String cd = tabHttpResponse.getResponse().getFirstHeader("Content-Disposition")
                            .getValue();
                    String cl = tabHttpResponse.getResponse().getFirstHeader("Content-Length").getValue();
                    // Group 2 is the text after a filename= or filename*= with no later '='. For
                    // attachment; filename="a.tds"; filename*=UTF-8''a.tds the first candidate
                    // fails, so the result is UTF-8''a.tds.
                    String regEx = "filename(|\\*)=([^=]*)$";
                    Pattern patPage = Pattern.compile(regEx);
                    Matcher matchPage = patPage.matcher(cd);
                    // Our pattern should always exist
                    String matchStr;
                    if (matchPage.find())
                    {
                        matchStr = matchPage.group(2);
                    }
                    else
                    {
                        matchStr = StringUtils.EMPTY;
                    }
                    responseMap.put(StringConstants.filename, matchStr);
                    // Bytes are counted after re-encoding the text as Cp1252; integer division
                    // truncates before Math.round, so 12345 gives 12000.
                    String sizeStr = Integer.toString(Math.round(json.getBytes("Cp1252").length / 1000) * 1000);
                    String lengthStr = Integer.toString(Math.round(Integer.parseInt(cl) / 1000) * 1000);
                    responseMap.put(StringConstants.size, sizeStr);
                    responseMap.put(StringConstants.contentLength, lengthStr);
                }
            }
        }
        catch (Exception e)
        {
            s_logger.info(
                    "Failed to extract all expected values from response. This might be expected based on test case");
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

/*
 * Downloads a workbook with a plain GET and records the status code and the body as text and raw
 * bytes. It then records either the JSON error message and code, or the file name and truncated
 * sizes from the headers. runit chooses the URL: an explicit download_uri on the host, or one that
 * generateDownloadUri builds from url_name and noExtract. It then sends the request and fills the
 * map that the verification methods read. defaultVerification expects 200, and customVerification
 * checks only the fields a test case names. Encoding or transport failures give null instead of a
 * map.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.configuration.ServerTestConfig;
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
 * Download workbook using GET /workbooks/{$url_name}.twb, or a given download_uri
 */
public class DownloadWorkbookMethod extends WebClientAPIMethodBase
{

    @Override
    public String getMethodName()
    {
        return StringUtils.EMPTY;
    }

    @Override
    protected void addRequiredCallParameters()
    {
        m_inputParams.putIfAbsent(StringConstants.url_name, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit()
    {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        // An explicit download_uri takes precedence over the generated one, which already holds
        // the host. download_uri is appended to the host URI as given, with no encoding.
        String downloadUri = m_inputParams.get("download_uri");
        String url = downloadUri == null ? generateDownloadUri() : ServerTestConfig.getInstance().getHostUri() + downloadUri;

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
                // The raw bytes are kept alongside the text, and the size below is measured from
                // these bytes rather than from a re-encoded string.
                byte[] rawContent = tabHttpResponse.getByteArrayOutputStream().toByteArray();
                String json = tabHttpResponse.getContent();

                responseMap.put(StringConstants.json, json);
                responseMap.put(StringConstants.rawContent, rawContent);

                // If the body has an error object, its message and code are stored; otherwise
                // JsonPath throws and the header branch runs instead.
                try
                {
                    // Failed download
                    responseMap.put(StringConstants.message, JsonPath.read(json, "$.error.message"));
                    responseMap.put(StringConstants.code, JsonPath.read(json, "$.error.code"));
                }
                catch (Exception e)
                {
                    // A missing Content-Disposition or Content-Length header makes getFirstHeader
                    // return null and this line throw. Control lands in the outer catch, and the
                    // map keeps responseCode, json and rawContent.
                    String cd = tabHttpResponse.getResponse().getFirstHeader("Content-Disposition")
                            .getValue();
                    String cl = tabHttpResponse.getResponse().getFirstHeader("Content-Length").getValue();
                    // Group 2 is the text after a filename= or filename*= with no '=' after it, so
                    // filename="Q3.twb" yields "Q3.twb" with its quotes.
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
                    // Both sizes are truncated to thousands: a 25999-byte body gives 25000, and a
                    // Content-Length of 1500 gives 1000, because integer division happens before
                    // Math.round.
                    String sizeStr = Integer.toString((rawContent.length / 1000) * 1000);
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

    /**
     * Builds workbooks/<name>.twb with the name double-encoded and its dots written as %252E; for
     * example "a.b" becomes "a%252Eb.twb". The web API prefix is then removed from the result, and
     * null is returned if encoding fails.
     */
    private String generateDownloadUri() {
        String uri = "workbooks";

        String urlName = m_inputParams.get("url_name", StringUtils.EMPTY);
        String noExtract = m_inputParams.get("noExtract", StringUtils.EMPTY);

        String urlEscaped = StringUtils.EMPTY;
        try
        {
            // Encode for uri
            urlEscaped = URLEncoder.encode(urlName, "UTF-8");
            // Encode again for double-encoding
            urlEscaped = URLEncoder.encode(urlEscaped, "UTF-8")
                    .replace(".", "%252E");
            urlEscaped = String.format("%s.twb", urlEscaped);
        }
        catch (UnsupportedEncodingException e)
        {
            s_logger.error(e.toString());
            return null;
        }

        // noExtract is added as a query string without encoding, and only when it is non-empty.
        if (StringUtils.isNotEmpty(noExtract))
        {
            uri = createMethodUrlString(String.format("%s/%s?noExtract=%s", uri, urlEscaped, noExtract));
        }
        else
        {
            uri = createMethodUrlString(String.format("%s/%s", uri, urlEscaped));
        }

        uri = uri.replace("/vizportal/api/web/v1", StringUtils.EMPTY);

        return uri;
    }
}

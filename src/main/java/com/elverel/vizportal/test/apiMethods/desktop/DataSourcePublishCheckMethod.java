/*
 * Runs a publish precheck for a data source file. It reads the file named by the input parameters
 * from a resources folder and posts it, with the authenticity token and language, as a multipart
 * form. It then turns the reply into a response map that the two verification methods check. If
 * the file cannot be read, the failure is rethrown unchecked, and a transport failure yields null.
 * A reply that cannot be parsed still returns the map, holding whatever entries were stored before
 * the failure.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.google.common.base.Throwables;
import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.Randomness;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Assert;
import org.w3c.dom.Document;

/**
 * Sends a data source file to the publish precheck endpoint as multipart form data. Records the
 * status code, and on a 200 also the raw and parsed XML body with its publishable and
 * extract_required values, as strings.
 */
public class DataSourcePublishCheckMethod extends VerifiableDesktopApiMethodBase {
    /**
     * Seeds placeholder entries for the five parameters this call needs; putIfAbsent keeps any
     * value the test case already supplied.
     */
    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.projectName, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.resourceType, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.target_site, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        // Each value is read with a fallback: the token from its global key, language "en", a
        // random alphanumeric name, project "Default", an empty site namespace and the configured
        // test data source folder.
        String authenkey = m_inputParams.get(StringConstants.authenticity_token,
                                             StringConstants.globalKey(StringConstants.authenticity_token));
        String language = m_inputParams.get(StringConstants.language, "en");
        String datasourceName = m_inputParams.get(StringConstants.name, Randomness.random.nextAlphanumeric());
        String projectName = m_inputParams.get(StringConstants.projectName, "Default");
        String siteUrlNamespace = m_inputParams.get(StringConstants.target_site, "");
        String resourcesFolder = m_inputParams.get(StringConstants.resourcesFolder, VizportalApiLibConfig.getInstance().getTestDatasourcesLocation());
        // Unlike the values above, the file name is read without a fallback value.
        String resourceFilename = m_inputParams.get(StringConstants.resourceFilename);
        String url = createMethodUrlString("/datasource/publish/check", true);

        // The name, project and site appear only in this log line; none of them is added to the
        // request body built below.
        s_logger.info(String.format("Publishing precheck on datasource \"%s\" to project \"%s\" on site \"%s\"",
                                     datasourceName, projectName, siteUrlNamespace));
        byte[] buffer = null;
        // Folder and file name are joined with "/", so folder "res" and file "a.tds" give the path
        // res/a.tds.
        Path path = Paths.get(resourcesFolder + "/" + resourceFilename);
        try {
            buffer = Files.readAllBytes(path);
        }
        catch (IOException e) {
            String errorMessage = String.format("IOException trying to loadResourceFromFile(%s)", path.toString());
            s_logger.error(errorMessage, e);
            // Throwables.propagate wraps the checked IOException in a RuntimeException and throws
            // it, so the multipart build below never runs with a null buffer.
            Throwables.propagate(e);
        }

        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        multipartEntityBuilder.setContentType(ContentType.MULTIPART_FORM_DATA);

        // Two text parts carry the token and language, and the file bytes follow as a binary part
        // named "tds" with a fixed file name.
        multipartEntityBuilder.addPart(StringConstants.authenticity_token, new StringBody(authenkey, ContentType.TEXT_PLAIN));
        multipartEntityBuilder.addPart(StringConstants.language, new StringBody(language, ContentType.TEXT_PLAIN));
        multipartEntityBuilder.addBinaryBody("tds", buffer, ContentType.APPLICATION_OCTET_STREAM, "foo");

        TabHttpResponse tabHttpResponse;
        try {
            tabHttpResponse = TabHttpRequest.postMultipartWithDifferentContentTypes(url, m_httpParamslist,
                                                 multipartEntityBuilder);
        }
        catch (IOException | URISyntaxException e) {
            // Transport or URL errors are logged, and the caller gets null instead of a map.
            String errorMessage = String.format("Publishing precheck failed for the datasource %s", datasourceName);
            s_logger.error(errorMessage, e);
            return null;
        }
        Map<String, Object> responseMap = new HashMap<String, Object>();

        try {
            // The status code is recorded for every reply. The XML text, its parsed document and
            // the two XPath results are added only when the status is 200.
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            if (responseCode == 200) {
                String xml = tabHttpResponse.getContent();
                responseMap.put(StringConstants.xml, xml);
                Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
                responseMap.put(StringConstants.xmlDoc, xmlDoc);
                // Both XPath results are stored as the strings returned by evaluateXPathExpr, read
                // from the publish_check root element.
                responseMap.put(StringConstants.publishable, XmlHelper.evaluateXPathExpr(xmlDoc, "publish_check/publishable"));
                responseMap.put(StringConstants.extractRequired, XmlHelper.evaluateXPathExpr(xmlDoc, "publish_check/extract_required"));
            }
        }
        catch (Exception e) {
            // exception expected to this is not an error in the call
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }

    /**
     * assertEquals compares the boxed Integer 200 with the stored value, so a missing response
     * code fails the assertion.
     */
    @Override
    protected void defaultVerification() {
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        // verifyValueIfNeeded decides for each of the three keys whether the test case asked for
        // it to be checked.
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.extractRequired);
        verifyValueIfNeeded(StringConstants.publishable);
    }
}

/*
 * Uploads a workbook file as a multipart form to the publish-check route and records whether the
 * server reports it as publishable and whether an extract is required. runit reads the file from
 * disk, builds the form with the authenticity token and language as text parts, and posts it. It
 * then stores the status code, the raw XML, the parsed document and the two flags, which the
 * verification methods read from m_response.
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

import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Assert;
import org.w3c.dom.Document;

public class WorkbookPublishCheckMethod extends VerifiableDesktopApiMethodBase {

  @Override
  protected void addRequiredCallParameters() {
    // Makes sure these keys exist in the input parameters without overwriting values a test set.
    m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.projectName, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.resourceType, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.target_site, "DEFAULT_VALUE");
  }

  @Override
  protected Map<String, Object> runit() {

    //TODO: Add more query parameters to the site url to get more expose for this test api call

    // Required parameters
    String authenkey = m_inputParams.get(StringConstants.authenticity_token, StringConstants.globalKey(StringConstants.authenticity_token));

    // The workbook, project and site names are used only in the log messages below; they are not
    // sent with the request.
    String language = m_inputParams.get(StringConstants.language, "en");
    final String workbookName = m_inputParams.get(StringConstants.name, Randomness.random.nextAlphanumeric());
    final String projectName = m_inputParams.get(StringConstants.projectName, "Default");
    final String siteUrlNamespace = m_inputParams.get(StringConstants.target_site, "");

    // The file path is the folder and the filename joined with a slash; for example, /data/books
    // plus sales.twb gives /data/books/sales.twb.
    final String resourcesFolder = m_inputParams.get(StringConstants.resourcesFolder, VizportalApiLibConfig.getInstance().getTestWorkbooksLocation());
    final String resourceFilename = m_inputParams.get(StringConstants.resourceFilename);

    // With the WGServer setting off, the route becomes
    // /vizportal/api/clientxml/workbook/publish/check.
    final String url = createMethodUrlString("/workbook/publish/check", true);

    s_logger.info(String.format("Publishing precheck on workbook \"%s\" to project \"%s\" on site \"%s\"",
            workbookName, projectName, siteUrlNamespace));

    byte[] buffer = null;
    Path path = Paths.get(resourcesFolder + "/" + resourceFilename);
    try {
      buffer = Files.readAllBytes(path);
    }
    catch (IOException e) {
      String errorMessage = String.format("IOException trying to loadResourceFromFile(%s)", path.toString());
      s_logger.error(errorMessage, e);
      // IOException is checked, so Guava's propagate rethrows it wrapped in a RuntimeException,
      // and the upload is never built from a null buffer.
      Throwables.propagate(e);
    }

    MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
    multipartEntityBuilder.setContentType(ContentType.MULTIPART_FORM_DATA);

    // Here language travels as a form part, not through the query parameter list that the other
    // calls use.
    multipartEntityBuilder.addPart(StringConstants.authenticity_token, new StringBody(authenkey, ContentType.TEXT_PLAIN));
    multipartEntityBuilder.addPart(StringConstants.language, new StringBody(language, ContentType.TEXT_PLAIN));
    // The file goes into the part named twb as raw octet-stream bytes.
    multipartEntityBuilder.addBinaryBody("twb", buffer, ContentType.APPLICATION_OCTET_STREAM, "foo");

    TabHttpResponse tabHttpResponse = null;

    try {
      tabHttpResponse = TabHttpRequest.postMultipartWithDifferentContentTypes(url, m_httpParamslist, multipartEntityBuilder);
    } catch (IOException | URISyntaxException e) {
      String errorMessage = String.format("Publishing precheck failed for the workbook %s", workbookName);
      s_logger.error(errorMessage, e);
      // A transport failure returns null, so the caller gets no status code at all.
      return null;
    }

    Map<String, Object> responseMap = new HashMap<>();
    try {
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);

      // Only a 200 reply is parsed; any other status leaves just responseCode in the map. A parse
      // or XPath failure is logged at info level, and whatever was stored before it is kept.
      if (responseCode == HttpStatus.SC_OK) {
        String xml = tabHttpResponse.getContent();
        responseMap.put(StringConstants.xml, xml);

        Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
        responseMap.put(StringConstants.xmlDoc, xmlDoc);
        responseMap.put(StringConstants.publishable, XmlHelper.evaluateXPathExpr(xmlDoc, "publish_check/publishable"));
        responseMap.put(StringConstants.extractRequired, XmlHelper.evaluateXPathExpr(xmlDoc, "publish_check/extract_required"));
      }
    } catch (Exception e) {
      s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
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
    verifyValueIfNeeded(StringConstants.extractRequired);
    verifyValueIfNeeded(StringConstants.publishable);
  }

  // TODO: add three other tests for
  /*
  bad encryptkey
  bad token
  bad twb name
   */
}

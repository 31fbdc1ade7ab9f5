/*
 * Looks up a workbook by name within a project through the byname route, parses the XML reply and
 * copies the workbook's fields, owner ids, revision and tabs_allowed value into the response map.
 * runit must run first, because both verification methods read only what it stored.
 * defaultVerification demands a 200 reply with a name and integer ids, while customVerification
 * compares individual fields against expected values.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.junit.Assert;
import org.w3c.dom.Document;

public class WorkbookExistsMethod extends VerifiableDesktopApiMethodBase {

  @Override
  protected void addRequiredCallParameters() {
    // Makes sure these three keys are present in the input parameters, keeping any value a test
    // already gave.
    m_inputParams.putIfAbsent(StringConstants.format, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.projectId, "DEFAULT_VALUE");
  }

  @Override
  protected Map<String, Object> runit() {

    HashMap<String, Object> responseMap = new HashMap<>();
    // With the WGServer setting off, this becomes /vizportal/api/clientxml/byname/workbooks; with
    // it on, the path stays /byname/workbooks.
    String url = createMethodUrlString("/byname/workbooks", true);

    addPairToHttpParamsList(StringConstants.format, "xml");
    addPairToHttpParamsList(StringConstants.language, "en");
    addPairToHttpParamsList(StringConstants.no_children, "false");
    addPairToHttpParamsList(StringConstants.projectId, StringConstants.project_id, StringConstants.globalKey(StringConstants.projectId));
    addPairToHttpParamsList(StringConstants.name, StringConstants.globalKey(StringConstants.workbookName));


    TabHttpResponse tabHttpResponse = null;

    try {
      tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, null);
    } catch (IOException | URISyntaxException e) {
      s_logger.error(e.toString());
      // Returns null on a transport failure instead of an empty map.
      return null;

    }

    try {
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);

      // Only 401 skips parsing, so a 404 or 500 body is still parsed. If that body isn't
      // well-formed XML, the exception lands in the catch below and the field keys stay unset.
      if (responseCode != 401) {
        String xml = tabHttpResponse.getContent();
        // The raw body is stored before parsing, so tests can still inspect it when parsing
        // throws.
        responseMap.put(StringConstants.xml, xml);

        Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
        responseMap.put(StringConstants.xmlDoc, xmlDoc);

        // Each value is stored as the XPath returns it; defaultVerification later requires
        // workbookId and ownerId to be integers.
        responseMap.put(StringConstants.workbookName, XmlHelper.evaluateXPathExpr(xmlDoc, "workbook/name"));
        responseMap.put(StringConstants.workbookId, XmlHelper.evaluateXPathExpr(xmlDoc, "workbook/id"));
        responseMap.put(StringConstants.repositoryUrl, XmlHelper.evaluateXPathExpr(xmlDoc, "workbook/repository-url"));
        responseMap.put(StringConstants.size, XmlHelper.evaluateXPathExpr(xmlDoc, "workbook/size"));
        responseMap.put(StringConstants.path, XmlHelper.evaluateXPathExpr(xmlDoc, "workbook/path"));
        responseMap.put(StringConstants.updatedAt, XmlHelper.evaluateXPathExpr(xmlDoc, "workbook/updated-at"));
        responseMap.put(StringConstants.createdAt, XmlHelper.evaluateXPathExpr(xmlDoc, "workbook/created-at"));

        responseMap.put(StringConstants.ownerId, XmlHelper.evaluateXPathExpr(xmlDoc, "workbook/owner/id"));
        responseMap.put(StringConstants.ownerLuid, XmlHelper.evaluateXPathExpr(xmlDoc, "workbook/owner/luid"));

        responseMap.put(StringConstants.revision, XmlHelper.evaluateXPathExpr(xmlDoc, "workbook/revision"));
        responseMap.put(StringConstants.tabs_allowed, XmlHelper.evaluateXPathExpr(xmlDoc, "workbook/tabs_allowed"));
      }
    } catch (Exception e) {
      // this is expected in the case of error tests
      s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    }
    return responseMap;
  }

  @Override
  protected void defaultVerification() {
    Assert.assertEquals(HttpStatus.SC_OK, m_response.get(StringConstants.responseCode));
    verifyValueExists(StringConstants.workbookName);
    verifyValueIsInt(StringConstants.workbookId);
    verifyValueIsInt(StringConstants.ownerId);
  }

  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.responseCode);

    // Runs only when the test supplies an empty key; the XPath empty must then match a node in the
    // reply, or the test fails.
    verifyXPathValueIfNeeded("empty", StringConstants.empty);
    verifyValueIfNeeded(StringConstants.workbookName);
    verifyValueIfNeeded(StringConstants.workbookId);
    verifyValueIfNeeded(StringConstants.repositoryUrl);
    verifyValueIfNeeded(StringConstants.size);
    verifyValueIfNeeded(StringConstants.path);
    verifyTimeIfNeeded(StringConstants.updatedAt, 13);
    verifyTimeIfNeeded(StringConstants.createdAt, 13);
    verifyValueIfNeeded(StringConstants.ownerId);
    verifyValueIfNeeded(StringConstants.ownerLuid);
    verifyValueIfNeeded(StringConstants.revision);
    verifyValueIfNeeded(StringConstants.tabs_allowed);
  }
}

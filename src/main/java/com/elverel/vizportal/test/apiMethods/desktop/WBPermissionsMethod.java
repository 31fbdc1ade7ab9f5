package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.LexiconValidator;
import com.elverel.vizportal.test.helpers.PermissionsValidator;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpStatus;
import org.junit.Assert;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * NOTE: This method does not follow the yaml test case schema that most of our api tests currently do.
 * The response xml is parsed into StringConstants.xmlDoc, and some of its values are copied
 * into the response map for verification. Look around in the code below.
 */
public class WBPermissionsMethod  extends VerifiableDesktopApiMethodBase{

  @Override
  protected void addRequiredCallParameters(){
    // Makes sure a name entry exists before the call runs.
    m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
  }

  /**
   * Verifies the response code is 200.
   */
  @Override
  protected void defaultVerification(){
    Assert.assertEquals(HttpStatus.SC_OK, m_response.get(StringConstants.responseCode));
  }

  /**
   * You can verify 2 constants here. They are found in the response map.
   * 1) m_response.get(StringConstants.xml)
   *    This will be a raw string version of the response xml.
   * 2) m_response.get(StringConstants.xmlDoc)
   *    This will be a parsed Document of the response xml
   */
  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.responseCode);

    // The XML checks run only when the response was 200, because runit parses the body only in
    // that case.
    if (m_response.get(StringConstants.responseCode).equals(HttpStatus.SC_OK)){
      verifyXPathValueIfNeeded("empty", StringConstants.empty);
      // If the test supplies an "empty" expectation, all of the structural checks below are
      // skipped.
      if (!m_verifyParams.containsKey("empty")){
        Document xmlDoc = (Document)m_response.get(StringConstants.xmlDoc);

        // verify top-level workbook-permission attributes
        verifyValueIfNeeded(StringConstants.workbookId);
        verifyValueIfNeeded(StringConstants.repositoryUrl);
        verifyValueIfNeeded(StringConstants.workbookName);  // NOTE: this could be embedded in a 'name', and 'id' tag

        // verify permissions_model
        PermissionsValidator.verifyPermissionsModel(xmlDoc, "workbook-permissions", "view", "views");

        //verify other top-level tags
        verifyValueIfNeeded(StringConstants.defaultDomain);
        verifyValueIfNeeded(StringConstants.groupsAndUsersCount);

        // verify capabilities/role mapping
        verifyValueIfNeeded("firstCapabilityDisplayName");
        verifyValueIfNeeded("firstRoleDisplayName");

        //verify groups and users
        LexiconValidator.verifyStructure(xmlDoc, m_verifyParams,
            shouldVerify("verifyCapabilities"),
            shouldVerify("verifyRoles"),
            shouldVerify("groupsAndUsersPresent"));


        // This check runs whatever the verify parameters say, so every 200 response needs an
        // already_embedded element under its root.
        verifyXPathValueExists("/*/already_embedded");

      }
    }
  }

  @Override
  protected Map<String, Object> runit() {
    // Falls back to the global workbook name. A null from either source stops the call before any
    // request is sent.
    final String workbookName = m_inputParams.get(StringConstants.name,
        StringConstants.globalKey(StringConstants.workbookName));
    if (workbookName == null) {
      throw new IllegalArgumentException();
    }

    addPairToHttpParamsList(StringConstants.language, "en");

    HashMap<String, Object> responseMap = new HashMap<>();
    // Ported, so with the WGServer setting off this becomes, for example,
    // "/vizportal/api/clientxml/workbook/permissions/Sales.xml".
    String url = createMethodUrlString(String.format("/workbook/permissions/%s.xml", workbookName), true);

    Map<String, String> headers = new HashMap<>();
    // Only this call sends the configured User-Agent. The other desktop calls here pass no
    // headers.
    headers.put("User-Agent", VizportalApiLibConfig.getInstance().getUserAgent());

    TabHttpResponse tabHttpResponse = null;
    try {
      tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, headers);
    } catch (IOException | URISyntaxException e) {
      s_logger.error(e.toString());
      return null;
    }

    try {
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);

      if (responseCode == HttpStatus.SC_OK) {
        String xml = tabHttpResponse.getContent();
        responseMap.put(StringConstants.xml, xml);

        Document xmlDoc = null;
        try {
          xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
        } catch (ParserConfigurationException | SAXException | IOException e) {
          // An unparseable body is stored as a null document, and the lexicon and attribute fields
          // are skipped.
          xmlDoc = null;
        }
        responseMap.put(StringConstants.xmlDoc, xmlDoc);
        if (xmlDoc != null){
          // fill up a responseMap's verification-worth values with things from the parsed xmlDoc
          LexiconValidator.fillResponseMap(xmlDoc, responseMap);

          // These paths are relative to the document, so they expect the root element to be
          // workbook-permissions.
          final String workbookPathPrefix = "workbook-permissions/";
          responseMap.put(StringConstants.workbookId,
              XmlHelper.evaluateXPathExpr(xmlDoc, workbookPathPrefix + "id"));
          responseMap.put(StringConstants.repositoryUrl,
              XmlHelper.evaluateXPathExpr(xmlDoc, workbookPathPrefix + "repository-url"));
          responseMap.put(StringConstants.workbookName,
              XmlHelper.evaluateXPathExpr(xmlDoc, workbookPathPrefix + "name"));
        }
      }
    } catch (Exception e) {
      // this is expected in the case of error tests
      s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    }
    // If extraction throws partway through, the map keeps the entries added before the failure.
    return responseMap;
  }
}

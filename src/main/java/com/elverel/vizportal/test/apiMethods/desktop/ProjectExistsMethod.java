/*
 * Looks up a project by name with a GET request and stores the status code, XML and project fields
 * in a map for later checks. runit sends fixed format and language values and the project name
 * held under the global key, then parses the body only on a 200 reply. defaultVerification
 * requires every field to be present and the two ids to be integers, while customVerification
 * checks fields only where the test case names an expected value.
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

import org.junit.Assert;
import org.w3c.dom.Document;

/**
 * Desktop API method that looks up a project by name.
 */
public class ProjectExistsMethod extends VerifiableDesktopApiMethodBase {

  @Override
  protected void addRequiredCallParameters() {
      m_inputParams.putIfAbsent(StringConstants.format, "DEFAULT_VALUE");
      m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
  }

  @Override
  protected Map<String, Object> runit() {
    String url = createMethodUrlString("/byname/projects", true);
    // These three pairs go into the shared HTTP params list that TabHttpRequest.get sends as the
    // query; the name comes from the global project key, and the name input is not read here.
    addPairToHttpParamsList(StringConstants.format, "xml");
    addPairToHttpParamsList(StringConstants.language, "en");
    addPairToHttpParamsList(StringConstants.name,StringConstants.globalKey(StringConstants.projectName));


    TabHttpResponse tabHttpResponse;
    try {
      tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, null);
    } catch (IOException | URISyntaxException e) {
      s_logger.error(e.toString());
      return null;
    }

    HashMap<String, Object> responseMap = new HashMap<String, Object>();
    // The response code is stored first so it is kept even when reading
    // the body fails; such failures are logged, not thrown.
    try {
	    int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
	    responseMap.put(StringConstants.responseCode, responseCode);
	
	    // Any non-200 status keeps only the response code in the map, so failure cases can still
	    // be asserted on the code alone.
	    if (responseCode == 200) {
	      String xml = tabHttpResponse.getContent();
	      responseMap.put(StringConstants.xml, xml);
	      Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
	      responseMap.put(StringConstants.xmlDoc, xmlDoc);
	
	      // The relative paths expect a root project element, with the owner id nested at
	      // project/owner/id.
	      responseMap.put(StringConstants.projectName, XmlHelper.evaluateXPathExpr(xmlDoc, "project/name"));
	      responseMap.put(StringConstants.projectDescription, XmlHelper.evaluateXPathExpr(xmlDoc, "project/description"));
	      responseMap.put(StringConstants.projectId, XmlHelper.evaluateXPathExpr(xmlDoc, "project/id"));
	      responseMap.put(StringConstants.ownerId, XmlHelper.evaluateXPathExpr(xmlDoc, "project/owner/id"));
	      responseMap.put(StringConstants.createdAt, XmlHelper.evaluateXPathExpr(xmlDoc, "project/created-at"));
	      responseMap.put(StringConstants.updatedAt, XmlHelper.evaluateXPathExpr(xmlDoc, "project/updated-at"));
	    }
     }catch (Exception e){
    	s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");  
     }
    return responseMap;
  }

  @Override
  protected void defaultVerification() {
      Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
      verifyValueExists(StringConstants.projectName);
      verifyValueExists(StringConstants.projectDescription);
      verifyValueExists(StringConstants.createdAt);
      verifyValueExists(StringConstants.updatedAt);
      // Project and owner ids must parse as integers; the owner luid is checked only by XPath,
      // since runit stores no entry for it.
      verifyValueIsInt(StringConstants.projectId);
      verifyValueIsInt(StringConstants.ownerId);
      verifyXPathValueExists("project/updated-at");
      verifyXPathValueExists("project/created-at");
      verifyXPathValueExists("project/owner/luid");
      return;
  }

  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.responseCode);
    // The two-argument form pairs a stored key with an expected-value key of a different name, as
    // with name for the project name and description for its description.
    verifyValueIfNeeded(StringConstants.projectName,StringConstants.name);
    verifyValueIfNeeded(StringConstants.projectDescription,StringConstants.description);
    verifyValueIfNeeded(StringConstants.createdAt);
    verifyValueIfNeeded(StringConstants.updatedAt);
    verifyValueIfNeeded(StringConstants.projectId);
    verifyValueIfNeeded(StringConstants.ownerId);
    verifyXPathValueIfNeeded("project/updated-at","updated-at");
    verifyXPathValueIfNeeded("project/created-at","created-at");
    verifyXPathValueIfNeeded("project/owner/luid","ownerLuid");
    return;
  }

}

/*
 * Reads a project's default permissions over GET and records the status code, XML, root name and
 * id, and permission counts in a map. runit builds the path from the project name and format, and
 * on a 200 reply also hands the document and map to LexiconValidator. customVerification goes past
 * the status check only on a 200 reply, and then either checks for an empty reply or walks the
 * permissions model, counts and lexicon structure.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.LexiconValidator;
import com.elverel.vizportal.test.helpers.PermissionsValidator;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.junit.Assert;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Desktop API method that reads a project's default permissions.
 */
public class ProjectPermissionsMethod extends VerifiableDesktopApiMethodBase {

  @Override
  protected void addRequiredCallParameters() {
    m_inputParams.putIfAbsent(StringConstants.object, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.language, "DEFAULT_VALUE");
  }

  @Override
  protected Map<String, Object> runit() {
    HashMap<String, Object> responseMap = new HashMap<String, Object>();

    String projectName = m_inputParams.get(StringConstants.name, StringConstants.globalKey(StringConstants.projectName));
    String format = m_inputParams.get(StringConstants.format, "xml");

    // With name Finance and no format input the path is
    // "/project_defaults/permissions/Finance.xml"; the query always carries object=workbook and
    // language=en, whatever the object input holds.
    String url = createMethodUrlString(String.format("/project_defaults/permissions/%s.%s", projectName, format), true);
    addPairToHttpParamsList(StringConstants.object, "workbook");
    addPairToHttpParamsList(StringConstants.language, "en");

    TabHttpResponse tabHttpResponse;
    try {
      tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, null);
    } catch (IOException | URISyntaxException e) {
      s_logger.error(e.toString());
      return null;
    }
    // The response code is stored first so it is kept even when reading
    // the body fails; such failures are logged, not thrown.
    try {
	    int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
	    responseMap.put(StringConstants.responseCode, responseCode);
	    
	    if (responseCode == 200)
	    {
	      String xml = tabHttpResponse.getContent();
	      Document xmlDoc;
	      responseMap.put(StringConstants.xml, xml);
	      
	      // A parse failure stores a null document instead of aborting; the lookups that follow
	      // then run on null, and anything they throw lands in the outer catch with the code
	      // already saved.
	      try {
	    	  xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
	      }catch  (ParserConfigurationException | SAXException | IOException e) {
	    	  xmlDoc = null;
	      }
	      responseMap.put(StringConstants.xmlDoc, xmlDoc);
	      responseMap.put(StringConstants.projectName, XmlHelper.evaluateXPathExpr(xmlDoc, "/*/name"));
	      responseMap.put(StringConstants.projectId, XmlHelper.evaluateXPathExpr(xmlDoc, "/*/id"));
	      
	      LexiconValidator.fillResponseMap(xmlDoc, responseMap);
	      
	      // Here count is a child element of the response, read as text, not the XPath count()
	      // function.
	      String projectPermissionsPathPrefix = "/*/permissions/projects/";
	      responseMap.put(StringConstants.permissionsProjectCount, XmlHelper.evaluateXPathExpr(xmlDoc, projectPermissionsPathPrefix + "count"));
	      responseMap.put(StringConstants.permissionsGranteesCount, XmlHelper.evaluateXPathExpr(xmlDoc, projectPermissionsPathPrefix + "project/grantees/count"));
	    }
    }catch (Exception e){
    	s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    }
    
    return responseMap;
  }

  @Override
  protected void defaultVerification() {
    Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
    verifyValueExists(StringConstants.projectId);
    verifyValueExists(StringConstants.projectName);
    verifyXPathValueExists("/*/permissions");
  }

  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.responseCode);

    // The stored status is compared with equals against a boxed 200, so the detailed checks run
    // only for a 200 reply.
    if (m_response.get(StringConstants.responseCode).equals(200))
    {
      verifyXPathValueIfNeeded("empty", StringConstants.empty);
      // When the verify params hold an empty entry, the name, count, model and lexicon checks are
      // all skipped.
      if(!m_verifyParams.containsKey("empty")){
    	verifyValueIfNeeded(StringConstants.projectName, StringConstants.name);
    	verifyValueIfNeeded(StringConstants.permissionsProjectCount);
    	verifyValueIfNeeded(StringConstants.permissionsGranteesCount);
        
        Document xmlDoc = (Document) m_response.get(StringConstants.xmlDoc);
        PermissionsValidator.verifyPermissionsModel(xmlDoc, "/*", "project", "projects");
        
        verifyValueIfNeeded("firstCapabilityDisplayName");
        verifyValueIfNeeded("firstRoleDisplayName");
        
        
        // The three flags come from shouldVerify on the named test case keys and are passed along
        // with the verify params.
        LexiconValidator.verifyStructure(xmlDoc, m_verifyParams,
            shouldVerify("verifyCapabilities"), 
            shouldVerify("verifyRoles"),
            shouldVerify("groupsAndUsersPresent")
            );

      }
    }
    return;
  }
}

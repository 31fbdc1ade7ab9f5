/*
 * Fetches a project with its workbooks and datasources over GET and flattens the XML reply into
 * one map, with one key per field of each listed item. runit checks the project name, builds the
 * path, adds fixed query pairs, and on any status except 401 parses the body into project fields,
 * counts and indexed entries. defaultVerification requires a 200 reply with the project name,
 * integer ids and timestamps present, while customVerification compares fields and the two counts
 * only where the test case supplies values.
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
 * Desktop API method that reads a project with its workbooks and datasources.
 */
public class ProjectsMethod extends VerifiableDesktopApiMethodBase {

  @Override
  protected void addRequiredCallParameters() {
      m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
      m_inputParams.putIfAbsent(StringConstants.intent, "DEFAULT_VALUE");
  }

  @Override
  protected Map<String, Object> runit() {
    HashMap<String, Object> responseMap = new HashMap<String, Object>();
    // The name comes from the input or the global project key; a null result throws
    // IllegalArgumentException before any request is sent.
    String projectName = m_inputParams.get(StringConstants.name, StringConstants.globalKey(StringConstants.projectName));
    if (projectName == null) throw new IllegalArgumentException();
    
    // Project "Sales" gives "/projects/Sales.xml". The name is inserted as is; TabHttpRequest
    // percent-encodes what a URI path cannot hold, such as the space in "Sales Data".
    String url = createMethodUrlString("/projects/" + projectName + ".xml", true);
    // intent, language and show_contents are always sent with these fixed values, so the intent
    // input never changes the request.
    addPairToHttpParamsList(StringConstants.intent, "write");
    addPairToHttpParamsList(StringConstants.language, "en");
    addPairToHttpParamsList(StringConstants.show_contents, "false");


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
	
	    // Only 401 skips parsing; other failure codes still try to read the body, and a non-XML
	    // body ends extraction in the catch below.
	    if (responseCode != 401) {
	      String xml = tabHttpResponse.getContent();
	      responseMap.put(StringConstants.xml, xml);
	      Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
	      responseMap.put(StringConstants.xmlDoc, xmlDoc);
	
	      responseMap.put(StringConstants.projectName, XmlHelper.evaluateXPathExpr(xmlDoc, "project/name"));
	      responseMap.put(StringConstants.projectId, XmlHelper.evaluateXPathExpr(xmlDoc, "project/id"));
	      responseMap.put(StringConstants.ownerId, XmlHelper.evaluateXPathExpr(xmlDoc, "project/owner/id"));
	      // Element names here use hyphens, such as created-at and updated-at.
	      responseMap.put(StringConstants.createdAt, XmlHelper.evaluateXPathExpr(xmlDoc, "project/created-at"));
	      responseMap.put(StringConstants.updatedAt, XmlHelper.evaluateXPathExpr(xmlDoc, "project/updated-at"));
	
	      // count() yields the number of workbook elements as text, which is stored as a string;
	      // parseInt needs a whole number such as "2", otherwise the exception stops extraction
	      // with only the earlier entries kept.
	      String workbookCountString = XmlHelper.evaluateXPathExpr(xmlDoc, "count(/project/workbooks/workbook)");
	      responseMap.put(StringConstants.workbookCount, workbookCountString);
	      int workbookCount = Integer.parseInt(workbookCountString);
	      
	      // XPath positions start at 1 while keys start at 0: the second workbook is read from
	      // workbook[2] and stored under Workbooks, the separator, 1, the separator and the field
	      // name. With a count of 0 the loop adds nothing.
	      for (int i=0; i<workbookCount; ++i){
	        String xPathPrefix = "/project/workbooks/workbook[" + Integer.toString(i+1) + "]/";
	        String keyNamePrefix = "Workbooks" + StringConstants.globalCalledAsChar + Integer.toString(i) + StringConstants.globalCalledAsChar;
	        responseMap.put(keyNamePrefix + StringConstants.name, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "name"));
	        responseMap.put(keyNamePrefix + StringConstants.id, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "id"));
	        responseMap.put(keyNamePrefix + StringConstants.size, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "size"));
	        responseMap.put(keyNamePrefix + StringConstants.repositoryUrl, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "repository-url"));
	        responseMap.put(keyNamePrefix + StringConstants.createdAt, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "created-at"));
	        responseMap.put(keyNamePrefix + StringConstants.updatedAt, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "updated-at"));
	      }
	
	      String datasourceCountString = XmlHelper.evaluateXPathExpr(xmlDoc, "count(/project/datasources/datasource)");
	      responseMap.put(StringConstants.datasourceCount, datasourceCountString);
	      int datasourceCount = Integer.parseInt(datasourceCountString);
	      // The datasource loop uses the same 1-based XPath and 0-based key scheme with a
	      // Datasources prefix, so its keys stay apart from the workbook ones.
	      for (int i=0; i<datasourceCount; ++i){
	        String xPathPrefix = "/project/datasources/datasource[" + Integer.toString(i+1) + "]/";
	        String keyNamePrefix = "Datasources" + StringConstants.globalCalledAsChar + Integer.toString(i) + StringConstants.globalCalledAsChar;
	        responseMap.put(keyNamePrefix + StringConstants.name, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "name"));
	        responseMap.put(keyNamePrefix + StringConstants.id, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "id"));
	        responseMap.put(keyNamePrefix + StringConstants.size, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "size"));
	        responseMap.put(keyNamePrefix + StringConstants.repositoryUrl, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "repository-url"));
	        responseMap.put(keyNamePrefix + StringConstants.createdAt, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "created-at"));
	        responseMap.put(keyNamePrefix + StringConstants.updatedAt, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "updated-at"));
	      }
	    }
    }catch (Exception e){
    	s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");  
    }
    
    return responseMap;
  }

  @Override
  protected void defaultVerification() {
      // Status 200 is asserted first, so any other code fails here before the field checks run.
      Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
      verifyValueExists(StringConstants.projectName);
      // Both ids must parse as integers; timestamps and owner luid are checked by XPath on the
      // stored document rather than through the map entries.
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
    verifyValueIfNeeded(StringConstants.projectName,StringConstants.name);
    verifyValueIfNeeded(StringConstants.projectId);
    verifyValueIfNeeded(StringConstants.ownerId);
    // The counts are stored as the text that count() returned, not as Integers.
    verifyValueIfNeeded(StringConstants.workbookCount);
    verifyValueIfNeeded(StringConstants.datasourceCount);
    verifyXPathValueIfNeeded("project/updated-at","updated-at");
    verifyXPathValueIfNeeded("project/created-at","created-at");
    verifyXPathValueIfNeeded("project/owner/luid","ownerLuid");
    return;
  }

}

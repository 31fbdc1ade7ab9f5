/*
 * Posts a form-encoded request for file metadata and turns the XML reply into a map of values that
 * the two verification methods later read back through m_response. runit builds the path and body
 * from m_inputParams, pauses for a configured wait, posts, then records the status code, the raw
 * XML, the parsed document and the file's type, id and revision. defaultVerification demands a 200
 * reply carrying those values, while customVerification checks each value only as the test case
 * asks.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.junit.Assert;
import org.w3c.dom.Document;

/**
 * Desktop metadata API method.
 */
public class MetadataMethod extends VerifiableDesktopApiMethodBase {

  /**
   * Puts placeholder entries for format and authenticity token; putIfAbsent leaves any value the
   * test case already supplied untouched.
   */
  @Override
  protected void addRequiredCallParameters() {
      m_inputParams.putIfAbsent(StringConstants.format, "DEFAULT_VALUE");
      m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
  }

  @Override
  protected Map<String, Object> runit() {
    HashMap<String, Object> responseMap = new HashMap<String, Object>();
    String url = "/metadata";
    if (s_useWGServerApis){
        url = "/manual" + url;
    }
    url = createMethodUrlString(url, true);
    // Missing inputs fall back to xml and en, and the view and datasource ids default to empty so
    // the checks below drop them from the body.
    String format = m_inputParams.get(StringConstants.format, "xml");
    String language = m_inputParams.get(StringConstants.language, "en");
    String viewId = m_inputParams.get(StringConstants.view_id, "");
    String datasourceId = m_inputParams.get(StringConstants.datasource_id, "");
    String authenkey = m_inputParams.get(StringConstants.authenticity_token,StringConstants.globalKey(StringConstants.authenticity_token));
    
    // The form body always starts with the token and always ends with format then language.
    // view_id and datasource_id are added only when non-empty. With view id 7 and no datasource,
    // the pairs are token, view_id=7, format=xml, language=en. Only the token is URL-encoded; the
    // other values are inserted as given.
    String query = String.format("%s=%s",StringConstants.authenticity_token,URLEncoder.encode(authenkey, StandardCharsets.UTF_8));
    
    if (StringUtils.isNotEmpty(viewId))
        query += String.format("&%s=%s",StringConstants.view_id,viewId);
    
    if (StringUtils.isNotEmpty(datasourceId))
        query += String.format("&%s=%s",StringConstants.datasource_id,datasourceId);
    
    query += String.format("&%s=%s",StringConstants.format,format);
    query += String.format("&%s=%s",StringConstants.language,language);

    try {
		// The configured wait is parsed as an int of milliseconds before every post. An interrupt
		// only ends the wait early and the request still goes out, but a non-numeric setting
		// throws NumberFormatException out of runit.
		Thread.sleep(Integer.parseInt(VizportalApiLibConfig.getInstance().getSolrWaitTime()));
	} catch (InterruptedException e) {
		
	}
    
    HttpEntity httpEntity = null;
    httpEntity = new StringEntity(query, ContentType.APPLICATION_FORM_URLENCODED);

    TabHttpResponse tabHttpResponse;
    try {
      // The HTTP params list goes into the URL query while the form string is the body; a network
      // or URI error is logged and runit returns null instead of a map.
      tabHttpResponse = TabHttpRequest.post(TabHttpRequest.buildURL(url, m_httpParamslist), null, httpEntity);
    } catch (IOException | URISyntaxException e) {
      s_logger.error(e.toString());
      return null;
    }

    // The response code is stored first so it is kept even when reading
    // the body fails; such failures are logged, not thrown.
    try {
	    int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
	    responseMap.put(StringConstants.responseCode, responseCode);
	    // Only 401 and 500 skip the body; any other status, 404 included, is parsed, and a body
	    // that is not XML ends extraction in the catch below.
	    if (responseCode != 401 && responseCode != 500 ){
		    String xml = tabHttpResponse.getContent();
		    responseMap.put(StringConstants.xml, xml);
		    Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
		    responseMap.put(StringConstants.xmlDoc, xmlDoc);
		       
		    // The paths are relative to the document, so they match only when the root element is
		    // file: type comes from its attribute, id and revision from child elements.
		    responseMap.put(StringConstants.file_type, XmlHelper.evaluateXPathExpr(xmlDoc, "file/@type"));
		    responseMap.put(StringConstants.id, XmlHelper.evaluateXPathExpr(xmlDoc, "file/id"));
		    responseMap.put(StringConstants.revision, XmlHelper.evaluateXPathExpr(xmlDoc, "file/revision"));
	    }
    }catch (Exception e){
    	s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");  
    }
    return responseMap;
  }

  @Override
  protected void defaultVerification() {
      Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
      verifyValueExists(StringConstants.file_type);
      // id must parse as an integer, while revision and created are checked by XPath on the stored
      // document; created has no map entry of its own.
      verifyValueIsInt(StringConstants.id);
      verifyXPathValueExists("file/revision");
      verifyXPathValueExists("file/created");
      return;
  }

  @Override
  protected void customVerification() {
      verifyValueIfNeeded(StringConstants.responseCode);
      verifyXPathValueIfNeeded("empty",StringConstants.empty);
      verifyValueIfNeeded(StringConstants.file_type);
      verifyValueIfNeeded(StringConstants.id);
      verifyXPathValueIfNeeded("file/revision","revision");
      verifyXPathValueIfNeeded("file/created","created");
      return;
  }

}

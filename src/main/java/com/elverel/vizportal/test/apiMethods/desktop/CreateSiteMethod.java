/*
 * Creates a site by posting a multipart form to the create/site endpoint and returns the status
 * code plus fields read from the reply. runit fills each form field from the input parameters or a
 * fallback and sends the request. When the status is 200 it parses the XML body into the response
 * map. The site name read from that reply is kept in m_name, which getPollInfo hands to
 * PollInfo.forSiteCreation, so polling is only meaningful after a successful runit on the same
 * instance.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.IPollable;
import com.elverel.vizportal.test.apiMethods.common.PollInfo;
import com.elverel.vizportal.test.helpers.Randomness;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Assert;
import org.w3c.dom.Document;

public class CreateSiteMethod extends VerifiableDesktopApiMethodBase implements IPollable {

	// Used by part of the IPollable contract
	private String m_name = null;

    public CreateSiteMethod() {
		// no-op
    }

    @Override
    protected void addRequiredCallParameters() {
    	// Set default values
    	m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
    	m_inputParams.putIfAbsent(StringConstants.url_namespace, "DEFAULT_VALUE");
    	m_inputParams.putIfAbsent(StringConstants.format, "DEFAULT_VALUE");
    	m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
    	m_inputParams.putIfAbsent(StringConstants.refresh_token_enabled, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {

    	// Clearing the name first means getPollInfo returns null after a run that fails or gets a
    	// non-200 reply, rather than a name left over from an earlier run.
    	m_name = null;

    	// Set optional params
    	String siteName = m_inputParams.get(StringConstants.name, Randomness.random.nextAlphanumeric());
    	String authenkey = m_inputParams.get(StringConstants.authenticity_token, StringConstants.globalKey(StringConstants.authenticity_token));
    	// The namespace falls back to siteName, so with neither parameter given both fields carry
    	// the same random alphanumeric value.
    	String urlNameSpace = m_inputParams.get(StringConstants.url_namespace, siteName);
    	String format = m_inputParams.get(StringConstants.format, "xml");
    	String refreshTokenEnabled = m_inputParams.get(StringConstants.refresh_token_enabled, "true");

    	String url = createMethodUrlStringWithoutSitePrefix("/create/site", true);

    	Map<String, ContentBody> bodyParts = new HashMap<>();

    	try {
    		bodyParts.put(StringConstants.site_name, new StringBody(siteName));
    		bodyParts.put(StringConstants.url_namespace, new StringBody(urlNameSpace));
        	bodyParts.put(StringConstants.format, new StringBody(format));
    		bodyParts.put(StringConstants.authenticity_token, new StringBody(authenkey));
    		// Each of these five fields is always sent, whether it came from the input parameters
    		// or from a fallback.
    		bodyParts.put(StringConstants.refresh_token_enabled, new StringBody(refreshTokenEnabled));

	    	// If a storage quota was specified, add it to the request
	        if (m_inputParams.containsKey(StringConstants.storage_quota))
	        {
	            String storageQuota = m_inputParams.get(StringConstants.storage_quota);
	            bodyParts.put(StringConstants.has_storage_quota, new StringBody("true"));
	            bodyParts.put(StringConstants.storage_quota, new StringBody(storageQuota));
	        }
	        else
	        {
	        	bodyParts.put(StringConstants.has_storage_quota, new StringBody("false"));
	        }
    	} catch (UnsupportedEncodingException e) {
    		s_logger.error(e.toString());
    		return null;
    	}

    	// Create a map to hold the response items
    	HashMap<String, Object> responseMap = new HashMap<>();

    	TabHttpResponse tabHttpResponse;
    	try {
    		tabHttpResponse = TabHttpRequest.postMultipart(url, m_httpParamslist, null, bodyParts);
    	} catch (IOException |URISyntaxException e) {
    		s_logger.error(e.toString());
    		return null;
    	}

    	try {
    		// Reading the status code is inside the catch-all block, so a failure here leaves an
    		// empty map rather than propagating.
    		int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
    		responseMap.put(StringConstants.responseCode, responseCode);

	    	// If the request was succesful, try to extract values from the response
	        if (responseCode == 200){
	        	String xml = tabHttpResponse.getContent();
	            responseMap.put(StringConstants.xml, xml);

	            // Convert response to xml document
	            Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
	            responseMap.put(StringConstants.xmlDoc, xmlDoc);

	            responseMap.put(StringConstants.url_namespace, XmlHelper.evaluateXPathExpr(xmlDoc, "site/url_namespace"));

	            // The stored name comes from the reply's site/name element, not from the name that
	            // was requested.
	            m_name = XmlHelper.evaluateXPathExpr(xmlDoc, "site/name");
	            responseMap.put(StringConstants.siteName, m_name);

	            String siteId = XmlHelper.evaluateXPathExpr(xmlDoc, "site/id");
	            responseMap.put(StringConstants.siteId, siteId);

	            s_logger.info ("Created site: " + siteName + ", id: " + siteId);
	        }
    	} catch (Exception e) {
    		// Keys added before the failing step stay in the returned map; for example, a 200
    		// reply with malformed XML still returns responseCode and xml.
    		s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    	}
        return responseMap;
    }

    @Override
    protected void defaultVerification() {
    	// Make sure the request was successful
    	Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
    	verifyValueIfNeeded(StringConstants.responseCode);
    }

    /**
     * Returns the info needed for polling for site creation.
     */
	@Override
	public PollInfo getPollInfo() {
		// m_name is only set by a successful runit, so this must be called after it.
		return PollInfo.forSiteCreation(m_name);
	}
}

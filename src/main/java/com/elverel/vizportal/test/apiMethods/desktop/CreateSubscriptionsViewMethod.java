/*
 * Creates a view subscription by posting a URL-encoded form to the subscriptions create/view
 * endpoint and returns only the HTTP status code. runit reads each form field from the input
 * parameters or a fallback value, encodes the free-text fields, builds the form body, and posts
 * it. defaultVerification expects 200, while customVerification checks the code against an
 * expected value when one is configured.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.junit.Assert;

@Deprecated
/**
 * Class representing a create view subscription method.
 */
public class CreateSubscriptionsViewMethod extends VerifiableDesktopApiMethodBase {

    /**
     * Adds required parameter default values to the input parameter map.
     */
    @Override
    protected void addRequiredCallParameters() {

    	// Only the authenticity token is seeded here; every other field falls back inside runit.
    	m_inputParams.putIfAbsent(StringConstants.authenticity_token,
    					"DEFAULT_VALUE");
	}

    /**
     * Performs this method call operation.
     */
    @Override
    protected Map<String, Object> runit() {
    	HashMap<String, Object> responseMap = new HashMap<>();

 	    // The ids fall back to empty strings, which are still sent as empty form fields rather
 	    // than omitted.
 	    String scheduleId = m_inputParams.get(StringConstants.scheduleId,
	    					 "");

 	    String userId = m_inputParams.get(StringConstants.userId,"");
 	    String projectId = m_inputParams.get(StringConstants.projectId,"");
	    String subject = m_inputParams.get(StringConstants.subject,"");
	    // Without a customized view id, the literal text "null" is sent as the field value.
	    String customizedViewId = m_inputParams.get(StringConstants.customizedViewId,"null");
	    String workbookName = m_inputParams.get(StringConstants.workbookName,"");
	    String viewName = m_inputParams.get(StringConstants.viewName,"");
	    String authenkey = m_inputParams.get(StringConstants.authenticity_token, StringConstants.globalKey(StringConstants.authenticity_token));

	    // Any encoding failure aborts the call with null instead of a response map.
	    try {
	    	// Subject, workbook name, view name and the token are URL-encoded, so "Q1 sales" becomes
	    	// "Q1+sales". Ids go into the body as given.
	    	subject = URLEncoder.encode(subject, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			s_logger.error(e.toString());
 			return null;
		}
	    try {
	    	workbookName = URLEncoder.encode(workbookName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			s_logger.error(e.toString());
 			return null;
		}
	    try {
	    	viewName = URLEncoder.encode(viewName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			s_logger.error(e.toString());
 			return null;
		}

 	    // Create URL body
 	    String url = String.format("/subscriptions/create/view");
 	    url = createMethodUrlString(url, false);
 	    // Ids are inserted raw, so they must not contain & or =, which would split or corrupt the
 	    // form fields; the token is encoded here with the Charset overload, which throws no
 	    // checked exception, and submit is always "Set".
 	    String params = String.format("subject=%s&user_id=%s&schedule_id=%s&customized_view_id=%s&workbook_name=%s&view_name=%s&project_id=%s&submit=Set&authenticity_token=%s",subject,
 	    								userId, scheduleId, customizedViewId, workbookName, viewName, projectId, URLEncoder.encode(authenkey, StandardCharsets.UTF_8));

 		HttpEntity httpEntity = null;
 		// The content type marks the body as form data so the server parses these key=value pairs.
 		httpEntity = new StringEntity(params,ContentType.APPLICATION_FORM_URLENCODED);
 		TabHttpResponse tabHttpResponse;
 		try {
 			// The query parameters in m_httpParamslist go into the URL, while the form fields
 			// travel only in the body.
 			tabHttpResponse = TabHttpRequest.post(TabHttpRequest.buildURL(url, m_httpParamslist), null, httpEntity);
 		} catch (IOException |URISyntaxException e) {
 			s_logger.error(e.toString());
 			return null;
 		}

        try {
            // If reading the status fails, the map is returned empty, so defaultVerification then
            // fails on a null code.
            responseMap.put(StringConstants.responseCode,tabHttpResponse.getResponse().getStatusLine().getStatusCode());
        } catch (Exception e) {
        	s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    /**
     * Executes the default verification for this method.
     */
    @Override
    protected void defaultVerification() {
    	   // Any status other than 200, including 201, fails this default check.
    	   Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
	}

    /**
     * Executes the custom verification for this method.
     */
    @Override
    protected void customVerification() {

    	verifyValueIfNeeded(StringConstants.responseCode);
	}
}

/*
 * Test API method that sends a delete request for the given comment id and records only the HTTP
 * status and any errors read from the body; default verification expects status 200 and zero
 * errors.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpStatus;
import org.junit.Assert;

public class DeleteCommentMethod extends WebClientAPIMethodBase {
	
	@Override
	public String getMethodName() {
		return "deleteComment";
	}
	
	@Override
	protected void defaultVerification() {
		Assert.assertEquals(HttpStatus.SC_OK, m_response.get(StringConstants.responseCode));
		Assert.assertEquals(0, m_response.get(StringConstants.errorCount));
	}

	@Override
	protected void customVerification() {
		verifyValueIfNeeded(StringConstants.responseCode);	
		verifyErrors();
	}

	@Override
	protected Map<String, Object> runit() {		
		HashMap<String, Object> responseMap = new HashMap<>();
		// The comment id is the only call parameter added before the request is sent.
		addStringToParamsListWithKey(StringConstants.id);

		TabHttpResponse tabHttpResponse = getResponse();
		int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
		responseMap.put(StringConstants.responseCode, responseCode);
		// On 401 the body is not read, so the map holds only responseCode and no errorCount.
		if (responseCode == HttpServletResponse.SC_UNAUTHORIZED) {
			// If the page is not availably, then we can't examine the content. So we return.
			return responseMap;
		} else {
			// If the page is available, then we need to examine the content.
			String json = tabHttpResponse.getContent();
			readErrors(responseMap, json);
		}

		return responseMap;
	}
	
}

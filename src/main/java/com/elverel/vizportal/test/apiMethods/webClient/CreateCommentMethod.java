/*
 * Test API method that posts a new comment to a view and records the server's reply in a response
 * map. Before sending, it reads the view's current comment count through GetCommentsMethod. After
 * a create succeeds, getPollInfo returns a GetCommentsMethod poll that expects that count plus
 * one. An optional desiredLength input resizes the comment text, either by repeating the given
 * text or by generating random characters. runit must run before getPollInfo, because the poll
 * depends on the fields runit sets.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.IPollable;
import com.elverel.vizportal.test.apiMethods.common.PollInfo;
import com.elverel.vizportal.test.helpers.Randomness;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpStatus;
import org.junit.Assert;

public class CreateCommentMethod extends WebClientAPIMethodBase implements IPollable{
	
	/**
	 * runit sets the view id, the new comment id and the count before the create, and getPollInfo
	 * reads them; -1 marks an unknown count.
	 */
	private String m_viewId = null;
	private String m_commentId = null;
	private int m_preCommentCount = -1;
	
	@Override
	public String getMethodName() {
		return "createComment";
	}
	
	@Override
	protected void defaultVerification() {
		Assert.assertEquals(HttpStatus.SC_OK, m_response.get(StringConstants.responseCode));
		Assert.assertEquals(0, m_response.get(StringConstants.errorCount));
		verifyValueExists(StringConstants.id);
	}

	@Override
	protected void customVerification() {
		verifyValueIfNeeded(StringConstants.responseCode);		
		verifyValueIfNeeded(StringConstants.id);
		verifyErrors();
	}

	@Override
	protected Map<String, Object> runit() {		
		// These are cleared first so that a run which fails before the id is read makes
		// getPollInfo return null instead of polling with ids from an earlier run.
		m_viewId = null;
		m_commentId = null;
		
		HashMap<String, Object> responseMap = new HashMap<>();
		addStringToParamsListWithKey(StringConstants.viewId);
		m_viewId = (String) m_jsonParamslist.get(StringConstants.viewId);
		// The count is taken before the request so the poll can expect exactly one more; a failed
		// lookup gives -1, which turns polling off.
		m_preCommentCount = getCommentCount(m_viewId);
		
		String inputText = addStringToParamsListWithKey(StringConstants.text);
		
		//Generate comment with the specified desired length
		if (m_inputParams != null && m_inputParams.containsKey("desiredLength")) {
			// A non-numeric desiredLength throws NumberFormatException out of runit.
			int desiredLength = Integer.parseInt(m_inputParams.get("desiredLength"));		
			if (m_inputParams.containsKey("text")) {
				// The outgoing text parameter is replaced, so the server receives the resized text
				// rather than the original.
				inputText = repeatStringToLength(inputText, desiredLength);
				m_jsonParamslist.put(StringConstants.text,  inputText);
			} else {
				s_logger.info("desiredLength is specified but text is not. Filling text with random characters");
				inputText = Randomness.random.nextString(desiredLength);
				m_jsonParamslist.put(StringConstants.text,  inputText);
			}
		}
		
		//Note what the text was so we can verify later
		responseMap.put(StringConstants.text, inputText);
		
		TabHttpResponse tabHttpResponse = getResponse();
		int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
		responseMap.put(StringConstants.responseCode, responseCode);
		if (responseCode == HttpServletResponse.SC_UNAUTHORIZED) {
			// If the page is not availably, then we can't examine the content. So we return.
			return responseMap;
		} else {
			// If the page is available, then we need to examine the content.
			String json = tabHttpResponse.getContent();
			readErrors(responseMap, json);
			// If the body has no $.result.id, JsonPath throws here, and because runit has no catch
			// the exception leaves the method.
			m_commentId = (String)JsonPath.read(json, "$.result.id");
			responseMap.put(StringConstants.id,  m_commentId);
		}

		return responseMap;
	}
	
	//Generates a string with a desired length by duplicating the input
	private String repeatStringToLength(String input, int desiredLength) {
		if (input == null || input.isEmpty()) {
			throw new IllegalArgumentException("input may not be null or empty");
		} else if (desiredLength < 1) {
			throw new IllegalArgumentException("desiredLength may not be less than 1");
		} else {
			StringBuilder repeatedInput = new StringBuilder(input);
			// Whole copies are appended until the length is reached, then the result is trimmed;
			// with "abc" and 7 it builds "abcabcabc" and returns "abcabca".
			while (repeatedInput.length() < desiredLength) {
				repeatedInput.append(input);
			}					
			return repeatedInput.substring(0, desiredLength);
		}
	}

	//Used to verify that comment count is incremented after createComment
	@Override
	public PollInfo getPollInfo() {
		if (m_commentId == null || m_viewId == null || m_preCommentCount == -1) {
			return null;
		} else {
			GetCommentsMethod awaitMethod = new GetCommentsMethod();
			Map<String, String> inputParams = new HashMap<>();
			Map<String, Object> verifyParams = new HashMap<>();
			inputParams.put(StringConstants.viewId, m_viewId);
			// The expected count is a String because GetCommentsMethod stores commentCount as a
			// String; for example, 3 before the create gives "4".
			verifyParams.put(StringConstants.commentCount, Integer.toString(m_preCommentCount + 1));
			return new PollInfo(awaitMethod, inputParams, verifyParams);
		}
	}
    
    //Checks how many comments a view has. Only does a single attempt, if something goes wrong we give up
	private static int getCommentCount(String viewId) {
		try {
			GetCommentsMethod getComments = new GetCommentsMethod();
			Map<String, String> inputParams = new HashMap<>();
			inputParams.put(StringConstants.viewId, viewId);
			Map<String, Object> resultMap = getComments.run(inputParams);
			// A missing commentCount makes parseInt throw, and the catch turns that into -1.
			String commentCount = (String) resultMap.get(StringConstants.commentCount);
			return Integer.parseInt(commentCount);
		} catch (Exception e) {
			s_logger.warn("Unable to check comment count. Depending on test case this may be expected");
			return -1;
		}	
	}
}

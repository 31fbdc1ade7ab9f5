package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.Randomness;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpStatus;
import org.junit.Assert;

/**
 * Updates the text of the comment with the given id. The text can first be stretched, cut or
 * replaced to a desired length.
 */
public class UpdateCommentMethod extends WebClientAPIMethodBase {
	
	@Override
	public String getMethodName() {
		return "updateComment";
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
		addStringToParamsListWithKey(StringConstants.id);
		
		String inputText = addStringToParamsListWithKey(StringConstants.text);
		
		//If desiredLength was specified, generate a new text value with that length
		if (m_inputParams != null && m_inputParams.containsKey("desiredLength")) {
			int desiredLength = Integer.parseInt(m_inputParams.get("desiredLength"));
			if (m_inputParams.containsKey("text")) {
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
		// On 401 the body is not read, so errorCount never gets into the result.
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
	
	//Generates a string with a desired length by duplicating the input
	private String repeatStringToLength(String input, int desiredLength) {
		if (input == null || input.isEmpty()) {
			throw new IllegalArgumentException("input may not be null or empty");
		} else if (desiredLength < 1) {
			throw new IllegalArgumentException("desiredLength may not be less than 1");
		} else {
			StringBuilder repeatedInput = new StringBuilder(input);
			while (repeatedInput.length() < desiredLength) {
				repeatedInput.append(input);
			}					
			return repeatedInput.substring(0, desiredLength);
		}
	}
}

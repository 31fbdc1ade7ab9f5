/*
 * Requests a view by path and, since the reply is a page rather than JSON, keeps the raw body and
 * the text of its first title element. runit passes the path input as a string parameter, parses
 * any reply other than 401, and stores the title under html_page, left empty when no title is
 * found. customVerification compares the status and that title against expected values.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assert;

/**
 * Wrapper for the {@code getViewByPath} API method.
 * 
 */
public class GetViewByPathMethod extends WebClientAPIMethodBase {

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public String getMethodName() {
		return "getViewByPath";
	}

	@Override
	protected void addRequiredCallParameters() {
		// Keeps a supplied path and only fills the key when the test case left it out.
		m_inputParams.putIfAbsent(StringConstants.path, "DEFAULT_VALUE");
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected Map<String, Object> runit() {
		Map<String, Object> responseMap = new HashMap<String, Object>();
		addStringToParamsListWithKey(StringConstants.path, "");
		TabHttpResponse tabHttpResponse = super.getResponse();

		try {
			int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);

			if (responseCode != 401) {

				// The body is stored under the json key, which getViewByPath reads; its title is
				// parsed below.
				String xml = tabHttpResponse.getContent();
				responseMap.put(StringConstants.json, xml);

				// The character class excludes '<', '>' and '^', so "<title>Sales</title>"
				// captures "Sales" while a title containing markup does not match.
				String regEx = "<title>([^>^<]*)</title>";
				Pattern patPage = Pattern.compile(regEx);
				Matcher matchPage = patPage.matcher(xml);
				String matchStr = "";

				if (matchPage.find()) {
					matchStr = matchPage.group(1);
				}

				responseMap.put(StringConstants.html_page, matchStr);

			}

		} catch (Exception e) {
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
		}

		return responseMap;
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void defaultVerification() {
		Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void customVerification() {
		verifyValueIfNeeded(StringConstants.responseCode);
		verifyValueIfNeeded(StringConstants.html_page);
	}

}

/*
 * Test API method that enrolls a device with a width, height and pixel ratio, then extracts the
 * server's sheet image caching settings from the JSON result. addRequiredCallParameters supplies
 * placeholder values for any of the three inputs the test left out, and runit then adds all three
 * as call parameters. Extracted values are stored as Strings, so verification checks the floor and
 * ceiling as integer text.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpStatus;
import org.junit.Assert;

public class EnrollDeviceMethod extends WebClientAPIMethodBase {

	@Override
	public String getMethodName() {
		return "enrollDevice";
	}

	@Override
	protected void addRequiredCallParameters() {	
		// putIfAbsent keeps any value the test supplied and fills only the missing ones with the
		// placeholder.
		m_inputParams.putIfAbsent(StringConstants.width, "DEFAULT_VALUE");
		m_inputParams.putIfAbsent(StringConstants.height, "DEFAULT_VALUE");
		m_inputParams.putIfAbsent(StringConstants.pixelRatio, "DEFAULT_VALUE");

	}
	
	@Override
	protected Map<String, Object> runit() {
		HashMap<String, Object> responseMap = new HashMap<>();
		
		addStringToParamsListWithKey(StringConstants.width); 
		addStringToParamsListWithKey(StringConstants.height);
		addStringToParamsListWithKey(StringConstants.pixelRatio);

		TabHttpResponse tabHttpResponse = getResponse();
		// All work after the request sits in one catch-all, so a missing field stops extraction
		// and returns the values read so far; for example, a missing floor field leaves
		// sheetImageEnabled in the map but no floor or ceiling.
		try{
			// Decide whether the page we get back is the good path or the bad path.
			int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);
			if (responseCode == HttpServletResponse.SC_UNAUTHORIZED) {
				// If the page is not availably, then we can't examine the content. So we return.
				return responseMap;
			} else {
				// If the page is available, then we need to examine the content.
				String json = tabHttpResponse.getContent();
				responseMap.put(StringConstants.json, json);
				
				readErrors(responseMap, json);
				String jsonPathPrefix = "$.result.";
				// toString turns whatever JSON type the field holds into text before it is stored.
				String sheetImageEnabled = JsonPath.read(json, jsonPathPrefix + "sheetImageCachingAllowed").toString();
				responseMap.put(StringConstants.sheetImageEnabled, sheetImageEnabled);				
				String sheetImageMaxAgeFloor = JsonPath.read(json, jsonPathPrefix + "sheetImageMaxAgeFloor").toString();
				responseMap.put(StringConstants.sheetImageMaxAgeFloor, sheetImageMaxAgeFloor);				
				String sheetImageMaxAgeCeiling = JsonPath.read(json, jsonPathPrefix + "sheetImageMaxAgeCeiling").toString();
				responseMap.put(StringConstants.sheetImageMaxAgeCeiling, sheetImageMaxAgeCeiling);				
			}
		} catch (Exception e) {
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
		}

		return responseMap;
	}

	@Override
	protected void defaultVerification() {
		Assert.assertEquals(HttpStatus.SC_OK, m_response.get(StringConstants.responseCode));
		verifyValueExists(StringConstants.sheetImageEnabled);
		verifyValueIsInt(StringConstants.sheetImageMaxAgeFloor);
		verifyValueIsInt(StringConstants.sheetImageMaxAgeCeiling);
	}

	@Override
	protected void customVerification() {
		// The default checks do not look at errorCount; only custom verification compares errors.
		verifyErrors();
	}
}

/*
 * Drives the getFieldValues web client call for data-driven tests and turns its JSON reply into a
 * flat map of string keys. runit fills in the request parameters, waits on the search index, sends
 * the call, and stores the status code, the raw JSON, the totals and one label, value and count
 * per returned item. Item keys start with the item's index and StringConstants.globalCalledAsChar.
 * defaultVerification and customVerification read the same keys back from m_response, so the key
 * names and the String type of the count entries must match between the writer and the readers.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

public class GetFieldValuesMethod extends WebClientAPIMethodBase
{
	@Override
	public String getMethodName ()
	{
		return "getFieldValues";
	}

	@Override
	protected void addRequiredCallParameters()
	{
		// putIfAbsent keeps any value the test case supplied, and adds the placeholder only when
		// the key is missing. resourceCountFilter gets no placeholder here, although runit also
		// sends it.
		m_inputParams.putIfAbsent(StringConstants.field, "DEFAULT_VALUE");
		m_inputParams.putIfAbsent(StringConstants.labelMatchText, "DEFAULT_VALUE");
		m_inputParams.putIfAbsent(StringConstants.page, "DEFAULT_VALUE");
		m_inputParams.putIfAbsent(StringConstants.resourceType, "DEFAULT_VALUE");
	}

	@Override
	protected Map<String, Object> runit()
	{
		String json;
		HashMap<String, Object> responseMap = new HashMap<String, Object>();

		// field, labelMatchText and resourceType are sent as strings, while page and
		// resourceCountFilter are sent as JSON values.
		addStringToParamsListWithKey(StringConstants.field);
		addStringToParamsListWithKey(StringConstants.labelMatchText);
		addJsonToParamsListWithKey(StringConstants.page);
		addStringToParamsListWithKey(StringConstants.resourceType);
		addJsonToParamsListWithKey(StringConstants.resourceCountFilter);

		waitForSolrDeprecated(m_inputParams);

		TabHttpResponse tabHttpResponse = getResponse();

		try {
			int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);
			// On a 401 the body is not parsed, so the map holds only responseCode.
			if (responseCode != 401) {
				json = tabHttpResponse.getContent();
				responseMap.put(StringConstants.json, json);

				readErrors(responseMap, json);

				// toString stores the number as a String, because the verification helpers and the
				// String cast in defaultVerification expect that type.
				String totalCount = JsonPath.read(json,"$.result.totalCount").toString();
				responseMap.put(StringConstants.totalCount, totalCount);

				String moreItems = JsonPath.read(json,"$.result.moreItems").toString();
				responseMap.put(StringConstants.moreItems, moreItems);

				List<String> fieldLabels = JsonPath.read(json,"$.result.fieldValues[*].label");
				// fieldCount comes from the number of labels actually returned and not from
				// totalCount. For example, three entries in fieldValues give "3".
				responseMap.put(StringConstants.fieldCount, Integer.toString(fieldLabels.size()));

				@SuppressWarnings("Duplicates") int countFDInt = fieldLabels.size();
				for (int i = 0; i < countFDInt; i++) {
					String jsonPathPrefix = "$.result.fieldValues[" + Integer.toString(i) + "].";
					// For i = 2 the keys are "2" + globalCalledAsChar + label, and likewise for
					// value and count.
					String keyNamePrefix =  Integer.toString(i) + StringConstants.globalCalledAsChar;
					responseMap.put(keyNamePrefix + StringConstants.label, JsonPath.read(json, jsonPathPrefix + "label"));
					responseMap.put(keyNamePrefix + StringConstants.value, JsonPath.read(json, jsonPathPrefix + "value"));
					responseMap.put(keyNamePrefix + StringConstants.count, JsonPath.read(json, jsonPathPrefix + "count"));
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing JSON path, is only logged. The map is returned with
			// whatever keys were stored before the failure, so a negative test case can still
			// check it.
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
		}

		return responseMap;
	}

	@Override
	protected void defaultVerification()
	{
		String keyNamePrefix;

		Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
		verifyValueIsInt(StringConstants.totalCount);
		verifyValueIsInt(StringConstants.fieldCount);

		// This runs only after the 200 assertion has passed, so fieldCount was written by runit as
		// a numeric String.
		@SuppressWarnings("Duplicates") int countFDInt = Integer.parseInt((String)m_response.get(StringConstants.fieldCount));
		for (int i = 0; i < countFDInt; i++) {
			keyNamePrefix =  Integer.toString(i) + StringConstants.globalCalledAsChar;
			verifyValueExists(keyNamePrefix + StringConstants.label);
			verifyValueExists(keyNamePrefix + StringConstants.value);
			verifyValueExists(keyNamePrefix + StringConstants.count);
		}
	}

	@Override
	protected void customVerification() {
		String keyNamePrefix;

		verifyValueIfNeeded(StringConstants.responseCode);

		verifyErrors();

		verifyValueIfNeeded(StringConstants.totalCount);
		verifyValueIfNeeded(StringConstants.fieldCount);
		verifyValueIfNeeded(StringConstants.moreItems);

		// The per-item checks run only when the test's verify parameters name fieldCount. Labels
		// are compared ignoring case, and only when shouldVerify allows that key.
		if (m_verifyParams.containsKey("fieldCount")) {
			int countInt = Integer.parseInt((String) m_response.get(StringConstants.fieldCount));

			for (int i = 0; i < countInt; i++) {
				keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
				if (shouldVerify(keyNamePrefix + StringConstants.label))
					verifyValueIgnoreCase(m_response.get(keyNamePrefix + StringConstants.label), m_verifyParams.get(keyNamePrefix + StringConstants.label), keyNamePrefix + StringConstants.label);
				verifyValueIfNeeded(keyNamePrefix + StringConstants.value);
				verifyValueIfNeeded(keyNamePrefix + StringConstants.count);
			}
		}
	}
}

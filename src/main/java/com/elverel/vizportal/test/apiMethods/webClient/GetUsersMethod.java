/*
 * Sends a getUsers request built from the filter, page, order and includeGuestIfEnabled inputs and
 * turns the reply into a map with totalCount, userCount and per-user entries keyed by index.
 * Before the request, runit calls waitForSolrDeprecated when the configured SKU is not ONLINE and
 * no verify parameters are set. defaultVerification asserts a 200 status, that both counts are
 * integers and that every listed user has username, id, displayName and domainName.
 * customVerification compares the same keys against expected values, matching usernames
 * case-insensitively, and getPollInfo lets the call be repeated by a fresh instance.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.configuration.SkuType;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.IPollable;
import com.elverel.vizportal.test.apiMethods.common.PollInfo;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

/**
 * Wrapper for the {@code getUsers} API endpoint.
 *
 */
public class GetUsersMethod extends WebClientAPIMethodBase implements IPollable {

	@Override
	public String getMethodName() {
		return "getUsers";
	}

	/**
	 * Run the method and return the actual response.
	 *
	 * @return the actual response information.
	 */
	@Override
	protected Map<String, Object> runit() {
		Map<String, Object> responseMap = new HashMap<String, Object>();
		addJsonToParamsListWithKey(StringConstants.filter);
		addJsonToParamsListWithKey(StringConstants.page);
		addJsonToParamsListWithKey(StringConstants.order);
		addJsonToParamsListWithKey(StringConstants.includeGuestIfEnabled);

		// SkuType.valueOf throws IllegalArgumentException when the configured SKU string names no
		// constant.
		if (SkuType.valueOf(ServerTestConfig.getInstance().getEnvSku()) != SkuType.ONLINE && m_verifyParams == null) {
			waitForSolrDeprecated(m_inputParams);
		} else {
			m_inputParams.get(StringConstants.solr_wait_time);
			// TODO: remove this else portion as it does nothing
		}
		TabHttpResponse tabHttpResponse = super.getResponse();

		try {
			int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);

			// Every status except 401 is parsed, so an error reply still goes through readErrors;
			// if such a body has no totalCount, the read below ends in the catch.
			if (responseCode != 401) {

				String json = tabHttpResponse.getContent();
				responseMap.put(StringConstants.json, json);
				readErrors(responseMap, json);

				// totalCount is kept as a string, e.g. 42 becomes "42", as verifyValueIsInt and
				// parseInt later expect.
				String totalCount = JsonPath.read(json, "$.result.totalCount").toString();
				responseMap.put(StringConstants.totalCount, totalCount);

				List<Object> users = JsonPath.read(json, "$.result.users[*]");
				responseMap.put(StringConstants.userCount, Integer.toString(users.size()));
				int countInt = users.size();
				for (int i = 0; i < countInt; i++) {
					String jsonPathPrefix = "$.result.users[" + Integer.toString(i) + "].";
					// Keys take the form index, then StringConstants.globalCalledAsChar, then the
					// field name, the same prefix the verification loops rebuild.
					String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

					responseMap.put(keyNamePrefix + StringConstants.username, JsonPath.read(json, jsonPathPrefix + "username"));
					responseMap.put(keyNamePrefix + StringConstants.id, JsonPath.read(json, jsonPathPrefix + "id"));
					responseMap.put(keyNamePrefix + StringConstants.displayName, JsonPath.read(json, jsonPathPrefix + "displayName"));
					responseMap.put(keyNamePrefix + StringConstants.domainName, JsonPath.read(json, jsonPathPrefix + "domainName"));
				}
			}
		} catch (Exception e) {
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
			s_logger.info(e.toString());
		}

		return responseMap;
	}

	@Override
	protected void defaultVerification() {
		Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));

		verifyValueIsInt(StringConstants.totalCount);
		verifyValueIsInt(StringConstants.userCount);

		// userCount comes back as the string written in runit and sets how many users are checked.
		int countPJInt = Integer.parseInt((String) m_response.get(StringConstants.userCount));

		for (int i = 0; i < countPJInt; i++) {
			String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

			verifyValueExists(keyNamePrefix + StringConstants.username);
			verifyValueExists(keyNamePrefix + StringConstants.id);
			verifyValueExists(keyNamePrefix + StringConstants.displayName);
			verifyValueExists(keyNamePrefix + StringConstants.domainName);
		}
	}

	@Override
	protected void customVerification() {
		verifyValueIfNeeded(StringConstants.responseCode);
		verifyErrors();
		verifyValueIfNeeded(StringConstants.totalCount);
		verifyValueIfNeeded(StringConstants.userCount);

		// m_verifyParams must be non-null here; the per-user loop runs only when the expected
		// values include userCount.
		if (m_verifyParams.containsKey("userCount")) {
			int countInt = Integer.parseInt((String) m_response.get(StringConstants.userCount));
			for (int i = 0; i < countInt; i++) {
				String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

				String usernameKey = keyNamePrefix + StringConstants.username;
				// Usernames are compared ignoring case and only when shouldVerify accepts the key;
				// the other fields use verifyValueIfNeeded.
				if (shouldVerify(usernameKey)) {
					verifyValueIgnoreCase(m_response.get(usernameKey), m_verifyParams.get(usernameKey),
							usernameKey);
				}

				verifyValueIfNeeded(keyNamePrefix + StringConstants.id);
				verifyValueIfNeeded(keyNamePrefix + StringConstants.displayName);
				verifyValueIfNeeded(keyNamePrefix + StringConstants.domainName);
			}
		}
	}

	@Override
	public PollInfo getPollInfo() {
		// The new instance is handed this call's response, inputs and expected values.
		return PollInfo.forSelfPollingMethod(new GetUsersMethod(), m_response, m_inputParams, m_verifyParams);
	}
}

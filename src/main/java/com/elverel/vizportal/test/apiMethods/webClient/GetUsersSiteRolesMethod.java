/*
 * Sends a getUsersSiteRoles request for the ids input and records, for each returned user, its id
 * and each of its site entries under two-level index keys. runit always calls
 * waitForSolrDeprecated before the request and parses the body only on a 200 reply for which
 * readErrors returns false. Counts are stored as Integer objects, which the casts in
 * customVerification depend on; defaultVerification only checks the status.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

/**
 * Wrapper for the {@code getUsersSiteRoles} API endpoint.
 * 
 */
public class GetUsersSiteRolesMethod extends WebClientAPIMethodBase {

	@Override
	public String getMethodName() {
		return "getUsersSiteRoles";
	}

	@Override
	protected void defaultVerification() {
		Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
	}

	@Override
	protected void customVerification() {

		verifyValueIfNeeded(StringConstants.responseCode);
		verifyErrors();
		verifyValueIfNeeded(StringConstants.userCount);

		if (m_response.containsKey(StringConstants.userCount)) {
			// userCount is an Integer here, written that way by runit, so the cast holds; a string
			// value would throw ClassCastException.
			int countInt = (Integer) m_response.get(StringConstants.userCount);
			for (int i = 0; i < countInt; i++) {
				final String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
				verifyValueIfNeeded(keyNamePrefix + StringConstants.id);

				final String siteCountKey = keyNamePrefix + StringConstants.siteCount;
				verifyValueIfNeeded(siteCountKey);

				// siteCount is absent for a user whose parsing never reached it, so the inner loop
				// is skipped for that user.
				if (m_response.containsKey(siteCountKey)) {
					int siteRoleCountForUser = (Integer) m_response.get(siteCountKey);

					for (int j = 0; j < siteRoleCountForUser; j++) {
						// Site j of user i is keyed "i.j.", e.g. the second site of the first user
						// is "0.1.".
						final String nestedKeyNamePrefix = String.format("%d.%d.", i, j);

						verifyValueIfNeeded(nestedKeyNamePrefix + StringConstants.siteId);
						verifyValueIfNeeded(nestedKeyNamePrefix + StringConstants.siteRole);
					}
				}
			}
		}
	}

	@Override
	protected Map<String, Object> runit() {

		Map<String, Object> responseMap = new HashMap<String, Object>();
		addJsonToParamsListWithKey(StringConstants.ids);

		waitForSolrDeprecated(m_inputParams);

		TabHttpResponse tabHttpResponse = super.getResponse();

		try {
			int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);

			// On success
			if (responseCode == 200) {

				String json = tabHttpResponse.getContent();
				responseMap.put(StringConstants.json, json);
				// readErrors returning true stops parsing, leaving only responseCode and json in
				// the map.
				if (!readErrors(responseMap, json)) {
					List<String> users = JsonPath.read(json, "$.result.users[*].id");

					responseMap.put(StringConstants.userCount, users.size());

					// iterate through each sub-element in the json response and
					// extract the fields we are interested in
					for (int i = 0; i < users.size(); i++) {

						final String jsonPathPrefix = String.format("$.result.users[%d].", i);
						final String keyNamePrefix = String.format("%d.", i);

						responseMap.put(keyNamePrefix + StringConstants.id, JsonPath.read(json, jsonPathPrefix + StringConstants.id));

						// The number of siteId values sets how many site entries are read for this
						// user.
						List<String> sites = JsonPath.read(json, jsonPathPrefix + "sites[*]." + StringConstants.siteId);
						final int siteCount = sites.size();

						// With user 0 having two sites this stores 2 under "0." plus siteCount and
						// then fills "0.0." and "0.1." with siteId and siteRole.
						responseMap.put(String.format("%d.%s", i, StringConstants.siteCount), siteCount);
						for (int j = 0; j < siteCount; j++) {
							final String nestedJsonPathPrefix = String.format(jsonPathPrefix + "sites[%d].", j);
							final String nestedKeyNamePrefix = String.format(keyNamePrefix + "%d.", j);

							responseMap.put(nestedKeyNamePrefix + StringConstants.siteId, JsonPath.read(json,
									nestedJsonPathPrefix + StringConstants.siteId));

							responseMap.put(nestedKeyNamePrefix + StringConstants.siteRole, JsonPath.read(json,
									nestedJsonPathPrefix + StringConstants.siteRole));
						}
					}
				}
			}
		} catch (Exception e) {
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
		}

		return responseMap;
	}

}

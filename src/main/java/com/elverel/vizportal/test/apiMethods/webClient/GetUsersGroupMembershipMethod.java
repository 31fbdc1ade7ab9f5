/*
 * Sends a getUsersGroupMembership request for the userIds input and flattens the JSON reply into a
 * map of index-prefixed keys, which the verification methods then check. runit fills in the
 * request parameters, sends the request, and on a 200 reply records memberCount and groupCount as
 * strings, plus one "i."-prefixed entry per field of each member and group. defaultVerification
 * only asserts the 200 status. customVerification reads m_response, parses the counts back to ints
 * and compares members and groups against expected values without regard to order.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.VerifiableHttpAPIWrapperMethodBase;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

/**
 * Wrapper for the {@code getUsersGroupMembership} API endpoint.
 *
 */
public class GetUsersGroupMembershipMethod extends WebClientAPIMethodBase {

	@Override
	public String getMethodName() {
		return "getUsersGroupMembership";
	}

	@Override
	protected void addRequiredCallParameters() {
		// putIfAbsent keeps any userIds the test case supplied and only fills the key when it is
		// missing, so the request always carries it.
		m_inputParams.putIfAbsent(StringConstants.userIds, "DEFAULT_VALUE");
	}

	/**
	 * Run the method and return the actual response.
	 *
	 * @return the actual response information.
	 */
	@Override
	protected Map<String, Object> runit() {
		Map<String, Object> responseMap = new HashMap<String, Object>();
		// Must run before getResponse so that userIds is part of the request that is sent.
		addJsonToParamsListWithKey(StringConstants.userIds);

		TabHttpResponse tabHttpResponse = super.getResponse();

		try {
			int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);

			// Any other status leaves the map holding only responseCode, so the count keys are
			// absent and customVerification skips both list checks.
			if (responseCode == 200) {

				String json = tabHttpResponse.getContent();
				responseMap.put(StringConstants.json, json);
				readErrors(responseMap, json);

				// memberCount is the number of userId values found; three members give the string
				// "3".
				List<String> memberUserIds = JsonPath.read(json, "$.result.members[*].userId");
				responseMap.put(StringConstants.memberCount, Integer.toString(memberUserIds.size()));

				for (int i = 0; i < memberUserIds.size(); i++) {

					// For i = 1 this yields the path of the second element of the members array
					// and the key prefix "1.", so its userId lands under "1." plus
					// StringConstants.userId.
					final String jsonPathPrefix = String.format("$.result.%s[%d].", StringConstants.members, i);
					final String keyNamePrefix = String.format("%d.", i);

					responseMap.put(keyNamePrefix + StringConstants.userId, JsonPath.read(json, jsonPathPrefix
							+ StringConstants.userId));

					responseMap.put(keyNamePrefix + StringConstants.groupId, JsonPath.read(json, jsonPathPrefix
							+ StringConstants.groupId));
				}

				// groupCount is counted from the group names, so each group is expected to carry a
				// name.
				List<String> groups = JsonPath.read(json, "$.result.groups[*].name");
				responseMap.put(StringConstants.groupCount, Integer.toString(groups.size()));

				for (int i = 0; i < groups.size(); i++) {

					final String jsonPathPrefix = String.format("$.result.%s[%d].", StringConstants.groups, i);
					final String keyNamePrefix = String.format("%d.", i);

					responseMap.put(keyNamePrefix + StringConstants.id, JsonPath.read(json, jsonPathPrefix + StringConstants.id));

					responseMap.put(keyNamePrefix + StringConstants.name, JsonPath.read(json, jsonPathPrefix + StringConstants.name));
					responseMap.put(keyNamePrefix + StringConstants.isAllUsersGroup, JsonPath.read(json, jsonPathPrefix
							+ StringConstants.isAllUsersGroup));
					responseMap.put(keyNamePrefix + StringConstants.userCount, JsonPath.read(json, jsonPathPrefix
							+ StringConstants.userCount));
				}
			}
		} catch (Exception e) {
			// The exception is swallowed: keys written before the failing read stay in the map,
			// and verification sees the rest as missing.
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
		}

		return responseMap;
	}

	@Override
	protected void defaultVerification() {
		Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));

	}

	@Override
	protected void customVerification() {

		verifyValueIfNeeded(StringConstants.responseCode);
		verifyErrors();
		verifyValueIfNeeded(StringConstants.memberCount);
		verifyValueIfNeeded(StringConstants.groupCount);

		if (m_response.containsKey(StringConstants.memberCount)) {

			// The count was stored as a string in runit, hence the cast and parseInt.
			int countInt = Integer.parseInt((String) m_response.get(StringConstants.memberCount));
			verifyListIgnoreOrder(countInt, Arrays.asList(new String[] { StringConstants.userId, StringConstants.groupId }));
		}

		if (m_response.containsKey(StringConstants.groupCount)) {

			int countInt = Integer.parseInt((String) m_response.get(StringConstants.groupCount));

			// Groups are matched by id; the callback receives the response and expected key
			// prefixes of each matched pair and compares the remaining group fields.
			verifyListIgnoreOrder(countInt, StringConstants.id, new VerifiableHttpAPIWrapperMethodBase.IVerifyListElements() {
				@Override
				public void verifyValues(String responseKeyPrefix, String verifyKeyPrefix) {
					verifyValueIfNeeded(responseKeyPrefix + StringConstants.name, verifyKeyPrefix + StringConstants.name);
					verifyValueIfNeeded(responseKeyPrefix + StringConstants.isAllUsersGroup, verifyKeyPrefix
							+ StringConstants.isAllUsersGroup);
					verifyValueIfNeeded(responseKeyPrefix + StringConstants.userCount, verifyKeyPrefix + StringConstants.userCount);
				}
			});
		}
	}
}

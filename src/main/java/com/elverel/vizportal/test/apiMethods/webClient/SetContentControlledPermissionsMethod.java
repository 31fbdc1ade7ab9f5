/*
 * Calls setContentControlledPermissions with ids, records the action id the server returns, and
 * gives the test runner a poll that waits for that action to finish. customizeResponseMap must run
 * before getPollInfo, because the action id it stores in m_actionId is the only link between the
 * two.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.IPollable;
import com.elverel.vizportal.test.apiMethods.common.PollInfo;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetContentControlledPermissionsMethod extends AutoWebClientAPIMethod implements IPollable {

	private String m_actionId = null;

	@Override
	public String getMethodName() {
		return "setContentControlledPermissions";
	}

	@Override
	protected List<ParamProperties> constructParamProperties() {
		List<ParamProperties> returnList = new ArrayList<>();
		returnList.add(new ParamProperties(StringConstants.ids, true, true));
		return returnList;
	}

	@Override
	protected void customizeResponseMap(TabHttpResponse tabHttpResponse, Map<String, Object> responseMap) {
		// Clearing first means a response without a readable action id leaves no id from an
		// earlier run, so getPollInfo then returns null and no poll happens.
		m_actionId = null;
		String json = tabHttpResponse.getContent();
		m_actionId = JsonPath.read(json, "$.result." + StringConstants.actionId).toString();
		responseMap.put(StringConstants.actionId, m_actionId);
	}

	@Override
	protected void defaultVerification() {
		super.defaultVerification();
		verifyValueExists(StringConstants.actionId);
	}

	@Override
	protected void customVerification() {
		super.customVerification();

		// Every verify parameter from the test case is checked, not just a fixed list.
		for (String paramName : m_verifyParams.keySet()) {
			verifyValueIfNeeded(paramName);
		}
	}

	@Override
	public PollInfo getPollInfo() {
		if (m_actionId == null) return null;

		GetActionInfoMethod awaitMethod = new GetActionInfoMethod();
		Map<String, String> inputParams = new HashMap<>();
		Map<String, Object> verifyParams = new HashMap<>();

		// The poll queries the stored action with a zero wait and expects the first action's state
		// to read completed.
		inputParams.put(StringConstants.actionId, m_actionId);
		inputParams.put(StringConstants.solr_wait_time, "0");
		
		verifyParams.put("actions.0.state", "completed");

		return new PollInfo(awaitMethod,
				inputParams,
				verifyParams,
				true);
	}
}

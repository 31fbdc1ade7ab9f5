/*
 * Wraps the importUsersFromActiveDirectory web-client call as a pollable test step. runit builds
 * the request from test-case parameters and sends it. It then flattens each returned user into the
 * response map under keys made of its index, StringConstants.globalCalledAsChar and a field name,
 * and adds a userCount. customVerification reads those same keys back from m_response, so runit
 * and customVerification must build keys the same way. Usernames gathered in runit feed
 * getPollInfo, so polling only has data after runit has run.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.IPollable;
import com.elverel.vizportal.test.apiMethods.common.PollInfo;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

/*.......................
 *     Request Body      
 *....................... */
//Property         type   help
//-------------------------------------------
//usernames        str    This parameter is a JSON array of usernames to download info about. <required>   

/*........................
 *     Response Body       
 *........................
 * - Use @globalkey@(propertyName) to get keys
 * - Use @globalvalue@(0, propertyName) to get values from the first response
 
 Property      
 -----------------------
<Property> 
      <id>
      <username>
      <displayName>
**/


public class ImportUsersFromActiveDirectoryMethod extends WebClientAPIMethodBase implements IPollable {

	/**
	 * Usernames from the latest runit, cleared at its start and handed to getPollInfo.
	 */
	private List<String> m_usernames = new ArrayList<String>();
	
	@Override
	public String getMethodName() {
		return "importUsersFromActiveDirectory";
	}
	
	@Override
	protected void addRequiredCallParameters() {
		// putIfAbsent keeps any value the test case supplied and only adds the placeholder when
		// the key is missing.
		m_inputParams.putIfAbsent(StringConstants.usernames, "DEFAULT_VALUE");
		m_inputParams.putIfAbsent(StringConstants.siteRole, "DEFAULT_VALUE");
	}	

	@Override
	protected void defaultVerification() {
		// Only the status and the presence of userCount are checked by default; per-user keys are
		// left to customVerification.
		Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
		verifyValueExists(StringConstants.userCount);
	}
	
	@Override
	protected void customVerification() {
		verifyValueIfNeeded(StringConstants.responseCode);
		verifyErrors();
		
		verifyValueIfNeeded(StringConstants.userCount);
		if (m_response.containsKey(StringConstants.userCount)) {
			// runit stores userCount as a String, hence the cast and parse; a count of "2" checks
			// the keys for indices 0 and 1.
			int countInt = Integer.parseInt((String)m_response.get(StringConstants.userCount));
			for (int i = 0; i < countInt; i++) {
				String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
				verifyValueIfNeeded(keyNamePrefix + StringConstants.id);
				verifyValueIfNeeded(keyNamePrefix + StringConstants.username);
				verifyValueIfNeeded(keyNamePrefix + StringConstants.displayName);
			}
		}
	}

	@Override
	protected Map<String, Object> runit() {
		// Without this clear, usernames from an earlier run would leak into the poll info.
		m_usernames.clear();
		Map<String, Object> responseMap = new HashMap<String, Object>();

		String tmpstr;
// Required	
		tmpstr = "[\"" + StringConstants.globalKey(StringConstants.username) + "\"]";
		// usernames is sent as a one-element JSON array whose element is the globalKey form of the
		// username key.
		addJsonToParamsListWithKey(StringConstants.usernames, tmpstr);

		tmpstr = addStringToParamsListWithKey(StringConstants.siteRole);
		// The siteRole actually sent is recorded so it can be verified later.
		responseMap.put(StringConstants.siteRole, tmpstr);
// Run it!		
		TabHttpResponse tabHttpResponse = getResponse();
		try {
			int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);
			// On 401 only the status code is recorded and the body is not read.
			if (responseCode != 401) {
				
				String json = tabHttpResponse.getContent();
				responseMap.put(StringConstants.json, json);
				
				if (responseCode == 200) {
					readErrors(responseMap, json);
					
					// TODO: get only expected errors here, fail if others show up
					List<Map<String,String>> users = JsonPath.read(json, "$.result.users[*]");
					// The count is stored as a String; three users give "3" and keys indexed 0 to
					// 2.
					responseMap.put(StringConstants.userCount, Integer.toString(users.size()));
					for (int i = 0; i < users.size(); i++) {
						Map<String, String> user = users.get(i);
						String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
						responseMap.put(keyNamePrefix + StringConstants.id, user.get(StringConstants.id));
						
						String username = user.get(StringConstants.username);
						// Each username is also collected for getPollInfo.
						this.m_usernames.add(username);
						responseMap.put(keyNamePrefix + StringConstants.username, username);
						
						responseMap.put(keyNamePrefix + StringConstants.displayName, user.get(StringConstants.displayName));
					}
				}
			}
		}
		catch (Exception e) {
			// Any failure while reading the response, such as a missing JSON path, is swallowed,
			// and the partly filled map is still returned.
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
		}
		return responseMap;
	}

	@Override
	public PollInfo getPollInfo() {
		// Polls for creation of the usernames listed in the last response; the list is empty if
		// none were returned.
		return PollInfo.forUserCreation(m_usernames);
	}
}

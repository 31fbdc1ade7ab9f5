/*
 * Test API method that fetches the comments for a view, optionally with a page argument, and
 * flattens the JSON result into a response map. Comment fields are stored under keys such as
 * comments.0.text, and user fields under keys such as users.0.userName. commentCount and userCount
 * hold the number of entries as Strings. Verification reads those counts back to know how many
 * indexed keys to check. CreateCommentMethod also runs this class, both to read a count and to
 * poll for one more comment.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpStatus;
import org.junit.Assert;

public class GetCommentsMethod extends WebClientAPIMethodBase {

	@Override
	public String getMethodName() {
		return "getComments";
	}
	
	@Override
	protected void defaultVerification() {
		// The default checks require status 200 and no errors before the counts are validated.
		Assert.assertEquals(HttpStatus.SC_OK, m_response.get(StringConstants.responseCode));
		Assert.assertEquals(		
				0,
				m_response.get(StringConstants.errorCount));
		
		verifyValueIsInt(StringConstants.totalCount);
		verifyValueIsInt(StringConstants.commentCount);
		verifyValueIsInt(StringConstants.userCount);
		
		// The stored String count bounds the loop; for example, "2" checks comments.0.* and
		// comments.1.*, and zero comments skips the loop.
		int commentCount = Integer.parseInt((String) m_response.get(StringConstants.commentCount));
		for (int i = 0; i < commentCount; i++) {
			String keyNamePrefix = "comments." + i + ".";
			verifyValueExists(keyNamePrefix + StringConstants.id);
			verifyValueExists(keyNamePrefix + StringConstants.text);
			verifyValueExists(keyNamePrefix + StringConstants.ownerId);
			verifyValueExists(keyNamePrefix + StringConstants.createdAt);
			verifyValueExists(keyNamePrefix + StringConstants.updatedAt);
		}		
		
		// Users get the same per-index presence checks, bounded by userCount.
		int userCount = Integer.parseInt((String) m_response.get(StringConstants.userCount));
		for (int i = 0; i < userCount; i++) {
			String keyNamePrefix = "users." + i + ".";
			verifyValueExists(keyNamePrefix + StringConstants.id);
			verifyValueExists(keyNamePrefix + StringConstants.displayName);
			verifyValueExists(keyNamePrefix + StringConstants.userName);
			verifyValueExists(keyNamePrefix + StringConstants.serverAdmin);			
		}
	}

	@Override
	protected void customVerification() {

		verifyValueIfNeeded(StringConstants.responseCode);
		verifyErrors();		
		verifyValueIfNeeded(StringConstants.totalCount);
		verifyValueIfNeeded(StringConstants.commentCount);
		verifyValueIfNeeded(StringConstants.userCount);
			
		//Verify comments
		if (m_verifyParams.containsKey(StringConstants.commentCount)) {
			int commentCount = Integer.parseInt((String) m_response.get(StringConstants.commentCount));
			for (int i = 0; i < commentCount; i++) {
				String keyNamePrefix = "comments." + i + ".";
				verifyValueIfNeeded(keyNamePrefix + StringConstants.id);
				verifyValueIfNeeded(keyNamePrefix + StringConstants.text);
				verifyValueIfNeeded(keyNamePrefix + StringConstants.ownerId);
				verifyValueIfNeeded(keyNamePrefix + StringConstants.createdAt);
				verifyValueIfNeeded(keyNamePrefix + StringConstants.updatedAt);
				
				// A verify key such as comments.0.text.length compares only the length of that
				// comment's text; for example, "5000" asserts a text of 5000 characters.
				String textLengthKey = keyNamePrefix + StringConstants.text + ".length";
				if (m_verifyParams.containsKey(textLengthKey)) {				
					int expectedLength = Integer.parseInt(m_verifyParams.get(textLengthKey));
					int actualLength = m_response.get(keyNamePrefix + StringConstants.text).toString().length();
					Assert.assertEquals(expectedLength, actualLength);
				}
			}		
		}
		
		//Verify users		
		if (m_verifyParams.containsKey(StringConstants.userCount)) {
			int userCount = Integer.parseInt((String) m_response.get(StringConstants.userCount));
			// Unlike comments, user keys are collected for every index and passed, together with
			// the count, to verifyListIgnoreOrder.
			List<String> keys = new ArrayList<>(userCount);
			for (int i = 0; i < userCount; i++) {
				String keyNamePrefix = "users." + i + '.';
				keys.add(keyNamePrefix + StringConstants.id);
				keys.add(keyNamePrefix + StringConstants.displayName);
				keys.add(keyNamePrefix + StringConstants.userName);
				keys.add(keyNamePrefix + StringConstants.serverAdmin);
			}
			verifyListIgnoreOrder(userCount, keys);
		}		
	}

	@Override
	protected Map<String, Object> runit() {
		HashMap<String, Object> responseMap = new HashMap<>();
		addStringToParamsListWithKey(StringConstants.viewId); 
		// page is added as JSON rather than as a string value.
		addJsonToParamsListWithKey(StringConstants.page);

		TabHttpResponse tabHttpResponse = getResponse();
		// getResponse runs outside this try, so a failure while sending the request is not caught
		// here.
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
				
				//Get total number of comments available
				String totalCount = JsonPath.read(json, "$.result.totalCount").toString();
				responseMap.put(StringConstants.totalCount, totalCount);
				
				String moreItems = JsonPath.read(json, "$.result.moreItems").toString();
				responseMap.put(StringConstants.moreItems, moreItems);
				
				try {
					//Read and parse comments
					List<String> commentIds = (List<String>) JsonPath.read(json, "$.result.comments[*].id");
					Integer commentCount = commentIds.size();
					responseMap.put(StringConstants.commentCount, commentCount.toString());
					for (int i = 0; i < commentCount; i++) {
						//Extract data
						String jsonPathPrefix = "$.result.comments[" + i + "].";
						String keyNamePrefix = "comments." + i + '.';
						// Each field is read with its own indexed path, and values keep the type
						// JsonPath returns instead of being turned into Strings.
						responseMap.put(keyNamePrefix + StringConstants.id, JsonPath.read(json, jsonPathPrefix + StringConstants.id));
						responseMap.put(keyNamePrefix + StringConstants.text, JsonPath.read(json, jsonPathPrefix + StringConstants.text));
						responseMap.put(keyNamePrefix + StringConstants.ownerId, JsonPath.read(json, jsonPathPrefix + StringConstants.ownerId));
						responseMap.put(keyNamePrefix + StringConstants.createdAt, JsonPath.read(json, jsonPathPrefix + StringConstants.createdAt));
						responseMap.put(keyNamePrefix + StringConstants.updatedAt, JsonPath.read(json, jsonPathPrefix + StringConstants.updatedAt));
					}
				} catch (PathNotFoundException e) {
					//If no comments are found this path won't show up. This isn't a problem.
					responseMap.put(StringConstants.commentCount, "0");
				}
				
				try {
					//Read and parse users
					List<String> userIds = (List<String>) JsonPath.read(json, "$.result.users[*].id");
					Integer userCount = userIds.size();
					responseMap.put(StringConstants.userCount, userCount.toString());
					for (int i = 0; i < userCount; i++) {
						//Extract data
						String jsonPathPrefix = "$.result.users[" + i + "].";
						String keyNamePrefix = "users." + i + '.';
						responseMap.put(keyNamePrefix + StringConstants.id, JsonPath.read(json, jsonPathPrefix + StringConstants.id));
						responseMap.put(keyNamePrefix + StringConstants.displayName, JsonPath.read(json, jsonPathPrefix + StringConstants.displayName));
						responseMap.put(keyNamePrefix + StringConstants.userName, JsonPath.read(json, jsonPathPrefix + StringConstants.userName));
						responseMap.put(keyNamePrefix + StringConstants.serverAdmin, JsonPath.read(json, jsonPathPrefix + StringConstants.serverAdmin));
					}
				} catch (PathNotFoundException e) {
					//If no users are found this path won't show up. This isn't a problem.
					responseMap.put(StringConstants.userCount, "0");
				}	
			}
		} catch (Exception e) {
			// The exception text goes to the log instead of failing the call, which leaves
			// verification to detect any missing keys.
			s_logger.info("Failed to extract all expected values from response. Encountered exception : " + e + " " + "This may be expected depending on the test case");
		}
		return responseMap;
	}
}

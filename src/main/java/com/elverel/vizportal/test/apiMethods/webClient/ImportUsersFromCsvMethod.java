/*
 * Drives the importUsersFromCsv upload as a multipart POST, then waits for the server-side action
 * it starts. runit builds body parts from the test-case input through UsersCsvHelper and adds an
 * authSetting part. It posts with the XSRF token placed in the multipart body and, on a 200
 * response, pulls an action id out of the body with a regex. When an id was found, it blocks on
 * AwaitActionCompleteMethod.wait and merges that result into the returned map. runit returns null
 * when the body parts can't be built or the POST throws.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.UsersCsvHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Assert;

/*.......................
 *     Request Data      
 *....................... */
//Property          type  default    help
//-----------------------------------------
//csv             file   
  // The CSV file that contains the user information.

//authSetting     str  DEFAULT 
  // <not required>
  
/*........................
 *     Response Body       
 *........................
 * - Use @globalkey@(propertyName) to get keys
 * - Use @globalvalue@(0, propertyName) to get values from the first response
 
 Property      
 -----------------------
 actionId 
**/


public class ImportUsersFromCsvMethod extends WebClientAPIMethodBase {

    /** Example response.
	'FileContainer':   u'{"result":{"actionId":"101"}}' 
    **/
    protected static final Pattern IMPORT_CSV_RESPONSE_PATTERN = Pattern.compile("'(\\{\"result\":\\{\"actionId\":\"(\\d+)\"\\}\\})'");
	
	@Override
	public String getMethodName() {
		return "importUsersFromCsv";
	}

	@Override
	protected void defaultVerification() {
		Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
		// errorCount is set only by extractActionId, so this check fails unless the action id was
		// matched.
		Assert.assertEquals(Integer.valueOf(0), m_response.get(StringConstants.errorCount));
		verifyValueExists(StringConstants.actionId);
	}
	
	@Override
	protected void customVerification() {
		verifyValueIfNeeded(StringConstants.responseCode);
		verifyErrors();
	}

	@Override
	protected Map<String, Object> runit() {
		Map<String, Object> responseMap = new HashMap<String, Object>();

		String str = createMethodUrlString();
		// Every "/web/" segment of the method URL is swapped for "/rest/" for this upload.
		str = str.replace("/web/","/rest/");
		s_logger.info("Post: " + str);
				
		Map<String, ContentBody> postBodyParts = UsersCsvHelper.createPostBodyParts(m_inputParams);
		// A null result from the helper ends the call before any request, and the caller gets null
		// instead of a map.
		if (postBodyParts == null) return null;
		
		String defaultValue = "DEFAULT";
		// A missing authSetting falls back to "DEFAULT".
		String authSetting = m_inputParams.get(StringConstants.authSetting, defaultValue);
		StringBody oAuthSettingSB = null;
		if (authSetting != null) {
			try {
				oAuthSettingSB = new StringBody(authSetting);
			} catch (UnsupportedEncodingException e) {
				s_logger.error(e.toString());
			}
			postBodyParts.put(StringConstants.authSetting, oAuthSettingSB);
		}
		TabHttpResponse tabHttpResponse;
		boolean successResponse = false;

		try {
			// The flag is static on TabHttpRequest, so the finally block resets it even when the
			// post throws; otherwise later multipart posts would carry the token too.
			TabHttpRequest.setAddXsrfTokenToMultipartBody(true);
			try {
				tabHttpResponse = TabHttpRequest.postMultipart(str, null, postBodyParts);
			} finally {
				TabHttpRequest.setAddXsrfTokenToMultipartBody(false);
			}
			s_logger.info("Response: " + tabHttpResponse.getResponse().getStatusLine().getStatusCode() + "\t" + StringUtils.trim(tabHttpResponse.getContent()));
		} catch (IOException | URISyntaxException e) {
			s_logger.error(e.toString());
			// Network or URL failures are logged, and null is returned with no response map.
			return null;
		}
		
		try {
			int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);
			if (responseCode != 401) {
				String response = tabHttpResponse.getContent();
				responseMap.put(StringConstants.response, response);
							
				if (responseCode == 200) {
					// successResponse stays false unless a 200 body matches the action-id pattern.
					successResponse = extractActionId(response, responseMap);
				}
			}
		}
		catch (Exception e) {
			// Extraction failures are logged and swallowed, and the partial map is returned.
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
		}
		
		
		if (successResponse) {
			String timeoutString = m_inputParams.get(StringConstants.timeout);
			// timeout and interval are optional and pass to wait as null when absent; a
			// non-numeric value makes parseLong throw outside any try.
			Long timeout = timeoutString == null ? null : Long.valueOf(Long.parseLong(timeoutString));
			String intervalString = m_inputParams.get(StringConstants.interval);
			Long interval = intervalString == null ? null : Long.valueOf(Long.parseLong(intervalString));
			Object actionId = responseMap.get(StringConstants.actionId);
			Map<String, Object> actionCompletedResponse = AwaitActionCompleteMethod.wait(actionId.toString(), timeout, interval);
			// Entries from the await result overwrite same-named keys already in the map.
			responseMap.putAll(actionCompletedResponse);
		}
		
		return responseMap;
	}

	/**
	 * The pattern needs the exact text '{"result":{"actionId":"<digits>"}}' inside single quotes,
	 * with no spaces; for '{"result":{"actionId":"101"}}', group 1 is the JSON and group 2 is
	 * "101".
	 */
	private boolean extractActionId(String response, Map<String, Object> responseMap) {
		Matcher matcher = IMPORT_CSV_RESPONSE_PATTERN.matcher(response);
		if (matcher.find()) {
			String json = matcher.group(1);
			responseMap.put(StringConstants.json, json);
			String actionId = matcher.group(2);
			responseMap.put(StringConstants.actionId, actionId);
			responseMap.put(StringConstants.errorCount, 0);
			return true;
		} else {
			// On no match, actionId, json and errorCount are all left unset.
			return false;
		}
	}
}

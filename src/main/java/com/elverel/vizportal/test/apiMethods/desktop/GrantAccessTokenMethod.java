/*
 * Requests an OAuth2 access token by posting five form parameters to the token endpoint, and
 * records the token fields of the JSON reply. run puts the given values into m_inputParams, fills
 * the missing ones through addRequiredCallParameters, and then calls runit. runit reads each
 * parameter with a fallback, adds it to m_httpParamslist and posts the list. It then records the
 * status code and, unless the code is 401, reads the body with JsonPath. The map is registered in
 * GlobalResponseMap and kept in m_response for the two verification methods.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

// Gets an access token from the server, using vizportal via workgroup_session_id
public class GrantAccessTokenMethod extends VerifiableDesktopApiMethodBase {

	@Override
	protected void addRequiredCallParameters() {
		// Set default values for all the required parameters
		// but don't override values already specified so we can test with bad inputs
		m_inputParams.putIfAbsent(StringConstants.device_id, "DEFAULT_VALUE");
		m_inputParams.putIfAbsent(StringConstants.device_name, "DEFAULT_VALUE");
		m_inputParams.putIfAbsent(StringConstants.client_id, "DEFAULT_VALUE");
		m_inputParams.putIfAbsent(StringConstants.grant_type, "DEFAULT_VALUE");
		m_inputParams.putIfAbsent(StringConstants.session_id, "DEFAULT_VALUE");
	}
	
	/**
	 * Get an access token, using the provided parameter values
	 */
	public Map<String, Object> run(String deviceId, String clientId, String deviceName, String grantType, String sessionId) {
		// These puts overwrite any earlier values, including with null arguments.
		m_inputParams.put(StringConstants.device_id, deviceId);
		m_inputParams.put(StringConstants.client_id, clientId);
		m_inputParams.put(StringConstants.device_name, deviceName);
		m_inputParams.put(StringConstants.grant_type, grantType);
		m_inputParams.put(StringConstants.session_id, sessionId);
		// This must come after the puts, because putIfAbsent would otherwise place placeholders
		// where the given arguments belong.
		addRequiredCallParameters();
		// The result is kept in m_response, which both verification methods read.
		m_response = runit();
		return m_response;
	}

	@Override
	protected Map<String, Object> runit() {
		HashMap<String, Object> responseMap = new HashMap<String, Object>();
		
		//set defaults
		String deviceId = m_inputParams.get(StringConstants.device_id, "123456789");
		String deviceName = m_inputParams.get(StringConstants.device_name, "");
		// The client id falls back to the global key for the user id, and the session id to the
		// global key for workgroup_session_id.
		String clientId = m_inputParams.get(StringConstants.client_id, StringConstants.globalKey(StringConstants.userId));
		String grantType = m_inputParams.get(StringConstants.grant_type, "session");
		String sessionId = m_inputParams.get(StringConstants.session_id , StringConstants.globalKey(StringConstants.workgroup_session_id));

		String url = createMethodUrlString("/oauth2/v1/token", false); 
		addPairToHttpParamsList(StringConstants.device_id, deviceId);
		addPairToHttpParamsList(StringConstants.device_name, deviceName);
		addPairToHttpParamsList(StringConstants.client_id, clientId);
		addPairToHttpParamsList(StringConstants.grant_type, grantType);
		addPairToHttpParamsList(StringConstants.session_id, sessionId);
		Map<String, String> headers = new HashMap<>();
		headers.put("User-Agent", VizportalApiLibConfig.getInstance().getUserAgent());
		s_logger.info(String.format("Attempting to get access token for user \"%s\"", m_httpParamslist.get("client_id")));

		TabHttpResponse tabHttpResponse;
		try {
			// Parameters go as the list argument, and the body argument is null.
			tabHttpResponse = TabHttpRequest.post(url, m_httpParamslist, headers, null);
		} catch (IOException | URISyntaxException e) {
			s_logger.error(e.toString());
			// After a transport failure nothing is added to GlobalResponseMap.
			return null;
		}
		
		try{
			int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);
			// Every code other than 401, including other errors, still has its body parsed, and a
			// non-JSON or token-less body throws into the catch below.
			if (responseCode != 401) { // don't check content when unauthorized
				String json = tabHttpResponse.getContent();
				responseMap.put(StringConstants.json, json);
				String jsonPathPrefix = "$.";
				// This is of course not an exhaustive list, it contains the fields that we need to use further
				responseMap.put(StringConstants.access_token, JsonPath.read(json, jsonPathPrefix + "access_token"));
				responseMap.put(StringConstants.token_type, JsonPath.read(json, jsonPathPrefix + "token_type"));
				responseMap.put(StringConstants.expires_in, JsonPath.read(json, jsonPathPrefix + "expires_in"));
				responseMap.put(StringConstants.refresh_token, JsonPath.read(json, jsonPathPrefix + "refresh_token"));
			}
		} catch (Exception e) {
			// The partial map is still registered and returned after this.
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
			s_logger.error(e.toString());
		}
		// Each reply that came back is registered here, successful or not, after the status code
		// has been recorded.
		GlobalResponseMap.addNewResponse(responseMap);
		return responseMap;
	}

	@Override
	protected void defaultVerification() {
		// The default check requires a 200 and all four token fields, so a test expecting an error
		// must not rely on the default check.
		Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
		verifyValueExists(StringConstants.access_token);
		verifyValueExists(StringConstants.token_type);
		verifyValueExists(StringConstants.expires_in);
		verifyValueExists(StringConstants.refresh_token);
	}

	@Override
	protected void customVerification() {
		verifyValueIfNeeded(StringConstants.responseCode);
		verifyValueIfNeeded(StringConstants.access_token);
		verifyValueIfNeeded(StringConstants.token_type);
		verifyValueIfNeeded(StringConstants.expires_in);
		verifyValueIfNeeded(StringConstants.refresh_token);
	}
}

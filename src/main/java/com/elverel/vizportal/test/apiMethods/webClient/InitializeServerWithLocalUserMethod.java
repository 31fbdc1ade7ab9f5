package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.CryptoHelper;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

/*.......................
 *     Request Body      
 *....................... */
//Property         type             explanation
//-----------------------------------------------------------------------------------------
//username         "string"         This parameter is the username of the Active User to bootstrap the server with. <required>
//password         "string"         This parameter is the password of the Active User to bootstrap the server with.
// This is automaically initialized with: VizportalApiLibConfig.getInstance().getDefaultUserPassword()  

//displayName      "string"         This parameter is the display name of the Active User to bootstrap the server with. <not required>
//encryptedPassword "string"        This parameter is the password, hashed and encrypted using the public key above. <not required>
//keyId            "int"             This parameter is the ID of the public key to use for encryption. This is optional. <not required>


/*........................
 *     Response Body       
 *........................
 * - Use @globalkey@(propertyName) to get keys
 * - Use @globalvalue@(0, propertyName) to get values from the first response
 
 Property             value
 -----------------------------------------
 id            u'1'
 username      u'mockuser21'
 displayName   u'mockuser21'
 hasServerDisplay    u'False'
 numberOfSites       u'0'
**/


public class InitializeServerWithLocalUserMethod extends WebClientAPIMethodBase {

	/**
	 * A new public-key call is made on each runit, so every request is encrypted with a freshly
	 * issued key.
	 */
	private final GeneratePublicKeyMethod m_generatePublicKeyMethod;
	
	public InitializeServerWithLocalUserMethod() {
		super();
		m_generatePublicKeyMethod = new GeneratePublicKeyMethod();
	}
	
	@Override
	public String getMethodName() {
		return "initializeServerWithLocalUser";
	}
	
	@Override
	protected void addRequiredCallParameters() {
		m_inputParams.putIfAbsent(StringConstants.username, "DEFAULT_VALUE");
		m_inputParams.putIfAbsent(StringConstants.displayName, "DEFAULT_VALUE");
		m_inputParams.putIfAbsent(StringConstants.password, "DEFAULT_VALUE");
	}

	@Override
	protected void defaultVerification() {
		Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
		verifyValueExists(StringConstants.id);
		verifyValueExists(StringConstants.username);
		verifyValueExists(StringConstants.displayName);
		verifyValueExists(StringConstants.hasServerDisplay);
		verifyValueExists(StringConstants.numberOfSites);
		verifyValueExists(StringConstants.siteId);
		verifyValueExists(StringConstants.urlName);
		verifyValueExists(StringConstants.siteName);
		verifyValueExists(StringConstants.siteRole);
	}
	
	@Override
	protected void customVerification() {
		verifyValueIfNeeded(StringConstants.responseCode);
		verifyErrors();
		verifyValueIfNeeded(StringConstants.id);
		verifyValueIfNeeded(StringConstants.username);
		verifyValueIfNeeded(StringConstants.displayName);
		verifyValueIfNeeded(StringConstants.hasServerDisplay);
		verifyValueIfNeeded(StringConstants.numberOfSites);
		verifyValueIfNeeded(StringConstants.siteId);
		verifyValueIfNeeded(StringConstants.urlName);
		verifyValueIfNeeded(StringConstants.siteName);
		verifyValueIfNeeded(StringConstants.siteRole);
	}

	@Override
	protected Map<String, Object> runit() {
		Map<String, Object> responseMap = new HashMap<String, Object>();
		
		String username = VizportalApiLibConfig.getInstance().getDefaultUsername();
		String tmpstr = addStringToParamsListWithKey(StringConstants.username, username);
		
		// With no displayName in the test data, the configured default username is used as the
		// fallback display name.
		String displayName = VizportalApiLibConfig.getInstance().getDefaultUsername();
		tmpstr = addStringToParamsListWithKey(StringConstants.displayName, displayName);
		
		// pull the default password from the configuration file. Will be used if missing from test case data.
		String defaultPW = VizportalApiLibConfig.getInstance().getDefaultUserPassword();
		// The test data password overrides the configuration default.
		String password = m_inputParams.get(StringConstants.password, defaultPW);
		
		// Encryption needs the key first; keyId, modulus and exponent are taken from this map,
		// which is also returned with the call's own fields.
		responseMap.putAll(m_generatePublicKeyMethod.run());
		GlobalResponseMap.addNewResponse(responseMap);
		
		tmpstr = (String) responseMap.get(StringConstants.keyId);
		// Value comes before key in addStringToParamsList, unlike addStringToParamsListWithKey.
		addStringToParamsList(tmpstr, StringConstants.keyId);
		
		String modulus = (String) responseMap.get(StringConstants.modulus);
		String exponent = (String) responseMap.get(StringConstants.exponent);
		
		String encryptedPassword = CryptoHelper.encrypt(modulus, exponent, password);
		encryptedPassword = m_inputParams.get(StringConstants.encryptedPassword, encryptedPassword);
		// A test-supplied encryptedPassword wins over the value computed from the password,
		// allowing a deliberately wrong ciphertext to be sent.
		addStringToParamsList(encryptedPassword, StringConstants.encryptedPassword);
		
		
		TabHttpResponse tabHttpResponse = getResponse();
		try {
			int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);
			// A 401 records only the code; any other status still tries to read the body fields.
			if (responseCode != 401) {
				
				String json = tabHttpResponse.getContent();
				responseMap.put(StringConstants.json, json);
				
				// Response Body
				readErrors(responseMap,json);
				
				String key = StringConstants.id;
				String path = "$.result.user.id";
				// Extraction stops at the first path the body lacks, so later keys are missing
				// rather than null.
				responseMap.put(key, JsonPath.read(json, path));				
				
				key = StringConstants.username;
				path = "$.result.user.username";
				responseMap.put(key, JsonPath.read(json, path));
				
				key = StringConstants.displayName;
				path = "$.result.user.displayName";
				responseMap.put(key, JsonPath.read(json, path));
				
				key = StringConstants.hasServerDisplay;
				path = "$.result.user.hasServerDisplay";
				responseMap.put(key, JsonPath.read(json, path));
				key = StringConstants.numberOfSites;
				path = "$.result.user.numberOfSites";
				responseMap.put(key, JsonPath.read(json, path));
								
				key = StringConstants.siteId;
				// These four values are read from result.site.
				path = "$.result.site.id";
				responseMap.put(key, JsonPath.read(json, path));				
				
				key = StringConstants.urlName;
				path = "$.result.site.urlName";
				responseMap.put(key, JsonPath.read(json, path));				
				
				key = StringConstants.siteName;
				path = "$.result.site.name";
				responseMap.put(key, JsonPath.read(json, path));		
								
				key = StringConstants.siteRole;
				path = "$.result.site.role";
				responseMap.put(key, JsonPath.read(json, path));				
			}
		}
		catch (Exception e) {
			// Negative cases land here; verification then sees only the keys set so far.
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
		}
		return responseMap;
	}
}

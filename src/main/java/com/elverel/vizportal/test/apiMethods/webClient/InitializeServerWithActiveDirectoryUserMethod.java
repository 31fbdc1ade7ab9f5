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


public class InitializeServerWithActiveDirectoryUserMethod extends WebClientAPIMethodBase {

	/**
	 * A fresh public-key call runs on every runit, so each request encrypts with a newly issued
	 * key.
	 */
	private final GeneratePublicKeyMethod m_generatePublicKeyMethod;
	
	public InitializeServerWithActiveDirectoryUserMethod() {
		super();
		m_generatePublicKeyMethod = new GeneratePublicKeyMethod();
	}

	@Override
	public String getMethodName() {
		return "initializeServerWithActiveDirectoryUser";
	}
	
	@Override
	protected void addRequiredCallParameters() {
		m_inputParams.putIfAbsent(StringConstants.username, "DEFAULT_VALUE");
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
		
		// pull the default password from the configuration file. Will be used if missing from test case data.
		String defaultPW = VizportalApiLibConfig.getInstance().getDefaultUserPassword();
		// A password in the test data takes precedence over the configured default.
		String password = m_inputParams.get(StringConstants.password, defaultPW);
		
		// The key must be fetched before encryption; its keyId, modulus and exponent are read back
		// from this same map, so the returned map also carries the key fields.
		responseMap.putAll(m_generatePublicKeyMethod.run());
		GlobalResponseMap.addNewResponse(responseMap);
		
		tmpstr = (String) responseMap.get(StringConstants.keyId);
		// addStringToParamsList takes the value first and the key second, the reverse of
		// addStringToParamsListWithKey.
		addStringToParamsList(tmpstr, StringConstants.keyId);
		
		String modulus = (String) responseMap.get(StringConstants.modulus);
		String exponent = (String) responseMap.get(StringConstants.exponent);
		
		String encryptedPassword = CryptoHelper.encrypt(modulus, exponent, password);
		// An encryptedPassword given in the test data replaces the computed one, so a test can
		// send any ciphertext.
		encryptedPassword = m_inputParams.get(StringConstants.encryptedPassword, encryptedPassword);
		addStringToParamsList(encryptedPassword, StringConstants.encryptedPassword);
		
		
		TabHttpResponse tabHttpResponse = getResponse();
		try {
			int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);
			// Only 401 skips the body. Other non-200 codes still attempt extraction and usually
			// end in the catch below.
			if (responseCode != 401) {
				
				String json = tabHttpResponse.getContent();
				responseMap.put(StringConstants.json, json);
				
				// Response Body
				readErrors(responseMap,json);
				
				String key = StringConstants.id;
				String path = "$.result.user.id";
				// Fields are read in order; the first missing path throws and every key after it
				// stays absent.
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
				// Site fields come from result.site, not result.user.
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
			// Expected for negative test cases; the map keeps whatever was extracted before the
			// failure.
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
		}
		return responseMap;
	}
}

package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Class representing a create user method which creates a numbered series of users through the desktop
 * create site user method.
 */
public class CreateUserExMethod extends VerifiableDesktopApiMethodBase {

	private final CreateSiteUserMethod m_createSiteUserMethod = new CreateSiteUserMethod();

	/**
     * Adds required parameter default values to the input parameter map.
     */
	@Override
    protected void addRequiredCallParameters() {

        // Add default values for the required parameters
        m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.reason, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.with_transaction, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.format, "DEFAULT_VALUE");

        // If the username lookup yields null, String.format writes "null", so the users become
        // "null-0", "null-1" and so on.
        m_inputParams.putIfAbsent(StringConstants.username, null);

        m_inputParams.putIfAbsent(StringConstants.licenseLevel, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.administrator, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.publisher, "DEFAULT_VALUE");
	}

    /**
     * Creates users based on the input paramater settings.
     */
	@Override
    protected Map<String, Object> runit() {

        ParamsMap inputParams = new ParamsMap();

		// Create a map to hold the response items
        Map<String, Object> responseMap = new HashMap<>();

        String authenkey = m_inputParams.get(StringConstants.authenticity_token, StringConstants.globalKey(StringConstants.authenticity_token));
    	String userName = m_inputParams.get(StringConstants.username);
    	String password = m_inputParams.get(StringConstants.password, "");
        String fullname = m_inputParams.get(StringConstants.fullname, "");
        String licenseLevel = m_inputParams.get(StringConstants.licenseLevel, "interactor");
        // Unlike CreateSiteUsersMethod, administrator defaults to "system" here.
        String administrator = m_inputParams.get(StringConstants.administrator, "system");
        String publisher = m_inputParams.get(StringConstants.publisher, "yes");
    	// count and index must be integer strings, or parseInt throws out of runit. A count of 0
    	// or less creates no users.
    	Integer count = Integer.parseInt(m_inputParams.get(StringConstants.count, "1"));
    	Integer index = Integer.parseInt(m_inputParams.get(StringConstants.index, "0"));

        Integer userCount = 0;

    	responseMap.clear();

    	// These params are set once, and only the username changes per iteration.
    	inputParams.put(StringConstants.add_required_params, null);
    	inputParams.put(StringConstants.authenticity_token, authenkey);

    	inputParams.put(StringConstants.password, password);
    	inputParams.put(StringConstants.fullname, fullname);
    	inputParams.put(StringConstants.licenseLevel, licenseLevel);
    	inputParams.put(StringConstants.administrator, administrator);
    	inputParams.put(StringConstants.publisher, publisher);

		for (int i=0;i<count;i++) {
	    	// userName "u", index 5 and count 3 give u-5, u-6 and u-7.
	    	inputParams.put(StringConstants.username, String.format("%s-%s", userName, Integer.toString(i+index)));

	    	// Each run's keys overwrite the previous ones. After the loop the map holds the last
	    	// user's response plus keys that only earlier runs set.
	    	Map<String, Object> runResponse = m_createSiteUserMethod.run(inputParams);
	    	responseMap.putAll(runResponse);
            GlobalResponseMap.addNewResponse(responseMap);

            // Each user is verified before the next one is created.
            m_createSiteUserMethod.verify();

	        Integer responseCode;
            try {
            	// A missing code makes the unboxing cast throw. That user is then counted as code
            	// 0, which is not a success.
            	responseCode = (int)runResponse.get(StringConstants.responseCode);
            } catch (Exception e) {
            	responseCode = 0;
            }

            if (responseCode == 200 || responseCode == 201) {
            	userCount++;
            }
		}
		// Stored as a string. It counts only users whose create returned 200 or 201.
		responseMap.put(StringConstants.count, userCount.toString());

	    return responseMap;
	}

	/**
     * Executes the default verification for this method.
     */
    @Override
    protected void defaultVerification() {

        // Don't need to do anything here since we are just calling the CreateSiteUserMethod
    }

    /**
     * Executes the custom verification for this method.
     */
    @Override
    protected void customVerification() {

    	verifyValueIfNeeded(StringConstants.count);
	}
}

/*
 * Creates a local server user without sending the password in plain text. Each run first calls
 * GeneratePublicKeyMethod and encrypts the password with the returned modulus and exponent. It
 * then sends the key id and the encrypted password along with the username, display name and
 * email. Users in $.result.users are flattened into indexed keys plus a count, and the last
 * username seen is kept so getPollInfo can poll for the new user.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.IPollable;
import com.elverel.vizportal.test.apiMethods.common.PollInfo;
import com.elverel.vizportal.test.helpers.CryptoHelper;
import com.elverel.vizportal.test.helpers.Randomness;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

public class CreateLocalServerUserMethod extends WebClientAPIMethodBase implements IPollable {

    /**
     * One key call object serves every run, and runit calls it again each time, so each request
     * carries the key id from its own key call.
     */
    private final GeneratePublicKeyMethod m_generatePublicKeyMethod = new GeneratePublicKeyMethod();
    /**
     * Username of the last user parsed from the latest reply; null until a 200 reply listing users
     * has been read.
     */
    private String m_username = null;

    @Override
    public String getMethodName() {
        return "createLocalServerUser";
    }

    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.username, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.displayName, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.password, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.email, "DEFAULT_VALUE");
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        // userCount is present only after a 200 reply was parsed, so this fails for any other
        // status.
        verifyValueExists(StringConstants.userCount);
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        verifyValueIfNeeded(StringConstants.userCount);
        if (m_response.containsKey(StringConstants.userCount)) {
            // runit stores userCount as a String, hence the cast and parse; a value of any other
            // type would throw here.
            int countInt = Integer.parseInt((String) m_response.get(StringConstants.userCount));

            for (int i = 0; i < countInt; i++) {
                // Each entry is keyed as: i + globalCalledAsChar + <entry_from_json>
                // e.g. result: [{ "id" : "id1" }] -> key "0" + globalCalledAsChar + "id"
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.id);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.username);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.displayName);
            }
        }
    }

    @Override
    protected Map<String, Object> runit() {
        // Cleared first so that a failed or empty reply cannot leave getPollInfo with a name from
        // an earlier run.
        m_username = null; // clear cached username
        Map<String, Object> responseMap = new HashMap<>();

        // The second argument is the fallback used when the test case gives no value, so each run
        // defaults to a random username and display name.
        addStringToParamsListWithKey(StringConstants.username, Randomness.random.nextAlphanumeric());
        addStringToParamsListWithKey(StringConstants.displayName, Randomness.random.nextAlphanumeric());
        addStringToParamsListWithKey(StringConstants.email, "user@example.com");

        // The plain password stays local; only its encrypted form is added to the request.
        String password = m_inputParams.get(StringConstants.password, Randomness.random.nextAlphanumeric());

        // The key values keyId, modulus and exponent land in this run's response map. That map is
        // registered with GlobalResponseMap before the user call is sent.
        responseMap.putAll(m_generatePublicKeyMethod.run());
        GlobalResponseMap.addNewResponse(responseMap);
        String keyId = (String) responseMap.get(StringConstants.keyId);
        addStringToParamsList(keyId, StringConstants.keyId);
        String modulus = (String) responseMap.get(StringConstants.modulus);
        String exponent = (String) responseMap.get(StringConstants.exponent);

        String encryptedPassword = CryptoHelper.encrypt(modulus, exponent, password);
        // A test-supplied encryptedPassword replaces the computed one, and then the password input
        // has no effect on the request.
        encryptedPassword = m_inputParams.get(StringConstants.encryptedPassword, encryptedPassword);

        addStringToParamsList(encryptedPassword, StringConstants.encryptedPassword);

        TabHttpResponse tabHttpResponse = getResponse();

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                // Only a 200 reply is parsed for errors and users; other non-401 codes keep the
                // status code and raw JSON.
                if (responseCode == 200) {
                    readErrors(responseMap, json);
                    // The result holds a list of users
                    List<Map<String, String>> users = JsonPath.read(json, "$.result.users[*]");
                    responseMap.put(StringConstants.userCount, Integer.toString(users.size()));

                    // Take two users, with c standing for globalCalledAsChar. The keys run from
                    // "0"+c+"id" through "1"+c+"displayName", and userCount is "2".
                    for (int i = 0; i < users.size(); i++) {
                        Map<String, String> user = users.get(i);
                        String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

                        responseMap.put(keyNamePrefix + StringConstants.id, user.get(StringConstants.id));
                        // Overwritten on every pass, so after the loop it holds the last user's
                        // username.
                        m_username = user.get(StringConstants.username);
                        responseMap.put(keyNamePrefix + StringConstants.username, m_username);
                        responseMap.put(keyNamePrefix + StringConstants.displayName, user.get(StringConstants.displayName));
                    }
                }
            }
        } catch (Exception e) {
            // Swallowing keeps the map for negative cases. m_username may then be null, or the
            // name of a user parsed before the failure.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }

    @Override
    public PollInfo getPollInfo() {
        // Passes m_username as it is, which is null when runit stored no user.
        return PollInfo.forUserCreation(m_username);
    }
}

/*
 * Creates a local user through the createLocalUser call and records the returned users for later
 * checks and polling. Before sending, runit fills in username, display name, email and site role,
 * fetches a public key with a nested key-generation call, and encrypts the password with its
 * modulus and exponent. The parsed reply stores each returned user under keys prefixed with its
 * index, plus a userCount string, and the verification methods read those same keys back. The last
 * username parsed is kept in a field so that getPollInfo can build poll information once runit has
 * run.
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

public class CreateLocalUserMethod extends WebClientAPIMethodBase implements IPollable {
    /**
     * Reused on every run to fetch the key id, modulus and exponent that the password is encrypted
     * with.
     */
    private final GeneratePublicKeyMethod m_generatePublicKeyMethod = new GeneratePublicKeyMethod();

    /**
     * Reset to null at the start of each run, so it stays null unless a 200 reply yields at least
     * one user.
     */
    private String m_username = null;

    @Override
    public String getMethodName() {
        return "createLocalUser";
    }

    @Override
    protected void addRequiredCallParameters() {
        // Placeholders are added only where the caller gave no value, so supplied parameters are
        // left unchanged.
        m_inputParams.putIfAbsent(StringConstants.username, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.displayName, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.password, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.email, "DEFAULT_VALUE");
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));

        verifyValueExists(StringConstants.userCount);
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();

        verifyValueIfNeeded(StringConstants.userCount);

        if (m_response.containsKey(StringConstants.userCount)) {
            // runit stored the count as a decimal string, so it is parsed back here to bound the
            // per-user checks.
            int countInt = Integer.parseInt((String)m_response.get(StringConstants.userCount));

            for (int i = 0; i < countInt; ++i) {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

                verifyValueIfNeeded(keyNamePrefix + StringConstants.id);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.username);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.displayName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.hasServerDisplay);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.domainName);
            }
        }
    }

    @Override
    protected Map<String, Object> runit() {
        m_username = null;
        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        addStringToParamsListWithKey(StringConstants.username, Randomness.random.nextAlphanumeric());
        addStringToParamsListWithKey(StringConstants.displayName, Randomness.random.nextAlphanumeric());
        addStringToParamsListWithKey(StringConstants.email, "user@example.com");
        addStringToParamsListWithKey(StringConstants.siteRole, "PublisherInteractor");
        // The plain password is never added as a parameter; it is read only so it can be encrypted
        // below, with a random alphanumeric value as the fallback.
        String password = m_inputParams.get(StringConstants.password, Randomness.random.nextAlphanumeric());

        // The key call has to run before encryption because the modulus, exponent and key id come
        // from its response; its fields also remain in the returned map.
        responseMap.putAll(m_generatePublicKeyMethod.run());
        GlobalResponseMap.addNewResponse(responseMap);

        String keyId = (String)responseMap.get(StringConstants.keyId);
        addStringToParamsList(keyId, StringConstants.keyId);

        String modulus = (String)responseMap.get(StringConstants.modulus);
        String exponent = (String)responseMap.get(StringConstants.exponent);

        String encryptedPassword = CryptoHelper.encrypt(modulus, exponent, password);
        // An encryptedPassword in the input parameters replaces the computed value, so a test can
        // send a specific ciphertext.
        encryptedPassword = m_inputParams.get(StringConstants.encryptedPassword, encryptedPassword);
        addStringToParamsList(encryptedPassword, StringConstants.encryptedPassword);

        TabHttpResponse tabHttpResponse = getResponse();

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            // A 401 reply keeps only the response code; other codes also keep the raw JSON, but
            // errors and users are read only for 200.
            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);

                if (responseCode == 200) {
                    readErrors(responseMap, json);

                    List<Map<String, String>> users = JsonPath.read(json, "$.result.users[*]");

                    // Example: a reply with two users gives userCount "2" and user fields stored
                    // under prefixes built from 0 and 1.
                    responseMap.put(StringConstants.userCount, Integer.toString(users.size()));

                    for (int i = 0; i < users.size(); ++i) {
                        Map<String, String> user = users.get(i);

                        String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                        responseMap.put(keyNamePrefix + StringConstants.id, user.get(StringConstants.id));

                        // Overwritten for each user, so after the loop it holds the last user's
                        // name, which getPollInfo passes on.
                        m_username = user.get(StringConstants.username);
                        responseMap.put(keyNamePrefix + StringConstants.username, m_username);
                        responseMap.put(keyNamePrefix + StringConstants.displayName, user.get(StringConstants.displayName));
                        responseMap.put(keyNamePrefix + StringConstants.hasServerDisplay, user.get(StringConstants.hasServerDisplay));
                        responseMap.put(keyNamePrefix + StringConstants.domainName, user.get(StringConstants.domainName));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure reading the status, body or JSON paths is only logged, so the returned
            // map holds whatever was filled in before it.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    @Override
    public PollInfo getPollInfo() {
        return PollInfo.forUserCreation(m_username);
    }
}

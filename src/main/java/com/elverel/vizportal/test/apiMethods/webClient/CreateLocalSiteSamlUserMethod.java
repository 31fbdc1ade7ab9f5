/*
 * Creates a local user with site SAML authentication through createLocalUserWithSiteSamlAuth and
 * checks the reply. Each run fetches a public key, encrypts the password with the returned modulus
 * and exponent, and sends the key id with the encrypted value. It also sends authSetting,
 * defaulting to SAML, and siteRole, defaulting to Explorer. Each returned user is flattened into
 * indexed keys, including domain name, server-display flag and auth setting, and the last username
 * is kept for polling.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.domain.user.auth.SiteUserAuthSetting;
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

public class CreateLocalSiteSamlUserMethod extends WebClientAPIMethodBase
    implements IPollable
{
    /**
     * Last username parsed from the newest 200 reply. It is reset at the start of each runit, so
     * it is null when the run produced no users.
     */
    private String m_username = null;

    @Override
    public PollInfo getPollInfo()
    {
        // Returns poll info for m_username as it stands, null included, so it reflects only the
        // most recent runit.
        return PollInfo.forUserCreation(m_username);
    }

    /**
     * Reused by every run; runit calls it each time, so the key id sent always comes from that
     * run's own key request.
     */
    private final GeneratePublicKeyMethod m_generatePublicKeyMethod =
            new GeneratePublicKeyMethod();

    @Override
    public String getMethodName()
    {
        return "createLocalUserWithSiteSamlAuth";
    }

    @Override
    protected void defaultVerification()
    {
        Assert.assertEquals(Integer.valueOf(200),
                m_response.get(StringConstants.responseCode));
        // userCount exists only after a 200 reply was parsed, so any other status also fails this
        // check.
        verifyValueExists(StringConstants.userCount);
    }

    @Override
    protected void addRequiredCallParameters()
    {
        // Each of the six inputs gets a placeholder only if the test case did not give it.
        m_inputParams.putIfAbsent(StringConstants.username, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.displayName, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.password, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.email, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.authSetting, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.siteRole, "DEFAULT_VALUE");
    }

    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        verifyValueIfNeeded(StringConstants.userCount);
        if (m_response.containsKey(StringConstants.userCount))
        {
            // runit stores the count as a String, hence the cast before parsing.
            int countInt =
                    Integer.parseInt((String) m_response.get(StringConstants.userCount));

            // For each user index the six per-user values are checked, and each key follows the
            // same pattern runit writes.
            for (int i = 0; i < countInt; i++)
            {
                // Each entry is keyed as: i + globalCalledAsChar +
                // <entry_from_json>
                // e.g. result: [{ "id" : "id1" }] -> key "0" + globalCalledAsChar + "id"
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.id);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.username);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.displayName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.hasServerDisplay);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.domainName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.authSetting);
            }
        }
    }

    @Override
    protected Map<String, Object> runit()
    {

        Map<String, Object> responseMap = new HashMap<>();
        // Cleared so a failed or empty reply cannot leave a username from an earlier run for
        // polling.
        m_username = null;

        // The random values are fallbacks used only when the test case gives no username or
        // display name.
        addStringToParamsListWithKey(StringConstants.username,
                Randomness.random.nextAlphanumeric());
        addStringToParamsListWithKey(StringConstants.displayName,
                Randomness.random.nextAlphanumeric());
        addStringToParamsListWithKey(StringConstants.email, "user@example.com");
        // SAML.name() yields the enum constant's name, which is sent when the test gives no
        // authSetting.
        addStringToParamsListWithKey(StringConstants.authSetting,
                SiteUserAuthSetting.SAML.name());
        // Explorer is the site role sent when the test case gives none.
        addStringToParamsListWithKey(StringConstants.siteRole, "Explorer");

        // The password is never sent as it is; only its encrypted form goes into the request.
        String password = m_inputParams.get(StringConstants.password,
                Randomness.random.nextAlphanumeric());

        // The key response is merged into this run's map, which is registered with
        // GlobalResponseMap before the user call is made.
        responseMap.putAll(m_generatePublicKeyMethod.run());
        GlobalResponseMap.addNewResponse(responseMap);
        String keyId = (String) responseMap.get(StringConstants.keyId);
        addStringToParamsList(keyId, StringConstants.keyId);
        String modulus = (String) responseMap.get(StringConstants.modulus);
        String exponent = (String) responseMap.get(StringConstants.exponent);

        String encryptedPassword = CryptoHelper.encrypt(modulus, exponent, password);
        // A test-supplied encryptedPassword overrides the computed value, and then the password
        // input does not affect the request.
        encryptedPassword =
                m_inputParams.get(StringConstants.encryptedPassword, encryptedPassword);

        addStringToParamsList(encryptedPassword, StringConstants.encryptedPassword);

        TabHttpResponse tabHttpResponse = getResponse();

        try
        {
            int responseCode =
                    tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            if (responseCode != 401)
            {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                // Errors and users are parsed only on 200; other non-401 codes keep just the code
                // and the raw JSON.
                if (responseCode == 200)
                {
                    readErrors(responseMap, json);
                    // The result holds a list of users
                    List<Map<String, String>> users =
                            JsonPath.read(json, "$.result.users[*]");
                    responseMap.put(StringConstants.userCount,
                            Integer.toString(users.size()));

                    // With c standing for globalCalledAsChar, a single user yields keys "0"+c+"id"
                    // through "0"+c+"authSetting", and userCount is "1".
                    for (int i = 0; i < users.size(); i++)
                    {
                        Map<String, String> user = users.get(i);
                        String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

                        responseMap.put(keyNamePrefix + StringConstants.id,
                                user.get(StringConstants.id));
                        // Overwritten on each pass, so polling uses the last listed user's name.
                        m_username = user.get(StringConstants.username);
                        responseMap.put(keyNamePrefix + StringConstants.username, m_username);
                        responseMap.put(keyNamePrefix + StringConstants.displayName,
                                user.get(StringConstants.displayName));
                        responseMap.put(keyNamePrefix + StringConstants.hasServerDisplay,
                                user.get(StringConstants.hasServerDisplay));
                        responseMap.put(keyNamePrefix + StringConstants.domainName,
                                user.get(StringConstants.domainName));
                        responseMap.put(keyNamePrefix + StringConstants.authSetting,
                                user.get(StringConstants.authSetting));
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any parse failure is logged and the partial map is returned. m_username may then be
            // null, or set from a user handled before the failure.
            s_logger.info(
                    "Failed to extract all expected values from response. "
                            + "This might be expected based on test case");
        }
        return responseMap;
    }

}

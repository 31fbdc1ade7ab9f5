/*
 * Changes a user's password in three steps. It first runs a separate public-key call and publishes
 * that call's response to the global response map. It then sends the keyId together with the old
 * and new passwords, either as pre-encrypted values the test supplies or encrypted here with the
 * fetched modulus and exponent. Finally it records the status code, keeps the body unless the
 * status is 401, and reads errors only on a 200.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.CryptoHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class ChangeUserPasswordMethod extends WebClientAPIMethodBase
{
    /**
     * One key-fetching method object lives as long as this instance, and each runit call runs it
     * again.
     */
    private final GeneratePublicKeyMethod m_generatePublicKeyMethod = new GeneratePublicKeyMethod();

    @Override
    public String getMethodName()
    {
        return "changeUserPassword";
    }

    @Override
    protected void addRequiredCallParameters()
    {
        m_inputParams.putIfAbsent(StringConstants.oldEncryptedPassword, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.newEncryptedPassword, "DEFAULT_VALUE");
    }

    @Override
    protected void defaultVerification()
    {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
    }

    @Override
    protected Map<String, Object> runit()
    {
        // Construct the default response map for the changeUserPassword call
        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        addStringToParamsListWithKey(StringConstants.userId);
        // The key call must come before any encryption because modulus, exponent and keyId are
        // read from its results. Its entries also stay in the map this method returns.
        responseMap.putAll(m_generatePublicKeyMethod.run());
        // In case a subsequent method wants to access the data, add this response to the global response map
        GlobalResponseMap.addNewResponse(responseMap);

        // Encrypt the current password with modulus/exponent/keyId from the new response map
        String keyId = (String) responseMap.get(StringConstants.keyId);
        String suppliedKeyId = m_inputParams.get(StringConstants.keyId);
        // A keyId supplied by the test wins over the fetched one, while encryption below still
        // uses the fetched modulus and exponent. This lets a request pair passwords with a keyId
        // that did not encrypt them.
        addStringToParamsList((suppliedKeyId == null) ? keyId : suppliedKeyId, StringConstants.keyId);
        String modulus = (String) responseMap.get(StringConstants.modulus);
        String exponent = (String) responseMap.get(StringConstants.exponent);

        // If the old encrypted password was passed in, use that instead of passed in password
        String oldEncryptedPassword = m_inputParams.get(StringConstants.oldEncryptedPassword);
        // A supplied pre-encrypted value is forwarded unchanged. Otherwise a plaintext oldPassword
        // is encrypted here, and if neither is present no oldEncryptedPassword parameter is sent.
        if (oldEncryptedPassword != null)
        {
            addStringToParamsListWithKey(StringConstants.oldEncryptedPassword);
        }
        else
        {
            String oldPassword = m_inputParams.get(StringConstants.oldPassword);
            if (oldPassword != null)
            {
                addStringToParamsList(CryptoHelper.encrypt(modulus, exponent, oldPassword), StringConstants.oldEncryptedPassword);
            }
        }

        // If the new encrypted password was passed in, use that instead of passed in password
        String newEncryptedPassword = m_inputParams.get(StringConstants.newEncryptedPassword);
        // Same rule as for the old password: a supplied encrypted value is forwarded unchanged, a
        // plaintext newPassword is encrypted, and with neither the parameter is left out.
        if (newEncryptedPassword != null)
        {
            addStringToParamsListWithKey(StringConstants.newEncryptedPassword);
        }
        else
        {
            String newPassword = m_inputParams.get(StringConstants.newPassword);
            if (newPassword != null)
            {
                addStringToParamsList(CryptoHelper.encrypt(modulus, exponent, newPassword), StringConstants.newEncryptedPassword);
            }
        }

        TabHttpResponse tabHttpResponse = getResponse();
        try
        {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            // Don't parse errors on 401s
            if (responseCode != 401)
            {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                if (responseCode == 200)
                {
                    readErrors(responseMap, json);
                }
            }
        }
        catch (Exception e)
        {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }

}

/*
 * Creates a site user by choosing a concrete user-creation call from the server's authentication
 * type and the requested site role, running it with a parameter map shaped for that call, and
 * returning its response. The chosen call is kept in a static field, so getMethodName and both
 * verification methods delegate to whichever call ran last in any instance, and runit must have
 * run before either verification. Keys of the first result entry are also copied without their
 * index prefix so tests can read them as single values.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CreateSiteUserGenericMethod extends WebClientAPIMethodBase {

    /**
     * Shared by all instances; while it is null, getMethodName reports the generic name.
     */
    private static WebClientAPIMethodBase s_createUserMethod = null;
    @Override
    public String getMethodName() {
        if (s_createUserMethod == null) {
            return "createSiteUserGeneric";
        }
        return s_createUserMethod.getMethodName();
    }

    @Override
    protected void defaultVerification() {
        s_createUserMethod.verify();
    }

    @Override
    protected void customVerification() {
        s_createUserMethod.verify(m_verifyParams);
    }

    @Override
    protected Map<String, Object> runit() {
        String username = m_inputParams.get(StringConstants.username);
        String displayName = m_inputParams.get(StringConstants.fullname, username);
        String password = m_inputParams.get(StringConstants.password);
        String siteRole = m_inputParams.get(StringConstants.siteRole, "Publisher");
        // Domain used to build the e-mail address of external users
        String domain = m_inputParams.get(StringConstants.domainName, "corp.example");

        String serverAuthType = GetServerSettingsUnauthenticatedMethod.getServerAuthType();
        String serverDomainFamily = GetServerSettingsUnauthenticatedMethod.getDomainFamily();
        Map<String, String> paramsMap = new HashMap<>();
        // For SAML, OpenID and both client-certificate modes the domain family decides the path
        // instead, so SAML with a local domain family follows the "local" case.
        String serverAuthTypeUser = serverAuthType.equalsIgnoreCase("saml") ||
                serverAuthType.equalsIgnoreCase("OPENID") ||
                serverAuthType.equalsIgnoreCase("CLIENT_CERTIFICATE") ||
                serverAuthType.equalsIgnoreCase("CLIENT_CERTIFICATE_WITH_FALLBACK") ? serverDomainFamily : serverAuthType;
        WebClientAPIMethodBase createUserMethod;
        switch (serverAuthTypeUser) {
            case "local":
                if (siteRole.equalsIgnoreCase("ServerAdministrator")) {
                    createUserMethod = new CreateLocalServerUserMethod();
                } else {
                    createUserMethod = new CreateLocalUserMethod();
                }
                // An empty display name also falls back to the username, covering a full name
                // given as an empty string.
                if (displayName.isEmpty()) {
                    displayName = username;
                }
                paramsMap.put(StringConstants.username, username);
                paramsMap.put(StringConstants.displayName, displayName);
                paramsMap.put(StringConstants.password, password);
                paramsMap.put("add_required_params", null);
                break;
            case "external":
                createUserMethod = new ImportExternalUsersMethod();
                paramsMap.put(StringConstants.emailAddresses, "[" + username + "@" + domain + "]");
                break;
            case "ad":
            case "sspi":
            case "activedirectory":
                if (siteRole.equalsIgnoreCase("ServerAdministrator")) {
                    createUserMethod = new ImportServerUsersFromActiveDirectoryMethod();
                } else {
                    createUserMethod = new ImportUsersFromActiveDirectoryMethod();
                }
                // The username is wrapped as a one-element array of quoted names.
                paramsMap.put(StringConstants.usernames, "[\"" + username + "\"]");
                break;
            default:
                throw new IllegalArgumentException("Unknown server authorization type \""
                        + serverAuthType
                        + "\" \nValid values are \"local\", \"external\", \"ad\", or \"sspi\"");
        }

        paramsMap.put(StringConstants.siteRole, siteRole);

        Map<String, Object> response = createUserMethod.run(paramsMap);

        // Stored only after run returns, so a call that throws leaves the previously stored method
        // for verification.
        s_createUserMethod = createUserMethod;

        // The map returned by the inner call is changed in place and handed back as this method's
        // result.
        scalarizeResponse(response);
        return response;
    }

    // Copies the values of the first result entry ("0." keys) to keys without the prefix
    private static void scalarizeResponse(Map<String, Object> response) {
        // Matching keys are gathered first because adding entries to the map while iterating its
        // keySet could throw a ConcurrentModificationException.
        Set<String> keySet = new HashSet<>();
        for (String key : response.keySet()) {
            if (!key.startsWith("0.")) {
                continue;
            }
            keySet.add(key);
        }
        for (String key : keySet) {
            // Example: "0.id" is copied to "id", "1.id" is left alone, and an existing unprefixed
            // key with the same name is overwritten.
            response.put(key.substring(2), response.get(key));
        }
    }
}

/*
 * Signs a test user into the web client by picking one login flow from the effective auth type,
 * then moving the session to the requested site. runit takes credentials from the inputs or the
 * library defaults. It then runs a SAML, OpenID, client-certificate or default encrypted-password
 * flow and gathers that flow's result into one response map. When that map shows no errors and a
 * site URL name other than the target, a site switch follows and its fields are merged in.
 * defaultVerification and customVerification read m_authType and m_systemAuthType, so on a given
 * instance they depend on runit having run first.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.configuration.SkuType;
import com.elverel.test.server.configuration.User;
import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.vizportal.test.apiMethods.desktop.AuthMethod;
import com.elverel.vizportal.test.apiMethods.desktop.SamlMethod;
import com.elverel.vizportal.test.helpers.CryptoHelper;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.junit.Assert;

/**
 * This class logs user into VizPortal
 * NOTE: Usage of SignInMethod is not recommended in multi thread environment...
 */
public class SignInMethod extends WebClientAPIMethodBase {
    /**
     * The helper method objects are built once per instance and reused on every run; each branch
     * of runit calls only the helpers its flow needs.
     */
    private final AuthMethod m_authMethod = new AuthMethod();
    private final GeneratePublicKeyMethod m_generatePublicKeyMethod = new GeneratePublicKeyMethod();
    private final VizportalLoginMethod m_vizportalLoginMethod = new VizportalLoginMethod();
    private final SwitchSiteMethod m_switchSiteMethod = new SwitchSiteMethod();
    private final SamlMethod m_samlMethod = new SamlMethod();
    private final OpenIdLoginMethod m_openIdLoginMethod = new OpenIdLoginMethod();
    private final GetSessionInfoMethod m_getSessionInfoMethod = new GetSessionInfoMethod();
    private final ClientCertificateLoginMethod m_clientCertLoginMethod = new ClientCertificateLoginMethod();

    /**
     * The server's auth type is read when the instance is built. runit may overwrite it with an
     * auth_type input for one run; each run on the same instance starts again from the server's
     * type.
     */
    private String m_authType = GetServerSettingsUnauthenticatedMethod.getServerAuthType();
    /**
     * Nothing reassigns this after construction, so it stays the baseline: runit restores
     * m_authType from it at the start of each run, and customVerification matches expected auth
     * types against it rather than against a per-run override.
     */
    private String m_systemAuthType = m_authType;
    /**
     * Assigned only in customVerification, from the auth_type verify parameter, with
     * m_systemAuthType as the fallback when that parameter is absent.
     */
    private String m_testAuthType = null;
    /**
     * m_mobile and m_api are set only by the two-argument constructor; with the other constructors
     * m_mobile stays false and runit skips the mobile auth step.
     */
    private boolean m_mobile;
    private String m_api;
    /**
     * Starts as an empty string so the SAML branch can compare it with the online SKU without a
     * null check.
     */
    private String m_envSku = StringUtils.EMPTY;

    public SignInMethod() {
    }

    /**
     * Turns on the mobile step in runit, which calls AuthMethod with this api value before any
     * credential handling.
     */
    public SignInMethod(boolean mobile, String api) {
        this.m_mobile = mobile;
        this.m_api = api;
    }

    /**
     * A null SKU is ignored, so m_envSku keeps its empty default and the SAML branch takes the
     * two-argument call.
     */
    public SignInMethod(String envSku) {
        if (envSku != null) {
            this.m_envSku = envSku;
        }
    }

    /**
     * This method is only part of WebClient APIs therefore has to return nothing
     */
    @Override
    public String getMethodName() {
        return StringUtils.EMPTY;
    }

    @Override
    protected void addRequiredCallParameters() {
        // putIfAbsent leaves any caller-supplied username, password or target site untouched and
        // fills only the missing keys with the placeholder.
        m_inputParams.putIfAbsent(StringConstants.username, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.password, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.target_site, "DEFAULT_VALUE");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Map<String, Object> runit() {
        // Testing mobileLogin authentication
        ParamsMap inputParams = new ParamsMap();
        // In the SAML, OpenID and client-certificate branches this map is replaced by the map the
        // login helper returns, so entries put in it earlier are not part of the returned map in
        // those flows.
        HashMap<String, Object> responseMap = new HashMap<>();

        // inputParams is the one request map reused later by the default login branch and the site
        // switch; in the mobile case its api and mobile entries are added here first.
        if (m_mobile) {
            inputParams.put(StringConstants.add_required_params, null);
            inputParams.put(StringConstants.api, m_api);
            inputParams.put(StringConstants.colonMobile, String.valueOf(true));
            responseMap.putAll(m_authMethod.run(inputParams));
            GlobalResponseMap.addNewResponse(responseMap);
        }
        // Each input has its own fallback: username and password use the library defaults, target
        // site, auth type, cert file and remote user default to empty, and access_token defaults
        // to "true".
        String username = m_inputParams.get(StringConstants.username, VizportalApiLibConfig.getInstance().getDefaultUsername());
        String password = m_inputParams.get(StringConstants.password, VizportalApiLibConfig.getInstance().getDefaultUserPassword());
        String targetSite = m_inputParams.get(StringConstants.target_site, StringUtils.EMPTY);
        String authType = m_inputParams.get(StringConstants.auth_type, StringUtils.EMPTY);
        String certFile = m_inputParams.get(StringConstants.cert_file, StringUtils.EMPTY);
        String accessToken = m_inputParams.get(StringConstants.access_token, "true");
        String remoteUser = m_inputParams.get(StringConstants.remoteUser, "");

        // m_authType is reset to the server's own type before any override; customVerification
        // compares the expected auth types with that saved server type.
        m_authType = m_systemAuthType;
        if (!StringUtils.isBlank(authType)) {
            m_authType = authType;
        }

        if (m_authType.equalsIgnoreCase("OPENID")) {
            int atIndex = username.indexOf('@');
            if (atIndex < 1) {
                m_authType = "LOCAL";
            }
        }


        s_logger.info(String.format("Attempting to log in as user \"%s\" to site \"%s\" by auth \"%s\"", username, targetSite, m_authType));

        // Auth types are compared ignoring case, so "saml" and "SAML" take the same branch; any
        // type not matched by the first three branches uses the public-key password flow in the
        // final else.
        if (m_authType.equalsIgnoreCase("saml")) {

            // Remove the domain
            int slashIndex = username.indexOf('\\');
            // A prefix is stripped only when the backslash comes after the first character:
            // "DOMAIN\jdoe" becomes "jdoe", while "\jdoe" (index 0) is left unchanged.
            if ( slashIndex > 0) {
                username = username.substring(slashIndex + 1);
            }

            responseMap.put(StringConstants.username, username);
            // The cookie store is cleared before the SAML login only when the username differs,
            // ignoring case, from the value StringConstants.globalKey gives for the username key.
            if (!username.equalsIgnoreCase(StringConstants.globalKey(StringConstants.username))) {
                TabHttpRequest.clearCookieStore();
                s_logger.info("Switching a user to: " + username);
            }

            // The online SKU passes an extra true flag to the SAML helper; every other SKU,
            // including the empty default, uses the two-argument call.
            if (m_envSku.equalsIgnoreCase(SkuType.ONLINE.getSkuType())) {
                responseMap = (HashMap) m_samlMethod.run(username, password, true);
            } else {
                responseMap = (HashMap) m_samlMethod.run(username, password);
            }
        } else if (m_authType.equalsIgnoreCase("OPENID")) {

            // Remove the domain
            int slashIndex = username.indexOf('\\');
            if ( slashIndex > 0) {
                username = username.substring(slashIndex + 1);
            }

            responseMap.put(StringConstants.username, username);
            if (!username.equalsIgnoreCase(StringConstants.globalKey(StringConstants.username))) {
                TabHttpRequest.clearCookieStore();
                s_logger.info("Switching a user to: " + username);
            }

            // The OpenID helper's map is cleared right away and replaced by the session info,
            // which supplies every user and site field this branch returns.
            responseMap = (HashMap) m_openIdLoginMethod.run(username, password, accessToken, remoteUser);

            // Clear Response Map and get user
            responseMap.clear();
            responseMap = (HashMap) m_getSessionInfoMethod.run();

            // Copy the prefixed data into the main map
            responseMap.put(StringConstants.username, responseMap.get("user.username"));
            responseMap.put(StringConstants.displayName, responseMap.get("user.displayName"));
            responseMap.put(StringConstants.language, responseMap.get("user.language"));
            responseMap.put(StringConstants.userId, responseMap.get("user.id"));
            responseMap.put(StringConstants.locale, responseMap.get("user.locale"));
            responseMap.put(StringConstants.startPage, responseMap.get("user.startPage"));
            responseMap.put(StringConstants.displayMode, responseMap.get("user.displayMode"));
            responseMap.put(StringConstants.domainName, responseMap.get("user.domainName"));
            responseMap.put(StringConstants.hasServerDisplay, responseMap.get("user.hasServerDisplay"));
            responseMap.put(StringConstants.numberOfSites, responseMap.get("user.numberOfSites"));
            responseMap.put(StringConstants.canManageUsers, responseMap.get("user.canManageUsers"));
            responseMap.put(StringConstants.siteName, responseMap.get("site.name"));
            responseMap.put(StringConstants.siteId, responseMap.get("site.id"));
            responseMap.put(StringConstants.siteRole, responseMap.get("site.role"));
            responseMap.put(StringConstants.logoutEnabled, responseMap.get("site.logoutEnabled"));
            responseMap.put(StringConstants.siteUrlName, responseMap.get("site.urlName"));
            responseMap.put(StringConstants.siteLuid, responseMap.get("site.luid"));


        } else if (m_authType.equalsIgnoreCase("CLIENT_CERTIFICATE") ||
                   m_authType.equalsIgnoreCase("CLIENT_CERTIFICATE_WITH_FALLBACK")) {
            // The configured key store path is kept in keyStoreLocation so the finally block below
            // can put it back after the login.
            String keyStoreLocation = TabHttpRequest.getKeyStoreFile();
            VizportalApiLibConfig.getInstance().setTestKeyStoreLocation(keyStoreLocation);
            String keyStoreFile = VizportalApiLibConfig.getInstance().getTestKeyStoreLocation();

            // Remove the domain
            int slashIndex = username.indexOf('\\');
            if ( slashIndex > 0) {
                username = username.substring(slashIndex + 1);
            }

            // If cert_file is not specified, try to pick a cert_file that matches the user name
            if (StringUtils.isBlank(certFile)) {
                // Runs only when no cert_file was given. The first configured user whose name
                // matches, ignoring case, supplies the file name, so user "alice" gives
                // "alice_upn_cn_valid.pfx"; with no match certFile stays blank and the configured
                // key store is used.
                ArrayList<? extends User> configNameUsers = ServerTestConfig.getInstance().getUsers();
                for ( User configNameUser : configNameUsers ) {
                    if ( StringUtils.equalsIgnoreCase(configNameUser.getName(), username) ) {
                        String certName = configNameUser.getName();
                        certFile = String.format("%s_upn_cn_valid.pfx", certName);
                        break;
                    }
                }
            }

            // If cert_file is specified, check whether such a keyFile exists, otherwise use the file defined in configuration
            if (!StringUtils.isBlank(certFile)) {
                // The key store file name is the last '/'-separated token of the path, and the
                // candidate path swaps that name for certFile. For example, "/keys/default.pfx"
                // with "alice_upn_cn_valid.pfx" gives "/keys/alice_upn_cn_valid.pfx", which is
                // used only if that file exists.
                String[] pathTokens = StringUtils.split(keyStoreFile, "/");
                String keyStoreName = pathTokens[pathTokens.length - 1];
                String keyStoreTemp = StringUtils.replace(keyStoreFile, keyStoreName, certFile);
                if (new File(keyStoreTemp).exists()) {
                    keyStoreFile = keyStoreTemp;
                }
            }

            s_logger.info("KeyStore: " + keyStoreFile);
            // Only a change to another user shuts down the HTTP client; signing in again as the
            // same user keeps the current connection and the certificate it already holds.
            if (!username.equalsIgnoreCase(StringConstants.globalKey(StringConstants.username))) {

                TabHttpRequest.shutdown(); //Start a new connection with a new ClientCertificate
                s_logger.info("Switching a user to: " + username);
            }

            // The chosen key store is set only for the duration of the login call, and finally
            // restores the original path even if the login throws.
            TabHttpRequest.setKeyStoreFile(keyStoreFile);
            try {
                responseMap = (HashMap) m_clientCertLoginMethod.run();
            } finally {
                TabHttpRequest.setKeyStoreFile(keyStoreLocation);
            }
        } else {
            // Default flow: fetch a public key, encrypt the password with its modulus and
            // exponent, then log in with the encrypted password and the key id. Both responses are
            // merged into responseMap and each is added to GlobalResponseMap.
            inputParams.put(StringConstants.add_required_params, null);
            responseMap.putAll(
                    m_generatePublicKeyMethod.run(inputParams));
            GlobalResponseMap.addNewResponse(responseMap);
            // These values are read from the map after the key response is merged, so keys from
            // the mobile step with the same names would be overwritten by the key response.
            String keyId = (String) responseMap.get(StringConstants.keyId);
            String modulus = (String) responseMap.get(StringConstants.modulus);
            String exponent = (String) responseMap.get(StringConstants.exponent);

            String encryptedPassword = CryptoHelper.encrypt(modulus, exponent,
                    password);

            // inputParams is not cleared before the login call, so in the mobile case the api and
            // mobile entries from the first step are still in the map passed to the key and login
            // helpers.
            inputParams.put(StringConstants.add_required_params, null);
            inputParams.put(StringConstants.username, username);
            inputParams.put(StringConstants.encryptedPassword, encryptedPassword);
            inputParams.put(StringConstants.keyId, keyId);
            responseMap.putAll(m_vizportalLoginMethod.run(
                    inputParams));
            GlobalResponseMap.addNewResponse(responseMap);
        }

        // Try to convert Error Count to an integer, but if it comes back null set to 0
        Integer errorCount;
        try {
            // Any failure, such as a missing error count (toString on null) or a non-numeric
            // value, gives 0, so a response without an error count counts as error-free for the
            // site-switch check.
            errorCount = Integer.parseInt(responseMap.get(StringConstants.errorCount).toString());
        } catch (Exception e) {
            errorCount = 0;
        }

        // Try to convert site_urlName value to a string, but if it comes back null set to ""
        String urlName;
        try {
            // A missing site URL name becomes "", so the switch below still runs unless the target
            // site is also empty.
            urlName = responseMap.get(StringConstants.siteUrlName).toString();
        } catch (Exception e) {
            urlName = "";
        }

        // If error count = 0 and the site_urlName does not equal the target site, then switch site
        if (errorCount == 0 && !urlName.equalsIgnoreCase(targetSite)) {
            // Clearing first leaves only the add-required flag and the target URL name in the map
            // passed to the switch call.
            inputParams.clear();
            inputParams.put(StringConstants.add_required_params, null);
            inputParams.put(StringConstants.urlName, targetSite);
            responseMap.putAll(
                    m_switchSiteMethod.run(inputParams));
            GlobalResponseMap.addNewResponse(responseMap);
        }

        return responseMap;
    }

    /**
     * Default Verification
     */
    @Override
    protected void defaultVerification() {
        // m_authType here is the per-run value from runit, so a SAML run skips the status and
        // field checks and clears the verify parameters instead.
        if (!m_authType.equalsIgnoreCase("saml")) {
            // Every non-SAML flow must return HTTP 200 and a value for each listed user and site
            // field.
            Assert.assertEquals(Integer.valueOf(HttpStatus.SC_OK),
                    m_response.get(StringConstants.responseCode));
            verifyValueExists(StringConstants.userId);
            verifyValueExists(StringConstants.displayName);
            verifyValueExists(StringConstants.username);
            verifyValueExists(StringConstants.numberOfSites);
            verifyValueExists(StringConstants.hasServerDisplay);
            verifyValueExists(StringConstants.siteName);
            verifyValueExists(StringConstants.siteId);
            verifyValueExists(StringConstants.siteRole);
            verifyValueExists(StringConstants.siteUrlName);
        } else {
            m_verifyParams.clear();
        }
    }

    @Override
    protected void customVerification() {

        // Split the auth_type into a list
        m_testAuthType = m_verifyParams.get(StringConstants.auth_type, m_systemAuthType);
        List<String> testAuthTypes = Arrays.asList(m_testAuthType.toUpperCase().split(",", 0));

        if (testAuthTypes.contains(m_systemAuthType.toUpperCase())) {
            verifyValueIfNeeded(StringConstants.responseCode);

            // A SAML run, including one set by an auth_type override, skips the detailed checks
            // and clears the verify parameters.
            if (!m_authType.equalsIgnoreCase("saml")) {
                verifyErrors();

                verifyValueIfNeeded(StringConstants.major);
                verifyValueIfNeeded(StringConstants.minor);
                verifyValueIfNeeded(StringConstants.patch);
                verifyValueIfNeeded(StringConstants.build);
                verifyValueIfNeeded(StringConstants.bitness);
                verifyValueIfNeeded(StringConstants.helpEdition);
                verifyValueIfNeeded(StringConstants.supportHost);
                verifyValueIfNeeded(StringConstants.supportPath);
                verifyValueIfNeeded(StringConstants.defaultSubscriptionsEmail);
                verifyValueIfNeeded(StringConstants.datasourceHelpUrl);
                verifyValueIfNeeded(StringConstants.offlineHelpEnabled);
                verifyValueIfNeeded(StringConstants.updateEmailAllowed);
                verifyValueIfNeeded(StringConstants.updateDisplayNameAllowed);
                verifyValueIfNeeded(StringConstants.sessionIdleLimitSeconds);
                verifyValueIfNeeded(StringConstants.rebildingSearchIndex);
                verifyValueIfNeeded(StringConstants.siteAdminSettingsEnabled);
                verifyValueIfNeeded(StringConstants.logicalServerInstanceId);
                verifyValueIfNeeded(StringConstants.ha2FilestoreEnabled);
                verifyValueIfNeeded(StringConstants.ha2Enabled);
                verifyValueIfNeeded(StringConstants.dataSyncEnabled);
                verifyValueIfNeeded(StringConstants.dataSyncNextEnabled);
                verifyValueIfNeeded(StringConstants.oauthGoogleEnabled);
                verifyValueIfNeeded(StringConstants.oauthSalesforceEnabled);
                verifyValueIfNeeded(StringConstants.isRestrictedTrustedTicketSession);

                // username and displayName are checked through verifyValueIgnoreCase, so they
                // match even when their letter case differs.
                if (shouldVerify(StringConstants.username)) {
                    verifyValueIgnoreCase(m_response.get(StringConstants.username), m_verifyParams.get(StringConstants.username), StringConstants.username);
                }

                if (shouldVerify(StringConstants.displayName)) {
                    verifyValueIgnoreCase(m_response.get(StringConstants.displayName), m_verifyParams.get(StringConstants.displayName), StringConstants.displayName);
                }

                verifyValueIfNeeded(StringConstants.language);
                verifyValueIfNeeded(StringConstants.userId);
                verifyValueIfNeeded(StringConstants.locale);
                verifyValueIfNeeded(StringConstants.startPage);
                verifyValueIfNeeded(StringConstants.displayMode);
                verifyValueIfNeeded(StringConstants.domainName);
                verifyValueIfNeeded(StringConstants.hasServerDisplay);
                verifyValueIfNeeded(StringConstants.numberOfSites);
                verifyValueIfNeeded(StringConstants.canManageUsers);
                verifyValueIfNeeded(StringConstants.siteName);
                verifyValueIfNeeded(StringConstants.siteId);
                verifyValueIfNeeded(StringConstants.siteRole);
                verifyValueIfNeeded(StringConstants.logoutEnabled);
                verifyValueIfNeeded(StringConstants.siteUrlName);
                verifyValueIfNeeded(StringConstants.siteLuid);
                verifyValueIfNeeded(StringConstants.thirdPartyAuthState_enabled);
                verifyValueIfNeeded(StringConstants.hasThirdPartyAuthenticatedUsers);
                verifyValueIfNeeded(StringConstants.thirdPartyAuthState_allowed);
                verifyValueIfNeeded(StringConstants.thirdPartyAuthState_serverEnabled);
                verifyValueIfNeeded(StringConstants.liveDBAvailable);
            } else {
                m_verifyParams.clear();
            }
        } else {
            m_verifyParams.clear();
        }
    }
}

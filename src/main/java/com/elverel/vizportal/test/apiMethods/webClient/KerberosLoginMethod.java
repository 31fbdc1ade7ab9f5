/*
 * Logs into the auth/kerberosLogin endpoint with a Kerberos ticket taken from the local ticket
 * cache, then pulls user and site fields out of the JSON reply. runit first runs a JAAS login with
 * the in-memory configuration from getJaasKrb5TicketCfg. It takes the first principal of the
 * resulting Subject and, inside doAsPrivileged, builds a GSS context to the server's host-based
 * service name to get a Base64 token. Ticket and token failures are only logged, so the GET is
 * still sent, and the Authorization header is added only when a token string is present.
 * defaultVerification expects status 200 plus every extracted field, while customVerification
 * checks the response code, errors and each field through verifyValueIfNeeded.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;
import org.junit.Assert;

/**
 * Logs a user into Vizportal with a client-provided Kerberos ticket returns a map of values in the
 * response
 */
public class KerberosLoginMethod extends WebClientAPIMethodBase {
    @Override
    public String getMethodName() {
        return "auth/kerberosLogin";
    }

    @Override
    protected void addRequiredCallParameters() {
        // putIfAbsent keeps any target_site the test case already set and adds the placeholder
        // only when the key is missing.
        m_inputParams.putIfAbsent(StringConstants.target_site, "DEFAULT_VALUE");
    }

    /**
     * These three fields carry values into and out of the anonymous PrivilegedAction below, which
     * cannot assign to runit's local variables. m_userPrincipal is set from the JAAS subject,
     * m_serverPrincipal is derived from the host URI, and m_kerberosToken is written only when
     * token creation succeeds.
     */
    String m_userPrincipal = null;
    String m_serverPrincipal = null;
    String m_kerberosToken = null;

    /**
     * Returns the same single REQUIRED Krb5LoginModule entry whatever name is asked for, so the
     * context name used in runit needs no registration. With useTicketCache on and doNotPrompt on,
     * the login can only use an existing cached ticket and fails with LoginException rather than
     * asking for a password.
     */
    public static Configuration getJaasKrb5TicketCfg() {
        return new Configuration() {

            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                // A new options map is built on each lookup, so callers never share or change one
                // instance.
                Map<String, String> options = new HashMap<String, String>();
                options.put("debug", "true");
                options.put("useTicketCache", "true");
                options.put("doNotPrompt", "true");

                return new AppConfigurationEntry[] {
                        new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                                AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
            }
        };

    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();
        String methodUrlString = createMethodUrlString();
        s_logger.info("Get: " + methodUrlString);

        HashMap<String, String> queryParams = new HashMap<String, String>();
        String siteUrlName = m_inputParams.get(StringConstants.siteUrlName, "");
        String remoteUser = m_inputParams.get(StringConstants.remoteUser, "");
        // siteUrlName becomes a query parameter only when it is not blank, while remoteUser is
        // read now and applied later as a header.
        if (!StringUtils.isBlank(siteUrlName)) {
            queryParams.put("siteUrlName", siteUrlName);
        }

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", VizportalApiLibConfig.getInstance().getUserAgent());

        String serverHost = ServerTestConfig.getInstance().getHostUri();
        m_serverPrincipal = serverHost.replaceAll("(http|https)://", "http@");
        try {
            Subject signedOnUserSubject = new Subject();
            // The callback handler is null because doNotPrompt means the module never asks for
            // input.
            LoginContext lc = new LoginContext("SignedOnUserLoginContext", signedOnUserSubject, null, getJaasKrb5TicketCfg());
            lc.login();

            // Only the first principal of the logged-in subject is used as the client name.
            Principal principal = signedOnUserSubject.getPrincipals().iterator().next();
            m_userPrincipal = principal.getName();

            // Running the GSS calls as the logged-in subject lets JGSS find the Kerberos
            // credentials that lc.login() stored in that subject. The null access control context
            // limits permissions to the subject's own.
            Subject.doAsPrivileged(lc.getSubject(), new PrivilegedAction() {
                public Object run() {
                    try {
                        Oid kerberosOid = new Oid("1.2.840.113554.1.2.2");
                        GSSManager manager = GSSManager.getInstance();
                        GSSName clientName = manager.createName(m_userPrincipal, GSSName.NT_USER_NAME);

                        // Credential max lifetime is 8 hours
                        GSSCredential clientCred = manager.createCredential(clientName, 8 * 3600,
                                kerberosOid, GSSCredential.INITIATE_ONLY);

                        // The same OID is used for both the credential and the context, so both
                        // use one mechanism.
                        GSSName serverName = manager.createName(m_serverPrincipal, GSSName.NT_HOSTBASED_SERVICE);
                        GSSContext context = manager.createContext(serverName, kerberosOid, clientCred,
                                GSSContext.DEFAULT_LIFETIME);

                        context.requestMutualAuth(true);
                        context.requestConf(false); // Do not require confidentiality
                        context.requestInteg(true); // Require integrity

                        // An empty input token makes this the first leg of the exchange. Only this
                        // first token is produced, and no reply token from the server is fed back
                        // into the context.
                        byte[] outToken = context.initSecContext(new byte[0], 0, 0);

                        // The raw token bytes are Base64-encoded so they can travel in the HTTP
                        // header.
                        m_kerberosToken = Base64.encodeBase64String(outToken);
                    } catch (GSSException e) {
                        // A GSS failure is only logged, and the request below still goes out.
                        s_logger.info("Error creating token: " + e.getMessage());
                    }
                    // The action's return value is ignored by the caller, so null is enough.
                    return null;
                }
            }, null);

        } catch (LoginException e) {
            s_logger.info("Error getting login credentials: " + e.getMessage());
        }

        // Produces a header of the form "Negotiate <base64 token>", and only when a token string
        // exists.
        if (!StringUtils.isBlank(m_kerberosToken)) {
            headers.put("Authorization", "Negotiate " + m_kerberosToken);
        }
        if (!StringUtils.isBlank(remoteUser)) {
            headers.put("X-Remote-User", remoteUser);
        }

        TabHttpResponse tabHttpResponse;
        try {
            // On an I/O or URI error runit returns null instead of a map, so callers get no
            // response code at all in that case.
            tabHttpResponse = TabHttpRequest.get(methodUrlString, queryParams, headers);
            s_logger.info("Response: " + tabHttpResponse.getResponse().getStatusLine().getStatusCode() + "\t"
                    + StringUtils.trim(tabHttpResponse.getContent()));
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            // On 401 only the response code is recorded.
            if (responseCode != 401) { // in the case http 401 unauthorized the response won't have
                                       // content
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);

                // Each JsonPath.read throws if its path is missing. The first missing field
                // therefore stops extraction, and the fields after it are left out of the map
                // while the earlier ones stay.
                readErrors(responseMap, json);
                responseMap.put(StringConstants.userId, JsonPath.read(json, "$.result.user.id"));
                responseMap.put(StringConstants.displayName, JsonPath.read(json, "$.result.user.displayName"));
                responseMap.put(StringConstants.username, JsonPath.read(json, "$.result.user.username"));
                responseMap.put(StringConstants.numberOfSites, JsonPath.read(json, "$.result.user.numberOfSites"));
                responseMap.put(StringConstants.hasServerDisplay, JsonPath.read(json, "$.result.user.hasServerDisplay"));
                responseMap.put(StringConstants.siteName, JsonPath.read(json, "$.result.site.name"));
                responseMap.put(StringConstants.siteId, JsonPath.read(json, "$.result.site.id"));
                responseMap.put(StringConstants.siteRole, JsonPath.read(json, "$.result.site.role"));
                responseMap.put(StringConstants.siteUrlName, JsonPath.read(json, "$.result.site.urlName"));
            }
        } catch (Exception e) {
            // The catch keeps the partial map, so negative test cases can still check the response
            // code and errors.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {

        // The expected value is boxed to Integer so it equals the Integer stored in the response
        // map.
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));

        // Success must yield all nine user and site fields, the same set that runit extracts.
        verifyValueExists(StringConstants.userId);
        verifyValueExists(StringConstants.displayName);
        verifyValueExists(StringConstants.username);
        verifyValueExists(StringConstants.numberOfSites);
        verifyValueExists(StringConstants.hasServerDisplay);
        verifyValueExists(StringConstants.siteName);
        verifyValueExists(StringConstants.siteId);
        verifyValueExists(StringConstants.siteRole);
        verifyValueExists(StringConstants.siteUrlName);
    }

    @Override
    protected void customVerification() {

        // The response code and errors come first, then the same nine fields as in
        // defaultVerification.
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();

        verifyValueIfNeeded(StringConstants.userId);
        verifyValueIfNeeded(StringConstants.displayName);
        verifyValueIfNeeded(StringConstants.username);
        verifyValueIfNeeded(StringConstants.numberOfSites);
        verifyValueIfNeeded(StringConstants.hasServerDisplay);
        verifyValueIfNeeded(StringConstants.siteName);
        verifyValueIfNeeded(StringConstants.siteId);
        verifyValueIfNeeded(StringConstants.siteRole);
        verifyValueIfNeeded(StringConstants.siteUrlName);
    }
}

/*
 * Checks sign-ins that depend on an outside identity source: SAML, a hosted SAML provider under
 * the ONLINE SKU, OpenID followed by OAuth for data connections, SSPI with a named remote user,
 * and a connected-app JWT. Each test object has its own WebClientApi, and the server from
 * StandInSupport starts once per class. TabHttpRequest keeps cookies, redirect handling and the
 * user agent for the whole process, so tearDown resets all three after each test. Tests that
 * switch the SKU put it back in a finally block.
 */
package com.elverel.vizportal.test.webClientApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.vizportal.test.apiMethods.desktop.AddOAuthTokenMethod;
import com.elverel.vizportal.test.apiMethods.desktop.ListOAuthCredentialsMethod;
import com.elverel.vizportal.test.apiMethods.desktop.RequestOAuthMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SspiLoginMethod;
import com.elverel.vizportal.test.webClientApi.viewmodels.SamlLogoutViewModel;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.OutsideSignIn;
import standin.StandInSupport;

/** Sign-ins that rest on an outside party, against the stand-in's identity providers. */
public class OutsideSignInTest {

    private final WebClientApi m_api = WebClientApi.getNewInstance();

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandInSupport.start();
    }

    @After
    public void tearDown() {
        // Dropping cookies keeps one test's session from counting as signed in for the next test.
        TabHttpRequest.clearCookieStore();
        TabHttpRequest.setHttpRedirect(true);
        TabHttpRequest.setUserAgent(null);
    }

    /**
     * Username of whatever session the shared cookie store currently holds, read through
     * getSessionInfo.
     */
    private String signedInUser() {
        return m_api.getSessionInfo().viewModel.user.username;
    }

    @Test
    public void samlSignInAndSignOut() {
        assertEquals(200, m_api.signIn("user1", "user1", "", "saml").responseCode);
        assertEquals("user1", signedInUser());

        // Logout returns the identity provider's single-logout URL. Afterwards the session answers
        // 401, and a second logout reports that no SAML session exists.
        WebClientResponse<SamlLogoutViewModel> logout = m_api.samlLogout();
        assertEquals(200, logout.responseCode);
        assertTrue(logout.viewModel.idpSloUrl, logout.viewModel.idpSloUrl.endsWith("/idp/saml/logout"));
        assertEquals(401, m_api.getSessionInfo().responseCode);
        assertTrue(m_api.samlLogout().viewModel.errorDetails.startsWith("No SAML session"));
    }

    @Test
    public void samlSignInWithAHostedIdentityProvider() {
        ServerTestConfig config = ServerTestConfig.getInstance();
        // The SKU is global configuration, so it is saved here and restored in finally even when
        // an assertion fails.
        String sku = config.getEnvSku();
        config.setEnvSku("ONLINE");
        try {
            assertEquals(200, m_api.signIn("user2", "user2", "", false, "ONLINE", "saml").responseCode);
            assertEquals("user2", signedInUser());
        } finally {
            config.setEnvSku(sku);
        }
    }

    @Test
    public void wrongPasswordAtTheHostedIdentityProviderFails() {
        ServerTestConfig config = ServerTestConfig.getInstance();
        String sku = config.getEnvSku();
        config.setEnvSku("ONLINE");
        try {
            assertEquals(401, m_api.signIn("user2", "wrong", "", false, "ONLINE", "saml").responseCode);
            assertEquals(401, m_api.getSessionInfo().responseCode);
        } finally {
            config.setEnvSku(sku);
        }
    }

    @Test
    public void wrongPasswordAtTheOpenIdProviderFails() {
        // OpenID sign-in uses the email form of the name; a wrong password leaves no session
        // behind.
        assertEquals(401, m_api.signIn("user1@example.com", "wrong", "", "openid").responseCode);
        assertEquals(401, m_api.getSessionInfo().responseCode);
    }

    @Test
    public void openIdSignInThenDataConnectionOAuth() {
        assertEquals(200, m_api.signIn("user1@example.com", "user1", "", "openid").responseCode);
        assertEquals("user1", signedInUser());

        // For salesforce the request only hands back a state. For google_drive with credentials it
        // goes through to an authorization code, which AddOAuthToken exchanges with an empty
        // state. That exchange is answered by a 302 that carries the new credential's id.
        assertNotNull(new RequestOAuthMethod().run(params(StringConstants.data_class, "salesforce")).get(StringConstants.state));
        String code = (String) new RequestOAuthMethod().run(params(StringConstants.data_class, "google_drive",
                StringConstants.username, "user1@example.com", StringConstants.password, "user1")).get(StringConstants.code);
        Map<String, Object> added = new AddOAuthTokenMethod().run(params(StringConstants.state, "", StringConstants.code, code));
        assertEquals(302, added.get(StringConstants.responseCode));
        assertNotNull(added.get(StringConstants.id));

        // The listing is flattened into keys: groupCount, then index-prefixed fields such as
        // 0.groupName and 0.username for the first credential.
        Map<String, Object> listed = new ListOAuthCredentialsMethod().run(params());
        assertEquals("1", listed.get(StringConstants.groupCount));
        assertEquals("google_drive", listed.get("0." + StringConstants.groupName));
        assertEquals("user1@example.com", listed.get("0." + StringConstants.username));
    }

    @Test
    public void sspiTrustsTheRemoteUser() {
        // SSPI signs in whichever remote user the caller names, provided the server knows that
        // user; an unknown name gets 401.
        Map<String, Object> signedIn = new SspiLoginMethod().run(params(StringConstants.remoteUser, "user3"));
        assertEquals(200, signedIn.get(StringConstants.responseCode));
        assertEquals("user3", signedIn.get(StringConstants.username));
        assertEquals(401, new SspiLoginMethod().run(params(StringConstants.remoteUser, "nobody")).get(StringConstants.responseCode));
    }

    @Test
    public void connectedAppTokenSignsInOnce() throws Exception {
        String token = connectedAppToken("admin");
        // The target path /t/sales/... lands the session on site sales. Replaying the same token,
        // with its unique jti, is refused with 401.
        assertEquals(200, m_api.connectedAppsLogin(token, "/t/sales/views/Superstore/Overview").responseCode);
        assertEquals("sales", m_api.getSessionInfo().viewModel.site.urlName);
        assertEquals(401, m_api.connectedAppsLogin(token, "/views/Superstore/Overview").responseCode);
    }

    /**
     * Pairs consecutive arguments into a map, e.g. (a, 1, b, 2) gives {a=1, b=2}. Callers pass an
     * even count, since an odd one runs past the end at i + 1.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** An HS256 JWT of the stand-in's connected app for the user. */
    private static String connectedAppToken(String username) throws Exception {
        // Both JWT segments are URL-safe Base64 without padding. The payload names the app as
        // issuer and the user as subject, and carries aud "standin", an expiry 300 seconds from
        // now, a random jti and the scope embed.
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String unsigned = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(String.format("{\"iss\":\"%s\",\"sub\":\"%s\",\"aud\":\"standin\",\"exp\":%d,\"jti\":\"%s\",\"scp\":[\"embed\"]}",
                        OutsideSignIn.CONNECTED_APP_ID, username, System.currentTimeMillis() / 1000 + 300, UUID.randomUUID())
                        .getBytes(StandardCharsets.UTF_8));
        // The signature is HMAC-SHA256 over the ASCII text header.payload, keyed with the app
        // secret, and it becomes the token's third segment.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(OutsideSignIn.CONNECTED_APP_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return unsigned + "." + base64.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.US_ASCII)));
    }
}

// A plain stand-in of the server for local runs, not the real server: its sign-ins that rest on an
// outside party (a SAML or OpenID identity provider, a client certificate, a Kerberos ticket from a
// KDC, a connected app's signed token) and the OAuth credentials of data connections. The outside
// identity providers themselves are the plain stand-ins in IdentityProvider, served under /idp/.
package standin;

import com.elverel.test.server.configuration.ServerTestConfig;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivilegedExceptionAction;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;

/**
 * Kerberos tickets are checked with the service keys of the keytab named by the system property
 * {@link #KEYTAB_PROPERTY}. Connected-app tokens are HS256 JWTs of the one connected app
 * {@link #CONNECTED_APP_ID} / {@link #CONNECTED_APP_SECRET}, with sub = user name and a jti used once.
 */
public final class OutsideSignIn implements StandInServer.Handler {

    public static final String KEYTAB_PROPERTY = "standin.kerberos.keytab";
    public static final String CONNECTED_APP_ID = "standin-connected-app";
    public static final String CONNECTED_APP_SECRET = "standin-connected-app-secret";

    private static final String API = "/vizportal/api/web/v1/auth/";
    private static final String OAUTH_CREDENTIALS = "/vizportal/api/clientxml/keychains/oauth_credentials";
    public static final List<String> PREFIXES = List.of(IdentityProvider.PREFIX, "/vizportal/api/saml", "/wg/saml/",
            API + "openId", API + "clientCertificateLogin", API + "kerberosLogin", API + "embed/target",
            "/vizportal/api/clientxml/auth/client_certificate_login", "/auth/request_oauth", "/auth/oauth_return",
            "/auth/add_oauth_token", OAUTH_CREDENTIALS);

    private final Store m_store;
    private final IdentityProvider m_idp;
    private final Set<String> m_samlSessions = ConcurrentHashMap.newKeySet();
    private final Set<String> m_usedTokenIds = ConcurrentHashMap.newKeySet();
    /** Pending OAuth state to {user id, data class}. */
    private final Map<String, String[]> m_oauthStates = new ConcurrentHashMap<>();

    public OutsideSignIn(Store store) {
        m_store = store;
        m_idp = new IdentityProvider(store);
    }

    @Override
    public void handle(Request request) throws IOException {
        String path = request.getPath();
        Map<String, String> query = request.getQuery();
        Store.Session session = m_store.session(request.getCookie(JsonApi.SESSION_COOKIE));
        String base = base(request);
        if (path.startsWith(IdentityProvider.PREFIX)) {
            m_idp.handle(request);
        } else if (path.equals("/vizportal/api/saml")) {
            ObjectNode site = m_store.findSite(siteOf(query.getOrDefault("dest", "/")));
            if (site != null && site.path("_identityProviderRemoved").asBoolean()) {
                request.sendText(401, "Site " + site.get("urlName").asText() + " has no identity provider");
                return;
            }
            // A hosted (ONLINE) deployment has the hosted kind of identity provider.
            boolean hosted = "ONLINE".equalsIgnoreCase(ServerTestConfig.getInstance().getEnvSku());
            // The SAMLRequest posted to the identity provider here is only the base64 of a random
            // UUID, not the base64 SAML AuthnRequest XML that the SAML HTTP-POST binding carries.
            request.send(200, "text/html;charset=UTF-8", bytes("<html><body><form method=\"post\" action=\"" + base
                    + (hosted ? "/idp/hosted/profile" : "/idp/saml/profile") + "\"><div><input type=\"hidden\" name=\"RelayState\" value=\""
                    + escape(query.getOrDefault("dest", "/")) + "\"/><input type=\"hidden\" name=\"SAMLRequest\" value=\""
                    + Base64.getEncoder().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8)) + "\"/></div></form></body></html>"));
        } else if (path.equals("/wg/saml/SSO/index.html")) {
            Map<String, String> form = form(request);
            Store.Session signedIn = startSession(m_store, request, m_store.findUser(String.valueOf(m_idp.takeAssertion(form.get("SAMLResponse")))),
                    siteOf(form.getOrDefault("RelayState", "/")));
            if (signedIn == null) {
                request.sendText(401, "The SAML response is not valid");
                return;
            }
            m_samlSessions.add(signedIn.id);
            IdentityProvider.redirect(request, form.getOrDefault("RelayState", "/"));
        } else if (path.equals("/wg/saml/logout/index.html")) {
            if (session == null || !m_samlSessions.remove(session.id)) {
                xhtml(request, "<strong>No SAML session to sign out of</strong>");
                return;
            }
            endSession(request, session);
            // The SAMLRequest of this sign-out form is only the base64 of the session id, not the
            // base64 LogoutRequest XML that the SAML HTTP-POST binding carries.
            xhtml(request, "<form method=\"post\" action=\"" + base + "/idp/saml/logout\"><div><input type=\"hidden\" name=\"SAMLRequest\" value=\""
                    + Base64.getEncoder().encodeToString(session.id.getBytes(StandardCharsets.UTF_8)) + "\"/></div></form>");
        } else if (path.equals(API + "openId")) {
            String state = UUID.randomUUID().toString();
            m_oauthStates.put(state, new String[] {null, "openid"});
            IdentityProvider.redirect(request, base + "/idp/oauth/authorize?client_id=standin&redirect_uri="
                    + encode(base + API + "openIdLogin") + "&state=" + state);
        } else if (path.equals(API + "openIdLogin")) {
            String[] grant = m_idp.takeCode(query.get("code"));
            boolean known = grant != null && m_oauthStates.remove(String.valueOf(grant[1])) != null;
            sessionJson(request, known ? startSession(m_store, request, user(grant[0]), null) : null, "The OpenID code is not valid");
        } else if (path.equals(API + "clientCertificateLogin")) {
            sessionJson(request, startSession(m_store, request, certificateUser(request), query.get("siteUrlName")), "No valid client certificate");
        } else if (path.equals("/vizportal/api/clientxml/auth/client_certificate_login")) {
            clientCertificateXml(request);
        } else if (path.equals(API + "kerberosLogin")) {
            sessionJson(request, startSession(m_store, request, kerberosUser(request), query.get("siteUrlName")), "No valid Kerberos ticket");
        } else if (path.equals(API + "embed/target")) {
            String target = query.getOrDefault("target", "");
            String site = target.contains("/t/") ? target.replaceAll(".*/t/([^/]*).*", "$1") : null;
            sessionJson(request, startSession(m_store, request, connectedAppUser(query.get("token")), site), "The connected-app token is not valid");
        } else if (path.equals("/auth/oauth_return")) {
            xhtml(request, "<p>The data connection is authorized; the window can be closed.</p>");
        } else if (session == null) {
            request.sendText(401, "Not signed in");
        } else if (path.equals("/auth/request_oauth")) {
            String state = UUID.randomUUID().toString();
            m_oauthStates.put(state, new String[] {session.userId, query.getOrDefault("data_class", "")});
            IdentityProvider.redirect(request, base + "/idp/oauth/authorize?client_id=standin&redirect_uri="
                    + encode(base + "/auth/oauth_return") + "&state=" + state);
        } else if (path.equals("/auth/add_oauth_token")) {
            String[] grant = m_idp.takeCode(query.get("code"));
            String[] pending = grant == null ? null : m_oauthStates.get(String.valueOf(grant[1]));
            String state = query.getOrDefault("state", "");
            if (pending == null || !session.userId.equals(pending[0]) || !(state.isEmpty() || state.equals(grant[1]))) {
                request.sendText(401, "The OAuth code or state is not valid");
                return;
            }
            m_oauthStates.remove(grant[1]);
            ObjectNode credential = Store.MAPPER.createObjectNode().put("dbclass", pending[1]).put("username", grant[0]).put("_userId", session.userId);
            IdentityProvider.redirect(request, "/auth/oauth_added?id=" + m_store.add("oauthCredentials", session.siteId, credential).get("id").asText());
        } else if (path.equals(OAUTH_CREDENTIALS)) {
            StringBuilder xml = new StringBuilder("<credentials>");
            for (ObjectNode credential : m_store.list("oauthCredentials", session.siteId)) {
                if (session.userId.equals(credential.path("_userId").asText())) {
                    xml.append("<group dbclass=\"").append(escape(credential.get("dbclass").asText())).append("\"><username>")
                       .append(escape(credential.get("username").asText())).append("</username></group>");
                }
            }
            request.send(200, "application/xml;charset=UTF-8", bytes(xml.append("</credentials>").toString()));
        } else {
            request.sendText(404, "No stand-in route for " + path);
        }
    }

    /** The site url name of a /t/&lt;site&gt;/... destination, else "" (the default site). */
    private static String siteOf(String dest) {
        return dest.startsWith("/t/") ? dest.replaceAll("^/t/([^/?#]*).*$", "$1") : "";
    }

    // ---------------------------------------------------------------- outside parties

    private ObjectNode user(String nameOrEmail) {
        ObjectNode user = nameOrEmail == null ? null : m_store.findUser(nameOrEmail);
        return user != null || nameOrEmail == null ? user : m_store.find("users", null, "email", nameOrEmail);
    }

    /** The user named by the CN of the client certificate of an HTTPS request, or null. */
    private ObjectNode certificateUser(Request request) {
        if (!(request.getExchange() instanceof HttpsExchange)) {
            return null;
        }
        try {
            Certificate[] chain = ((HttpsExchange) request.getExchange()).getSSLSession().getPeerCertificates();
            String subject = ((X509Certificate) chain[0]).getSubjectX500Principal().getName();
            return user(subject.replaceAll("(?i)^(?:.*,)?CN=([^,]*).*$", "$1"));
        } catch (SSLPeerUnverifiedException e) {
            return null;
        }
    }

    /** The user of the client principal (user@REALM) of an "Authorization: Negotiate" Kerberos token, or null. */
    private ObjectNode kerberosUser(Request request) {
        String header = request.getHeader("Authorization");
        String keytab = System.getProperty(KEYTAB_PROPERTY);
        if (header == null || !header.startsWith("Negotiate ") || keytab == null) {
            return null;
        }
        byte[] token = Base64.getDecoder().decode(header.substring("Negotiate ".length()).trim());
        try {
            Subject service = new Subject();
            new LoginContext("standin", service, null, new Configuration() {
                @Override
                public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                    Map<String, String> options = Map.of("useKeyTab", "true", "keyTab", keytab, "principal", "*",
                            "storeKey", "true", "isInitiator", "false", "doNotPrompt", "true");
                    return new AppConfigurationEntry[] {new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                            AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)};
                }
            }).login();
            String principal = Subject.doAs(service, (PrivilegedExceptionAction<String>) () -> {
                GSSContext context = GSSManager.getInstance().createContext((GSSCredential) null);
                context.acceptSecContext(token, 0, token.length);
                return context.getSrcName().toString();
            });
            return user(principal.replaceAll("@.*$", ""));
        } catch (Exception e) {
            return null;
        }
    }

    /** The user (sub) of a valid, unused HS256 token of the connected app, or null. */
    private ObjectNode connectedAppUser(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(CONNECTED_APP_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] signature = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            JsonNode claims = Store.MAPPER.readTree(Base64.getUrlDecoder().decode(parts[1]));
            boolean valid = MessageDigest.isEqual(signature, Base64.getUrlDecoder().decode(parts[2]))
                    && CONNECTED_APP_ID.equals(claims.path("iss").asText())
                    && claims.path("exp").asLong() * 1000 > System.currentTimeMillis()
                    && m_usedTokenIds.add(claims.path("jti").asText(UUID.randomUUID().toString()));
            return valid ? user(claims.path("sub").asText(null)) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Desktop client-certificate sign-in: the user's sites to pick from, or the signed-in user. */
    private void clientCertificateXml(Request request) throws IOException {
        ObjectNode user = certificateUser(request);
        List<String> siteIds = user == null ? List.of() : m_store.siteIdsOf(user);
        StringBuilder xml = new StringBuilder();
        if (siteIds.size() > 1 && !Store.isServerAdmin(user)) {
            xml.append("<error><sites>");
            for (String siteId : siteIds) {
                ObjectNode site = m_store.get("sites", siteId);
                xml.append("<site><name>").append(escape(site.get("name").asText())).append("</name><url_namespace>")
                   .append(escape(site.get("urlName").asText())).append("</url_namespace></site>");
            }
            xml.append("</sites></error>");
        } else {
            Store.Session session = startSession(m_store, request, user, null);
            if (session == null) {
                request.send(401, "application/xml;charset=UTF-8", bytes("<error><message>No valid client certificate</message></error>"));
                return;
            }
            xml.append("<successful_login><user><id>").append(user.get("id").asText()).append("</id><name>")
               .append(escape(user.get("username").asText())).append("</name><friendly_name>").append(escape(user.get("displayName").asText()))
               .append("</friendly_name></user><authenticity_token>").append(session.xsrfToken).append("</authenticity_token><workgroup_session_id>")
               .append(session.id).append("</workgroup_session_id></successful_login>");
        }
        request.send(200, "application/xml;charset=UTF-8", bytes(xml.toString()));
    }

    // ---------------------------------------------------------------- sessions

    /** A new session of user on the named site, else the default site, else the user's first site; null for no user or site. */
    static Store.Session startSession(Store store, Request request, ObjectNode user, String siteUrlName) {
        if (user == null) {
            return null;
        }
        ObjectNode site = siteUrlName == null || siteUrlName.isEmpty() ? store.defaultSite() : store.findSite(siteUrlName);
        String siteId = site == null ? null : site.get("id").asText();
        if (siteId == null || store.siteRole(user, siteId) == null) {
            List<String> ids = store.siteIdsOf(user);
            if (ids.isEmpty() || (siteUrlName != null && !siteUrlName.isEmpty())) {
                return null;
            }
            siteId = ids.get(0);
        }
        store.endSession(request.getCookie(JsonApi.SESSION_COOKIE));
        Store.Session session = store.newSession(user.get("id").asText(), siteId);
        request.setCookie(JsonApi.SESSION_COOKIE, session.id);
        request.setCookie(JsonApi.XSRF_COOKIE, session.xsrfToken);
        return session;
    }

    private void endSession(Request request, Store.Session session) {
        m_store.endSession(session.id);
        request.setCookie(JsonApi.SESSION_COOKIE, null);
        request.setCookie(JsonApi.XSRF_COOKIE, null);
    }

    /** {"result":{user, site, server}} like the JSON API's sign-in, or 401 with an error. */
    private void sessionJson(Request request, Store.Session session, String failure) throws IOException {
        if (session == null) {
            request.sendJson(401, "{\"result\":{\"errors\":[{\"id\":\"10003\",\"code\":10003,\"message\":\"" + failure + "\"}]}}");
            return;
        }
        ObjectNode user = m_store.get("users", session.userId);
        ObjectNode site = m_store.get("sites", session.siteId);
        String role = m_store.siteRole(user, session.siteId);
        ObjectNode result = Store.MAPPER.createObjectNode();
        ObjectNode u = result.putObject("user");
        for (String field : List.of("id", "username", "displayName", "domainName", "language", "locale", "startPage")) {
            u.set(field, user.get(field));
        }
        u.put("displayMode", "").put("numberOfSites", m_store.siteIdsOf(user).size()).put("hasServerDisplay", Store.isServerAdmin(user))
         .put("canManageUsers", Store.isAdminRole(role));
        ObjectNode s = result.putObject("site").put("id", site.get("id").asText()).put("name", site.get("name").asText())
                .put("urlName", site.get("urlName").asText()).put("luid", site.path("luid").asText()).put("role", role)
                .put("status", "active").put("logoutEnabled", true).put("liveDBAvailable", true);
        s.putObject("thirdPartyAuthState").put("enabled", false).put("hasThirdPartyAuthenticatedUsers", false).put("allowed", false).put("serverEnabled", false);
        ObjectNode server = result.putObject("server").put("helpEdition", "").put("supportHost", "").put("supportPath", "")
                .put("defaultSubscriptionsEmail", "").put("datasourceHelpUrl", "").put("offlineHelpEnabled", false)
                .put("updateEmailAllowed", true).put("updateDisplayNameAllowed", true).put("sessionIdleLimitSeconds", 14400)
                .put("rebildingSearchIndex", false).put("siteAdminSettingsEnabled", true).put("logicalServerInstanceId", "standin")
                .put("oauthGoogleEnabled", true).put("oauthSalesforceEnabled", true);
        server.putObject("version").put("build", "0").put("bitness", "64").putObject("externalVersion").put("major", "1").put("minor", "0").put("patch", "0");
        server.putObject("featureFlags").put("ha2FilestoreEnabled", false).put("ha2Enabled", false).put("dataSyncEnabled", false).put("dataSyncNextEnabled", false);
        result.put("isRestrictedTrustedTicketSession", false);
        request.sendJson(200, "{\"result\":" + Store.MAPPER.writeValueAsString(result) + "}");
    }

    // ---------------------------------------------------------------- helpers shared by the sign-in stand-ins

    /** scheme://host[:port] of the request, as the client addressed it. */
    static String base(Request request) {
        return (request.getExchange() instanceof HttpsExchange ? "https://" : "http://") + request.getHeader("Host");
    }

    /** The fields of an application/x-www-form-urlencoded body (none for another body). */
    static Map<String, String> form(Request request) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String type = request.getHeader("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : request.getBodyText().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }

    static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void xhtml(Request request, String body) throws IOException {
        request.send(200, "text/html;charset=UTF-8", bytes("<html><body>" + body + "</body></html>"));
    }
}

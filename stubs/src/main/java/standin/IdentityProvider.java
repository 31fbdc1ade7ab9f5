// A plain stand-in of outside identity providers for local runs, not a real one: a SAML identity
// provider (an on-premises kind with a 302 chain and a j_username/j_password form, and a hosted
// kind with an email/password form) and an OAuth / OpenID provider whose HTML login and consent
// pages have the field names the clients fill. Its users are the stand-in's users, known by user
// name or email. It signs nothing: the server side redeems what it issued by calling it directly.
package standin;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Paths under {@link #PREFIX}; answered through {@link OutsideSignIn}. */
final class IdentityProvider implements StandInServer.Handler {

    static final String PREFIX = "/idp/";
    private static final String COOKIE = "idp_session";

    /** What the browser's identity-provider cookie stands for: a pending SAML request and the user once known. */
    private static final class IdpSession {
        volatile String relayState;
        volatile String username;
    }

    private final Store m_store;
    private final Map<String, IdpSession> m_sessions = new ConcurrentHashMap<>();
    /** SAMLResponse value to user name, usable once. */
    private final Map<String, String> m_assertions = new ConcurrentHashMap<>();
    /** OAuth code to {user name, state}, usable once. */
    private final Map<String, String[]> m_codes = new ConcurrentHashMap<>();

    IdentityProvider(Store store) {
        m_store = store;
    }

    /** The user name a SAMLResponse of this provider stands for (once), or null. */
    String takeAssertion(String samlResponse) {
        return samlResponse == null ? null : m_assertions.remove(samlResponse);
    }

    /** {user name, state} of an OAuth code of this provider (once), or null. */
    String[] takeCode(String code) {
        return code == null ? null : m_codes.remove(code);
    }

    @Override
    public void handle(Request request) throws IOException {
        String path = request.getPath().substring(PREFIX.length());
        Map<String, String> form = OutsideSignIn.form(request);
        IdpSession session = session(request);
        String base = OutsideSignIn.base(request);
        switch (path) {
            case "saml/profile": // on-premises kind: unknown user -> engine -> login form
            case "hosted/profile": // hosted kind: unknown user -> a login page
                if (form.containsKey("SAMLRequest")) {
                    session.relayState = form.getOrDefault("RelayState", "/");
                }
                if (session.username != null) {
                    samlResponseForm(request, session);
                } else if (path.startsWith("saml/")) {
                    redirect(request, base + "/idp/saml/engine");
                } else {
                    request.send(200, "text/html;charset=UTF-8", OutsideSignIn.bytes("<html><body><form method=\"post\" action=\""
                            + base + "/idp/hosted/prelogin\"><input name=\"email\"/><input name=\"password\" type=\"password\"/></form></body></html>"));
                }
                return;
            case "saml/engine":
                redirect(request, base + "/idp/saml/auth");
                return;
            case "saml/auth":
            case "hosted/prelogin":
                boolean onPremises = path.startsWith("saml/");
                ObjectNode user = check(form.get(onPremises ? "j_username" : "email"), form.get(onPremises ? "j_password" : "password"));
                if (user == null) {
                    request.sendText(401, "Wrong user name or password");
                    return;
                }
                session.username = user.get("username").asText();
                if (onPremises) {
                    request.sendText(200, "Signed in");
                } else {
                    redirect(request, base + "/idp/hosted/auth");
                }
                return;
            case "hosted/auth":
                if (session.username == null) {
                    request.sendText(401, "Not signed in");
                } else {
                    samlResponseForm(request, session);
                }
                return;
            case "oauth/authorize":
                Map<String, String> query = request.getQuery();
                page(request, "<form method=\"post\" action=\"/idp/oauth/login\">"
                        + hidden("redirect_uri", query.get("redirect_uri")) + hidden("state", query.get("state"))
                        + "<input type=\"text\" name=\"Email\"/><input type=\"password\" name=\"Passwd\"/>"
                        + "<input type=\"submit\" name=\"signIn\" value=\"Sign in\"/></form>");
                return;
            case "oauth/login":
                ObjectNode signedIn = check(form.get("Email"), form.get("Passwd"));
                if (signedIn == null) {
                    page(request, "<p>Wrong email or password</p>");
                    return;
                }
                String code = UUID.randomUUID().toString().replace("-", "");
                m_codes.put(code, new String[] {signedIn.path("email").asText(signedIn.get("username").asText()), form.get("state")});
                page(request, "<form method=\"post\" action=\"/idp/oauth/approve\">" + hidden("redirect_uri", form.get("redirect_uri"))
                        + hidden("code", code) + "<button type=\"submit\" id=\"submit_approve_access\">Allow</button></form>");
                return;
            case "oauth/approve":
                String target = form.get("redirect_uri");
                redirect(request, target + (target.contains("?") ? "&" : "?") + "code=" + form.get("code")
                        + "&state=" + OutsideSignIn.encode(m_codes.getOrDefault(form.get("code"), new String[2])[1]));
                return;
            default:
                request.sendText(404, "No identity-provider page " + path);
        }
    }

    /** The user with this user name or email and password, or null. */
    private ObjectNode check(String name, String password) {
        ObjectNode user = name == null ? null : m_store.findUser(name);
        if (user == null && name != null) {
            user = m_store.find("users", null, "email", name);
        }
        return user != null && user.path("_password").asText("").equals(password) ? user : null;
    }

    private IdpSession session(Request request) {
        String id = request.getCookie(COOKIE);
        IdpSession session = id == null ? null : m_sessions.get(id);
        if (session == null) {
            id = UUID.randomUUID().toString();
            session = new IdpSession();
            m_sessions.put(id, session);
            request.setCookie(COOKIE, id);
        }
        return session;
    }

    /** The well-formed XHTML form that posts the SAMLResponse back to the server. */
    private void samlResponseForm(Request request, IdpSession session) throws IOException {
        String assertion = UUID.randomUUID().toString();
        m_assertions.put(assertion, session.username);
        request.send(200, "text/html;charset=UTF-8", OutsideSignIn.bytes("<html><body><form method=\"post\" action=\""
                + OutsideSignIn.base(request) + "/wg/saml/SSO/index.html\"><div>" + hidden("RelayState", session.relayState)
                + hidden("SAMLResponse", assertion) + "</div></form></body></html>"));
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + OutsideSignIn.escape(value) + "\"/>";
    }

    private static void page(Request request, String body) throws IOException {
        request.send(200, "text/html;charset=UTF-8", OutsideSignIn.bytes("<html><head><title>Sign in</title></head><body>" + body + "</body></html>"));
    }

    static void redirect(Request request, String location) throws IOException {
        request.getExchange().getResponseHeaders().set("Location", location);
        request.send(302, "text/plain", new byte[0]);
    }
}

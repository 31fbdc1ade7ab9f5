// A plain stand-in of the server's trusted-ticket part for local runs, not the real server: a
// ticket-trusting server that trusts every caller (no IP or X-Forwarded-For list), hands out
// single-use tickets and trades one for a browser session; and the view and workbook pages
// (/views/...) that a ticket is redeemed for, which need that session.
package standin;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class TrustedTickets implements StandInServer.Handler {

    public static final List<String> PREFIXES = List.of("/trusted", "/views/");

    private final Store m_store;
    /** Ticket to {user id, site id}, usable once. */
    private final Map<String, String[]> m_tickets = new ConcurrentHashMap<>();

    public TrustedTickets(Store store) {
        m_store = store;
    }

    @Override
    public void handle(Request request) throws IOException {
        String path = request.getPath();
        Map<String, String> query = request.getQuery();
        Store.Session session = m_store.session(request.getCookie(JsonApi.SESSION_COOKIE));
        if (path.startsWith("/views/")) {
            ObjectNode site = m_store.findSite(request.getSite() == null ? "" : request.getSite());
            boolean allowed = session != null && site != null && site.get("id").asText().equals(session.siteId);
            request.send(allowed ? 200 : 401, "text/html;charset=UTF-8", OutsideSignIn.bytes(allowed
                    ? "<html><head><title>" + OutsideSignIn.escape(path) + "</title></head><body></body></html>" : "Not signed in"));
        } else if (path.equals("/trusted")) {
            ObjectNode user = m_store.findUser(query.getOrDefault("username", ""));
            ObjectNode site = m_store.findSite(query.getOrDefault("target_site", ""));
            boolean valid = user != null && site != null && m_store.siteRole(user, site.get("id").asText()) != null
                    && (!query.containsKey("password") || query.get("password").equals(user.path("_password").asText()));
            request.sendText(200, valid ? newTicket(user.get("id").asText(), site.get("id").asText()) : "-1");
        } else if (path.equals("/trusted/getRedirectWithTrustedTicket")) {
            if (session == null) {
                request.sendText(401, "Not signed in");
                return;
            }
            String urlName = m_store.get("sites", session.siteId).get("urlName").asText();
            String url = OutsideSignIn.base(request) + "/trusted/" + newTicket(session.userId, session.siteId)
                    + (urlName.isEmpty() ? "" : "/t/" + urlName) + "/" + query.getOrDefault("redirUrl", "").replaceFirst("^/", "");
            request.send(200, "application/xml;charset=UTF-8", OutsideSignIn.bytes("<trusted><url>" + OutsideSignIn.escape(url) + "</url></trusted>"));
        } else {
            // /trusted/<ticket>/[t/<site>/]<page>: the ticket becomes a session, then on to the page.
            String[] parts = path.split("/", 4);
            String[] ticket = parts.length < 4 ? null : m_tickets.remove(parts[2]);
            String page = parts.length < 4 ? "" : parts[3];
            String urlName = page.startsWith("t/") ? page.split("/")[1] : "";
            ObjectNode site = m_store.findSite(urlName);
            if (ticket == null || site == null || !site.get("id").asText().equals(ticket[1])) {
                request.sendText(401, "The trusted ticket is not valid or was used");
                return;
            }
            OutsideSignIn.startSession(m_store, request, m_store.get("users", ticket[0]), urlName);
            IdentityProvider.redirect(request, "/" + page);
        }
    }

    private String newTicket(String userId, String siteId) {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        m_tickets.put(ticket, new String[] {userId, siteId});
        return ticket;
    }
}

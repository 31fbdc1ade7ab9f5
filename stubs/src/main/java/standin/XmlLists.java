// A plain stand-in of the server for local runs, not the real server: the per-site XML lists
// GET [/t/<site>]/<kind>.xml, for a signed-in member of the site, each object as one element with
// its id and name.
package standin;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class XmlLists implements StandInServer.Handler {

    public static final List<String> PREFIXES = List.of("/users.xml", "/workbooks.xml", "/datasources.xml",
            "/projects.xml", "/tasks.xml", "/views.xml", "/schedules.xml", "/groups.xml", "/sites.xml");

    private final Store m_store;

    public XmlLists(Store store) {
        m_store = store;
    }

    @Override
    public void handle(Request request) throws IOException {
        String kind = request.getPath().substring(1, request.getPath().length() - ".xml".length());
        Store.Session session = m_store.session(request.getCookie(JsonApi.SESSION_COOKIE));
        ObjectNode site = m_store.findSite(request.getSite() == null ? "" : request.getSite());
        ObjectNode user = session == null ? null : m_store.get("users", session.userId);
        if (user == null || site == null || m_store.siteRole(user, site.get("id").asText()) == null) {
            request.sendText(user == null ? 401 : 403, user == null ? "Not signed in" : "Not a member of this site");
            return;
        }
        String siteId = site.get("id").asText();
        List<ObjectNode> items = new ArrayList<>();
        if (kind.equals("sites")) {
            m_store.siteIdsOf(user).forEach(id -> items.add(m_store.get("sites", id)));
        } else if (kind.equals("users")) {
            m_store.list("users", null).stream().filter(u -> m_store.siteRole(u, siteId) != null).forEach(items::add);
        } else {
            items.addAll(m_store.list(kind, JsonApi.SERVER_KINDS.contains(kind) ? null : siteId));
        }
        StringBuilder xml = new StringBuilder("<").append(kind).append('>');
        for (ObjectNode item : items) {
            xml.append('<').append(kind, 0, kind.length() - 1).append(" id=\"").append(item.get("id").asText())
               .append("\" name=\"").append(OutsideSignIn.escape(item.path("name").asText())).append("\"/>");
        }
        request.send(200, "application/xml;charset=UTF-8", OutsideSignIn.bytes(xml.append("</").append(kind).append('>').toString()));
    }
}

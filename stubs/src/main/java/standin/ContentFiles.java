// A plain stand-in of the server for local runs, not the real server: the downloads of the web
// client, GET [/t/<site>]/workbooks/<name>.<ext>, /datasources/<name>.<ext> and the revisions
// /workbooks/<url name>/versions/<n>, /datasources/<url name>/versions/<n>.
package standin;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Answers the file of the current (or the named) revision that {@link ContentAnswers} keeps, with
 * Content-Disposition; a failed download answers {"error":{"code","message"}}.
 */
public final class ContentFiles implements StandInServer.Handler {

    public static final List<String> PREFIXES = List.of("/workbooks/", "/datasources/");

    private final Store m_store;

    public ContentFiles(Store store) {
        m_store = store;
    }

    @Override
    public void handle(Request request) throws IOException {
        Store.Session session = m_store.session(request.getCookie(JsonApi.SESSION_COOKIE));
        if (session == null) {
            error(request, 401, JsonApi.NOT_SIGNED_IN, "Not signed in");
            return;
        }
        ObjectNode site = request.getSite() == null ? m_store.get("sites", session.siteId) : m_store.findSite(request.getSite());
        if (site == null || !site.get("id").asText().equals(session.siteId) || !"GET".equals(request.getMethod())) {
            error(request, 404, JsonApi.NOT_FOUND, "No content at " + request.getPath());
            return;
        }
        String[] p = request.getPath().substring(1).split("/");
        String kind = p[0];
        if (p.length == 4 && p[2].equals("versions")) {
            version(request, kind, find(kind, session.siteId, p[1]), p[3]);
        } else if (p.length == 2 && p[1].contains(".")) {
            // The web client encodes the name twice, and '.' as %252E.
            String name = decode(decode(p[1].substring(0, p[1].lastIndexOf('.'))));
            ObjectNode obj = find(kind, session.siteId, name);
            byte[] file = obj == null ? null : ContentAnswers.currentFile(m_store, kind, obj);
            if (file == null) {
                error(request, 404, JsonApi.NOT_FOUND, "No " + kind.substring(0, kind.length() - 1) + " " + name);
                return;
            }
            send(request, obj.path("contentUrl").asText() + "." + ContentAnswers.fileType(kind, file), file);
        } else {
            error(request, 404, JsonApi.NOT_FOUND, "No content at " + request.getPath());
        }
    }

    private void version(Request request, String kind, ObjectNode obj, String number) throws IOException {
        String single = kind.substring(0, kind.length() - 1);
        for (ObjectNode version : obj == null ? List.<ObjectNode>of() : m_store.list(single + "Versions", obj.path(Store.SITE_ID).asText())) {
            byte[] file = ContentAnswers.content(version);
            if (version.path(single + "Id").asText().equals(obj.get("id").asText()) && version.path("versionNumber").asText().equals(number) && file != null) {
                send(request, obj.path("contentUrl").asText() + "." + ContentAnswers.fileType(kind, file), file);
                return;
            }
        }
        error(request, 404, JsonApi.NOT_FOUND, "No content of version " + number);
    }

    /** The workbook or data source of the site with this url name, else this name. */
    private ObjectNode find(String kind, String siteId, String name) {
        ObjectNode obj = m_store.find(kind, siteId, "contentUrl", name);
        return obj != null ? obj : m_store.find(kind, siteId, "name", name);
    }

    private static void send(Request request, String filename, byte[] file) throws IOException {
        request.getExchange().getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + filename + "\"");
        // Every download goes out as application/octet-stream whatever the file type, and the name
        // is contentUrl plus the extension that ContentAnswers.fileType picks, not the name the
        // client asked for.
        request.send(200, "application/octet-stream", file);
    }

    private static void error(Request request, int status, int code, String message) throws IOException {
        ObjectNode body = JsonApi.object();
        body.putObject("error").put("code", code).put("message", message);
        request.sendJson(status, body.toString());
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}

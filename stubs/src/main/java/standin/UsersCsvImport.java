// A plain stand-in of the server for local runs, not the real server: the user imports from a CSV
// file, POST [/t/<site>]/vizportal/api/rest/v1/importUsersFromCsv and importServerUsersFromCsv.
package standin;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.JsonApi.ApiError;

/**
 * Reads the multipart part "uploaded_file": a user a line, with username, password, display name,
 * licence level (creator, explorer or interactor, viewer, unlicensed), administrator (system, site,
 * none), publisher (yes or no) and email. Each user is created, or updated when the name exists;
 * importUsersFromCsv also gives them the site role of these columns on the current site. The answer
 * is '{"result":{"actionId":"..."}}' in single quotes, as the upload frame reads it; the completed
 * action lists each line that could not be read as an error of its response.
 */
final class UsersCsvImport implements StandInServer.Handler {

    public static final String PREFIX = "/vizportal/api/rest/v1/";
    public static final List<String> PREFIXES = List.of(PREFIX + "importUsersFromCsv", PREFIX + "importServerUsersFromCsv");

    private final Store m_store;

    UsersCsvImport(Store store) {
        m_store = store;
    }

    @Override
    public void handle(Request request) throws IOException {
        Store.Session session = m_store.session(request.getCookie(JsonApi.SESSION_COOKIE));
        if (session == null) {
            send(request, 401, JsonApi.errors(new ApiError(JsonApi.NOT_SIGNED_IN, "Not signed in")));
            return;
        }
        boolean onSite = request.getPath().equals(PREFIXES.get(0));
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        XmlClientApi.readMultipart(request.getBody(), String.valueOf(request.getHeader("Content-Type")), params, files);
        synchronized (m_store) {
            ObjectNode caller = m_store.get("users", session.userId);
            if (onSite ? !Store.isAdminRole(m_store.siteRole(caller, session.siteId)) : !Store.isServerAdmin(caller)) {
                send(request, 200, JsonApi.errors(new ApiError(JsonApi.NOT_ALLOWED, "Importing users needs an administrator")));
                return;
            }
            if (!files.containsKey("uploaded_file")) {
                send(request, 200, JsonApi.errors(new ApiError(JsonApi.INVALID_PARAMS, "Missing file: uploaded_file")));
                return;
            }
            ArrayNode errors = Store.MAPPER.createArrayNode();
            String[] lines = new String(files.get("uploaded_file"), StandardCharsets.UTF_8).split("\r?\n");
            for (int i = 0; i < lines.length; i++) {
                try {
                    importLine(lines[i], onSite ? session.siteId : null, Store.isServerAdmin(caller));
                } catch (IllegalArgumentException e) {
                    errors.add(JsonApi.error(new ApiError(JsonApi.INVALID_PARAMS, "Line " + (i + 1) + ": " + e.getMessage())));
                }
            }
            String actionId = m_store.completedAction(onSite ? "importUsersFromCsv" : "importServerUsersFromCsv");
            m_store.action(actionId).put("succeeded", errors.isEmpty()).putObject("response").set("errors", errors);
            send(request, 200, JsonApi.object().put("actionId", actionId));
        }
    }

    /** Creates or updates the user of one line; siteId null imports to the server only. */
    private void importLine(String line, String siteId, boolean byServerAdmin) {
        if (line.isBlank()) {
            return;
        }
        String[] cells = line.split(",", -1);
        if (cells.length > 7 || cells[0].trim().isEmpty()) {
            throw new IllegalArgumentException("not a line of username, password, name, licence, administrator, publisher, email");
        }
        String[] cell = new String[7];
        for (int i = 0; i < 7; i++) {
            cell[i] = i < cells.length ? cells[i].trim() : "";
        }
        String licence = cell[3].toLowerCase();
        String admin = cell[4].toLowerCase();
        String publisher = cell[5].toLowerCase();
        if (!List.of("creator", "explorer", "interactor", "viewer", "unlicensed", "").contains(licence)) {
            throw new IllegalArgumentException("unknown licence level " + cell[3]);
        }
        if (!List.of("system", "site", "none", "").contains(admin) || admin.equals("system") && !byServerAdmin) {
            throw new IllegalArgumentException("administrator " + cell[4] + " is not allowed");
        }
        if (!List.of("yes", "true", "1", "no", "false", "0", "").contains(publisher)) {
            throw new IllegalArgumentException("publisher " + cell[5] + " is neither yes nor no");
        }
        ObjectNode user = m_store.findUser(cell[0]);
        if (user == null) {
            user = m_store.addUser(cell[0], cell[1].isEmpty() ? null : cell[1], cell[2].isEmpty() ? null : cell[2],
                    cell[6].isEmpty() ? null : cell[6], "local");
        } else {
            for (String[] field : new String[][] {{"_password", cell[1]}, {"displayName", cell[2]}, {"email", cell[6]}}) {
                if (!field[1].isEmpty()) {
                    user.put(field[0], field[1]);
                }
            }
        }
        if (admin.equals("system")) {
            user.put("_serverAdmin", true);
        }
        if (siteId != null) {
            boolean publishes = List.of("yes", "true", "1").contains(publisher);
            String role = licence.equals("creator") ? "Creator" : licence.equals("viewer") ? "Viewer"
                    : licence.equals("unlicensed") || licence.isEmpty() ? "Unlicensed" : publishes ? "ExplorerCanPublish" : "Explorer";
            if (admin.equals("site")) {
                role = role.equals("Creator") ? "SiteAdministratorCreator" : "SiteAdministratorExplorer";
            }
            m_store.setSiteRole(user, siteId, role);
        }
    }

    /** '{"result":result}' in single quotes. */
    private static void send(Request request, int status, ObjectNode result) throws IOException {
        ObjectNode envelope = JsonApi.object();
        envelope.set("result", result);
        request.send(status, "text/html;charset=UTF-8", ("'" + envelope + "'").getBytes(StandardCharsets.UTF_8));
    }
}

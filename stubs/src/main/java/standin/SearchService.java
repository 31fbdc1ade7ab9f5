// A plain stand-in of the server's search service for local runs, not the real service: it lists
// its cores and answers each core's update-handler statistics. A document posted to a core's
// update handler stays uncommitted (counted in "adds") until the core commits it on its own,
// AUTO_COMMIT_MS after the first uncommitted document.
package standin;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SearchService implements StandInServer.Handler {

    public static final String PREFIX = "/solr/";

    static final long AUTO_COMMIT_MS = 500;

    private static final String[] CORES = {"content", "favorite", "flow", "group", "project", "site", "principals",
            "system_user", "unified_datasource", "user", "view", "workbook"};

    /** Core name to {time of its first uncommitted document, number of uncommitted documents}. */
    private final Map<String, long[]> m_cores = new LinkedHashMap<>();

    public SearchService() {
        for (String core : CORES) {
            m_cores.put(core, new long[] {0, 0});
        }
    }

    @Override
    public void handle(Request request) throws IOException {
        String[] parts = request.getPath().substring(PREFIX.length()).split("/", 2);
        if (parts[0].equals("admin") && parts.length > 1 && parts[1].equals("cores")) {
            StringBuilder status = new StringBuilder();
            for (String core : m_cores.keySet()) {
                status.append(status.length() == 0 ? "" : ",").append('"').append(core).append("\":{\"name\":\"").append(core).append("\"}");
            }
            request.sendJson(200, "{\"initFailures\":{},\"status\":{" + status + "}}");
            return;
        }
        long[] core = m_cores.get(parts[0]);
        String action = parts.length > 1 ? parts[1] : "";
        if (core == null) {
            request.sendText(404, "No core " + parts[0]);
            return;
        }
        synchronized (core) {
            long now = System.currentTimeMillis();
            if (core[1] > 0 && now - core[0] >= AUTO_COMMIT_MS) {
                core[1] = 0;
            }
            if (action.equals("update") && request.getMethod().equals("POST")) {
                core[0] = core[1] == 0 ? now : core[0];
                core[1]++;
                request.sendJson(200, "{\"responseHeader\":{\"status\":0}}");
            } else if (action.equals("admin/mbeans")) {
                request.sendJson(200, "{\"solr-mbeans\":[\"UPDATEHANDLER\",{\"updateHandler\":{\"stats\":{\"adds\":" + core[1]
                        + ",\"deletesById\":0,\"deletesByQuery\":0}}}]}");
            } else {
                request.sendText(404, "No stand-in for " + request.getPath());
            }
        }
    }
}

package com.elverel.vizportal.test.serverStateManager;

import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.webClientApi.viewmodels.WorkerProcessInfo;
import com.elverel.vizportal.test.webClientApi.viewmodels.WorkerProcessInfoListViewModel;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Assert;

/**
 * <summary>
 * This class provides the ability for scripts to use the SWM IO hooks to control the active SWM Graphs
 * of every vizql server process on the system under test.
 * Starting or stopping fails the test unless each hook answers with 204.
 * </summary>
 */
public class SWMManager extends ManagerBase {
    private static List<String> s_vizqlUrls;
    private static HashSet<String> s_vizqlHostServers;
    private static ServerStateManager s_stateMgr = new ServerStateManager();
    private static final String SWM_HOOK = "%s://%s:%s/vizql/server_metrics";

    /**
     * Static initializer.  Bind vizql url addresses for all vizql instances.
     */
    static {
        String scheme = null;
        try {
            scheme = new URI(ServerTestConfig.getInstance().getHostUri()).getScheme();
        } catch (URISyntaxException e) {
            Assert.fail("Please provide a valid host url in server test config!");
        }
        s_vizqlUrls = new ArrayList<String>();
        // A set, so a host running several vizql processes has its cookies replicated only once.
        s_vizqlHostServers = new HashSet<String>();
        WorkerProcessInfoListViewModel ps = s_stateMgr.getServerInfo();
        if (ps != null && ps.processes != null) {
            for (WorkerProcessInfo p : ps.processes) {
                if (p.type.equals("vizqlserver")) {
                    String url = String.format(SWM_HOOK, scheme, p.host, p.port.toString());
                    s_vizqlHostServers.add(p.host);
                    s_vizqlUrls.add(url);
                }
            }
        }

        // Replicate cookie to each worker hosts for  communication on /vizql/server_metrics 
        for (String host: s_vizqlHostServers) {
            // Copies the configured host's cookies to each worker host, so the hook requests below
            // go out with them.
            TabHttpRequest.replicateCookies(ServerTestConfig.getInstance().getHost(), host);
        }
    }

    /**
     * Stops the SWM graphs on all vizql server processes. They can be started again with the startSWM call.
     */
    public static void stopSWM() {
        // Stops at the first process that fails or answers other than 204; processes earlier in
        // the list stay stopped.
        for (int i = 0; i < s_vizqlUrls.size(); i++) {
            try {

                TabHttpResponse response = TabHttpRequest.put(s_vizqlUrls.get(i), null, "stop");
                Assert.assertEquals(new Integer(204), response.getResponseCodeInt());
            } catch (Exception e) {
                Assert.fail("Unable to stop SWM state. Error Message: " + e.getMessage());
            }
        }
    }

    /**
     * Starts a new SWM report on the system under test.
     */
    public static void startSWM() {
        // Stops at the first process that fails or answers other than 204; processes earlier in
        // the list have already been started.
        for (int i = 0; i < s_vizqlUrls.size(); i++) {
            try {
                TabHttpResponse response = TabHttpRequest.put(s_vizqlUrls.get(i), null, "start");
                Assert.assertEquals(new Integer(204), response.getResponseCodeInt());
            } catch (Exception e) {
                Assert.fail("Unable to start SWM state. Error Message: " + e.getMessage());
            }
        }
    }

    /**
     * Returns a list of the hosts the vizql server processes are running on.
     * 
     * @return Host server name(s)
     */
    public static List<String> getVizqlHostServers() {
        // Returns a copy; changing it does not affect the bound hosts.
        return new ArrayList<String>(s_vizqlHostServers);
    }

    /**
     * Returns a list of the server_metrics addresses for the SWM graph.
     * 
     * @return list of Urls
     */
    public static List<String> getVizqlProjecessUrl() {
        // Returns the live list that start and stop iterate, so caller changes alter which
        // processes they reach.
        return s_vizqlUrls;
    }
}

/*
 * Tests SolrHelper's wait for the search index and its list of cores. setUp reloads the database,
 * turns core queries on in ServerTestConfig and builds the base URL from the port of the first
 * configured Solr instance. tearDown puts the earlier core-query setting back. The wait test
 * queues three pending_search_updates rows, and a thread then posts to one core's update path and
 * deletes the oldest row every 200 ms. waitForSolr must return within its 60000 limit, with no
 * rows left and every core's update handler stats showing "adds":0.
 */
package com.elverel.vizportal.test.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elverel.test.server.configuration.ServerTestConfig;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInRepository;

/**
 * Waits for the search index: the pending_search_updates rows drain, then the cores of the
 * stand-in search service commit. A test thread plays the indexer that sends the pending rows on.
 */
public class SolrHelperTest {

    private String m_solrUrl;
    /**
     * Keeps the setting as it was before setUp so tearDown can restore it.
     */
    private Boolean m_coreQueriesEnabled;

    @Before
    public void setUp() throws Exception {
        StandInRepository.load();
        m_coreQueriesEnabled = ServerTestConfig.getInstance().getSolrCoreQueriesEnabled();
        ServerTestConfig.getInstance().setSolrCoreQueriesEnabled(true);
        m_solrUrl = "http://localhost:" + ServerTestConfig.getInstance().getSolrInstances().get(0).getPort() + "/solr/";
    }

    @After
    public void tearDown() {
        ServerTestConfig.getInstance().setSolrCoreQueriesEnabled(m_coreQueriesEnabled);
    }

    @Test
    public void waitForSolrReturnsWhenTheUpdatesAreSentAndCommitted() throws Exception {
        for (int i = 0; i < 3; i++) {
            // DEFAULT VALUES adds a row with only default columns, which is enough for a row
            // count.
            StandInRepository.update("INSERT INTO pending_search_updates DEFAULT VALUES");
        }
        Thread indexer = new Thread(() -> {
            try {
                for (String core : new String[] {"workbook", "view", "user"}) {
                    Thread.sleep(200);
                    // An empty POST to the core's update path, followed by removing one pending
                    // row, so the rows drain one per core.
                    send(HttpRequest.newBuilder(URI.create(m_solrUrl + core + "/update")).POST(HttpRequest.BodyPublishers.noBody()));
                    StandInRepository.update("DELETE FROM pending_search_updates WHERE id = (SELECT min(id) FROM pending_search_updates)");
                }
            } catch (Exception e) {
                // Wrapped because a Runnable cannot throw checked exceptions. This ends only the
                // indexer thread.
                throw new RuntimeException(e);
            }
        });
        indexer.start();

        long start = System.currentTimeMillis();
        new SolrHelper().waitForSolr(60000);
        long waited = System.currentTimeMillis() - start;
        // Joined so the indexer has finished its deletes before the row count is checked.
        indexer.join();

        assertTrue("waited " + waited + " ms", waited < 60000);
        assertEquals("0", StandInRepository.scalar("SELECT count(*) FROM pending_search_updates"));
        for (String core : new String[] {"workbook", "view", "user"}) {
            String stats = send(HttpRequest.newBuilder(URI.create(m_solrUrl + core + "/admin/mbeans?stats=true&wt=json&cat=UPDATEHANDLER")));
            // Each core's UPDATEHANDLER stats in JSON must contain "adds":0.
            assertTrue(core + ": " + stats, stats.contains("\"adds\":0"));
        }
    }

    private static String send(HttpRequest.Builder request) throws Exception {
        // Builds the request, sends it with a new client and returns the body as text.
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    public void theRunningCoresAreTheExpectedOnes() throws Exception {
        SolrHelper solrHelper = new SolrHelper();
        // The expected cores and the running cores must be equal.
        assertEquals(solrHelper.getListOfExpectedCores(), solrHelper.getListOfRunningCores());
    }
}

/*
 * Blocks a test until the search index has caught up with server changes. When core queries are
 * enabled in the test configuration, waitForSolr first polls the database table
 * pending_search_updates until its row count reaches zero. It then polls the update-handler
 * statistics of every configured Solr instance and core until none reports pending adds or
 * deletes, and each of the two phases measures the configured timeout from its own start. If core
 * queries are disabled or the database phase does not finish, it falls back to a plain sleep. It
 * also reports the expected core names and the core names a live Solr instance lists.
 */
package com.elverel.vizportal.test.helpers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.configuration.SolrInstance;
import com.elverel.test.server.utils.DatabaseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.set.ListOrderedSet;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.log4j.Logger;

public class SolrHelper
{
    protected static Logger s_logger = Logger.getLogger(SolrHelper.class);

    /**
     * Shared by all SolrHelper objects and created lazily by getDatabaseHelper;
     * waitForPendingItemsSentToSolr closes it when a count query fails.
     */
    private static DatabaseHelper s_databaseHelper;
    /**
     * The twelve core names polled on every configured Solr instance and returned by
     * getListOfExpectedCores; each SolrHelper object builds its own set.
     */
    private Set<String> m_cores = new HashSet<String>(
        Arrays.asList(
            new String[] {
                "content",
                "favorite",
                "flow",
                "group",
                "project",
                "site",
                "principals",
                "system_user",
                "unified_datasource",
                "user",
                "view",
                "workbook"
            }
        )
    );

    /**
     * Creates the shared helper on first use and returns that same object afterwards; any
     * exception from the constructor reaches the caller.
     */
    private static DatabaseHelper getDatabaseHelper()
    {
        if (s_databaseHelper == null)
        {
            s_databaseHelper = new DatabaseHelper();
        }
        return s_databaseHelper;
    }

    /**
     * Pause before every count query while waiting for pending_search_updates to empty.
     */
    private static final int SOLR_SLEEP_DATABASE_TIME = 10; // milliseconds

    /**
     * Returns true once the pending_search_updates count reads zero within the timeout; returns
     * false when the helper cannot be obtained, when the elapsed time passes the timeout, or when
     * a count query fails for the second time.
     */
    private boolean waitForPendingItemsSentToSolr()
    {
        DatabaseHelper dbHelper = null;
        try
        {
            dbHelper = getDatabaseHelper();
        } catch (Exception ex)
        {
            s_logger.error("database connection failed while waiting for pending_search_updates", ex);
            return false;
        }

        Date start = new Date();
        // Starts at 1 so that a failed first query, which leaves this value untouched, keeps the
        // loop running.
        int numRows = 1;
        // Allows one failed query over the whole wait; it is never reset, so a later second
        // failure ends the wait even if queries succeeded in between.
        boolean failedOnce = false;
        do
        {

            // wait for the database to clear out the updates so that we can
            // query solr without caching weirdness
            // this has a hard enforced timeout of the configuration value if
            // set
            try
            {
                Thread.sleep(SOLR_SLEEP_DATABASE_TIME);
            } catch (InterruptedException ex)
            {
                // we can safely skip any exceptions in this exception
            }

            try
            {
                dbHelper.queryDatabase("select count(*) from pending_search_updates");
                ResultSet rs = dbHelper.getResultSet();
                // A count(*) query yields exactly one row, whose first column is the number of
                // pending updates.
                rs.next();
                numRows = rs.getInt(1);
                s_logger.info("rows in pending search " + numRows);

                Date end = new Date();
                // A missing timeout counts as 0 ms, and each poll first sleeps 10 ms, so the first
                // check then normally returns false. This check runs after every successful query,
                // including one that has just read zero rows.
                int timeout = ServerTestConfig.getInstance().getSolrTimeoutMilliseconds() == null ? 0
                    : ServerTestConfig.getInstance().getSolrTimeoutMilliseconds().intValue();
                if (end.getTime() - start.getTime() > timeout)
                {
                    s_logger.info("timed out waiting for pending changes to be sent to solr " + timeout + " ms");
                    return false;
                }

            } catch (Exception ex)
            {
                if (failedOnce)
                {
                    s_databaseHelper.close();

                    s_logger.error("database query failed while waiting for pending_search_updates", ex);
                    return false;
                }
                failedOnce = true;
                // First failure: close the shared helper and loop again; numRows keeps its last
                // value (1 if no query has succeeded), so the loop continues.
                s_databaseHelper.close();
                s_logger.debug("database query failed while waiting for pending_search_updates", ex);
            }

        } while (numRows > 0);

        // log how long it took for debugging reasons
        Date end = new Date();
        s_logger.info("waited " + (end.getTime() - start.getTime()) + " ms for db to clear");
        return true;
    }

    /**
     * Reads the UPDATEHANDLER statistics of one core as JSON and returns true only when none of
     * the fields adds, deletesById or deletesByQuery holds a non-zero value. A response that
     * contains none of those fields also counts as clear.
     */
    private boolean waitForSolrCoreOnHost(SolrInstance instance, String core)
    {
        try
        {
            HttpGet get = new HttpGet("http://" + instance.gethost() + ":" + instance.getPort() + "/solr/" + core
                + "/admin/mbeans?stats=true" + "&wt=json&cat=UPDATEHANDLER");
            String input;
            try (CloseableHttpClient client = HttpClientBuilder.create().build())
            {
                HttpResponse getResponse = client.execute(get);
                HttpEntity entity = getResponse.getEntity();

                try (InputStream inputStream = entity.getContent())
                {
                    input = IOUtils.toString(inputStream, Charset.defaultCharset());
                }
            }
            // Streams tokens rather than building a tree, so matching field names are found at any
            // nesting depth and every occurrence is checked.
            JsonParser parser = new JsonFactory().createParser(input);
            JsonToken t = null;

            Set<String> interestingFields = new HashSet<String>();
            interestingFields.addAll(Arrays.asList(new String[] { "deletesById", "deletesByQuery", "adds" }));
            int changes = 0;

            while ((t = parser.nextToken()) != null)
            {
                boolean tokensEqual = (t == JsonToken.FIELD_NAME);
                if (tokensEqual)
                {
                    String stringValue = parser.getCurrentName();
                    boolean namesEqual = interestingFields.contains(stringValue);
                    if (namesEqual)
                    {
                        // Moves to the value of the matched field; getValueAsInt gives 0 for a
                        // value it cannot convert, so such a value counts as no change.
                        t = parser.nextToken();
                        int theseChanges = parser.getValueAsInt();
                        changes += theseChanges;
                        // Example: adds=3 returns false at once without reading further fields,
                        // and waitForSolrCores polls this core again on its next pass.
                        if (theseChanges != 0)
                        {
                            // we're not done
                            return false;
                        }
                    }
                }
            }

            if (changes == 0)
            {
                return true;
            } else
            {
                return false;
            }
        } catch (IOException ex)
        {
            // if this exception pops then just keep wating
            s_logger.error("Error while trying solr core query. See TFS 880413. " + ex.getMessage());
            try
            {
                // An unreachable core or unreadable response delays the next attempt by 10 ms and
                // reports the core as not clear, so waitForSolrCores keeps retrying until its
                // timeout.
                Thread.sleep(SOLR_SLEEP_CORE_TIME);
            } catch (InterruptedException e)
            {
                // we can safely skip any exeptions int his exception
            }
            return false;
        }
    }

    /**
     * Pairs one Solr instance with one core name. It defines no equals or hashCode, so the HashSet
     * in waitForSolrCores keeps every pair as a separate entry by identity.
     */
    private class SolrWorkItem
    {
        private SolrInstance m_instance;
        private String m_core;

        public SolrWorkItem(SolrInstance instance, String core)
        {
            m_instance = instance;
            m_core = core;
        }

        public SolrInstance getInstance()
        {
            return m_instance;
        }

        public String getCore()
        {
            return m_core;
        }
    }

    private static final int SOLR_SLEEP_CORE_TIME = 10; // milliseconds

    /**
     * Builds one work item per instance and core (two instances give 24 items) and repeatedly
     * polls the remaining ones, dropping each one that reports clear. It stops when none remain or
     * when the configured timeout passes, logging the unfinished cores in that case, and returns
     * no result either way.
     */
    private void waitForSolrCores()
    {
        Date start = new Date();

        Set<SolrWorkItem> workItems = new HashSet<SolrWorkItem>();
        List<SolrInstance> instances = ServerTestConfig.getInstance().getSolrInstances();
        for (SolrInstance instance : instances)
        {
            for (String core : m_cores)
            {
                workItems.add(new SolrWorkItem(instance, core));
            }
        }

        while (!workItems.isEmpty())
        {
            Iterator<SolrWorkItem> iterator = workItems.iterator();
            while (iterator.hasNext())
            {
                SolrWorkItem workItem = iterator.next();
                boolean clear = waitForSolrCoreOnHost(workItem.getInstance(), workItem.getCore());
                if (clear)
                {
                    // Removing through the iterator keeps the pass over the set valid while the
                    // set shrinks.
                    iterator.remove();
                }
            }
            if (!workItems.isEmpty())
            {
                try
                {
                    Thread.sleep(SOLR_SLEEP_CORE_TIME);
                } catch (InterruptedException ex)
                {
                    // we can safely skip any exceptions in this code
                }
            }

            Date end = new Date();
            int timeout = ServerTestConfig.getInstance().getSolrTimeoutMilliseconds() == null ? 0
                : ServerTestConfig.getInstance().getSolrTimeoutMilliseconds().intValue();
            // The timeout is checked only after a whole pass, so with slow responses the total
            // wait can exceed it by up to one pass.
            if (end.getTime() - start.getTime() > timeout)
            {
                s_logger.info("timed out waiting for solr to commit changes after " + timeout + " ms");
                s_logger.info("Still waiting for these " + workItems.size() + " cores:");
                for (Iterator<SolrWorkItem> logIterator = workItems.iterator(); logIterator.hasNext();)
                {
                    SolrWorkItem logItem = logIterator.next();
                    s_logger.info(logItem.getCore());
                }
                s_logger.info("----");
                return;
            }
        }

        // log how long it took for debugging reasons
        Date end = new Date();
        s_logger.info("waited " + (end.getTime() - start.getTime()) + " ms for solr cores to clear");
    }

    /**
     * @return The list of Solr cores that are expected to be available. Only valid if
     * Solr core queries are enabled (returns an empty set if the feature is disabled).
     */
    public Set<String> getListOfExpectedCores()
    {
        // A null setting counts as disabled.
        Boolean coreQueriesEnabled = ServerTestConfig.getInstance().getSolrCoreQueriesEnabled();
        if (coreQueriesEnabled != null && coreQueriesEnabled)
        {
            // Returns the field itself, not a copy, so a caller that changes it also changes which
            // cores waitForSolrCores polls.
            return m_cores;
        }
        else
        {
            return Collections.emptySet();
        }
    }

    /**
     * @return The list of Solr cores that are currently available. Only valid if
     * Solr core queries are enabled (returns an empty set if the feature is disabled).
     *
     * @throws IOException If there is a network or parsing failure preventing the list from
     * being generated fully.
     */
    public Set<String> getListOfRunningCores() throws IOException
    {
        Boolean coreQueriesEnabled = ServerTestConfig.getInstance().getSolrCoreQueriesEnabled();
        if (coreQueriesEnabled == null || !coreQueriesEnabled)
        {
            return Collections.emptySet();
        }

        // Naively, query the first configured Solr instance
        List<SolrInstance> instances = ServerTestConfig.getInstance().getSolrInstances();
        // With no configured instance there is nothing to query, so an empty set is returned
        // without contacting any server.
        if (instances.isEmpty())
        {
            return Collections.emptySet();
        }
        SolrInstance instance = instances.get(0);

        // Request the full list of cores on the Solr server
        String solrResponse;
        try
        {
            // Asks the Solr core admin API for the status of all cores; the response's status
            // object is keyed by core name.
            HttpGet get = new HttpGet("http://" + instance.gethost() + ":" + instance.getPort() + "/solr/"
                + "admin" + "/cores?wt=json");

            try (CloseableHttpClient client = HttpClientBuilder.create().build())
            {
                HttpResponse getResponse = client.execute(get);
                HttpEntity entity = getResponse.getEntity();

                try (InputStream inputStream = entity.getContent())
                {
                    solrResponse = IOUtils.toString(inputStream, Charset.defaultCharset());
                }
            }

            if (solrResponse == null)
            {
                throw new IOException("null response parsed from solr");
            }
        }
        catch (IOException ex)
        {
            // Failure communicating with the server
            s_logger.error("error while trying solr cores query", ex);
            // Rethrows after logging, so callers see both network failures and a null body as
            // IOException.
            throw ex;
        }

        // Parse the Solr response to get the list of core names (and note whether there are
        // any initialization failures, because these may well prevent the cores query from
        // succeeding)
        final String fieldNameInitFailures = "initFailures";
        final String fieldNameCoresList = "status";
        // ListOrderedSet keeps insertion order, so names come back in the order the response lists
        // them.
        Set<String> cores = new ListOrderedSet();
        ObjectMapper mapper = new ObjectMapper();
        // Jackson parse errors are IOException subclasses and propagate through the method's
        // throws clause.
        JsonNode coresResponse = mapper.readValue(solrResponse, JsonNode.class);
        if (coresResponse == null)
        {
            // Response is null, i.e. contains no data
            s_logger.error("No response to solr admin request");
        }
        else
        {
            // Check whether Solr indicates that some cores failed to initialize
            if (coresResponse.has(fieldNameInitFailures))
            {
                // Init failures are only logged; cores listed under status are still returned.
                s_logger.info("Solr has failed to initialize some cores: "
                        + coresResponse.get(fieldNameInitFailures));
            }
            if (coresResponse.has(fieldNameCoresList))
            {
                // Only the field names under status are used; the per-core details are ignored.
                for (Iterator<Map.Entry<String,JsonNode>> coresFields = coresResponse.get(fieldNameCoresList).fields();
                        coresFields.hasNext();)
                {
                    Map.Entry<String,JsonNode> coresField = coresFields.next();
                    String core = coresField.getKey();
                    cores.add(core);
                }
            }
            else
            {
                // A response without a status field yields an empty set.
                s_logger.error("No cores listed in solr admin request");
            }
        }

        return cores;
    }

    /**
     * Waits for indexing to settle. Apart from the check below, waitTime is used only by the
     * fallback sleep; the polling path relies on the configured timeout instead.
     */
    public void waitForSolr(int waitTime)
    {
        // A non-positive waitTime skips waiting entirely, even when core queries are enabled.
        if (waitTime <= 0)
        {
            return;
        }

        Boolean coreQueriesEnabled = ServerTestConfig.getInstance().getSolrCoreQueriesEnabled();
        // The && short-circuits, so the database is polled only when core queries are enabled.
        // Example: core queries are enabled but the pending queue times out, so the cores are not
        // polled and a sleep of waitTime ms follows.
        if (coreQueriesEnabled != null && coreQueriesEnabled && waitForPendingItemsSentToSolr())
        {
            waitForSolrCores();
        }
        else
        {
            try
            {
                Date start = new Date();
                Thread.sleep(waitTime);
                Date end = new Date();
                s_logger.info("waited " + (end.getTime() - start.getTime()) + " ms for solr sleeping");
            } catch (InterruptedException ex)
            {
                // we can safely skip any exceptions in this code
            }
        }
    }
}

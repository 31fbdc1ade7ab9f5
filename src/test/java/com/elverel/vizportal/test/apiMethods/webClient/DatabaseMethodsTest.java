/*
 * Runs the web client method classes that read the repository database the way a YAML step does:
 * run with string parameters, set the expected values, then call verify. setUp reloads the
 * StandInRepository database and seeds two datasources, three data_connections, two extracts of
 * datasource 3 and one refresh job per extract. Results are read back as flat keys, "totalCount"
 * plus "<row>.<column>". The last three tests also add datasources to the Store that
 * StandInSupport serves and sign in with ManagerBase.loginViaApi before running the method.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elverel.vizportal.test.serverStateManager.ManagerBase;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import standin.StandInRepository;
import standin.StandInSupport;
import standin.Store;

/** The method classes that read the repository database, run and verified as a YAML step does. */
public class DatabaseMethodsTest {

    @Before
    public void setUp() throws Exception {
        StandInRepository.load();
        StandInRepository.update("INSERT INTO datasources (id, name, repository_url) VALUES (3, 'Orders', 'Orders'), (5, 'Returns', 'Returns')");
        // Ids go in as 12 before 11, and connection 13 has owner 3 but owner_type 'Workbook'. The
        // connection test therefore checks both the order by id and that only datasource-owned
        // connections count.
        StandInRepository.update("INSERT INTO data_connections (id, owner_id, owner_type) VALUES "
                + "(12, 3, 'Datasource'), (11, 3, 'Datasource'), (13, 3, 'Workbook')");
        // Extract 2 has the higher id, so it is the newest one. Each job's notes name one
        // extract's descriptor, and only the job naming e2f1 may match.
        StandInRepository.update("INSERT INTO extracts (id, descriptor, datasource_id) VALUES (1, 'old', 3), (2, 'e2f1', 3)");
        StandInRepository.update("INSERT INTO background_jobs (job_type, job_name, title, subtitle, notes) VALUES "
                + "('refresh_extracts', 'Refresh Extracts', 'Orders', 'Data Source', 'Done (new extract id:old)'), "
                + "('refresh_extracts', 'Refresh Extracts', 'Orders', 'Data Source', 'Done (new extract id:e2f1)')");
    }

    @Test
    public void queryDatabaseReturnsEveryRowByColumn() {
        // Rows are numbered from 0 in the order the query returns them; totalCount is the number
        // of rows.
        runAndVerify(new QueryDatabaseMethod(), map("query", "SELECT id, name FROM datasources ORDER BY id"),
                map("totalCount", "2", "0.id", "3", "0.name", "Orders", "1.id", "5", "1.name", "Returns"));
    }

    @Test
    public void dbGetDataConnectionIdListsTheConnectionsOfADatasource() {
        runAndVerify(new DBGetDataConnectionIDMethod(), map("id", "3"), map("totalCount", "2", "0.id", "11", "1.id", "12"));
    }

    @Test
    public void dbGetDatasourceIdFindsTheOwnerOfAConnection() {
        // The reverse of the previous lookup: connection 12 leads back to its owner, datasource 3.
        runAndVerify(new DBGetDatasourceIDMethod(), map("id", "12"), map("totalCount", "1", "0.owner_id", "3"));
    }

    @Test
    public void dbVerifyExtractJobFindsTheJobOfTheNewestExtract() {
        runAndVerify(new DBVerifyExtractJobMethod(), map("jobName", "Refresh Extracts", "datasourceId", "3", "datasourceName", "Orders"),
                map("totalCount", "1", "0.job_type", "refresh_extracts", "0.job_name", "Refresh Extracts", "0.title", "Orders",
                        "0.subtitle", "Data Source", "0.notes", "Done (new extract id:e2f1)"));
    }

    @Test
    public void dbGetLocalNamesFindsTheNameInALanguage() throws Exception {
        // The same object has names in two languages, so the language filter must leave exactly
        // the 'de' row.
        StandInRepository.update("INSERT INTO local_names (language_id, obj_name, obj_type, name) VALUES "
                + "('fr', 'All Users', 'group', 'Tous les utilisateurs'), ('de', 'All Users', 'group', 'Alle Benutzer')");
        runAndVerify(new DBGetLocalNamesMethod(), map("language", "de", "objectName", "All Users", "objectType", "group"),
                map("totalCount", "1", "0.name", "Alle Benutzer"));
    }

    @Test
    public void getDatasourceActionsAsksForTheConnectionOfTheDatasource() throws Exception {
        // The id of the new Store datasource is reused as the data_connections id owned by
        // database datasource 5. Mapping 5 to its connection therefore yields an id the Store
        // knows.
        String connectionId = addStandInDatasource("Returns");
        StandInRepository.update("INSERT INTO data_connections (id, owner_id, owner_type) VALUES (?, 5, 'Datasource')", Integer.valueOf(connectionId));
        ManagerBase.loginViaApi();
        // A null verifyParams is passed through to setVerifyParams before verify.
        runAndVerify(new GetDatasourceActionsMethod(), map("id", "5"), null);
    }

    @Test
    public void deleteDatasourcesSendsTheConnectionOfEachDatasourceOrTheDatasourceItself() throws Exception {
        String connectionId = addStandInDatasource("Returns");
        String datasourceWithoutConnection = addStandInDatasource("Targets");
        StandInRepository.update("INSERT INTO data_connections (id, owner_id, owner_type) VALUES (?, 5, 'Datasource')", Integer.valueOf(connectionId));
        ManagerBase.loginViaApi();
        // ids is a JSON array text. 5 has a connection row, while the second id has none in the
        // database and is sent as given. Both Store datasources must then be gone.
        runAndVerify(new DeleteDatasourcesMethod(), map("ids", "[\"5\", \"" + datasourceWithoutConnection + "\"]"), null);
        Store store = StandInSupport.start().getStore();
        assertNull(store.get("datasources", connectionId));
        assertNull(store.get("datasources", datasourceWithoutConnection));
    }

    @Test
    public void moveDatasourcesToProjectSendsAnIdWithoutConnectionAsGiven() throws Exception {
        ManagerBase.loginViaApi();
        // "Returns" has no data_connections row here, so it is sent unchanged, and the answer
        // reports one error.
        Map<String, Object> answer = new MoveDatasourcesToProjectMethod().run(map("ids", "[\"Returns\"]", "projectId", "1"));
        assertEquals(Integer.valueOf(1), answer.get("errorCount"));
    }

    /** A datasource of the stand-in server's default site; returns its id. */
    private static String addStandInDatasource(String name) throws Exception {
        Store store = StandInSupport.start().getStore();
        // store.add takes the collection, the default site's id and the new object, and returns
        // the stored node whose id is read.
        return store.add("datasources", store.defaultSite().get("id").asText(), Store.MAPPER.createObjectNode().put("name", name))
                .get("id").asText();
    }

    /**
     * run must come before verify, because verify checks what run produced against the params set
     * just before it.
     */
    static void runAndVerify(WebClientAPIMethodBase method, Map<String, String> params, Map<String, String> verifyParams) {
        method.run(params);
        method.setVerifyParams(verifyParams);
        method.verify();
    }

    /**
     * Reads the arguments as key, value pairs. An odd count throws ArrayIndexOutOfBoundsException
     * on the last key, and a repeated key keeps its last value.
     */
    static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}

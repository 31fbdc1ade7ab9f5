/*
 * Publishes data sources through one shared ServerStateManager and drives
 * DatasourcesExtractsUtils. One test submits a refresh job for a published extract and polls its
 * status. The other checks that a live connection starts without a saved password, embeds one, and
 * then sees it saved. It does this for a published data source and again for the data source
 * embedded in a workbook. Both tests use s_state, so content published by one stays on the server
 * while the other runs.
 */
package com.elverel.vizportal.test.serverStateManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elverel.vizportal.test.serverStateManager.ServerStateManager.DataSourceFile;
import com.elverel.vizportal.test.serverStateManager.ServerStateManager.WorkbookFile;
import com.elverel.vizportal.test.webClientApi.WebClientApi;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInSupport;

/** An extract refreshed, and a password embedded in the connections of a data source and of a workbook. */
public class DatasourcesExtractsUtilsTest {

    private static final ServerStateManager s_state = new ServerStateManager();

    @BeforeClass
    public static void startStandIn() throws IOException {
        StandInSupport.start();
        ManagerBase.loginViaApi();
    }

    @Test
    public void refreshAnExtract() throws Exception {
        s_state.publishDatasource(DataSourceFile.EXCEL_EXTRACT, "Orders extract");
        DatasourcesExtractsUtils utils = new DatasourcesExtractsUtils(WebClientApi.getSingletonInstance());
        // Looks the data source up by name, so the name must match the one given when it was
        // published.
        String id = utils.getDataSourceId("Orders extract");
        utils.submitJob(id);
        // The first poll waits 30 s before it looks, unless interrupted (checkExtractRefreshStatus).
        Thread.currentThread().interrupt();
        // The interrupt is set just before this call so that the flag is already set when the
        // first wait begins.
        utils.checkExtractRefreshStatus(id);
    }

    @Test
    public void embedAPassword() throws Exception {
        // publishDatasource returns the id as a string, and the password methods take an int.
        int id = Integer.parseInt(s_state.publishDatasource(DataSourceFile.MYSQL, "Orders live").datasourceId);
        // A freshly published MySQL source has no saved password yet and exactly one data
        // connection.
        assertFalse(DatasourcesExtractsUtils.validatePasswordSetOnDataSource(id));
        assertEquals(1, DatasourcesExtractsUtils.getDataConnectionsByDatasourceID(id).size());
        // Sets the same username and password on every id in the list, here just one.
        DatasourcesExtractsUtils.setPasswordsOnDatasources(Arrays.asList(id), "test", "secret");
        assertTrue(DatasourcesExtractsUtils.validatePasswordSetOnDataSource(id));

        int workbookId = Integer.parseInt(s_state.publishWorkbook(WorkbookFile.ONE_SHEETS_WORKBOOK).workbookId);
        // The one-sheet workbook embeds one data source. getConnectionsByWorkbookID must return
        // the same ids in the same order, because List equality depends on order.
        List<Integer> embedded = DatasourcesExtractsUtils.getDatasourceIdsByWorkbookID(workbookId);
        assertEquals(1, embedded.size());
        assertEquals(embedded, DatasourcesExtractsUtils.getConnectionsByWorkbookID(workbookId));
        assertFalse(DatasourcesExtractsUtils.validatePasswordSetOnWorkbook(workbookId));
        // Setting the password on the workbook's embedded data source ids is what makes the
        // workbook-level check pass.
        DatasourcesExtractsUtils.setPasswordsOnDatasources(embedded, "test", "secret");
        assertTrue(DatasourcesExtractsUtils.validatePasswordSetOnWorkbook(workbookId));
    }
}

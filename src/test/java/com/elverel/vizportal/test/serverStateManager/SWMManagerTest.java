/*
 * Checks that SWMManager finds one worker host, localhost, and builds one server_metrics URL from
 * the configured host URI. It then starts and stops the performance graphs, in that order.
 */
package com.elverel.vizportal.test.serverStateManager;

import static org.junit.Assert.assertEquals;

import com.elverel.test.server.configuration.ServerTestConfig;

import java.io.IOException;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInSupport;

/** Performance graphs started and stopped on every worker process the server lists. */
public class SWMManagerTest {

    @BeforeClass
    public static void startStandIn() throws IOException {
        StandInSupport.start();
        ManagerBase.loginViaApi();
    }

    @Test
    public void startAndStopOnEveryWorkerProcess() {
        // With one host listed, the URL list holds a single entry built from the configured host
        // URI.
        assertEquals(Arrays.asList("localhost"), SWMManager.getVizqlHostServers());
        assertEquals(Arrays.asList(ServerTestConfig.getInstance().getHostUri() + "/vizql/server_metrics"),
                SWMManager.getVizqlProjecessUrl());
        SWMManager.startSWM();
        SWMManager.stopSWM();
    }
}

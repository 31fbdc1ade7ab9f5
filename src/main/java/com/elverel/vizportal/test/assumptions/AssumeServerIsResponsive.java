/*
 * Lets a JUnit test be skipped rather than failed when ServerStateManager reports the server as
 * unresponsive.
 */
package com.elverel.vizportal.test.assumptions;

import com.elverel.vizportal.test.serverStateManager.ServerStateManager;

import org.junit.AssumptionViolatedException;

public class AssumeServerIsResponsive {

    public static void checkIsServerResponsive() {
        boolean isServerResponsive = ServerStateManager.isServerResponsive();

        if (!isServerResponsive) {
            // JUnit treats this exception as a broken assumption, so the calling test is marked
            // skipped.
            throw new AssumptionViolatedException("Cound not connect to server. Skipping tests!");
        }
    }

}

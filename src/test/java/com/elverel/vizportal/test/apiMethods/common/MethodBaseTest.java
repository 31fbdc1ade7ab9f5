/*
 * Checks that the headers handed to MethodBase.run are visible through getHeaders while runit
 * runs.
 */
package com.elverel.vizportal.test.apiMethods.common;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MethodBaseTest {

    @Test
    public void runitSeesTheHeadersOfTheCall() {
        MethodBase method = new MethodBase() {
            @Override
            protected Map<String, Object> runit() {
                return new HashMap<>(getHeaders());
            }
        };
        // The anonymous runit returns only the headers, so the name parameter must not appear in
        // the result.
        assertEquals(Map.of("X-Trace", "t1"), method.run(new HashMap<>(Map.of("name", "p1")), Map.of("X-Trace", "t1")));
    }
}

/*
 * Empties the shared HTTP cookie store before and after the trusted ticket tests, so no session
 * carries between runs.
 */
package com.elverel.vizportal.test.apiMethods.trusted;

import com.elverel.test.server.utils.TabHttpRequest;

public class TrustedTicketMethodsEnvironment {

    public static void setupEnvironment() {
        TabHttpRequest.clearCookieStore();
    }

    public static void teardownEnvironment() {
        TabHttpRequest.clearCookieStore();
    }
}

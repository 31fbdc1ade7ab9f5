// Replacement for the maker's outside test library, which is not available here:
// configuration of the hosted (online) test environment: its pods. Here a single local pod,
// named by the system properties online.test.pod / online.test.universe (default "local").
package com.elverel.test.online.onlineLib.configuration;

import java.util.Collections;
import java.util.List;

public final class OnlineTestConfig {

    private static OnlineTestConfig s_instance;

    private final List<Pod> m_pods;

    private OnlineTestConfig() {
        m_pods = Collections.singletonList(new Pod(
                System.getProperty("online.test.pod", "local"),
                System.getProperty("online.test.universe", "local")));
    }

    public static synchronized OnlineTestConfig getInstance() {
        if (s_instance == null) {
            s_instance = new OnlineTestConfig();
        }
        return s_instance;
    }

    public List<Pod> getPods() {
        return m_pods;
    }
}

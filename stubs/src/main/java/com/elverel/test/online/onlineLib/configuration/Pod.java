// Replacement for the maker's outside test library, which is not available here:
// a hosting cluster (pod) and the environment group (universe) it belongs to.
package com.elverel.test.online.onlineLib.configuration;

public class Pod {
    private final String m_name;
    private final String m_universe;

    public Pod(String name, String universe) {
        m_name = name;
        m_universe = universe;
    }

    public String getName() {
        return m_name;
    }

    public String getUniverse() {
        return m_universe;
    }
}

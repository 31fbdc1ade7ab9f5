// Replacement for the maker's outside test library, which is not available here:
// kind of server deployment under test.
package com.elverel.test.server.configuration;

public enum SkuType {
    SERVER,
    ONLINE,
    PUBLIC;

    public String getSkuType() {
        return name();
    }
}

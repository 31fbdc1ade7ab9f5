// Replacement for the maker's outside test library, which is not available here:
// unchecked error raised when a configuration file cannot be loaded.
package com.elverel.test.server.configuration;

public class ConfigurationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ConfigurationException(Throwable cause) {
        super(cause);
    }
}

// Replacement for the maker's outside test library, which is not available here:
// unchecked error raised by the hosted-test helpers.
package com.elverel.test.server.utils;

public class HostedUtilsException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public HostedUtilsException(String message, Throwable cause) {
        super(message, cause);
    }
}

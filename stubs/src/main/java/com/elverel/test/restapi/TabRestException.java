// Replacement for the maker's outside test library, which is not available here:
// checked error for a failed REST API call.
package com.elverel.test.restapi;

public class TabRestException extends Exception {
    private static final long serialVersionUID = 1L;

    public TabRestException(String message) {
        super(message);
    }
}

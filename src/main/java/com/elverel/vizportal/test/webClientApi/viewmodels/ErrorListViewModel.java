/*
 * Base model carrying an "errors" list. The no-argument constructor leaves the list null, and the
 * other constructor stores the given list by reference.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ErrorListViewModel extends ViewModel {
    public static class JsonFieldNames {
        public static final String ERRORS = "errors";
    }

    public ErrorListViewModel() {

    }

    public ErrorListViewModel( final List< Error > errors ) {
        this.errors = errors;
    }

    /**
     * Is null rather than empty when a response has no "errors" key.
     */
    @JsonProperty( JsonFieldNames.ERRORS )
    public List< Error > errors;
}

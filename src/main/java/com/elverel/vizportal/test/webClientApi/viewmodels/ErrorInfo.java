/*
 * Binds the error detail fields of a service error response, and inherits the errors list too.
 * Every field is typed Object, so Jackson stores whatever JSON type arrives: a string, a number,
 * or a map or list for nested values.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ErrorInfo extends ErrorListViewModel {
    public ErrorInfo() {

    }

    /**
     * The argument order is errorCode, error source, status code, error code, service name. All
     * are Object, so the compiler cannot catch a swapped argument. The inherited errors list stays
     * null.
     */
    public ErrorInfo( final Object errorCode, final Object tableauErrorSource, final Object tableauStatusCode,
                     final Object tableauErrorCode, final Object serviceName ) {
        this.errorCode = errorCode;
        this.tableauErrorSource = tableauErrorSource;
        this.tableauStatusCode = tableauStatusCode;
        this.tableauErrorCode = tableauErrorCode;
        this.serviceName = serviceName;

    }

    public static class JsonFieldNames {
        public static final String ERROR_CODE = "errorCode";
        public static final String TABLEAU_ERROR_SOURCE = "tableauErrorSource";
        public static final String TABLEAU_STATUS_CODE = "tableauStatusCode";
        public static final String TABLEAU_ERROR_CODE = "tableauErrorCode";
        public static final String SERVICE_NAME = "serviceName";

    }

    @JsonProperty( JsonFieldNames.ERROR_CODE )
    public Object errorCode;

    @JsonProperty( JsonFieldNames.TABLEAU_ERROR_SOURCE )
    public Object tableauErrorSource;

    @JsonProperty( JsonFieldNames.TABLEAU_STATUS_CODE )
    public Object tableauStatusCode;

    @JsonProperty( JsonFieldNames.TABLEAU_ERROR_CODE )
    public Object tableauErrorCode;

    @JsonProperty( JsonFieldNames.SERVICE_NAME )
    public Object serviceName;
}

package com.elverel.vizportal.test.webClientApi;

/**
 * Unchecked wrapper for a JSON read or write failure of a view model.
 */
public class JsonSerializationException extends RuntimeException {
    public JsonSerializationException(Throwable cause) {
        super(cause);
    }
}

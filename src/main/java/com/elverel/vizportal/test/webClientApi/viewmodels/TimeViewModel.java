/*
 * Returns a single time value, read with Jackson's default Date handling since no format
 * annotation is given.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class TimeViewModel extends ErrorListViewModel {
    @JsonProperty(JsonFieldNames.TIME)
    public Date time;

    public static class JsonFieldNames {
        public static final String TIME = "time";
    }
}

/*
 * Wraps a single text payload read from the JSON key data, in addition to what ErrorListViewModel
 * carries.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TabadminResponseViewModel extends ErrorListViewModel {
    @JsonProperty(JsonFieldNames.DATA)
    public String data;

    public static class JsonFieldNames {
        public static final String DATA = "data";
    }
}

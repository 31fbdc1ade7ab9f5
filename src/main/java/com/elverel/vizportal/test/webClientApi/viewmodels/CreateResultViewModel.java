/*
 * Carries a single id string, read from the JSON key id, alongside whatever ErrorListViewModel
 * holds.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CreateResultViewModel extends ErrorListViewModel {
    @JsonProperty(JsonFieldNames.ID ) public  String id;

    public static class JsonFieldNames {
        public static final String ID = "id";
    }
}

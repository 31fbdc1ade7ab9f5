/*
 * Pairs a recipient type string with an id, both mapped to JSON keys of the same names. It offers
 * an empty constructor for Jackson and one that takes both values.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DataAlertRecipientViewModel extends ViewModel {

    @JsonProperty(JsonFieldNames.TYPE) public  String type;
    @JsonProperty(JsonFieldNames.ID) public  String id;

    public DataAlertRecipientViewModel()
    {
    }

    public DataAlertRecipientViewModel(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public static class JsonFieldNames
    {
        public static final String TYPE = "type";
        public static final String ID = "id";
    }

}

package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * This class is a POJO used to mirror a JSON view of the server metric response.
 */
public class MetricViewModel extends ViewModel {
    //<editor-fold desc="property declarations">
    @JsonProperty(value = JsonFieldNames.ID)
    public String id;

    /**
     * id and luid are separate keys, both kept as strings, and neither is derived from the other.
     * lastRefreshedAt is read as a Date, so its accepted format follows the mapper's settings.
     */
    @JsonProperty(value = JsonFieldNames.LUID)
    public String luid;

    @JsonProperty(value = JsonFieldNames.NAME)
    public String name;

    @JsonProperty(value = JsonFieldNames.DESCRIPTION)
    public String description;

    @JsonProperty(value = JsonFieldNames.LAST_REFRESHED_AT)
    public Date lastRefreshedAt;
    //</editor-fold>

    //<editor-fold desc="json field names">
    public static class JsonFieldNames {
        public static final String ID = "id";
        public static final String LUID = "luid";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String LAST_REFRESHED_AT = "lastRefreshedAt";
    }
    //</editor-fold>
}

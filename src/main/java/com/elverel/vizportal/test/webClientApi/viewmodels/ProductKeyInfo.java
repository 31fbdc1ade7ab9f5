/*
 * Holds product key details read from JSON: the serial, core and seat counts, user counts per
 * role, maintenance and expiration values, and three boolean flags. Each public field is bound by
 * Jackson to the key named in JsonFieldNames, and no value is checked or derived.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProductKeyInfo {
    public static class JsonFieldNames {
        public static final String SERIAL = "serial";
        public static final String NUM_CORES = "numCores";
        public static final String NUM_SEATS = "numSeats";
        public static final String CREATOR_USER_COUNT = "creatorUserCount";
        public static final String EXPLORER_USER_COUNT = "explorerUserCount";
        public static final String VIEWER_USER_COUNT = "viewerUserCount";
        public static final String MAINTENANCE = "maintenance";
        public static final String EXPIRATION = "expiration";
        public static final String IS_VALID = "isValid";
        public static final String IS_GUEST_ALLOWED = "isGuestAllowed";
        public static final String HAS_FLOWS_ENABLED = "hasFlowsEnabled";
    }

    @JsonProperty(JsonFieldNames.SERIAL) public String serial;
    /**
     * Counts are boxed Integers, so an absent key stays null and can be told apart from an
     * explicit 0.
     */
    @JsonProperty(JsonFieldNames.NUM_CORES) public Integer numCores;
    @JsonProperty(JsonFieldNames.NUM_SEATS) public Integer numSeats;
    @JsonProperty(JsonFieldNames.CREATOR_USER_COUNT) public Integer creatorUserCount;
    @JsonProperty(JsonFieldNames.EXPLORER_USER_COUNT) public Integer explorerUserCount;
    @JsonProperty(JsonFieldNames.VIEWER_USER_COUNT) public Integer viewerUserCount;
    /**
     * Maintenance and expiration are kept as raw strings; nothing here parses them into dates, so
     * callers must compare or parse the text themselves.
     */
    @JsonProperty(JsonFieldNames.MAINTENANCE) public String maintenance;
    @JsonProperty(JsonFieldNames.EXPIRATION) public String expiration;
    /**
     * The explicit key keeps the JSON name exactly "isValid"; the same holds for the other is/has
     * flags below.
     */
    @JsonProperty(JsonFieldNames.IS_VALID) public Boolean isValid;
    @JsonProperty(JsonFieldNames.IS_GUEST_ALLOWED) public Boolean isGuestAllowed;
    @JsonProperty(JsonFieldNames.HAS_FLOWS_ENABLED) public Boolean hasFlowsEnabled;
}

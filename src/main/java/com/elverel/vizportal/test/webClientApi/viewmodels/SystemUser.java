/*
 * Maps a server-level user record to and from JSON through public fields keyed by JsonFieldNames,
 * with nested EncryptedAttribute and Domain values deserialized through their own mappings. User
 * holds one of these in its systemUser field and writes name and friendlyName into it from its own
 * JSON setters.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SystemUser {

    /**
     * Named adminLevel values; User repeats 0 and 10 and adds a level between them.
     */
    public static final int DB_ADMIN_NOT = 0;
    public static final int DB_ADMIN_FULL = 10;

    @JsonProperty(JsonFieldNames.EMAIL)
    public String email;
    @JsonProperty(JsonFieldNames.NAME)
    public String name;
    @JsonProperty(JsonFieldNames.QUALIFIED_NAME)
    public String qualifiedName;
    @JsonProperty(JsonFieldNames.KEYCHAIN_AND_ASSET_KEY)
    public EncryptedAttribute keychainAndAssetKey;
    /**
     * Boxed, so a missing key leaves null rather than DB_ADMIN_NOT.
     */
    @JsonProperty(JsonFieldNames.ADMIN_LEVEL)
    public Integer adminLevel;
    @JsonProperty(JsonFieldNames.IS_SYSTEM_ADMIN)
    public Boolean isSystemAdmin;
    @JsonProperty(JsonFieldNames.HASHED_PASSWORD)
    public String hashedPassword;
    @JsonProperty(JsonFieldNames.SALT)
    public String salt;
    @JsonProperty(JsonFieldNames.FRIENDLY_NAME)
    public String friendlyName;
    @JsonProperty(JsonFieldNames.DOMAIN)
    public Domain domain;
    @JsonProperty(JsonFieldNames.ID)
    public Integer id;
    @JsonProperty(JsonFieldNames.AUTH_USER_ID)
    public String authUserId;

    /**
     * The annotations above use these names, so changing one changes the JSON key of its field.
     */
    public static class JsonFieldNames {
        public static final String EMAIL = "email";
        public static final String NAME = "name";
        public static final String QUALIFIED_NAME = "qualifiedName";
        public static final String KEYCHAIN_AND_ASSET_KEY = "keychainAndAssetKey";
        public static final String ADMIN_LEVEL = "adminLevel";
        public static final String ASCENDING = "ascending";
        public static final String IS_SYSTEM_ADMIN = "isSystemAdmin";
        public static final String HASHED_PASSWORD = "hashedPassword";
        public static final String SALT = "salt";
        public static final String FRIENDLY_NAME = "friendlyName";
        public static final String DOMAIN = "domain";
        public static final String ID = "id";
        public static final String AUTH_USER_ID = "authUserId";
    }
}

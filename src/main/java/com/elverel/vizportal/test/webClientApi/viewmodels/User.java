/*
 * Models a site user as JSON. Most fields map directly, while displayName and username have no
 * field of their own: setters write them into the nested systemUser. Because systemUser starts as
 * an empty SystemUser, those setters can run even when the JSON has no systemUser key. The enums
 * restrict siteRole and give names for admin scope and authentication kind, and the int constants
 * name level codes.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.Date;

public class User extends ViewModel {

    /**
     * Names for admin scope; the adminLevel field below is an Integer, not this enum.
     */
    public enum AdminLevel {
        system,
        site
    }

    /**
     * Jackson reads and writes these by exact constant name, so an unlisted role string fails
     * deserialization under its defaults.
     */
    public enum SiteRole {
        ServerAdministrator,
        SiteAdministratorExplorer,
        SiteAdministratorCreator,
        ExplorerCanPublish,
        Creator,
        Explorer,
        Guest,
        Unlicensed,
        Viewer
    }

    public enum AuthRole {
        DEFAULT,
        SAML,
        OIDC
    }

    public static final int DB_ADMIN_NOT    = 0; // SystemUser.DB_ADMIN_NOT
    /**
     * Sits between DB_ADMIN_NOT and DB_ADMIN_FULL and has no counterpart in SystemUser.
     */
    public static final int DB_ADMIN_CONTENT = 5;
    public static final int DB_ADMIN_FULL   = 10;

    /**
     * Three publisher states, 0, 1 and 2; the publisherTristate field is a plain Integer, and
     * nothing checks that it stays within them.
     */
    public static final int DB_PUBLISHER_NOT = 0;
    public static final int DB_PUBLISHER_IMPLICIT = 1;
    public static final int DB_PUBLISHER_EXPLICIT = 2;

    public static final int ACCOUNT_TYPE_NORMAL = 0;
    public static final int ACCOUNT_TYPE_DIGITAL = 1;

    /**
     * Created up front so that setDisplayName and setUsername have an object to write into. If a
     * systemUser key comes later in the input, Jackson replaces this instance and the names set
     * earlier are lost.
     */
    @JsonProperty(JsonFieldNames.SYSTEM_USER)
    public SystemUser systemUser = new SystemUser();
    @JsonProperty(JsonFieldNames.LICENSING_ROLE)
    public LicensingRole licensingRole;
    /**
     * Integer code without range checks, separate from the AdminLevel enum and from
     * combinedAdminLevel.
     */
    @JsonProperty(JsonFieldNames.ADMIN_LEVEL)
    public Integer adminLevel;
    /**
     * Integer here, whereas SubscriptionViewModel holds siteId as a string.
     */
    @JsonProperty(JsonFieldNames.SITE_ID)
    public Integer siteId;
    @JsonProperty(JsonFieldNames.SITE)
    public Site site;
    @JsonProperty(JsonFieldNames.IS_EXPLICIT_PUBLISHER)
    public Boolean isExplicitPublisher;
    @JsonProperty(JsonFieldNames.IS_PUBLISHER)
    public Boolean isPublisher;
    @JsonProperty(JsonFieldNames.IS_ADMIN)
    public Boolean isAdmin;
    /**
     * Bound to the key hasServerDisplay, so JSON carrying an isSystemAdmin key does not fill this
     * field.
     */
    @JsonProperty(JsonFieldNames.HAS_SERVER_DISPLAY)
    public Boolean isSystemAdmin;
    @JsonProperty(JsonFieldNames.IS_CONTENT_ADMIN)
    public Boolean isContentAdmin;
    @JsonProperty(JsonFieldNames.COMBINED_ADMIN_LEVEL)
    public Integer combinedAdminLevel;
    @JsonProperty(JsonFieldNames.IS_GUEST)
    public Boolean isGuest;
    /**
     * Long, unlike storageLimit and rowLimit, which are Integers.
     */
    @JsonProperty(JsonFieldNames.QUERY_LIMIT)
    public Long queryLimit;
    @JsonProperty(JsonFieldNames.ID)
    public Integer id;
    /**
     * Declared as Collection, so Jackson chooses a concrete list type when reading.
     */
    @JsonProperty(JsonFieldNames.GROUP_IDS)
    public Collection<Integer> groupIds;
    @JsonProperty(JsonFieldNames.PUBLISHER_TRISTATE)
    public Integer publisherTristate;
    @JsonProperty(JsonFieldNames.SYSTEM_ADMIN_AUTO)
    public Boolean systemAdminAuto;
    @JsonProperty(JsonFieldNames.EMAIL)
    public String email;
    @JsonProperty(JsonFieldNames.STORAGE_LIMIT)
    public Integer storageLimit;
    @JsonProperty(JsonFieldNames.EXTRACTS_REQUIRED)
    public Boolean extractsRequired;
    @JsonProperty(JsonFieldNames.ROW_LIMIT)
    public Integer rowLimit;
    /**
     * Parsed by Jackson as a Date, while lastSingIn below stays raw text.
     */
    @JsonProperty(JsonFieldNames.LOGIN_AT)
    public Date loginAt;
    @JsonProperty(JsonFieldNames.LUID)
    public String luid;
    @JsonProperty(JsonFieldNames.SITE_ROLE)
    public SiteRole siteRole;
    @JsonProperty(JsonFieldNames.DOMAINNAME)
    public String domain;
    @JsonProperty(JsonFieldNames.LAST_SIGN_IN)
    public String lastSingIn;
    @JsonProperty(JsonFieldNames.SITE_COUNT)
    public Integer siteCount;
    @JsonProperty(JsonFieldNames.GROUP_COUNT)
    public Integer groupCount;
    @JsonProperty(JsonFieldNames.MAX_SITE_ROLE)
    public String maxSiteRole;
    /**
     * Primitive, so a missing key reads as false.
     */
    @JsonProperty(JsonFieldNames.READ_ONLY)
    public boolean readOnly;
    @JsonProperty(JsonFieldNames.USER_IMAGE_URL)
    public String userImageUrl;

    /**
     * Stores the incoming displayName as systemUser.friendlyName; if the same JSON set systemUser
     * to null earlier, this call throws NullPointerException.
     */
    @JsonProperty(JsonFieldNames.DISPLAY_NAME)
    public void setDisplayName(String displayName) {
        systemUser.friendlyName = displayName;
    }

    /**
     * Stores the incoming username as systemUser.name, the same way.
     */
    @JsonProperty(JsonFieldNames.USERNAME)
    public void setUsername(String username) {
        systemUser.name = username;
    }

    /**
     * DISPLAY_NAME and USERNAME name setter properties rather than fields; the other constants key
     * fields.
     */
    public static class JsonFieldNames {
        public static final String SYSTEM_USER = "systemUser";
        public static final String LICENSING_ROLE = "licensingRole";
        public static final String ADMIN_LEVEL = "adminLevel";
        public static final String SITE_ID = "siteId";
        public static final String SITE = "site";
        public static final String IS_EXPLICIT_PUBLISHER = "isExplicitPublisher";
        public static final String IS_PUBLISHER = "isPublisher";
        public static final String IS_ADMIN = "isAdmin";
        public static final String HAS_SERVER_DISPLAY = "hasServerDisplay";
        public static final String IS_CONTENT_ADMIN = "isContentAdmin";
        public static final String COMBINED_ADMIN_LEVEL = "combinedAdminLevel";
        public static final String IS_GUEST = "isGuest";
        public static final String QUERY_LIMIT = "queryLimit";
        public static final String ID = "id";
        public static final String GROUP_IDS = "groupIds";
        public static final String PUBLISHER_TRISTATE = "publisherTristate";
        public static final String SYSTEM_ADMIN_AUTO = "systemAdminAuto";
        public static final String EMAIL = "email";
        public static final String STORAGE_LIMIT = "storageLimit";
        public static final String EXTRACTS_REQUIRED = "extractsRequired";
        public static final String ROW_LIMIT = "rowLimit";
        public static final String LOGIN_AT = "loginAt";
        public static final String LUID = "luid";
        public static final String SITE_ROLE = "siteRole";
        public static final String DISPLAY_NAME = "displayName";
        public static final String USERNAME = "username";
        public static final String DOMAINNAME = "domainName";
        public static final String LAST_SIGN_IN = "lastSignIn";
        public static final String SITE_COUNT = "siteCount";
        public static final String GROUP_COUNT = "groupCount";
        public static final String MAX_SITE_ROLE = "maxSiteRole";
        public static final String READ_ONLY = "readOnly";
        public static final String USER_IMAGE_URL = "userImageUrl";
    }
}

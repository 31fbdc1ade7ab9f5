/*
 * Mirrors a server group for Jackson: each public field is read from and written to the JSON key
 * held in JsonFieldNames, and the nested DomainType enum supplies its own JSON text. Wrapper types
 * such as Integer and Boolean let a missing key stay null instead of becoming zero or false.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.security.InvalidParameterException;
import java.util.Date;

/**
 * This class is a POJO used to mirror a JSON view of the server group type.
 */
public class Group extends ViewModel {

  //<editor-fold desc="constructors">
  public Group() { }
  //</editor-fold>

  //<editor-fold desc="property declarations">
    @JsonProperty(value = JsonFieldNames.ID)
    public Integer groupId;

    @JsonProperty(value = JsonFieldNames.NAME)
    public String groupName;

    @JsonProperty(value = JsonFieldNames.IS_ALLUSERS_GROUP)
    public Boolean isAllUsersGroup;

    /**
     * The Java name numberOfUsers differs from its JSON key, "userCount".
     */
    @JsonProperty(value = JsonFieldNames.USER_COUNT)
    public Integer numberOfUsers;

    @JsonProperty(value = JsonFieldNames.CREATED_AT)
    public Date createdAt;

    @JsonProperty(value = JsonFieldNames.UPDATED_AT)
    public Date updatedAt;

    @JsonProperty(value = JsonFieldNames.DOMAIN_TYPE)
    public DomainType domainType;

    @JsonProperty(value = JsonFieldNames.DOMAIN_NAME)
    public String domainName;

    @JsonProperty(value = JsonFieldNames.MINIMUM_SITE_ROLE)
    public String minimumSiteRole;

    @JsonProperty(value = JsonFieldNames.GRANT_LICENSE_MODE)
    public String grantLicenseMode;

    public enum DomainType {
        LOCAL,
        ACTIVE_DIRECTORY;

        @JsonValue
        public String toJson() {
            switch(name()){
                case "LOCAL":
                    return "local";
                case "ACTIVE_DIRECTORY":
                    return "activeDirectory";
                // Reached only if a constant is added to DomainType without a case here;
                // serializing that constant then throws InvalidParameterException naming it.
                default:
                    throw new InvalidParameterException("Unsupported domain family: " + name());
            }
        }
    }
  //</editor-fold>

  //<editor-fold desc="json field names">
  public static class JsonFieldNames {
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String IS_ALLUSERS_GROUP = "isAllUsersGroup";
    public static final String USER_COUNT = "userCount";
    public static final String CREATED_AT = "createdAt";
    public static final String UPDATED_AT = "updatedAt";
    public static final String DOMAIN_TYPE = "domainType";
    public static final String DOMAIN_NAME = "domainName";
    public static final String MINIMUM_SITE_ROLE = "minimumSiteRole";
    public static final String GRANT_LICENSE_MODE = "grantLicenseMode";
  }
  //</editor-fold>
}

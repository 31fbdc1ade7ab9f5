/*
 * Mirrors an owner record for Jackson: identity and naming strings plus two Boolean flags, each
 * bound to the key in JsonFieldNames.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * the owner of a workbook
 */
public class Owner {
  //<editor-fold desc="property declarations">
  @JsonProperty(value = JsonFieldNames.ID)
  public String id;

  @JsonProperty(value = JsonFieldNames.DISPLAY_NAME)
  public String displayName;

  @JsonProperty(value = JsonFieldNames.USER_NAME)
  public String username;

  @JsonProperty(value = JsonFieldNames.DOMAIN_NAME)
  public String domainName;

  /**
   * Bound to the JSON key "hasServerDisplay", not "serverAdmin", so changing that constant's value
   * changes which key fills this field.
   */
  @JsonProperty(value = JsonFieldNames.SERVER_ADMIN)
  public Boolean serverAdmin;

  /**
   * Wrapper Booleans stay null when their key is missing, which keeps an absent key distinct from
   * false.
   */
  @JsonProperty(value = JsonFieldNames.READ_ONLY)
  public Boolean readOnly;
  //</editor-fold>

  //<editor-fold desc="json field names">
  public static class JsonFieldNames {
    public static final String ID = "id";
    public static final String DISPLAY_NAME = "displayName";
    public static final String USER_NAME = "username";
    public static final String DOMAIN_NAME = "domainName";
    public static final String SERVER_ADMIN = "hasServerDisplay";
    public static final String READ_ONLY = "readOnly";
  }
  //</editor-fold>
}

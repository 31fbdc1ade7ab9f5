/*
 * Describes a licensing role with id, name and rank fields bound to JSON, plus an enum giving
 * fixed numeric ids for four roles.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LicensingRole {

  //<editor-fold desc="property declarations">
  @JsonProperty(value = JsonFieldNames.ID)
  public Integer id;

  @JsonProperty(value = JsonFieldNames.NAME)
  public String name;

  @JsonProperty(value = JsonFieldNames.RANK)
  public Integer rank;
  //</editor-fold>

  //<editor-fold desc="json field names">
  public static class JsonFieldNames {
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String RANK = "rank";
  }
  //</editor-fold>

  public enum LicensingRoleId {
    VIEWER_ID(1),
    INTERACTOR_ID(2),
    UNLICENSED_ID(3),
    GUEST_ID(4);

    public final int m_value;

    private LicensingRoleId(int value){
      m_value = value;
    }

    /**
     * Returns the value passed to the constructor, not the ordinal: VIEWER_ID.ordinal() is 0 but
     * getValue() is 1, and GUEST_ID gives 4.
     */
    public int getValue(){
      return m_value;
    };
  };
}

/*
 * Holds a key identifier and a nested KeyInfo, bound by Jackson to "keyId" and "key"; with only
 * the implicit no-argument constructor, instances are filled field by field.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class KeyInfoViewModel extends ErrorListViewModel {

  //<editor-fold desc="property declarations">
  @JsonProperty(value = JsonFieldNames.KEY_ID)
  public String keyId;

  @JsonProperty(value = JsonFieldNames.KEY)
  public KeyInfo key;
  //</editor-fold>

  //<editor-fold desc="json field names">
  public static class JsonFieldNames {
    public static final String KEY_ID = "keyId";
    public static final String KEY = "key";
  }
  //</editor-fold>
}

package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The information of a public key
 */
public class KeyInfo {

  //<editor-fold desc="property declarations">
  @JsonProperty(value = JsonFieldNames.N)
  public String n;

  /**
   * Both values are held as strings under the keys "n" and "e". This type fills
   * KeyInfoViewModel.key.
   */
  @JsonProperty(value = JsonFieldNames.E)
  public String e;
  //</editor-fold>

  //<editor-fold desc="json field names">
  public static class JsonFieldNames{
    public static final String N = "n";
    public static final String E = "e";
  }
  //</editor-fold>
}

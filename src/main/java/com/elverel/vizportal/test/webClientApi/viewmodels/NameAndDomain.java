package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A name and domain name 
 */
public class NameAndDomain {
	
  //<editor-fold desc="property declarations">
  @JsonProperty(value = JsonFieldNames.NAME)
  public String name;

  /**
   * There is no constructor beyond the default, so callers set both public fields directly. A key
   * that is absent leaves null.
   */
  @JsonProperty(value = JsonFieldNames.DOMAIN_NAME)
  public String domainName;
  //</editor-fold>

  //<editor-fold desc="json field names">
  public static class JsonFieldNames {
    public static final String NAME = "name";
    public static final String DOMAIN_NAME = "domainName";
  }
  //</editor-fold>
  
}

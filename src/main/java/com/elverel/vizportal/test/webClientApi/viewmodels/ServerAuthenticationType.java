/*
 * Maps a JSON object holding a type string and an authAPI string, with constants that name both
 * properties.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ServerAuthenticationType {
  @JsonProperty("type")
  public String type;

  @JsonProperty("authAPI")
  public String authAPI;

  public static class JsonFieldNames {
    public static final String TYPE= "type";
    public static final String AUTH_API = "authAPI";
  }
}

/*
 * Holds a server name and custom logo settings (flag, path, width, height, link) mapped by
 * Jackson, with one constant per JSON property.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ServerCustomizationInfo {
  @JsonProperty("serverName")
  public String serverName;

  @JsonProperty("useCustomLogo")
  public Boolean useCustomLogo;

  @JsonProperty("customLogoPath")
  public String customLogoPath;

  /**
   * Width and height are Integer and stay null when their properties are absent, so check them
   * before unboxing to int.
   */
  @JsonProperty("customLogoWidth")
  public Integer customLogoWidth;

  @JsonProperty("customLogoHeight")
  public Integer customLogoHeight;

  @JsonProperty("customLogoLink")
  public String customLogoLink;

  public static class JsonFieldNames {
    public static final String SERVER_NAME = "serverName";
    public static final String USE_CUSTOM_LOGO = "useCustomLogo";
    public static final String CUSTOM_LOGO_PATH = "customLogoPath";
    public static final String CUSTOM_LOGO_WIDTH = "customLogoWidth";
    public static final String CUSTOM_LOGO_HEIGHT = "customLogoHeight";
    public static final String CUSTOM_LOGO_LINK = "customLogoLink";
  }
}

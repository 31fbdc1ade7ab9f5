/*
 * Wraps a single license type string, bound by Jackson to the "licenseType" key.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LicenseTypeViewModel extends ErrorListViewModel {

  //<editor-fold desc="constructors">
  public LicenseTypeViewModel(){}
  /**
   * The string is stored as passed, including null, and the no-argument constructor leaves it
   * null.
   */
  public LicenseTypeViewModel(String licenseType) {
    super();
    this.licenseType = licenseType;
  }
  //</editor-fold>

  //<editor-fold desc="property declarations">
  @JsonProperty(value = JsonFieldNames.LICENSE_TYPE)
  public String licenseType;
  //</editor-fold>

  //<editor-fold desc="json field names">
  public static class JsonFieldNames {
    public static final String LICENSE_TYPE = "licenseType";
  }
  //</editor-fold>
}

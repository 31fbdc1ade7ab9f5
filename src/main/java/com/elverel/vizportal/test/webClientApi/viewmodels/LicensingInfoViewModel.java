/*
 * Carries licensing details for Jackson: a core flag and a total, lists of product key and core
 * licensing entries, and one seat licensing object. Wrapper and list fields stay null when their
 * JSON key is absent.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The view model for licensing info returned from the webclient api.
 */
public class LicensingInfoViewModel extends ErrorListViewModel {
  //<editor-fold desc="constructors">
  public LicensingInfoViewModel(){}

  /**
   * Each argument is stored as given; the lists are kept by reference, so later changes to the
   * caller's lists show through this object.
   */
  public LicensingInfoViewModel(
      Boolean isCore,
      Integer totalCoreLicenses,
      List<ProductKeyInfo> productKeyInfos,
      List<CoreLicensingInfo> coreLicensingInfos,
      SeatLicensingInfo seatLicensingInfo) {
    super();
    this.isCore = isCore;
    this.totalCoreLicenses = totalCoreLicenses;
    this.productKeyInfos = productKeyInfos;
    this.coreLicensingInfos = coreLicensingInfos;
    this.seatLicensingInfo = seatLicensingInfo;
  }
  //</editor-fold>

  //<editor-fold desc="property declarations">
  @JsonProperty(value = JsonFieldNames.IS_CORE)
  public Boolean isCore;

  @JsonProperty(value = JsonFieldNames.TOTAL_CORE_LICENSES)
  public Integer totalCoreLicenses;

  @JsonProperty(value = JsonFieldNames.PRODUCT_KEY_INFOS)
  public List<ProductKeyInfo> productKeyInfos;

  @JsonProperty(value = JsonFieldNames.CORE_LICENSING_INFOS)
  public List<CoreLicensingInfo> coreLicensingInfos;

  /**
   * The constant is named in the plural, but its value is the singular "seatLicensingInfo",
   * matching this single-object field rather than a list.
   */
  @JsonProperty(value = JsonFieldNames.SEAT_LICENSING_INFOS)
  public SeatLicensingInfo seatLicensingInfo;
   //</editor-fold>

  //<editor-fold desc="json field names">
  public static class JsonFieldNames{
    public static final String IS_CORE = "isCore";
    public static final String TOTAL_CORE_LICENSES = "totalCoreLicenses";
    public static final String PRODUCT_KEY_INFOS = "productKeyInfos";
    public static final String CORE_LICENSING_INFOS = "coreLicensingInfos";
    public static final String SEAT_LICENSING_INFOS = "seatLicensingInfo";
  }
  //</editor-fold>
}

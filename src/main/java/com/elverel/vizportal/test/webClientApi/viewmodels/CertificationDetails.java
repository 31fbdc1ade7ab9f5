/*
 * Holds whether a workbook is certified, the certification note and the certifying Owner, each
 * bound to the JSON key listed in JsonFieldNames.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * CertificationDetails is the object representing certification details of
 * workbook.
 *
 */
public class CertificationDetails
{
  /**
   * As a boxed Boolean this is null when the key is absent, which is distinct from false.
   */
  @JsonProperty("isCertified")
  public Boolean isCertified;
  @JsonProperty("certificationNote")
  public String certificationNote;
  @JsonProperty("certifier")
  public Owner certifier;

  public static class JsonFieldNames
  {
    public static final String IS_CERTIFIED = "isCertified";
    public static final String CERTIFICATION_NOTE = "certificationNote";
    public static final String CERTIFIER = "certifier";
  }
}

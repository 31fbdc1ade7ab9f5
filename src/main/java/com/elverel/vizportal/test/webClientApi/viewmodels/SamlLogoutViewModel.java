/*
 * Captures the fields of a logout response, either passed one by one or read from a response map;
 * every field is final, so an instance never changes after construction.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Map;

public class SamlLogoutViewModel extends ViewModel {
  public final String idpSloUrl;
  public final String samlRequest;
  public final String html;
  public final String errorDetails;

  public SamlLogoutViewModel(String idpSloUrl, String samlRequest, String html, String errorDetail) {
    this.idpSloUrl = idpSloUrl;
    this.samlRequest = samlRequest;
    this.html = html;
    this.errorDetails = errorDetail;
  }

  /**
   * A missing key leaves its field null, and a present value that is not a String throws
   * ClassCastException at the cast; the html key is a literal rather than a StringConstants entry.
   */
  public SamlLogoutViewModel(Map<String, Object> responseMap) {
    this.idpSloUrl = (String) responseMap.get(StringConstants.idpSloUrl);
    this.samlRequest = (String) responseMap.get(StringConstants.samlRequest);
    this.html = (String) responseMap.get("html");
    this.errorDetails = (String) responseMap.get(StringConstants.errorDetails);
  }
}

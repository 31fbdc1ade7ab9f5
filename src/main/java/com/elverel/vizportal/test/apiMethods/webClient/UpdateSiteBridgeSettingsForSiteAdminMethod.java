/*
 * Sends updateSiteBridgeSettingsForSiteAdmin with an id string and the siteAdminBridgeSettings
 * JSON, then collects status code, raw body, errors and $.result into a response map. No defaults
 * are filled in addRequiredCallParameters, so both inputs come from the test case.
 * defaultVerification requires HTTP 200, while customVerification passes responseCode to
 * verifyValueIfNeeded and then checks errors.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class UpdateSiteBridgeSettingsForSiteAdminMethod extends WebClientAPIMethodBase {
  @Override
  public String getMethodName() {
    return "updateSiteBridgeSettingsForSiteAdmin";
  }

  @Override
  protected void addRequiredCallParameters() {
    // No required parameters
  }

  @Override
  protected Map<String, Object> runit() {
    HashMap<String, Object> responseMap = new HashMap<>();
    addStringToParamsListWithKey(StringConstants.id);

    // The settings JSON is read with an empty-string fallback and passed to addJsonToParamsList
    // together with its key, instead of going through the WithKey helper used for id.
    String siteAdminBridgeSettingsStr = m_inputParams.get(StringConstants.siteAdminBridgeSettings,"");
    addJsonToParamsList(siteAdminBridgeSettingsStr, StringConstants.siteAdminBridgeSettings);
    TabHttpResponse tabHttpResponse = getResponse();

    try {
      //This extracts the expected values from the response.
      //Certain events may mean this does not need to happen, and those
      //errors will be caught within the try.
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);
      // A 401 skips reading the body, leaving only responseCode in the map.
      if (responseCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);
        readErrors(responseMap, json);
        // A body without $.result throws here; the catch keeps responseCode, json and errors
        // already stored.
        responseMap.put(StringConstants.result, JsonPath.read(json, "$.result"));
      }
    } catch (Exception e) {
      s_logger.info("Failed to extract all expected values from response. "
              + "This might be expected based on test case");
    }
    return responseMap;
  }

  @Override
  protected void defaultVerification() {
    // Boxing 200 lets assertEquals match the stored Integer; a missing responseCode compares as
    // null and fails.
    Assert.assertEquals(Integer.valueOf(HttpURLConnection.HTTP_OK), m_response.get(StringConstants.responseCode));
  }

  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.responseCode);
    verifyErrors();
  }
}

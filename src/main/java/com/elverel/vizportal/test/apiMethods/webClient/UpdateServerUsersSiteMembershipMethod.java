package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

/**
 * Changes site membership for users. All three list parameters are sent as JSON with "[]" as the
 * second argument.
 */
public class UpdateServerUsersSiteMembershipMethod extends WebClientAPIMethodBase {
  @Override
  public String getMethodName() { return "updateServerUsersSiteMembership"; }

  /**
   * Tries to construct success or fail response map depending on the response code.
   */
  @Override
  protected Map<String, Object> runit() {
    HashMap<String, Object> responseMap = new HashMap<>();
    addJsonToParamsListWithKey(StringConstants.userIds, "[]");
    addJsonToParamsListWithKey(StringConstants.addToSiteRoles, "[]");
    addJsonToParamsListWithKey(StringConstants.removeFromSiteIds, "[]");

    TabHttpResponse tabHttpResponse = getResponse();

    try {
      //This extracts the expected values from the response.
      //Certain events may mean this does not need to happen, and those
      //errors will be caught within the try.
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);
      // On 401 the body is never read, so the map holds only the status code.
      if (responseCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);
        readErrors(responseMap, json);
        responseMap.put(StringConstants.result, JsonPath.read(json, "$.result"));
      }
    } catch (Exception e) {
      // Reached when a body has no $.result or cannot be read; the entries stored before the
      // failure are kept.
      s_logger.info("Failed to extract all expected values from response. "
              + "This might be expected based on test case");
    }
    return responseMap;
  }

  @Override
  protected void defaultVerification() {
    Assert.assertEquals(Integer.valueOf(HttpURLConnection.HTTP_OK), m_response.get(StringConstants.responseCode));
  }

  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.responseCode);
    verifyErrors();
  }
}

/*
 * Sends updateServerUsersAdminStatus with a userIds JSON array and an admin string, then records
 * the status code, raw body and errors in a response map. Unlike calls that also read $.result, a
 * successful response here leaves only those three kinds of entry. defaultVerification requires
 * HTTP 200; customVerification passes responseCode to verifyValueIfNeeded and then checks errors.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class UpdateServerUsersAdminStatusMethod extends WebClientAPIMethodBase {
  @Override
  public String getMethodName() { return "updateServerUsersAdminStatus"; }

  @Override
  protected void addRequiredCallParameters() {
    // Sets administrator to "false" only when the test case gave none; runit itself reads userIds
    // and admin.
    m_inputParams.putIfAbsent(StringConstants.administrator, "false");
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

  @Override
  protected Map<String, Object> runit() {
    HashMap<String, Object> responseMap = new HashMap<>();
    // userIds is passed with a fallback of an empty JSON array and admin with a fallback of the
    // string "false".
    addJsonToParamsListWithKey(StringConstants.userIds, "[]");
    addStringToParamsListWithKey(StringConstants.admin, "false");

    TabHttpResponse tabHttpResponse = getResponse();

    try {
      //This extracts the expected values from the response.
      //Certain events may mean this does not need to happen, and those
      //errors will be caught within the try.
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);
      // Add error responses to response map here
      if (responseCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
        // The body is read only for codes other than 401, so an unauthorized call stores
        // responseCode alone.
        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);
        // No $.result is read, so after this step the map holds responseCode, json and whatever
        // readErrors added.
        readErrors(responseMap, json);
      }
    } catch (Exception e) {
      s_logger.info("Failed to extract all expected values from response. "
              + "This might be expected based on test case");
    }
    return responseMap;
  }
}

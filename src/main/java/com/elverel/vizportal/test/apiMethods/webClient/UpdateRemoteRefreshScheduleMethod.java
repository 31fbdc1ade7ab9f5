/*
 * Sends updateRemoteRefreshSchedule with a targetId string and initial and finalSchedule JSON
 * values taken from the test inputs, then collects the status code, raw body, errors and $.result
 * into a new response map. The verification methods read m_response: defaultVerification requires
 * HTTP 200, while customVerification passes responseCode to verifyValueIfNeeded and then checks
 * errors.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class UpdateRemoteRefreshScheduleMethod extends WebClientAPIMethodBase {

  @Override
  public String getMethodName() {
    return "updateRemoteRefreshSchedule";
  }

  @Override
  protected void addRequiredCallParameters() {
    // No required parameters
  }

  @Override
  protected Map<String, Object> runit() {
    Map<String, Object> responseMap = new HashMap<>();
    // All three parameters are added before getResponse is called.
    addStringToParamsListWithKey(StringConstants.targetId);
    addJsonToParamsListWithKey(StringConstants.initial);
    addJsonToParamsListWithKey(StringConstants.finalSchedule);
    TabHttpResponse tabHttpResponse = getResponse();

    try {
      //This extracts the expected values from the response.
      //Certain events may mean this does not need to happen, and those
      //errors will be caught within the try.
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);
      // A 401 body is never read, so an unauthorized call leaves only responseCode in the map.
      if (responseCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);
        readErrors(responseMap, json);
        // JsonPath.read throws when the body has no $.result, for example an error body; the catch
        // then keeps responseCode, json and whatever readErrors stored.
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
    // Integer.valueOf boxes 200 so assertEquals compares it with the Integer that runit stored; a
    // missing code compares as null and fails.
    Assert.assertEquals(Integer.valueOf(HttpURLConnection.HTTP_OK), m_response.get(StringConstants.responseCode));
  }

  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.responseCode);
    verifyErrors();
  }
}

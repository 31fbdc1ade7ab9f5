package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.junit.Assert;

/**
 * Calls getDataRoleActions and records the response code, raw JSON, any errors, and the
 * setPermissions and del flags.
 */
public class GetDataRoleActionsMethod extends WebClientAPIMethodBase {

  public GetDataRoleActionsMethod() {
    // Add any additional constructor customization here.
  }

  @Override
  public String getMethodName() {
    return "getDataRoleActions";
  }

  /**
   * Add required parameters specific to this method that we should include in the call even if not specified by the
   * user. Any supplied parameters take priority, but missing fields will be added with these default values when
   * add_required_params=true
   */
  @Override
  protected void addRequiredCallParameters() {
    // The default is inserted only when the caller gave no id, so a supplied id always wins.
    m_inputParams.putIfAbsent(StringConstants.id, "DEFAULT_VALUE");
  }

  /**
   * Run this method and return the results in a map of key/value pairs
   */
  @Override
  protected Map<String, Object> runit() {
    // Variables to hold parsed values
    HashMap<String, Object> responseMap = new HashMap<String, Object>();

    addJsonToParamsListWithKey(StringConstants.id);

    waitForSolrDeprecated(m_inputParams);
    TabHttpResponse tabHttpResponse = this.getResponse();
    try {
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);

      // If we successfully logged in, then we should be looking to parse the response
      if (responseCode != 401) {
        // A 401 skips all parsing, so the map then holds only the response code.
        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);

        readErrors(responseMap, json);

        //-------------------------------------------------
        // Note that any of the below fields may not exist in the returned result based on test cases. As such, the
        // exception handler is used to add a log entry for this and continue processing. This is important so that the
        // test case that was intentionally changed to remove one of the below fields will still complete processing.
        //-------------------------------------------------
        responseMap.put(StringConstants.setPermissions, JsonPath.read(json, "$.result.setPermissions"));
        // JsonPath throws on a missing path, so a missing setPermissions also leaves del unread.
        // The catch below only logs.
        responseMap.put(StringConstants.del, JsonPath.read(json, "$.result.del"));

      }
    } catch (Exception e) {
      // Any failure is logged and the partly filled map is still returned. Assertions happen
      // later, in verification.
      s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    }
    return responseMap;
  }

  /**
   * Validate the results of the call after verifying the response code. This is a good place to validate the results
   * of the API call and to replace the calls in the verify_values section. A null data field could be checked these
   * for instance.
   */
  @Override
  protected void defaultVerification() {
    // Verify results
    Assert.assertEquals(Integer.valueOf(HttpStatus.SC_OK), m_response.get(StringConstants.responseCode));

    // Default checks expect status 200 and both flags present in the map.
    verifyValueExists(StringConstants.setPermissions);
    verifyValueExists(StringConstants.del);
  }

  /**
   * Validate any custom naming conventions used to compare values in this static method. By convention, all other
   * methods dynamically determine the number of columns in the result and prepend the result's index in the set to the
   * database column name. This is done so that the validation is performed on the query column, not the DB table
   * column
   */
  @Override
  @SuppressWarnings("unchecked")
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.responseCode);
    verifyErrors();
    verifyValueIfNeeded(StringConstants.setPermissions);
    verifyValueIfNeeded(StringConstants.del);
  }
}

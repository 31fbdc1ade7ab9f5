package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.junit.Assert;

/**
 * Calls getDatasourceActions and records the response code, JSON, errors and each action flag. The
 * request id may first be translated through a database lookup.
 */
public class GetDatasourceActionsMethod extends WebClientAPIMethodBase {

  /**
   * One DB helper instance is reused for every run of this method object.
   */
  private final DBGetDataConnectionIDMethod m_dBGetDataConnectionIDMethod = new DBGetDataConnectionIDMethod();

  public GetDatasourceActionsMethod() {
    // Add any additional constructor customization here.
  }

  @Override
  public String getMethodName() {
    return "getDatasourceActions";
  }

  /**
   * Add required parameters specific to this method that we should include in the call even if not specified by the
   * user. Any supplied parameters take priority, but missing fields will be added with these default values when
   * add_required_params=true
   */
  @Override
  protected void addRequiredCallParameters() {
    m_inputParams.putIfAbsent(StringConstants.id, "DEFAULT_VALUE");
  }

  /**
   * Run this method and return the results in a map of key/value pairs
   */
  @Override
  protected Map<String, Object> runit() {
    // Variables to hold parsed values
    HashMap<String, Object> responseMap = new HashMap<String, Object>();

    // An empty id sends the else branch below to a globally stored datasourceId instead.
    String datasourceId = m_inputParams.get(StringConstants.id, "");
    String isDBcallNeeded = m_inputParams.get(StringConstants.isDBCallNeeded, "true");
    if (!StringUtils.isEmpty(datasourceId)) {
      // get data connection id from DB for given datasource id
      Boolean dbCall = Boolean.parseBoolean(isDBcallNeeded);
      // isDBCallNeeded defaults to "true" here. Boolean.parseBoolean gives true only for "true" in
      // any case, so any other value sends the id unchanged.
      if (dbCall) {
        // The datasource id is swapped for the data connection id from the database. That id
        // becomes the request id.
        String connectionId = getConnectionId(datasourceId, responseMap);
        addStringToParamsList(connectionId, StringConstants.id);
      } else {
        addStringToParamsList(datasourceId, StringConstants.id);
      }
    } else {
      // With no id given, the value comes from the global key for datasourceId.
      addJsonToParamsListWithKey(StringConstants.id, StringConstants.globalKey(StringConstants.datasourceId));
    }

    waitForSolrDeprecated(m_inputParams);

    TabHttpResponse tabHttpResponse = this.getResponse();
    try {
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);

      // If we successfully logged in, then we should be looking to parse the response
      if (responseCode != 401) {
        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);

        readErrors(responseMap, json);

        //-------------------------------------------------
        // Note that any of the below fields may not exist in the returned result based on test cases. As such, the
        // exception handler is used to add a log entry for this and continue processing. This is important so that the
        // test case that was intentionally changed to remove one of the below fields will still complete processing.
        //-------------------------------------------------
        responseMap.put(StringConstants.setTags, JsonPath.read(json, "$.result.setTags"));
        // Reads run in this order. The first missing field aborts the rest, so every later key is
        // absent from the map.
        responseMap.put(StringConstants.setOwner, JsonPath.read(json, "$.result.setOwner"));
        responseMap.put(StringConstants.setProject, JsonPath.read(json, "$.result.setProject"));
        responseMap.put(StringConstants.refreshExtract, JsonPath.read(json, "$.result.refreshExtract"));
        responseMap.put(StringConstants.setDescription, JsonPath.read(json, "$.result.setDescription"));
        responseMap.put(StringConstants.setPermissions, JsonPath.read(json, "$.result.setPermissions"));
        responseMap.put(StringConstants.del, JsonPath.read(json, "$.result.del"));
        responseMap.put(StringConstants.download, JsonPath.read(json, "$.result.download"));
        responseMap.put(StringConstants.launchWebAuthoring, JsonPath.read(json, "$.result.launchWebAuthoring"));
        responseMap.put(StringConstants.setDisplayTabs, JsonPath.read(json, "$.result.setDisplayTabs"));

      }
    } catch (Exception e) {
      s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    }
    return responseMap;
  }

  /**
   * Runs the DB lookup and merges its rows plus datasource_id into the caller's map. That whole
   * map is then published to GlobalResponseMap before the id is parsed.
   */
  private String getConnectionId(String datasourceId, Map<String, Object> responseMap) {
    ParamsMap inputParams = new ParamsMap();
    // Add any required parameters needed to perform the DB call
    inputParams.put(StringConstants.add_required_params, null);
    inputParams.put(StringConstants.id, datasourceId);

    // Run the DB API call
    responseMap.putAll(m_dBGetDataConnectionIDMethod.run(inputParams));
    responseMap.put(StringConstants.datasource_id, datasourceId);
    // Add the results to the caller map
    GlobalResponseMap.addNewResponse(responseMap);
    String connectionId;
    try {
      // Expects the first row's id as a string. A null, a cast failure or a non-numeric value
      // falls back to the datasource id, which is sent as given.
      connectionId = Integer.toString(Integer.parseInt(((String) responseMap.get("0" + StringConstants.globalCalledAsChar
          + StringConstants.id))));
    } catch (Exception e) {
      // If we don't have id from DB then use the current id as data connection Id.
      connectionId = datasourceId;
    }
    return connectionId;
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

    // refreshExtract and setProject are not required here. customVerification checks them only
    // when requested.
    verifyValueExists(StringConstants.setTags);
    verifyValueExists(StringConstants.setOwner);
    verifyValueExists(StringConstants.setDescription);
    verifyValueExists(StringConstants.setPermissions);
    verifyValueExists(StringConstants.del);
    verifyValueExists(StringConstants.download);
    verifyValueExists(StringConstants.launchWebAuthoring);
    verifyValueExists(StringConstants.setDisplayTabs);
  }

  /**
   * Validate any custom naming conventions used to compare values in this static method. By convention, all other
   * methods dynamically determine the number of columns in the result and prepend the result's index in the set to the
   * database column name. This is done so that the validation is performed on the query column, not the DB table
   * column
   */
  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.responseCode);
    verifyErrors();
    verifyValueIfNeeded(StringConstants.del);
    verifyValueIfNeeded(StringConstants.download);
    verifyValueIfNeeded(StringConstants.launchWebAuthoring);
    verifyValueIfNeeded(StringConstants.refreshExtract);
    verifyValueIfNeeded(StringConstants.setDescription);
    verifyValueIfNeeded(StringConstants.setDisplayTabs);
    verifyValueIfNeeded(StringConstants.setOwner);
    verifyValueIfNeeded(StringConstants.setPermissions);
    verifyValueIfNeeded(StringConstants.setProject);
    verifyValueIfNeeded(StringConstants.setTags);
  }
}

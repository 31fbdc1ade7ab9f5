package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.junit.Assert;

/**
 * Calls getDatasources and stores totalCount, a datasource count and per-datasource fields keyed
 * by index. It can also resolve ids through the database.
 */
public class GetDatasourcesMethod extends WebClientAPIMethodBase {

  private final DBGetDatasourceIDMethod m_dBGetDatasourceIDMethod = new DBGetDatasourceIDMethod();

  public GetDatasourcesMethod() {
    // Add any additional constructor customization here.
  }


  @Override
  public String getMethodName() {
    return "getDatasources";
  }

  /**
   * Add required parameters specific to this method that we should include in the call even if not specified by the
   * user. Any supplied parameters take priority, but missing fields will be added with these default values when
   * add_required_params=true
   */
  @Override
  protected void addRequiredCallParameters() {
    // Update any parameters as needed here.
  }

  /**
   * Run this method and return the results in a map of key/value pairs
   */
  @Override
  protected Map<String, Object> runit() {
    // Variables to hold parsed values
    HashMap<String, Object> responseMap = new HashMap<String, Object>();

    // Update the JSON parameters as needed and extract and store any values returned in the response.

    addJsonToParamsListWithKey(StringConstants.filter);
    // All three JSON parameters are added before getResponse sends the request.
    addJsonToParamsListWithKey(StringConstants.page);
    addJsonToParamsListWithKey(StringConstants.order);

    TabHttpResponse tabHttpResponse = this.getResponse();
    try {
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);

      // If we successfully logged in, then we should be looking to parse the response
      if (responseCode != 401) {
        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);

        readErrors(responseMap, json);

        // This read is outside the inner try. If totalCount is missing, the outer catch only logs,
        // and neither totalCount nor datasourceCount is stored.
        String totalCount = JsonPath.read(json, "$.result.totalCount").toString();
        responseMap.put(StringConstants.totalCount, totalCount);

        try {
          // Update count of number of datasources and dynamically increase the number of times to process based on
          // content dynamically loaded from the result
          List<String> datasourceNames = JsonPath.read(json, "$.result.datasources[*].name");
          // The count is stored as a string, and verification parses it back.
          responseMap.put(StringConstants.datasourceCount, Integer.toString(datasourceNames.size()));
          int countDSInt = datasourceNames.size();
          // Extract required values
          for (int i = 0; i < countDSInt; i++) {
            // Prefix used when building the JSON key
            String jsonPathPrefix = "$.result.datasources[" + Integer.toString(i) + "].";
            // Used to access nested details fields
            String jsonConnectionDetailsPathPrefix = "$.result.datasources[" + Integer.toString(i) + "].connectionDetails.";
            // Build the key to use for the response map and callers map
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

            //-------------------------------------------------
            // Note that any of the below fields may not exist in the returned result based on test cases. As such, the
            // exception handler is used to add a log entry for this and continue processing. This is important so that the
            // test case that was intentionally changed to remove one of the below fields will still complete processing.
            //-------------------------------------------------
            responseMap.put(keyNamePrefix + StringConstants.datasourceName, JsonPath.read(json, jsonPathPrefix + "name"));
            // The id is read once here. It feeds both the optional DB lookup and the
            // dataConnectionId key.
            String dataConnectionID = JsonPath.read(json, jsonPathPrefix + "id");
            // This defaults to "false", the opposite of getDatasourceActions, so no DB lookup
            // happens unless the test case asks for one.
            String isDBcallNeeded = m_inputParams.get(StringConstants.isDBCallNeeded, "false");
            Boolean dbCall = Boolean.parseBoolean(isDBcallNeeded);
            if (dbCall) {
              // The lookup runs once per datasource in the loop, and each run publishes its own
              // map to GlobalResponseMap.
              responseMap.put(keyNamePrefix + StringConstants.datasourceId, getDatasourceId(dataConnectionID).toString());

            } else {
              // The dataConnectionId key is written only when no DB lookup was made.
              responseMap.put(keyNamePrefix + StringConstants.dataConnectionId, dataConnectionID);
            }
            responseMap.put(keyNamePrefix + StringConstants.datasource_id, JsonPath.read(json, jsonPathPrefix + "id"));
            responseMap.putIfAbsent(keyNamePrefix + StringConstants.datasourceId, JsonPath.read(json, jsonPathPrefix + "datasourceId"));
            // Nested fields use the connectionDetails prefix. For index 1 the path is
            // "$.result.datasources[1].connectionDetails.serverName".
            responseMap.put(keyNamePrefix + StringConstants.serverName, JsonPath.read(json, jsonConnectionDetailsPathPrefix + "serverName"));
            responseMap.put(keyNamePrefix + StringConstants.serverPort, JsonPath.read(json, jsonConnectionDetailsPathPrefix + "serverPort"));
            responseMap.put(keyNamePrefix + StringConstants.ownerId, JsonPath.read(json, jsonPathPrefix + "ownerId"));
            responseMap.put(keyNamePrefix + StringConstants.projectId, JsonPath.read(json, jsonPathPrefix + "projectId"));
            responseMap.put(keyNamePrefix + StringConstants.updatedAt, JsonPath.read(json, jsonPathPrefix + "updatedAt"));
            responseMap.put(keyNamePrefix + StringConstants.hasExtracts, JsonPath.read(json, jsonPathPrefix + "hasExtracts"));
            responseMap.put(keyNamePrefix + StringConstants.connectionType, JsonPath.read(json, jsonPathPrefix + "connectionType"));
            responseMap.put(keyNamePrefix + StringConstants.connectionTypeDisplayName, JsonPath.read(json, jsonPathPrefix + "connectionTypeDisplayName"));
            responseMap.put(keyNamePrefix + StringConstants.lastRefreshedAt, JsonPath.read(json, jsonPathPrefix + "lastRefreshedAt"));
            responseMap.put(keyNamePrefix + StringConstants.hasEmbeddedPassword, JsonPath.read(json, jsonConnectionDetailsPathPrefix + "hasEmbeddedPassword"));
            responseMap.put(keyNamePrefix + StringConstants.databaseUsername, JsonPath.read(json, jsonConnectionDetailsPathPrefix + "databaseUsername"));
            responseMap.put(keyNamePrefix + StringConstants.dataConnectionsCount, JsonPath.read(json, jsonPathPrefix + "dataConnectionsCount"));
          }
        } catch (PathNotFoundException pnfe2) {
          // If result is empty then flag as empty; a count already stored is kept.
          responseMap.putIfAbsent(StringConstants.datasourceCount, "0");
        }
      }
    } catch (Exception e) {
      s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    }
    return responseMap;
  }

  /**
   * Unlike getConnectionId, this uses its own map. DB rows reach GlobalResponseMap but not this
   * call's response map.
   */
  private Integer getDatasourceId(String dataConnectionId) {
    ParamsMap inputParams = new ParamsMap();
    Map<String, Object> responseMap = new HashMap<String, Object>();
    // Add any required parameters needed to perform the DB call
    inputParams.put(StringConstants.add_required_params, null);
    inputParams.put(StringConstants.id, dataConnectionId);

    // Run the DB API call
    responseMap.putAll(m_dBGetDatasourceIDMethod.run(inputParams));
    // Add the results to the caller map
    GlobalResponseMap.addNewResponse(responseMap);

    Integer datasourceId;
    try {
      // Reads the first row's owner_id. A fallback parse of a non-numeric connection id throws
      // NumberFormatException. The inner catch handles only PathNotFoundException, so the outer
      // catch logs it and the remaining datasources are skipped.
      datasourceId = Integer.parseInt(((String) responseMap.get("0" + StringConstants.globalCalledAsChar
          + StringConstants.owner_id)));

    } catch (Exception e) {
      // If we don't have owner_id from DB then use the data connection id as the datasource id.
      datasourceId = Integer.parseInt(dataConnectionId);
    }
    return datasourceId;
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
    verifyValueIsInt(StringConstants.totalCount);
    verifyValueIsInt(StringConstants.datasourceCount);

    // This parse relies on verifyValueIsInt having passed for datasourceCount just above.
    int countDSInt = Integer.parseInt((String) m_response.get(StringConstants.datasourceCount));

    // Validate incoming results
    for (int i = 0; i < countDSInt; i++) {
      // Build the key to use for the response map and callers map
      String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
      verifyValueExists(keyNamePrefix + StringConstants.datasourceName);
      verifyValueExists(keyNamePrefix + StringConstants.datasourceId);
      verifyValueExists(keyNamePrefix + StringConstants.dataConnectionsCount);
    }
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
    verifyValueIfNeeded(StringConstants.totalCount);
    verifyValueIfNeeded(StringConstants.datasourceCount);
    // Validate incoming results
    if (m_verifyParams.containsKey(StringConstants.datasourceCount)) {
      int countInt = Integer.parseInt((String) m_response.get(StringConstants.datasourceCount));
      for (int i = 0; i < countInt; i++) {
        // Build the key to use for the response map and callers map
        String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
        verifyValueIfNeeded(keyNamePrefix + StringConstants.datasourceName);
        verifyValueIfNeeded(keyNamePrefix + StringConstants.datasourceId);
        verifyValueIfNeeded(keyNamePrefix + StringConstants.dataConnectionsCount);
      }

    }
  }
}

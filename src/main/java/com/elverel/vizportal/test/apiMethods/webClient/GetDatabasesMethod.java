package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Calls getDatabases with declared parameters. It adds totalCount, a database count and
 * per-database entries keyed by index.
 */
public class GetDatabasesMethod extends AutoWebClientAPIMethod {

  public GetDatabasesMethod() {
    // Add any additional constructor customization here.
  }

  @Override
  public String getMethodName() {
    return "getDatabases";
  }

  @Override
  protected List<ParamProperties> constructParamProperties() {
    List<ParamProperties> returnList = new ArrayList<ParamProperties>();
    returnList.add(new ParamProperties(StringConstants.filter, true, false));
    returnList.add(new ParamProperties(StringConstants.page, true, false));
    returnList.add(new ParamProperties(StringConstants.order, true, false));
    // Unlike the other entries, this one carries a default taken from the shared config's Solr
    // wait time.
    returnList.add(new ParamProperties(StringConstants.solr_wait_time, false, false, VizportalApiLibConfig.getInstance().getSolrWaitTime()));
    return returnList;
  }

  @Override
  protected void customizeResponseMap(TabHttpResponse tabHttpResponse, Map<String, Object> responseMap) {
    // Variables to hold parsed values
    String json = tabHttpResponse.getContent();
    // This read sits outside the try, so a missing totalCount throws out of this method instead of
    // being flagged as empty.
    String totalCount = JsonPath.read(json, "$.result.totalCount").toString();
    responseMap.put(StringConstants.totalCount, totalCount);

    try {
      // Update count of number of databases and dynamically increase the number of times to process based on
      // content dynamically loaded from the result
      List<String> databaseNames = JsonPath.read(json, "$.result.databases[*].name");
      // The count is stored as a string, and verification parses it back with Integer.parseInt.
      responseMap.put(StringConstants.databaseCount, Integer.toString(databaseNames.size()));
      int countInt = databaseNames.size();
      // Extract required values
      for (int i = 0; i < countInt; i++) {
        // Prefix used when building the JSON key
        String jsonPathPrefix = "$.result.databases[" + Integer.toString(i) + "].";
        // Build the key to use for the response map and callers map
        String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

        //-------------------------------------------------
        // Note that any of the below fields may not exist in the returned result based on test cases. As such, the
        // exception handler is used to add a log entry for this and continue processing. This is important so that the
        // test case that was intentionally changed to remove one of the below fields will still complete processing.
        //-------------------------------------------------
        responseMap.put(keyNamePrefix + StringConstants.databaseId, JsonPath.read(json, jsonPathPrefix + "id"));
        // Keys are the index, then globalCalledAsChar, then the field name. For example, the third
        // database's id goes under "2" + globalCalledAsChar + databaseId. A missing field in any
        // database jumps to the catch, which resets the count to "0". Entries already stored
        // remain in the map.
        responseMap.put(keyNamePrefix + StringConstants.description, JsonPath.read(json, jsonPathPrefix + "description"));
      }
    } catch (PathNotFoundException pnfe2) {
      // If result is empty then flag as empty
      responseMap.put(StringConstants.databaseCount, "0");
    }
  }

  /**
   * Validate the results of the call after verifying the response code. This is a good place to validate the results
   * of the API call and to replace the calls in the verify_values section. A null data field could be checked these
   * for instance.
   */
  @Override
  protected void defaultVerification() {
    // Base checks run first. The count keys must then pass as integers before the parse below
    // relies on them.
    super.defaultVerification();
    // Verify results
    verifyValueIsInt(StringConstants.totalCount);
    verifyValueIsInt(StringConstants.databaseCount);
    // This is safe to parse only because verifyValueIsInt passed just above.
    int count = Integer.parseInt((String) m_response.get(StringConstants.databaseCount));
    for (int i = 0; i < count; i++) {
      String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
      verifyValueExists(keyNamePrefix + StringConstants.databaseId);
    }
  }

  /**
   * Validate any custom naming conventions used to compare values in this dynamic method. By convention, all other
   * methods dynamically determine the number of columns in the result and prepend the result's index in the set to the
   * database column name. This is done so that the validation is performed on the query column, not the DB table
   * column
   */
  @SuppressWarnings("unchecked")
  @Override
  protected void customVerification() {
    super.customVerification();
    verifyValueIfNeeded(StringConstants.totalCount);
    verifyValueIfNeeded(StringConstants.databaseCount);
    if (m_verifyParams.containsKey(StringConstants.databaseCount)) {
      int countInt = Integer.parseInt((String) m_response.get(StringConstants.databaseCount));
      for (int i = 0; i < countInt; i++) {
        String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
        verifyValueIfNeeded(keyNamePrefix + StringConstants.databaseId);
      }
    }
  }
}

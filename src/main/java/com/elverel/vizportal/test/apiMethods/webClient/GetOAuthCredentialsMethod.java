/*
 * Calls getOAuthCredentials with optional filter, page and order objects and flattens the paged
 * reply into a map. The map holds totalCount, moreItems, a credentialCount, and each credential's
 * id, type and username under keys prefixed by its index. runit sends the request and builds the
 * map, and the two verification methods walk the same indexed keys using the stored count as the
 * loop bound. customVerification visits the per-credential keys only when the test asks to verify
 * credentialCount.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import com.jayway.jsonpath.Predicate;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

/*
 {
 "Method" : "getOAuthCredentials",
 "Params" : {
 "filter": {"operator": "and", "terms": [{
 "key": "username|sf",
 "value": "test1"
 }]},
 "page": {"key": "username|e", "index": 0, "count": 10},
 "order": {"field": "type", "ascending": true}
 }
 }
  */
public class GetOAuthCredentialsMethod extends WebClientAPIMethodBase {

  @Override
  public String getMethodName() {
    return "getOAuthCredentials";
  }

  @Override
  protected void addRequiredCallParameters() {
    // Zero mandatory arguments
  }

  @Override
  protected Map<String, Object> runit() {
    Map<String, Object> responseMap = new HashMap<>();

    String parameterName;
    // Add each input to call to the verify parameters.
    // Only the value of the input parameters which are verified are checked.
    parameterName = StringConstants.filter;
    // All three optional inputs are JSON objects, so they go through the JSON variant rather than
    // addStringToParamsListWithKey.
    addJsonToParamsListWithKey(parameterName);

    parameterName = StringConstants.page;
    addJsonToParamsListWithKey(parameterName);

    parameterName = StringConstants.order;
    addJsonToParamsListWithKey(parameterName);

    // Called with the input parameters before getResponse, so anything it does happens ahead of
    // the request.
    waitForSolrDeprecated(m_inputParams);

    TabHttpResponse tabHttpResponse = getResponse();

    try {
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);

      // A 401 reply is not parsed; only responseCode reaches the map.
      if (responseCode != 401) {
        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);

        readErrors(responseMap, json);

        // totalCount and moreItems are stored as strings via toString, unlike the per-credential
        // values below, which are stored as JsonPath returns them.
        String totalCount = JsonPath.read(json, "$.result.totalCount", new Predicate[0]).toString();
        responseMap.put(StringConstants.totalCount, totalCount);

        String moreItems =  JsonPath.read(json, "$.result.moreItems", new Predicate[0]).toString();
        responseMap.put(StringConstants.moreItems, moreItems);

        // The inner try treats a missing credentials path as zero credentials instead of letting
        // the outer catch end extraction.
        try {
          // The wildcard returns one id per credential on this page, so the list size becomes the
          // stored count.
          List<String> credentialIds = JsonPath.read(json, "$.result.credentials[*].id", new Predicate[0]);
          responseMap.put(StringConstants.credentialCount, Integer.toString(credentialIds.size()));

          int countCRInt = credentialIds.size();

          for (int i = 0; i < countCRInt; i++) {
            // For index 1 the path is $.result.credentials[1]. and the key prefix is "1" followed
            // by globalCalledAsChar.
            String jsonPathPrefix = "$.result.credentials[" + Integer.toString(i) + "].";
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

            responseMap.put(keyNamePrefix + StringConstants.credentialId,
                JsonPath.read(json, jsonPathPrefix + "id", new Predicate[0]));

            responseMap.put(keyNamePrefix + StringConstants.type,
                JsonPath.read(json, jsonPathPrefix + "type", new Predicate[0]));

            responseMap.put(keyNamePrefix + StringConstants.username,
                JsonPath.read(json, jsonPathPrefix + "username", new Predicate[0]));

          }
        } catch(PathNotFoundException pnfe2) {
          // putIfAbsent keeps a count already stored. If a later per-credential read failed, the
          // count stays at the list size even though some indexed keys were not written.
          responseMap.putIfAbsent(StringConstants.credentialCount, "0");
        }
      }

    } catch (Exception e) {
      s_logger.info(
          "Failed to extract all expected values from response. This might be expected based on test case");
    }

    return responseMap;
  }

  @Override
  protected void defaultVerification() {
    Assert.assertEquals(200, m_response.get(StringConstants.responseCode));

    verifyValueIsInt(StringConstants.totalCount);
    verifyValueIsInt(StringConstants.credentialCount);

    // The count was stored as a String (from Integer.toString or the literal "0"), hence the cast
    // before parsing it into the loop bound.
    int countCRInt = Integer.parseInt((String) m_response.get(StringConstants.credentialCount));

    for (int i = 0; i < countCRInt; i++) {
      String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

      verifyValueExists(keyNamePrefix + StringConstants.credentialId);
      verifyValueExists(keyNamePrefix + StringConstants.type);
      verifyValueExists(keyNamePrefix + StringConstants.username);
    }
  }

  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.responseCode);
    verifyErrors();
    verifyValueIfNeeded(StringConstants.totalCount);
    verifyValueIfNeeded(StringConstants.moreItems);
    verifyValueIfNeeded(StringConstants.credentialCount);

    // Indexed keys are only compared when the test lists credentialCount among its verification
    // parameters.
    if (m_verifyParams.containsKey(StringConstants.credentialCount)) {
      int countInt = Integer.parseInt((String) m_response.get(StringConstants.credentialCount));

      for (int i = 0; i < countInt; i++) {
        String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

        verifyValueIfNeeded(keyNamePrefix + StringConstants.credentialId);
        verifyValueIfNeeded(keyNamePrefix + StringConstants.type);
        verifyValueIfNeeded(keyNamePrefix + StringConstants.username);
      }
    }
  }

}

/*
 * Calls getProjectNames with optional filter, page and order objects plus a solr wait time, then
 * flattens the reply into totalCount, projectCount and each project's name and id under
 * index-prefixed keys. Parameters and response fields are declared in overrides, like
 * GetProjectMethod. defaultVerification requires integer counts and both keys for every index up
 * to projectCount. customVerification compares the indexed keys only when the test lists
 * projectCount.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 {
 "Method" : "getProjectNames",
 "Params" : {
 "filter": {"operator": "and", "terms": [{
 "key": "keyString|sf",
 "value": ""
 }]},
 "page": {"key": "name|e", "index": 0, "count": 100},
 "order": {"field": "name", "ascending": true},
 "solr_wait_time": ""
 }
 }
 */
public class GetProjectNamesMethod extends AutoWebClientAPIMethod {

  @Override
  public String getMethodName() {
    return "getProjectNames";
  }

  @Override
  protected List<ParamProperties> constructParamProperties() {
    List<ParamProperties> list = new ArrayList<>();
    // filter, page and order use the same flags. solr_wait_time carries the configured wait time
    // as its default.
    list.add(new ParamProperties(StringConstants.filter,true,false));
    list.add(new ParamProperties(StringConstants.page,true,false));
    list.add(new ParamProperties(StringConstants.order,true,false));
    list.add(new ParamProperties(StringConstants.solr_wait_time, false, false,
        VizportalApiLibConfig.getInstance().getSolrWaitTime()));

    return list;
  }

  @Override
  protected void customizeResponseMap(TabHttpResponse tabHttpResponse,
      Map<String, Object> responseMap) {

    String json = tabHttpResponse.getContent();

    // totalCount is stored as a string; nothing here catches a missing path.
    String totalCount = JsonPath.read(json, "$.result.totalCount", new Predicate[0]).toString();
    responseMap.put(StringConstants.totalCount, totalCount);

    // One name per project on this page, so the list size becomes projectCount; for example, two
    // projects give "2" and keys for indexes 0 and 1.
    List<String> projectNames = JsonPath.read(json, "$.result.projects[*].name", new Predicate[0]);
    responseMap.put(StringConstants.projectCount, Integer.toString(projectNames.size()));

    int countPJInt = projectNames.size();

    for (int i = 0; i < countPJInt; i++) {
      String jsonPathPrefix = "$.result.projects[" + Integer.toString(i) + "].";
      // The key is the index followed by globalCalledAsChar, matching the prefixes rebuilt in both
      // verification methods.
      String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

      responseMap.put(keyNamePrefix + StringConstants.projectName,
          JsonPath.read(json, jsonPathPrefix + "name", new Predicate[0]));

      responseMap.put(keyNamePrefix + StringConstants.projectId,
          JsonPath.read(json, jsonPathPrefix + "id", new Predicate[0]));
    }
  }

  @Override
  protected void defaultVerification() {
    // Call the super to test for a 200 response.
    super.defaultVerification();

    // These two values are verified for every call.
    verifyValueIsInt(StringConstants.totalCount);
    verifyValueIsInt(StringConstants.projectCount);

    // projectCount was stored with Integer.toString, hence the String cast before parsing it into
    // the loop bound.
    int countPJInt = Integer.parseInt((String) m_response.get(StringConstants.projectCount));

    for (int i = 0; i < countPJInt; i++) {
      String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
      verifyValueExists(keyNamePrefix + StringConstants.projectName);
      verifyValueExists(keyNamePrefix + StringConstants.projectId);
    }
  }

  @Override
  protected void customVerification() {
    super.customVerification();
    verifyValueIfNeeded(StringConstants.totalCount);
    verifyValueIfNeeded(StringConstants.projectCount);

    // The key is tested with the literal "projectCount"; indexed name and id keys are compared
    // only when that key is among the verification parameters.
    if (m_verifyParams.containsKey("projectCount")) {
      int countInt = Integer.parseInt((String) m_response.get(StringConstants.projectCount));

      for (int i = 0; i < countInt; i++) {
        String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

        verifyValueIfNeeded(keyNamePrefix + StringConstants.projectName);
        verifyValueIfNeeded(keyNamePrefix + StringConstants.projectId);
      }
    }
  }

}

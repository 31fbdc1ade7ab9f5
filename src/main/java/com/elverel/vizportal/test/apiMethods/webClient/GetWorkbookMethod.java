/*
 * Describes the getWorkbook web-client call: it declares a single id parameter, flattens the JSON
 * reply into a map of named values, and checks that map. customizeResponseMap copies fields from
 * $.result, its owner and project sub-objects, and each hitsTimeSeries element into the map.
 * defaultVerification and customVerification then look up those same keys, so the map is expected
 * to be filled before either runs. Each verification method calls the superclass version first.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements GetWorkbookMethod
 * There are required vector group params for this method.
 */
public class GetWorkbookMethod extends AutoWebClientAPIMethod {

  @Override
  public String getMethodName() {
    return "getWorkbook";
  }

  @Override
  protected List<ParamProperties> constructParamProperties() {
    // Only id is declared, with both ParamProperties flags set to true.
    List<ParamProperties> returnList = new ArrayList<ParamProperties>();

    returnList.add(new ParamProperties(StringConstants.id, true, true));

    return returnList;
  }

  /**
   * Each JsonPath.read here uses a definite path, so a field missing from the reply throws
   * PathNotFoundException and leaves the map only partly filled. No catch is used, unlike the list
   * methods.
   */
  @Override
  protected void customizeResponseMap(TabHttpResponse tabHttpResponse, Map<String, Object> responseMap) {
    String json = tabHttpResponse.getContent();
    //Populate responseMap based on the response content
    responseMap.put(StringConstants.workbookId, JsonPath.read(json, "$.result.id"));
    responseMap.put(StringConstants.workbookName, JsonPath.read(json, "$.result.name"));
    responseMap.put(StringConstants.ownerId, JsonPath.read(json, "$.result.owner.id"));
    responseMap.put(StringConstants.displayName, JsonPath.read(json, "$.result.owner.displayName"));
    responseMap.put(StringConstants.username, JsonPath.read(json, "$.result.owner.username"));
    responseMap.put(StringConstants.hasServerDisplay, JsonPath.read(json, "$.result.owner.hasServerDisplay"));
    responseMap.put(StringConstants.domainName, JsonPath.read(json, "$.result.owner.domainName"));
    responseMap.put(StringConstants.ownerName,
        String.format("%s\\%s", JsonPath.read(json, "$.result.owner.domainName"), JsonPath.read(json, "$.result.owner.username")));
    
    responseMap.put(StringConstants.projectId, JsonPath.read(json, "$.result.project.id"));
    responseMap.put(StringConstants.projectName, JsonPath.read(json, "$.result.project.name"));
    responseMap.put(StringConstants.projectDescription, JsonPath.read(json, "$.result.project.description"));
    responseMap.put(StringConstants.projectOwnerId, JsonPath.read(json, "$.result.project.ownerId"));
    responseMap.put(StringConstants.projectCreatedAt, JsonPath.read(json, "$.result.project.createdAt"));
    responseMap.put(StringConstants.projectViewCount, JsonPath.read(json, "$.result.project.viewCount"));
    responseMap.put(StringConstants.projectWorkbookCount, JsonPath.read(json, "$.result.project.workbookCount"));
    responseMap.put(StringConstants.projectDatasourceCount, JsonPath.read(json, "$.result.project.datasourceCount"));
    responseMap.put(StringConstants.size, JsonPath.read(json, "$.result.size"));
    responseMap.put(StringConstants.description, JsonPath.read(json, "$.result.description"));
    responseMap.put(StringConstants.tags, JsonPath.read(json, "$.result.tags"));
    responseMap.put(StringConstants.thumbnailUrl, JsonPath.read(json, "$.result.thumbnailUrl"));
    responseMap.put(StringConstants.hasExtracts, JsonPath.read(json, "$.result.hasExtracts"));
    responseMap.put(StringConstants.defaultViewId, JsonPath.read(json, "$.result.defaultViewId"));
    responseMap.put(StringConstants.displayTabs, JsonPath.read(json, "$.result.displayTabs"));
    responseMap.put(StringConstants.repositoryUrl, JsonPath.read(json, "$.result.repositoryUrl"));
    responseMap.put(StringConstants.favorite, JsonPath.read(json, "$.result.favorite"));
    responseMap.put(StringConstants.createdAt, JsonPath.read(json, "$.result.createdAt"));
    responseMap.put(StringConstants.updatedAt, JsonPath.read(json, "$.result.updatedAt"));
    responseMap.put(StringConstants.editUrl, JsonPath.read(json, "$.result.editUrl"));
    responseMap.put(StringConstants.allowedActions, JsonPath.read(json, "$.result.allowedActions"));

    //Need to get the count of hits
    List<Integer> hitsTimeSeries = JsonPath.read(json, "$.result.hitsTimeSeries[*]");
    // The count is stored as a String because customVerification reads it back with a String cast
    // and Integer.parseInt. Storing an Integer here would make that cast fail.
    responseMap.put(StringConstants.count, Integer.toString(hitsTimeSeries.size()));
    for(int i = 0; i < hitsTimeSeries.size(); i++) {
      // Each element is read again by its own index, so the typed list above is used only for its
      // size.
      String jsonPath = "$.result.hitsTimeSeries["+Integer.toString(i)+"]";
      // The index goes after the separator: with three hits the keys are hitsTimeSeries, then the
      // separator, then 0, 1 and 2 in turn.
      String keyName = StringConstants.hitsTimeSeries+StringConstants.globalCalledAsChar+Integer.toString(i);
      responseMap.put(keyName, JsonPath.read(json, jsonPath));
    }
  }

  /**
   * Always checks that the workbook and project names are present and that the workbook, project
   * and owner ids parse as ints, whatever the test asked for.
   */
  @Override
  protected void defaultVerification() {
    super.defaultVerification();

    //Default verification of response content
    verifyValueExists(StringConstants.workbookName);
    verifyValueExists(StringConstants.projectName);
    verifyValueIsInt(StringConstants.workbookId);
    verifyValueIsInt(StringConstants.projectId);
    verifyValueIsInt(StringConstants.ownerId);
  }

  /**
   * Each key is checked only if the caller asked for it through verifyValueIfNeeded. The per-hit
   * keys are added below because their number depends on the reply.
   */
  @Override
  protected void customVerification() {
    super.customVerification();

    //Verification requested by arguments
    verifyValueIfNeeded(StringConstants.workbookName);
    verifyValueIfNeeded(StringConstants.displayName);
    verifyValueIfNeeded(StringConstants.username);
    verifyValueIfNeeded(StringConstants.projectName);
    verifyValueIfNeeded(StringConstants.workbookId);
    verifyValueIfNeeded(StringConstants.ownerId);
    verifyValueIfNeeded(StringConstants.projectId);
    verifyValueIfNeeded(StringConstants.projectOwnerId);
    verifyValueIfNeeded(StringConstants.hasServerDisplay);
    verifyValueIfNeeded(StringConstants.domainName);
    verifyValueIfNeeded(StringConstants.ownerName);
    verifyValueIfNeeded(StringConstants.projectDescription);
    verifyValueIfNeeded(StringConstants.projectCreatedAt);
    verifyValueIfNeeded(StringConstants.projectViewCount);
    verifyValueIfNeeded(StringConstants.projectWorkbookCount);
    verifyValueIfNeeded(StringConstants.projectDatasourceCount);
    verifyValueIfNeeded(StringConstants.size);
    verifyValueIfNeeded(StringConstants.description);
    verifyValueIfNeeded(StringConstants.tags);
    verifyValueIfNeeded(StringConstants.thumbnailUrl);
    verifyValueIfNeeded(StringConstants.hasExtracts);
    verifyValueIfNeeded(StringConstants.defaultViewId);
    verifyValueIfNeeded(StringConstants.displayTabs);
    verifyValueIfNeeded(StringConstants.repositoryUrl);
    verifyValueIfNeeded(StringConstants.favorite);
    verifyValueIfNeeded(StringConstants.createdAt);
    verifyValueIfNeeded(StringConstants.updatedAt);
    verifyValueIfNeeded(StringConstants.editUrl);
    verifyValueIfNeeded(StringConstants.allowedActions);


    // Hit entries are checked only when count is among the verify params. Without it, no
    // hitsTimeSeries key is checked even if one was listed.
    if (m_verifyParams.containsKey(StringConstants.count)) {
      // The loop bound comes from the response map, not from the verify params, so it covers every
      // element stored by customizeResponseMap.
      int hitsSeriesSize = Integer.parseInt((String) m_response.get(StringConstants.count));
      for(int i = 0; i < hitsSeriesSize; i++) {
        String keyName = StringConstants.hitsTimeSeries+StringConstants.globalCalledAsChar+Integer.toString(i);
        verifyValueIfNeeded(keyName);
      }
    }
  }
}

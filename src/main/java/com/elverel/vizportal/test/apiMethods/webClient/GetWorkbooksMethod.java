/*
 * Describes the getWorkbooks web-client call, which returns a page of workbooks.
 * customizeResponseMap stores totalCount and workbookCount. It then stores one group of keys per
 * returned workbook, each key prefixed with the workbook's index. Usage totals are included only
 * when the reply carries usageInfo. The verification methods loop over the stored workbookCount to
 * check the first two keys of each group, so they rely on that count being a numeric string.
 */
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
 * Implements GetWorkbooksMethod
 * There are no required vector group params for this method.
 */
public class GetWorkbooksMethod extends AutoWebClientAPIMethod {

  @Override
  public String getMethodName() {
    return "getWorkbooks";
  }

  @Override
  protected List<ParamProperties> constructParamProperties() {
    List<ParamProperties> returnList = new ArrayList<ParamProperties>();

    returnList.add(new ParamProperties(StringConstants.filter, true, false));
    returnList.add(new ParamProperties(StringConstants.page, true, false));
    returnList.add(new ParamProperties(StringConstants.order, true, false));
    returnList.add(new ParamProperties(StringConstants.statFields, true, false));
    //#TODO: Need to set appropriate solr_wait_time value for each tests environment.
    returnList.add(new ParamProperties(StringConstants.solr_wait_time, false, false, VizportalApiLibConfig.getInstance().getSolrWaitTime()));

    return returnList;
  }

  @Override
  protected void customizeResponseMap(TabHttpResponse tabHttpResponse, Map<String, Object> responseMap) {
    String json = tabHttpResponse.getContent();
    //Populate responseMap based on the response content
    String totalCount = JsonPath.read(json, "$.result.totalCount").toString();
    responseMap.put(StringConstants.totalCount, totalCount);

    // Declared outside the try so the catch can tell whether the name list was read before the
    // failure.
    List<String> workbookNames = null;
    try {
      // Any missing path inside this try, including a field of one workbook in the loop, lands in
      // the catch. The catch sets workbookCount to "0" only when no workbooks were read; a missing
      // field of a returned workbook is rethrown.
      workbookNames = JsonPath.read(json, "$.result.workbooks[*].name");
      responseMap.put(StringConstants.workbookCount, Integer.toString(workbookNames.size()));

      int countWBInt = workbookNames.size();
      // The count comes from the number of names, so every later per-workbook path uses an index
      // that exists in the array.
      for(int i = 0; i < countWBInt; i++) {
        String jsonPathPrefix = "$.result.workbooks["+Integer.toString(i)+"].";
        // The index goes before the separator here: workbook 1's name is stored under 1, then the
        // separator, then workbookName. Verification must build keys in the same order.
        String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

        responseMap.put(keyNamePrefix+StringConstants.workbookName, JsonPath.read(json, jsonPathPrefix+"name"));
        responseMap.put(keyNamePrefix+StringConstants.workbookId, JsonPath.read(json, jsonPathPrefix+"id"));
        responseMap.put(keyNamePrefix+StringConstants.size, JsonPath.read(json, jsonPathPrefix+"size"));
        responseMap.put(keyNamePrefix+StringConstants.description, JsonPath.read(json, jsonPathPrefix+"description"));
        responseMap.put(keyNamePrefix+StringConstants.tags, JsonPath.read(json, jsonPathPrefix+"tags"));
        responseMap.put(keyNamePrefix+StringConstants.ownerId, JsonPath.read(json, jsonPathPrefix+"ownerId"));
        responseMap.put(keyNamePrefix+StringConstants.projectId, JsonPath.read(json, jsonPathPrefix+"projectId"));
        responseMap.put(keyNamePrefix+StringConstants.updatedAt, JsonPath.read(json, jsonPathPrefix+"updatedAt"));
        responseMap.put(keyNamePrefix+StringConstants.defaultViewId, JsonPath.read(json, jsonPathPrefix+"defaultViewId"));
        responseMap.put(keyNamePrefix+StringConstants.displayTabs, JsonPath.read(json, jsonPathPrefix+"displayTabs"));
        responseMap.put(keyNamePrefix+StringConstants.repositoryUrl, JsonPath.read(json, jsonPathPrefix+"repositoryUrl"));
        responseMap.put(keyNamePrefix+StringConstants.thumbnailUrl, JsonPath.read(json, jsonPathPrefix+"thumbnailUrl"));
        responseMap.put(keyNamePrefix+StringConstants.hasExtracts, JsonPath.read(json, jsonPathPrefix+"hasExtracts"));
        responseMap.put(keyNamePrefix+StringConstants.sheetCount, JsonPath.read(json, jsonPathPrefix+"sheetCount"));

        //Usage statistics of the workbook; usageInfo is absent when no statFields are asked for
        try {
          responseMap.put(keyNamePrefix+StringConstants.hitsTotal, JsonPath.read(json, jsonPathPrefix+"usageInfo.hitsTotal"));
          responseMap.put(keyNamePrefix+StringConstants.hitsLastTwoWeeksTotal, JsonPath.read(json, jsonPathPrefix+"usageInfo.hitsLastTwoWeeksTotal"));
          responseMap.put(keyNamePrefix+StringConstants.hitsLastOneMonthTotal, JsonPath.read(json, jsonPathPrefix+"usageInfo.hitsLastOneMonthTotal"));
          responseMap.put(keyNamePrefix+StringConstants.hitsLastThreeMonthsTotal, JsonPath.read(json, jsonPathPrefix+"usageInfo.hitsLastThreeMonthsTotal"));
          responseMap.put(keyNamePrefix+StringConstants.hitsLastTwelveMonthsTotal, JsonPath.read(json, jsonPathPrefix+"usageInfo.hitsLastTwelveMonthsTotal"));
          responseMap.put(keyNamePrefix+StringConstants.favoritesTotal, JsonPath.read(json, jsonPathPrefix+"usageInfo.favoritesTotal"));
          responseMap.put(keyNamePrefix+StringConstants.subscriptionsTotal, JsonPath.read(json, jsonPathPrefix+"usageInfo.subscriptionsTotal"));
        } catch (PathNotFoundException noUsageInfo) {
          // no usage keys for this workbook
        }
      }
    } catch (PathNotFoundException pnfe) {
      if (workbookNames != null) {
        throw pnfe;
      }
      //No workbooks were found
      responseMap.put(StringConstants.workbookCount, "0");
    }
  }

  /**
   * After the superclass check, both counts must parse as ints. Each stored workbook must then
   * have a name and an id. When the catch stored "0", the loop does nothing.
   */
  @Override
  protected void defaultVerification() {
    super.defaultVerification();

    //Default verification of response content
    verifyValueIsInt(StringConstants.totalCount);
    verifyValueIsInt(StringConstants.workbookCount);

    // The cast holds because both paths in customizeResponseMap store workbookCount as a String.
    int countWBInt = Integer.parseInt((String) m_response.get(StringConstants.workbookCount));
    for (int i = 0; i < countWBInt; i++) {
      String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
      verifyValueExists(keyNamePrefix+StringConstants.workbookName);
      verifyValueExists(keyNamePrefix+StringConstants.workbookId);
    }
  }

  /**
   * Only totalCount and workbookCount are always offered to verifyValueIfNeeded. Per-workbook
   * names and ids are checked only when the verify params contain workbookCount.
   */
  @Override
  protected void customVerification() {
    super.customVerification();
    //Verification requested by arguments
    verifyValueIfNeeded(StringConstants.totalCount);
    verifyValueIfNeeded(StringConstants.workbookCount);

    //Check for results-based items
    if (m_verifyParams.containsKey("workbookCount")) {
      // The loop uses the count taken from the reply, so it covers every returned workbook
      // regardless of how many per-index keys were requested.
      int countInt = Integer.parseInt((String) m_response.get(StringConstants.workbookCount));
      for (int i = 0; i < countInt; i++) {
        String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

        verifyValueIfNeeded(keyNamePrefix+StringConstants.workbookName);
        verifyValueIfNeeded(keyNamePrefix+StringConstants.workbookId);
      }
    }
  }
}

package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.IPollable;
import com.elverel.vizportal.test.apiMethods.common.PollInfo;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements GetWritableProjectsMethod
 * There are no required vector group params for this method.
 */
public class GetWritableProjectsMethod extends AutoWebClientAPIMethod implements IPollable{

  @Override
  public String getMethodName() {
    return "getWritableProjects";
  }

  @Override
  protected List<ParamProperties> constructParamProperties() {
    List<ParamProperties> returnList = new ArrayList<ParamProperties>();
    
    returnList.add(new ParamProperties(StringConstants.filter, true, false));
    returnList.add(new ParamProperties(StringConstants.page, true, false));
    returnList.add(new ParamProperties(StringConstants.order, true, false));
    //#TODO: Need to set appropriate solr_wait_time value for each tests environment.
    returnList.add(new ParamProperties(StringConstants.solr_wait_time, false, false, VizportalApiLibConfig.getInstance().getSolrWaitTime()));


    return returnList;
  }
  
  @Override
  protected void customizeResponseMap(TabHttpResponse tabHttpResponse, Map<String, Object> responseMap) {
    String json = tabHttpResponse.getContent();
    //Populate responseMap based on the response content
    String totalCount = JsonPath.read(json, "$.result.totalCount").toString();
    // totalCount is read outside the try, so if it is absent the exception propagates rather than
    // counting as zero projects.
    responseMap.put(StringConstants.totalCount, totalCount);

    try {
      // A missing project list sends control to the catch, which sets projectCount to "0".
      // A field absent from one project is skipped, so its key is simply not in the map.
      List<String> projectNames = JsonPath.read(json, "$.result.projects[*].name");
      // Stored as a String because both verification methods parse it after a (String) cast.
      responseMap.put(StringConstants.projectCount, Integer.toString(projectNames.size()));

      int countPJInt = projectNames.size();
      for(int i = 0; i < countPJInt; i++) {
        String jsonPathPrefix = "$.result.projects["+Integer.toString(i)+"].";
        // The key is index-first: project 1's id is stored under "1", then globalCalledAsChar,
        // then projectId. The verification loops rebuild this exact prefix.
        String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

        putIfPresent(responseMap, keyNamePrefix+StringConstants.projectName, json, jsonPathPrefix+"name");
        putIfPresent(responseMap, keyNamePrefix+StringConstants.projectId, json, jsonPathPrefix+"id");
        putIfPresent(responseMap, keyNamePrefix+StringConstants.description, json, jsonPathPrefix+"description");
        putIfPresent(responseMap, keyNamePrefix+StringConstants.ownerId, json, jsonPathPrefix+"ownerId");
        putIfPresent(responseMap, keyNamePrefix+StringConstants.createdAt, json, jsonPathPrefix+"createdAt");
        putIfPresent(responseMap, keyNamePrefix+StringConstants.viewCount, json, jsonPathPrefix+"viewCount");
        putIfPresent(responseMap, keyNamePrefix+StringConstants.workbookCount, json, jsonPathPrefix+"workbookCount");
        putIfPresent(responseMap, keyNamePrefix+StringConstants.datasourceCount, json, jsonPathPrefix+"datasourceCount");
      }
    } catch (PathNotFoundException pnfe) {
      // No projects were found
      responseMap.put(StringConstants.projectCount, "0");
    }
  }
  
  @Override
  protected void defaultVerification() {
    super.defaultVerification();

    //Default verification of response content
    verifyValueIsInt(StringConstants.totalCount);
    verifyValueIsInt(StringConstants.projectCount);

    // After the catch path the count is "0", so no per-project key is checked.
    int countPJInt = Integer.parseInt((String) m_response.get(StringConstants.projectCount));
    for (int i = 0; i < countPJInt; i++) {
      String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
      verifyValueExists(keyNamePrefix+StringConstants.projectName);
      verifyValueExists(keyNamePrefix+StringConstants.projectId);
    }
  }

  @Override
  protected void customVerification() {
    super.customVerification();
    //Verification requested by arguments
    verifyValueIfNeeded(StringConstants.totalCount);
    verifyValueIfNeeded(StringConstants.projectCount);

    //Check for results-based items
    if (m_verifyParams.containsKey("projectCount")) {
      // Per-project checks run only when the verify params name projectCount. The bound is the
      // response's own count.
      int countInt = Integer.parseInt((String) m_response.get(StringConstants.projectCount));
      for (int i = 0; i < countInt; i++) {
        String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

        verifyValueIfNeeded(keyNamePrefix+StringConstants.projectName);
        verifyValueIfNeeded(keyNamePrefix+StringConstants.projectId);
      }
    }
  }

  @Override
  public PollInfo getPollInfo() {
      // Polling is handed to a new GetWritableProjectsMethod, which is passed this
      // instance's response, input params and verify params.
      return PollInfo.forSelfPollingMethod(new GetWritableProjectsMethod(), m_response, m_inputParams, m_verifyParams);
  }
}

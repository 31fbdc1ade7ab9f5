/*
 * Wraps the getProjects call: it declares the filter, page, order and solr-wait-time request
 * parameters, turns the JSON result into a flat response map, and checks that map.
 * customizeResponseMap stores totalCount, projectCount and the per-project fields. Each
 * per-project key is the project index, then StringConstants.globalCalledAsChar, then the field
 * name. Both verification methods rebuild these keys from the stored projectCount string.
 * getPollInfo passes a fresh instance, plus this run's response, input and verify maps, to
 * PollInfo.forSelfPollingMethod.
 */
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
 * Get-Projects API method class
 */
public class GetProjectsMethod extends AutoWebClientAPIMethod implements IPollable {
	@Override
	public String getMethodName() { return "getProjects"; }

	@Override
	protected List<ParamProperties> constructParamProperties() {
		List<ParamProperties> returnList = new ArrayList<ParamProperties>();
		returnList.add(new ParamProperties(StringConstants.filter, true, false));
		returnList.add(new ParamProperties(StringConstants.page, true, false));
		returnList.add(new ParamProperties(StringConstants.order, true, false));
		// This entry differs from the other three in its second flag and in carrying a default
		// value, read from the VizportalApiLibConfig singleton each time the list is built.
		returnList.add(new ParamProperties(
			StringConstants.solr_wait_time, false, false, VizportalApiLibConfig.getInstance().getSolrWaitTime()));
		
		return returnList;
	}
	
	@Override
	protected void customizeResponseMap(TabHttpResponse tabHttpResponse, Map<String,Object> responseMap) {
		String json = tabHttpResponse.getContent();
		
		// This read sits outside the try below, so a response without result.totalCount throws
		// PathNotFoundException out of this method instead of defaulting.
		String totalCount = JsonPath.read(json, "$.result.totalCount").toString();
		responseMap.put(StringConstants.totalCount, totalCount);
		
		try {
			// If this path is missing, projectCount becomes "0"; optional per-project fields that
			// are missing are left out of the map.
			List<String> projectNames = JsonPath.read(json, "$.result.projects[*].name");
			// The count is stored as a string because both verification methods cast it back to
			// String and parse it; three names give "3".
			responseMap.put(StringConstants.projectCount, Integer.toString(projectNames.size()));
			
			int countPJInt = projectNames.size();
			for(int i = 0; i < countPJInt; i++) {
				String jsonPathPrefix = "$.result.projects[" + Integer.toString(i) + "].";
				// For project 2 every key is "2" plus the separator constant plus a field
				// constant, and the verification loops rebuild exactly this prefix.
				String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
				
				responseMap.put(keyNamePrefix + StringConstants.projectName, JsonPath.read(json, jsonPathPrefix + "name"));
				// The name and id are read directly, so a project lacking either throws
				// PathNotFoundException into the catch below.
				responseMap.put(keyNamePrefix + StringConstants.projectId, JsonPath.read(json, jsonPathPrefix + "id"));
				putIfPresent(responseMap, keyNamePrefix + StringConstants.description, json, jsonPathPrefix + "description");
				putIfPresent(responseMap, keyNamePrefix + StringConstants.ownerId, json, jsonPathPrefix + "ownerId");
				putIfPresent(responseMap, keyNamePrefix + StringConstants.createdAt, json, jsonPathPrefix + "createdAt");
				putIfPresent(responseMap, keyNamePrefix + StringConstants.viewCount, json, jsonPathPrefix + "viewCount");
				putIfPresent(responseMap, keyNamePrefix + StringConstants.workbookCount, json, jsonPathPrefix + "workbookCount");
				putIfPresent(responseMap, keyNamePrefix + StringConstants.datasourceCount, json, jsonPathPrefix + "datasourceCount");
			}
		} catch(PathNotFoundException pnfe2) {
			// This also runs when a later read fails partway: if project 1 lacks its id,
			// projectCount is reset to "0" while the keys already stored for project 0 stay in the
			// map.
			responseMap.put(StringConstants.projectCount, "0");
		}
	}

	@Override
	protected void defaultVerification() {
		super.defaultVerification();
		
		// we'd expect numbers in 'totalCount' & 'projectCount'
		verifyValueIsInt(StringConstants.totalCount);
		verifyValueIsInt(StringConstants.projectCount);
		
		// and project-names & project-IDs
		int countPJInt = Integer.parseInt((String) m_response.get(StringConstants.projectCount));
		for(int i = 0; i < countPJInt; i++) {
			String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
			
			verifyValueExists(keyNamePrefix + StringConstants.projectName);
			verifyValueExists(keyNamePrefix + StringConstants.projectId);
		}
	}

	@Override
	protected void customVerification() {
		super.customVerification();
		
		// check 'totalCount' & 'projectCount' where requested
		verifyValueIfNeeded(StringConstants.totalCount);
		verifyValueIfNeeded(StringConstants.projectCount);
		
		// and project-names & project-IDs
		if(m_verifyParams.containsKey("projectCount")) {
			int countInt = Integer.parseInt((String) m_response.get(StringConstants.projectCount));
			for(int i = 0; i < countInt; i++) {
				String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
				verifyValueIfNeeded(keyNamePrefix + StringConstants.projectName);
				verifyValueIfNeeded(keyNamePrefix + StringConstants.projectId);
			}
		}
	}

	@Override
	public PollInfo getPollInfo() {
		return PollInfo.forSelfPollingMethod(new com.elverel.vizportal.test.apiMethods.webClient.GetProjectsMethod(), m_response, m_inputParams, m_verifyParams);
	}
}

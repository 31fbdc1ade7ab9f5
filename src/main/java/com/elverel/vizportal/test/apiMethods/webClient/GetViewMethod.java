/*
 * Drives the getView web-client call in the API test framework: it gives the method name and
 * parameter list, turns the JSON reply into a flat response map, and checks that map.
 * customizeResponseMap copies one field per key from result, result.owner, result.project and
 * result.workbook, and expands hitsTimeSeries into one key per element plus a count.
 * defaultVerification checks a small fixed set of those keys. customVerification looks keys up by
 * the same StringConstants names that customizeResponseMap writes, so the two lists must be kept
 * in step when a field is added or renamed.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handles parsing the results of getView
 *
 */
public class GetViewMethod extends AutoWebClientAPIMethod
{
    /**
     * Adds no state of its own; all setup is left to AutoWebClientAPIMethod.
     */
    public GetViewMethod()
    {
        super();
    }

    @Override
    public String getMethodName()
    {
        return "getView";
    }

    @Override
    protected List<ParamProperties> constructParamProperties()
    {
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();

        // The id entry is given no default value, unlike the wait-time entry below.
        returnList.add(new ParamProperties(StringConstants.id, false, true));
        // The wait-time default is taken from the shared VizportalApiLibConfig singleton each time
        // this list is built.
        returnList.add(new ParamProperties(StringConstants.solr_wait_time, false, false, VizportalApiLibConfig.getInstance().getSolrWaitTime()));

        return returnList;
    }

    /**
     * Receives the raw reply and writes into the map passed in rather than returning a new one.
     */
    @Override
    protected void customizeResponseMap(TabHttpResponse tabHttpResponse, Map<String, Object> responseMap)
    {
        // Each JsonPath.read below parses the whole content string again. A missing path makes
        // JsonPath throw PathNotFoundException, which is not caught here, so one absent field
        // stops every later key from being stored.
        String json = tabHttpResponse.getContent();
        // Values keep the Java types JsonPath maps JSON to, such as Integer, String, Boolean, List
        // or Map, rather than being turned into strings as the series count is.
        responseMap.put(StringConstants.viewId, JsonPath.read(json, "$.result.id"));
        responseMap.put(StringConstants.viewName, JsonPath.read(json, "$.result.name"));
        // Owner fields go under unprefixed keys such as displayName and username, while project
        // and workbook fields use constants whose names carry a project or workbook prefix.
        responseMap.put(StringConstants.ownerId, JsonPath.read(json, "$.result.owner.id"));
        responseMap.put(StringConstants.displayName, JsonPath.read(json, "$.result.owner.displayName"));
        responseMap.put(StringConstants.username, JsonPath.read(json, "$.result.owner.username"));
        responseMap.put(StringConstants.hasServerDisplay, JsonPath.read(json, "$.result.owner.hasServerDisplay"));
        responseMap.put(StringConstants.projectId, JsonPath.read(json, "$.result.project.id"));
        responseMap.put(StringConstants.projectName, JsonPath.read(json, "$.result.project.name"));
        responseMap.put(StringConstants.projectDescription, JsonPath.read(json, "$.result.project.description"));
        responseMap.put(StringConstants.projectOwnerId, JsonPath.read(json, "$.result.project.ownerId"));
        responseMap.put(StringConstants.projectCreatedAt, JsonPath.read(json, "$.result.project.createdAt"));
        responseMap.put(StringConstants.projectViewCount, JsonPath.read(json, "$.result.project.viewCount"));
        responseMap.put(StringConstants.projectWorkbookCount, JsonPath.read(json, "$.result.project.workbookCount"));
        responseMap.put(StringConstants.projectDatasourceCount, JsonPath.read(json, "$.result.project.datasourceCount"));
        responseMap.put(StringConstants.workbookId, JsonPath.read(json, "$.result.workbook.id"));
        responseMap.put(StringConstants.workbookName, JsonPath.read(json, "$.result.workbook.name"));
        responseMap.put(StringConstants.workbookSize, JsonPath.read(json, "$.result.workbook.size"));
        responseMap.put(StringConstants.workbookDescription, JsonPath.read(json, "$.result.workbook.description"));
        responseMap.put(StringConstants.workbookTags, JsonPath.read(json, "$.result.workbook.tags"));
        responseMap.put(StringConstants.workbookUpdatedAt, JsonPath.read(json, "$.result.workbook.updatedAt"));
        responseMap.put(StringConstants.workbookOwnerId, JsonPath.read(json, "$.result.workbook.ownerId"));
        responseMap.put(StringConstants.workbookProjectId, JsonPath.read(json, "$.result.workbook.projectId"));
        responseMap.put(StringConstants.workbookThumbnailUrl, JsonPath.read(json, "$.result.workbook.thumbnailUrl"));
        responseMap.put(StringConstants.workbookHasExtracts, JsonPath.read(json, "$.result.workbook.hasExtracts"));
        responseMap.put(StringConstants.workbookSheetCount, JsonPath.read(json, "$.result.workbook.sheetCount"));
        responseMap.put(StringConstants.workbookDefaultViewId, JsonPath.read(json, "$.result.workbook.defaultViewId"));
        responseMap.put(StringConstants.workbookDisplayTabs, JsonPath.read(json, "$.result.workbook.displayTabs"));
        responseMap.put(StringConstants.workbookRepositoryUrl, JsonPath.read(json, "$.result.workbook.repositoryUrl"));
        responseMap.put(StringConstants.path, JsonPath.read(json, "$.result.path"));
        responseMap.put(StringConstants.index, JsonPath.read(json, "$.result.index"));
        responseMap.put(StringConstants.tags, JsonPath.read(json, "$.result.tags"));
        responseMap.put(StringConstants.thumbnailUrl, JsonPath.read(json, "$.result.thumbnailUrl"));
        responseMap.put(StringConstants.favorite, JsonPath.read(json, "$.result.favorite"));
        responseMap.put(StringConstants.createdAt, JsonPath.read(json, "$.result.createdAt"));
        responseMap.put(StringConstants.updatedAt, JsonPath.read(json, "$.result.updatedAt"));
        responseMap.put(StringConstants.editUrl, JsonPath.read(json, "$.result.editUrl"));
        responseMap.put(StringConstants.allowedActions, JsonPath.read(json, "$.result.allowedActions"));

        // The [*] wildcard makes this an indefinite path, so JsonPath returns a list of every
        // element, and an empty array gives an empty list.
        List<Integer> hitsTimeSeries = JsonPath.read(json, "$.result.hitsTimeSeries[*]");
        // The count is stored as a String, not an Integer; customVerification casts it back to
        // String before parsing, so changing this type would break that cast.
        responseMap.put(StringConstants.hitsSeriesCount, Integer.toString(hitsTimeSeries.size()));
        for (int i = 0; i < hitsTimeSeries.size(); i++)
        {
            // Each element is read again by its own index so it can be stored under a separate
            // key.
            String jsonPath = "$.result.hitsTimeSeries[" + Integer.toString(i) + "]";
            // Keys are the hitsTimeSeries name, the separator character, then the index; for a
            // three-element series the keys end in 0, 1 and 2 and hitsSeriesCount is "3".
            String keyName =  StringConstants.hitsTimeSeries + StringConstants.globalCalledAsChar +Integer.toString(i);
            responseMap.put(keyName, JsonPath.read(json, jsonPath));
        }
    }

    @Override
    protected void defaultVerification()
    {
        // Base checks run before the getView-specific ones. Only the view, project and owner ids
        // must be integers here; workbook ids are checked only in customVerification.
        super.defaultVerification();
        verifyValueExists(StringConstants.viewName);
        verifyValueExists(StringConstants.projectName);
        verifyValueIsInt(StringConstants.viewId);
        verifyValueIsInt(StringConstants.projectId);
        verifyValueIsInt(StringConstants.ownerId);
    }

    @Override
    protected void customVerification()
    {
        super.customVerification();
        verifyValueIfNeeded(StringConstants.viewName);
        verifyValueIfNeeded(StringConstants.displayName);
        verifyValueIfNeeded(StringConstants.username);
        verifyValueIfNeeded(StringConstants.projectName);
        verifyValueIfNeeded(StringConstants.workbookName);
        verifyValueIfNeeded(StringConstants.viewId);
        verifyValueIfNeeded(StringConstants.ownerId);
        verifyValueIfNeeded(StringConstants.projectId);
        verifyValueIfNeeded(StringConstants.workbookId);
        verifyValueIfNeeded(StringConstants.projectOwnerId);
        verifyValueIfNeeded(StringConstants.workbookOwnerId);
        verifyValueIfNeeded(StringConstants.workbookProjectId);

        verifyValueIfNeeded(StringConstants.hasServerDisplay);
        verifyValueIfNeeded(StringConstants.projectDescription);
        verifyValueIfNeeded(StringConstants.projectCreatedAt);
        verifyValueIfNeeded(StringConstants.projectViewCount);
        verifyValueIfNeeded(StringConstants.projectWorkbookCount);
        verifyValueIfNeeded(StringConstants.projectDatasourceCount);
        verifyValueIfNeeded(StringConstants.workbookSize);
        verifyValueIfNeeded(StringConstants.workbookDescription);
        verifyValueIfNeeded(StringConstants.workbookTags);
        verifyValueIfNeeded(StringConstants.workbookUpdatedAt);
        verifyValueIfNeeded(StringConstants.workbookThumbnailUrl);
        verifyValueIfNeeded(StringConstants.workbookHasExtracts);
        verifyValueIfNeeded(StringConstants.workbookSheetCount);
        verifyValueIfNeeded(StringConstants.workbookDefaultViewId);
        verifyValueIfNeeded(StringConstants.workbookDisplayTabs);
        verifyValueIfNeeded(StringConstants.workbookRepositoryUrl);

        verifyValueIfNeeded(StringConstants.path);
        verifyValueIfNeeded(StringConstants.index);
        verifyValueIfNeeded(StringConstants.tags);
        verifyValueIfNeeded(StringConstants.thumbnailUrl);
        verifyValueIfNeeded(StringConstants.favorite);
        verifyValueIfNeeded(StringConstants.createdAt);
        verifyValueIfNeeded(StringConstants.updatedAt);
        verifyValueIfNeeded(StringConstants.editUrl);
        verifyValueIfNeeded(StringConstants.allowedActions);

        // Element checks run only when the expected parameters name hitsSeriesCount. The count
        // itself is not passed to verifyValueIfNeeded, and the loop bound comes from the response,
        // so only indices 0 to the response count minus one are examined.
        if (m_verifyParams.containsKey(StringConstants.hitsSeriesCount))
        {
            // The cast holds because customizeResponseMap stores this count as a String; with "3"
            // the loop checks indices 0, 1 and 2.
            int hitsSeriesSize = Integer.parseInt((String) m_response.get(StringConstants.hitsSeriesCount));
            for (int i = 0; i < hitsSeriesSize; i++)
            {
                String keyName = StringConstants.hitsTimeSeries + StringConstants.globalCalledAsChar + Integer.toString(i);
                verifyValueIfNeeded(keyName);
            }
        }
    }
}

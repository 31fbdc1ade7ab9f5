/*
 * Drives the getViews web-client call, which returns a list of views along with a total count. It
 * declares the filter, page, order and statFields parameters plus a wait time, flattens each view
 * into keys prefixed by its index, and checks them. customizeResponseMap stores totalCount and a
 * viewCount string. Both verification methods parse viewCount to decide how many per-view key
 * groups to check, so the count and the stored indices must agree.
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
 * Handles parsing the results of getViews calls
 *
 */
public class GetViewsMethod extends AutoWebClientAPIMethod
{
    public GetViewsMethod()
    {
        super();
    }

    @Override
    public String getMethodName()
    {
        return "getViews";
    }

    @Override
    protected List<ParamProperties> constructParamProperties()
    {
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();

        returnList.add(new ParamProperties(StringConstants.filter, true, false));
        returnList.add(new ParamProperties(StringConstants.page, true, false));
        returnList.add(new ParamProperties(StringConstants.order, true, false));
        returnList.add(new ParamProperties(StringConstants.statFields, true, false));
        // The wait-time default comes from the shared config singleton, as in GetViewMethod.
        returnList.add(new ParamProperties(StringConstants.solr_wait_time, false, false, VizportalApiLibConfig.getInstance().getSolrWaitTime()));

        return returnList;
    }

    @Override
    protected void customizeResponseMap(TabHttpResponse tabHttpResponse, Map<String, Object> responseMap)
    {
        String json = tabHttpResponse.getContent();
        // totalCount is read outside the try, so a reply without it throws PathNotFoundException
        // out of this method before viewCount is set; toString turns the JSON number into a
        // String.
        String totalCount = JsonPath.read(json, "$.result.totalCount").toString();
        responseMap.put(StringConstants.totalCount, totalCount);

        // A missing view list lands in the catch, which sets viewCount to "0".
        // A missing per-view field is skipped, so its key is absent and the verifications
        // report it rather than dropping every view.
        try
        {
            List<String> viewNames = JsonPath.read(json, "$.result.views[*].name");
            // viewCount is the number of names the wildcard path matched, and it also bounds the
            // loop below.
            responseMap.put(StringConstants.viewCount, Integer.toString(viewNames.size()));
            int countVWInt = viewNames.size();
            for (int i = 0; i < countVWInt; i++)
            {
                // Paths address one view by index, such as $.result.views[1].id for the second
                // view.
                String jsonPathPrefix = "$.result.views[" + Integer.toString(i) + "].";
                // Keys put the index first and then the separator, e.g. "1", the separator, then
                // the viewId constant. This is the reverse of the name-then-index order used for
                // hitsTimeSeries keys in GetViewMethod.
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

                // The name is read with JsonPath.read rather than putIfPresent, so a failure here
                // leaves the loop through the catch below.
                responseMap.put(keyNamePrefix + StringConstants.viewName, JsonPath.read(json, jsonPathPrefix + "name"));
                putIfPresent(responseMap, keyNamePrefix + StringConstants.viewId, json, jsonPathPrefix + "id");
                putIfPresent(responseMap, keyNamePrefix + StringConstants.path, json, jsonPathPrefix + "path");
                putIfPresent(responseMap, keyNamePrefix + StringConstants.index, json, jsonPathPrefix + "index");
                putIfPresent(responseMap, keyNamePrefix + StringConstants.tags, json, jsonPathPrefix + "tags");
                putIfPresent(responseMap, keyNamePrefix + StringConstants.updatedAt, json, jsonPathPrefix + "updatedAt");
                putIfPresent(responseMap, keyNamePrefix + StringConstants.workbookId, json, jsonPathPrefix + "workbookId");
                putIfPresent(responseMap, keyNamePrefix + StringConstants.thumbnailUrl, json, jsonPathPrefix + "thumbnailUrl");

                // A view without usageInfo simply has no usage keys stored. These usage
                // totals are stored but not checked by either verification method.
                putIfPresent(responseMap, keyNamePrefix + StringConstants.hitsTotal, json, jsonPathPrefix + "usageInfo.hitsTotal");
                putIfPresent(responseMap, keyNamePrefix + StringConstants.hitsLastOneMonthTotal, json, jsonPathPrefix + "usageInfo.hitsLastOneMonthTotal");
                putIfPresent(responseMap, keyNamePrefix + StringConstants.hitsLastThreeMonthsTotal, json, jsonPathPrefix + "usageInfo.hitsLastThreeMonthsTotal");
                putIfPresent(responseMap, keyNamePrefix + StringConstants.hitsLastTwelveMonthsTotal, json, jsonPathPrefix + "usageInfo.hitsLastTwelveMonthsTotal");
                putIfPresent(responseMap, keyNamePrefix + StringConstants.favoritesTotal, json, jsonPathPrefix + "usageInfo.favoritesTotal");
            }
        }
        catch (PathNotFoundException pnfe2)
        {
            // Any PathNotFoundException raised inside the loop also ends here, replacing the
            // viewCount already stored with "0" while keys written for earlier views stay in the
            // map.
            responseMap.put(StringConstants.viewCount, "0");
        }
    }

    @Override
    protected void defaultVerification()
    {
        super.defaultVerification();
        verifyValueIsInt(StringConstants.totalCount);
        verifyValueIsInt(StringConstants.viewCount);
        // Both branches of customizeResponseMap store viewCount as a String, so the cast holds;
        // with "2" the loop checks the eight keys for indices 0 and 1.
        int countVWInt = Integer.parseInt((String) m_response.get(StringConstants.viewCount));
        for (int i = 0; i < countVWInt; i++)
        {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.viewName);
            verifyValueExists(keyNamePrefix + StringConstants.viewId);
            verifyValueExists(keyNamePrefix + StringConstants.path);
            verifyValueExists(keyNamePrefix + StringConstants.index);
            verifyValueExists(keyNamePrefix + StringConstants.tags);
            verifyValueExists(keyNamePrefix + StringConstants.updatedAt);
            verifyValueExists(keyNamePrefix + StringConstants.workbookId);
            verifyValueExists(keyNamePrefix + StringConstants.thumbnailUrl);
        }
    }

    @Override
    protected void customVerification()
    {
        super.customVerification();
        verifyValueIfNeeded(StringConstants.totalCount);
        verifyValueIfNeeded(StringConstants.viewCount);

        // Per-view checks run only when the expected parameters contain the key "viewCount", and
        // the loop bound comes from the response's own count rather than the expected one.
        if (m_verifyParams.containsKey("viewCount"))
        {
            int countInt = Integer.parseInt((String) m_response.get(StringConstants.viewCount));
            for (int i = 0; i < countInt; i++)
            {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.viewName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.viewId);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.path);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.index);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.tags);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.updatedAt);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.workbookId);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.thumbnailUrl);
            }
        }
    }
}

/*
 * Runs the getFavorites call through the auto-parameter base class and adds favorites-specific
 * fields to the response map. constructParamProperties declares the accepted inputs.
 * customizeResponseMap reads totalCount, moreItems and each favorite's id, object type, object id
 * and object name into index-keyed entries. The two verification methods first defer to the base
 * class and then rebuild those keys from the recorded favoriteCount.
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

public class GetFavoritesMethod extends AutoWebClientAPIMethod {

    @Override
    public String getMethodName() {
        return "getFavorites";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> returnList = new ArrayList<>();
        returnList.add(new ParamProperties(StringConstants.filter, true, false));
        returnList.add(new ParamProperties(StringConstants.page, true, false));
        returnList.add(new ParamProperties(StringConstants.order, true, false));
        // Only solr_wait_time carries a default value, which is taken from the shared
        // VizportalApiLibConfig instance.
        returnList.add(new ParamProperties(StringConstants.solr_wait_time, false, false, VizportalApiLibConfig.getInstance().getSolrWaitTime()));
        return returnList;

    }

    @Override
    protected void customizeResponseMap(TabHttpResponse tabHttpResponse, Map<String, Object> responseMap) {
        String json = tabHttpResponse.getContent();

        // Read outside the try, so a missing totalCount or moreItems throws out of this method
        // instead of being recorded.
        String totalCount = JsonPath.read(json, "$.result.totalCount").toString();
        responseMap.put(StringConstants.totalCount, totalCount);

        String moreItems = JsonPath.read(json, "$.result.moreItems").toString();
        responseMap.put(StringConstants.moreItems, moreItems);

        boolean countRecorded = false;
        try {
            // A missing favorites path records favoriteCount as "0"; a missing field on any
            // favorite keeps the real count, and entries stored before the failure stay in the map.
            List<String> favoriteIds = JsonPath.read(json, "$.result.favorites[*].id");
            responseMap.put(StringConstants.favoriteCount, Integer.toString(favoriteIds.size()));
            countRecorded = true;

            int countFVInt = favoriteIds.size();
            for (int i = 0; i < countFVInt; ++i) {
                // For i = 1 the fields are read from "$.result.favorites[1]." and stored under "1"
                // plus the separator and each field constant.
                String baseJsonPath = "$.result.favorites[" + Integer.toString(i) + "].";
                String prefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                responseMap.put(prefix + StringConstants.favoriteId,
                        JsonPath.read(json, baseJsonPath + "id"));
                responseMap.put(prefix + StringConstants.objectType,
                        JsonPath.read(json, baseJsonPath + "objectType"));
                responseMap.put(prefix + StringConstants.objectId,
                        JsonPath.read(json, baseJsonPath + "objectId"));
                responseMap.put(prefix + StringConstants.objectName,
                        JsonPath.read(json, baseJsonPath + "objectName"));
            }
        } catch (PathNotFoundException pnfe) {
            if (!countRecorded) {
                responseMap.put(StringConstants.favoriteCount, "0");
            }
        }
    }

    @Override
    protected void defaultVerification() {
        // Base checks run first; the favorites checks then depend on favoriteCount being an int
        // string, which customizeResponseMap writes both on success and when the favorites path is
        // missing.
        super.defaultVerification();

        verifyValueIsInt(StringConstants.totalCount);
        verifyValueIsInt(StringConstants.favoriteCount);
        int countSJInt = Integer.parseInt((String) m_response.get(StringConstants.favoriteCount));
        for (int i = 0; i < countSJInt; ++i) {
            String prefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(prefix + StringConstants.favoriteId);
            verifyValueExists(prefix + StringConstants.objectType);
            verifyValueExists(prefix + StringConstants.objectId);
            verifyValueExists(prefix + StringConstants.objectName);
        }
    }

    @Override
    protected void customVerification() {
        super.customVerification();

        verifyValueIfNeeded(StringConstants.totalCount);
        verifyValueIfNeeded(StringConstants.favoriteCount);
        verifyValueIfNeeded(StringConstants.moreItems);
        // Item checks need a "favoriteCount" key in the verify params and loop over the returned
        // count; for example, a returned "0" checks no items.
        if (m_verifyParams.containsKey("favoriteCount")) {
            int countInt = Integer.parseInt((String) m_response.get(StringConstants.favoriteCount));
            for (int i = 0; i < countInt; ++i) {
                String prefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(prefix + StringConstants.favoriteId);
                verifyValueIfNeeded(prefix + StringConstants.objectType);
                verifyValueIfNeeded(prefix + StringConstants.objectId);
                verifyValueIfNeeded(prefix + StringConstants.objectName);
            }
        }
    }
}

/*
 * Names the rebuildSearchIndex call and declares an optional solr_wait_time parameter with a
 * configured default. It also adds the returned actionId to the response so it can be verified
 * alongside the base checks.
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

// @snippet start apiMethods.webClient.rebuildSearchIndex
public class RebuildSearchIndexMethod extends AutoWebClientAPIMethod {
    public String getMethodName() { return "rebuildSearchIndex"; }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();
        // solr_wait_time has both flags false, making it non-JSON and optional; its fourth
        // argument is the default read from VizportalApiLibConfig.
        returnList.add(
            new ParamProperties(
                StringConstants.solr_wait_time, false,
                false, VizportalApiLibConfig.getInstance().getSolrWaitTime()
            )
        );
        return returnList;
    }

    // Adds the actionId from the result to the response map.
    @Override
    protected void customizeResponseMap(TabHttpResponse tabHttpResponse, Map<String, Object> responseMap) {
        String json = tabHttpResponse.getContent();
        // JsonPath reads $.result.actionId from the body; if that path is absent, JsonPath throws
        // instead of storing null.
        responseMap.put(StringConstants.actionId,JsonPath.read(json, "$.result.actionId"));
    }

    @Override
    protected void customVerification() {
        // The inherited checks run first, then actionId.
        super.customVerification();
        verifyValueIfNeeded(StringConstants.actionId);
    }
}
// @snippet end apiMethods.webClient.rebuildSearchIndex

/*
 * Creates a project with the createProject call, sending name, description and parent project id
 * from the input parameters. The returned map carries the name as sent, the response code, the raw
 * JSON, any errors and the new project's id read from result.id, and the verification methods
 * check those entries.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class CreateNewProjectMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() {
        return "createProject";
    }

    @Override
    protected void addRequiredCallParameters() {
        // Only name gets a placeholder when absent; description and parent project id get none.
        m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();
        String name = addStringToParamsListWithKey(StringConstants.name);
        // The name is recorded from the request side, so it is in the map even when the reply
        // cannot be parsed.
        responseMap.put(StringConstants.projectName, name);
        addStringToParamsListWithKey(StringConstants.description);
        addStringToParamsListWithKey(StringConstants.parentProjectId);

        TabHttpResponse tabHttpResponse = getResponse();

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                readErrors(responseMap, json);
                // A reply without result.id makes JsonPath throw, which lands in the catch below
                // and leaves projectId out of the map.
                responseMap.put(StringConstants.projectId, JsonPath.read(json, "$.result.id"));
            }
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.projectId);
        verifyErrors();
    }
}

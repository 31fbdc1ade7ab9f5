/*
 * Removes tags from published connections by sending the ids and tags inputs as JSON parameters to
 * the removeTagsFromPublishedConnections call. It records the status code and, for any status but
 * 401, the body, the parsed errors and $.result. Unlike the datasource variant, ids are passed
 * through with no connection lookup.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.junit.Assert;

public class RemoveTagsFromPublishedConnectionsMethod extends WebClientAPIMethodBase {
    @Override
    public String getMethodName() {
        return "removeTagsFromPublishedConnections";
    }

    @Override
    protected void addRequiredCallParameters() {
        // DEFAULT_VALUE placeholders make sure the ids and tags keys exist when runit adds them as
        // JSON.
        m_inputParams.putIfAbsent(StringConstants.ids, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.tags, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {

        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        addJsonToParamsListWithKey(StringConstants.ids);
        addJsonToParamsListWithKey(StringConstants.tags);

        TabHttpResponse tabHttpResponse = getResponse();

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            // An unauthorized response keeps only responseCode; its body is not read.
            if (responseCode != HttpStatus.SC_UNAUTHORIZED ) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                readErrors(responseMap, json);
                responseMap.put(StringConstants.result, JsonPath.read(json,"$.result"));
            }

        }
        catch (Exception e) {
            // Read failures are logged, not thrown, so a test that expects an error response can
            // still verify responseCode.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {

        // The comparison is between objects, so it depends on responseCode having been stored as a
        // boxed Integer.
        Assert.assertEquals(HttpStatus.SC_OK, m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
    }
}

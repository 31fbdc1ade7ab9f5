/*
 * Removes tags from datasources through the removeTagsFromDatasources call, first turning each
 * datasource id into a data connection id. runit parses the ids input as a JSON list and resolves
 * each element through GlobalResponseMap. It then looks up each element's connection id with
 * DBGetDataConnectionIDMethod, sends the resulting list as the ids parameter, and adds tags
 * unchanged. One responseMap is shared by every lookup and by the final response, so it ends up
 * holding the lookup output and the last element's datasource_id alongside responseCode, json and
 * result.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.webClientApi.JsonSerializationException;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.junit.Assert;

public class RemoveTagsFromDatasourcesMethod extends WebClientAPIMethodBase {
    /**
     * One lookup instance is reused for every id of every run; getConnectionId builds fresh input
     * params for each call.
     */
    private final DBGetDataConnectionIDMethod m_dBGetDataConnectionIDMethod = new DBGetDataConnectionIDMethod();

    @Override
    public String getMethodName() {
        return "removeTagsFromDatasources";
    }

    @Override
    protected void addRequiredCallParameters() {
        // Placeholders make sure both keys exist; a literal DEFAULT_VALUE in ids is not JSON, so
        // runit takes the fallback branch for it.
        m_inputParams.putIfAbsent(StringConstants.ids, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.tags, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {

        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        String ids = m_inputParams.get(StringConstants.ids, "");

        ObjectMapper listMapper = new ObjectMapper();
        List<String> dataConnectionIds = new ArrayList<String>();
        List<?> datasourceIds;
        // Jackson accepts any JSON array here; a malformed or empty ids string, such as
        // DEFAULT_VALUE or the empty default, throws and leaves datasourceIds null.
        try {
            datasourceIds = listMapper.readValue(ids, List.class);
        }
        catch (IOException e) {
            datasourceIds = null;
        }
        // An empty array such as [] skips the loop, and [] is sent as the ids parameter.
        if (datasourceIds != null) {
            for (int i = 0; i < datasourceIds.size(); i++) {
                // String.valueOf also lets numeric elements through: [5] becomes "5" before
                // resolution.
                String connectionId = getConnectionId(GlobalResponseMap.resolveValue(String.valueOf(datasourceIds.get(i))), responseMap);
                dataConnectionIds.add(connectionId);
            }

            try {
                addJsonToParamsList(JSON_MAPPER.writeValueAsString(dataConnectionIds), StringConstants.ids);
            }
            catch (IOException e) {
                throw new JsonSerializationException(e);
            }
        }
        else {
            // Unparseable ids take the same generic path as tags, skipping the connection lookup.
            addJsonToParamsListWithKey(StringConstants.ids);
        }

        addJsonToParamsListWithKey(StringConstants.tags);

        TabHttpResponse tabHttpResponse = getResponse();

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            // For a 401 the body is not read, so only responseCode is recorded.
            if (responseCode != HttpStatus.SC_UNAUTHORIZED ) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                readErrors(responseMap, json);
                responseMap.put(StringConstants.result, JsonPath.read(json,"$.result"));
            }

        }
        catch (Exception e) {
            // Any failure, such as a body without $.result, is only logged; keys put before the
            // failure stay in the map.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    /**
     * Copies the lookup's response into responseMap and publishes it to GlobalResponseMap. If no
     * parseable id comes back, datasourceId itself is returned, numeric or not.
     */
    private String getConnectionId(String datasourceId, Map<String, Object> responseMap)
    {
        ParamsMap inputParams = new ParamsMap();
        inputParams.put(StringConstants.add_required_params, null);
        inputParams.put(StringConstants.id, datasourceId);
        // Clears the previous element's connection id so that a failed lookup cannot pick up a
        // stale value from the shared map.
        responseMap.remove("0" + StringConstants.globalCalledAsChar + StringConstants.id);
        responseMap.putAll(m_dBGetDataConnectionIDMethod.run(inputParams));
        responseMap.put(StringConstants.datasource_id, datasourceId);
        GlobalResponseMap.addNewResponse(responseMap);
        String connectionId;
        try {
            // Going through Integer normalizes the id, so "007" becomes "7"; a missing, non-String
            // or non-numeric value throws and is caught below.
            connectionId = Integer.toString(Integer.parseInt((String)responseMap.get("0" + StringConstants.globalCalledAsChar + StringConstants.id)));
        }
        catch (Exception e) {
            connectionId = datasourceId;
        }
        return connectionId;
    }

    @Override
    protected void defaultVerification() {

        // assertEquals compares objects here, so it passes only because responseCode was stored as
        // a boxed Integer.
        Assert.assertEquals(HttpStatus.SC_OK, m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
    }
}

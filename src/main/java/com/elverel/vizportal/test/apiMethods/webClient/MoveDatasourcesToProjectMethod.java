/*
 * Moves datasources to a project after swapping each datasource id for its data connection id.
 * runit parses the ids parameter as a JSON list and resolves each entry through GlobalResponseMap.
 * It looks up each connection id with DBGetDataConnectionIDMethod and writes the resulting list
 * back as the ids parameter. If ids is not a JSON list, it is passed on unchanged. Each lookup's
 * results are merged into responseMap and registered in GlobalResponseMap, and the same map later
 * receives the code, JSON, errors and result of the move call.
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

import org.junit.Assert;

/**
 * Moves datasources to project returns the map of values in the response
 */
public class MoveDatasourcesToProjectMethod extends WebClientAPIMethodBase {

    /**
     * One lookup instance is reused for every id, and its results are merged into the map passed
     * to getConnectionId.
     */
    private final DBGetDataConnectionIDMethod m_dBGetDataConnectionIDMethod = new DBGetDataConnectionIDMethod();

    @Override
    public String getMethodName() {
        return "moveDatasourcesToProject";
    }

    @Override
    protected void addRequiredCallParameters() {
        // Placeholders ensure both keys exist; values the test case set are kept.
        m_inputParams.putIfAbsent(StringConstants.ids, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.projectId, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        String ids = m_inputParams.get(StringConstants.ids, "");
        ObjectMapper listMapper = new ObjectMapper();
        List<String> dataConnectionIds = new ArrayList<>();
        List<?> datasourceIds;

        // Check for valid json
        try {
            // Non-list JSON, an empty string or malformed text throws an IOException subtype and
            // lands in the catch. The JSON literal null returns null, so every one of these cases
            // takes the unchanged-ids branch.
            datasourceIds = listMapper.readValue(ids, List.class);
        } catch (IOException e) {
            // json string is invalid
            // it will be used later
            datasourceIds = null;
        }

        // Json was valid
        if (datasourceIds != null) {
            for (int i = 0; i < datasourceIds.size(); i++) {
                // get datasource connection id from datasource id
                // replace the datasourceIds with them before calling moveDatasourcesToProject
                String connectionId = getConnectionId(GlobalResponseMap.resolveValue(String.valueOf(datasourceIds.get(i))), responseMap);
                dataConnectionIds.add(connectionId);
            }

            try {
                // The connection ids are serialized as a JSON array of strings, such as
                // ["12","34"], and replace the ids parameter.
                addJsonToParamsList(JSON_MAPPER.writeValueAsString(dataConnectionIds), StringConstants.ids);
            } catch (IOException e) {
                throw new JsonSerializationException(e);
            }
        } else {
            // adding invalid json directly
            addJsonToParamsListWithKey(StringConstants.ids);
        }

        addJsonToParamsListWithKey(StringConstants.projectId);

        TabHttpResponse tabHttpResponse = getResponse();
        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            // On 401 only the response code is recorded.
            if (responseCode != 401) { // in the case http 401 unauthorized the response won't have
                                       // content
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);

                readErrors(responseMap, json);
                responseMap.put(StringConstants.result, JsonPath.read(json, "$.result"));
            }
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    /**
     * Looks up one connection id and returns it as a string, or returns datasourceId itself when
     * no integer id comes back.
     */
    private String getConnectionId(String datasourceId, Map<String, Object> responseMap) {

        ParamsMap inputParams = new ParamsMap();
        inputParams.put(StringConstants.add_required_params, null);
        inputParams.put(StringConstants.id, datasourceId);

        // The id key left by the previous lookup is removed before merging, so an earlier id can
        // never be taken as this lookup's result.
        responseMap.remove("0" + StringConstants.globalCalledAsChar + StringConstants.id);
        responseMap.putAll(m_dBGetDataConnectionIDMethod.run(inputParams));
        responseMap.put(StringConstants.datasource_id, datasourceId);
        // The merged map, tagged with datasource_id, is registered so later steps can refer to
        // this lookup.
        GlobalResponseMap.addNewResponse(responseMap);

        String connectionId;
        try {
            // Parsing and re-printing normalizes the value, so "007" becomes "7". A missing value
            // or a non-integer string throws and falls back to datasourceId, as does a value that
            // is not a String.
            connectionId = Integer.toString(Integer.parseInt((String) responseMap
                    .get("0" + StringConstants.globalCalledAsChar + StringConstants.id)));
        } catch (Exception e) {
            // Connection ID is not found. The datasourceId may be invalid
            // In this case, we will use invalid datasourceId instead
            connectionId = datasourceId;
        }

        return connectionId;
    }

    @Override
    protected void defaultVerification() {

        // Only the status is checked by default, because the result content depends on the case.
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {

        // Only the response code and errors are checked.
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
    }
}

/*
 * Calls setDatasourcesOwner with the ids and ownerId inputs as JSON parameters and records the
 * reply's status, body, errors and result. Before the call, runit also tries to parse the ids and
 * connectionId inputs as JSON lists. getConnectionId looks up a datasource's data connection id
 * through a database helper and publishes the merged result through GlobalResponseMap.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

public class SetDatasourcesOwnerMethod extends WebClientAPIMethodBase {

    private final DBGetDataConnectionIDMethod m_dBGetDataConnectionIDMethod = new DBGetDataConnectionIDMethod();

    @Override
    public String getMethodName() {
        return "setDatasourcesOwner";
    }

    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.ids, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.ownerId, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();

        // The parsed id lists are not used further
        String ids = m_inputParams.get(StringConstants.ids, "");
        // Both inputs default to an empty string, and readValue throws an IOException on empty or
        // malformed text, which leaves that list null; for example, an absent connectionId gives a
        // null dataConnectionIds.
        String connectionIds = m_inputParams.get(StringConstants.connectionId, "");
        List<String> datasourceIds = null;
        List<String> dataConnectionIds = null;

        ObjectMapper listMapper = new ObjectMapper();
        try {
            datasourceIds = listMapper.readValue(ids, List.class);
        } catch (IOException e) {
            datasourceIds = null;
        }

        try {
            dataConnectionIds = listMapper.readValue(connectionIds, List.class);
        } catch (IOException e) {
            dataConnectionIds = null;
        }

        addJsonToParamsListWithKey(StringConstants.ids); //${datasourceIDs}
        addJsonToParamsListWithKey(StringConstants.ownerId); //${targetUserIds}

        TabHttpResponse tabHttpResponse = getResponse();

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            // A 401 reply keeps only the code. Any other status has its body stored and parsed,
            // and a missing result throws inside JsonPath and is logged by the catch.
            if (responseCode != 401) {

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

    private Integer getConnectionId(String datasourceId, Map<String, Object> responseMap) {
        ParamsMap inputParams = new ParamsMap();

        inputParams.put(StringConstants.add_required_params, null);
        inputParams.put(StringConstants.id, datasourceId);
        // The helper's result is merged into the caller's map, so that map gains whatever rows the
        // lookup returned, plus datasource_id, before it is published.
        responseMap.putAll(m_dBGetDataConnectionIDMethod.run(inputParams));
        responseMap.put(StringConstants.datasource_id, datasourceId);

        GlobalResponseMap.addNewResponse(responseMap);

        Integer connectionId;

        try {
            // The first row's id must be a numeric String, so "17" gives 17. A missing entry or
            // bad text falls back to parsing the datasource id, which throws NumberFormatException
            // if that is not numeric either.
            connectionId = Integer.parseInt((String) responseMap.get("0" + StringConstants.globalCalledAsChar + StringConstants.id));
        } catch (Exception e) {
            connectionId = Integer.parseInt(datasourceId);
        }

        return connectionId;
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
    }
}

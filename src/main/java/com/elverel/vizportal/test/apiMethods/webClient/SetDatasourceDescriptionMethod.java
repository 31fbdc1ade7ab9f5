/*
 * Calls setDatasourceDescription with an id and a description as string parameters and records the
 * reply's status, body, errors and result; a 401 stops after the status. The file also holds
 * getConnectionId, which looks up a data connection id for a datasource through a database helper
 * method and falls back to the datasource id itself.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class SetDatasourceDescriptionMethod extends WebClientAPIMethodBase {

    private final DBGetDataConnectionIDMethod m_dBGetDataConnectionIDMethod = new DBGetDataConnectionIDMethod();

    @Override
    public String getMethodName() {
        return "setDatasourceDescription";
    }

    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.id, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.description, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();
        addStringToParamsListWithKey(StringConstants.id);
        addStringToParamsListWithKey(StringConstants.description);

        TabHttpResponse tabHttpResponse = getResponse();

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            if (responseCode != 401) {

                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                readErrors(responseMap, json);
                // JsonPath throws if the body has no result, and the catch below turns that into a
                // log line, leaving the map without result.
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
        // The helper's whole result is merged into the caller's map. With datasource_id added,
        // that map is published through GlobalResponseMap, so later steps can read it.
        responseMap.putAll(m_dBGetDataConnectionIDMethod.run(inputParams));
        responseMap.put(StringConstants.datasource_id, datasourceId);
        GlobalResponseMap.addNewResponse(responseMap);

        Integer connectionId;
        try {
            // The first row's id is expected as a String; for example, an entry of "17" gives 17.
            connectionId = Integer.parseInt((String) responseMap.get("0" + StringConstants.globalCalledAsChar + StringConstants.id));
        } catch (Exception e) {
            // If that entry is missing or not numeric, the datasource id is parsed instead, so
            // "42" gives 42; a non-numeric datasource id throws NumberFormatException out of this
            // method.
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

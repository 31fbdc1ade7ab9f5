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

public class DeleteDatasourcesMethod extends WebClientAPIMethodBase {
    /**
     * This helper looks up the data connection ids that belong to each datasource id.
     */
    private final DBGetDataConnectionIDMethod m_dBGetDataConnectionIDMethod = new DBGetDataConnectionIDMethod();

    @Override
    public String getMethodName() {
        return "deleteDatasources";
    }


    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.ids, "DEFAULT_VALUE");
    }

    /*
     * Replaces the datasource ids of the input json with their data connection ids
     * before sending the request, unless the DB call is turned off.
     */
    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();
        // ids is expected as a JSON list, for example ["12","15"].
        String ids = m_inputParams.get(StringConstants.ids, "");
        ObjectMapper listMapper = new ObjectMapper();
        List<String> dataConnectionIds = new ArrayList<String>();
        List<?> datasourceIds;
        try {
            // If ids is not a JSON list, datasourceIds stays null and ids is sent unchanged.
            datasourceIds = listMapper.readValue(ids, List.class);
        } catch (IOException e) {
            datasourceIds = null;
        }
        // Mapping is on by default. Boolean.parseBoolean treats any value other than a
        // case-insensitive "true" as false.
        String isDBcallNeeded = m_inputParams.get(StringConstants.isDBCallNeeded, "true");
        Boolean dbCall = Boolean.parseBoolean(isDBcallNeeded);
        if (datasourceIds != null && dbCall) {
            for (int i = 0; i < datasourceIds.size(); i++) {
                String connectionId = null;
                // Each entry is resolved through the global response map first, so it may name a
                // value from an earlier response.
                connectionId = getConnectionId(GlobalResponseMap.resolveValue(String.valueOf(datasourceIds.get(i))), responseMap);
                dataConnectionIds.add(connectionId);
            }
            try {
                // The mapped list replaces the ids parameter. ["12"] becomes ["34"] when
                // datasource 12's lowest connection id is 34.
                addJsonToParamsList(JSON_MAPPER.writeValueAsString(dataConnectionIds), StringConstants.ids);
            } catch (IOException e) {
                throw new JsonSerializationException(e);
            }
        } else {
            addJsonToParamsListWithKey(StringConstants.ids);
        }
        TabHttpResponse tabHttpResponse = getResponse();
        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            // For 401 only the status code is returned; the body is not read.
            if (responseCode == 401) {
                return responseMap;
            } else {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                readErrors(responseMap, json);

                // If the body has no result field, this throws and is logged below, leaving the
                // map partial.
                responseMap.put(StringConstants.result, JsonPath.read(json, "$.result"));
            }
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    /*
     * Adds the connection lookup to the global response map and returns the
     * first data connection id, or the datasource id itself if none was found.
     */

    private String getConnectionId(String datasourceId, Map<String, Object> responseMap) {
        ParamsMap inputParams = new ParamsMap();
        inputParams.put(StringConstants.add_required_params, null);
        inputParams.put(StringConstants.id, datasourceId);
        // One map is shared across all ids and keeps the keys of earlier lookups, so the id is read
        // from this lookup's own rows.
        Map<String, Object> lookup = m_dBGetDataConnectionIDMethod.run(inputParams);
        responseMap.putAll(lookup);

        // The datasource id is recorded next to its lookup rows for later resolution.
        responseMap.put(StringConstants.datasource_id, datasourceId);
        GlobalResponseMap.addNewResponse(responseMap);

        String connectionId;
        try {
            // Row 0 is the lowest connection id because of the ascending order. With no row, the
            // datasource id itself is sent, numeric or not.
            connectionId = Integer.toString(Integer.parseInt((String) lookup.get("0" + StringConstants.globalCalledAsChar + StringConstants.id)));
        } catch (Exception e) {
            connectionId = datasourceId;
        }
        return connectionId;
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
    }
}

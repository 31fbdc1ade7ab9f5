/*
 * Sends the addTagsToDatasources call after swapping each datasource id in the ids parameter for
 * its data connection id. runit parses ids as a JSON list and runs a DBGetDataConnectionIDMethod
 * lookup for each entry in getConnectionId. It re-serializes the resulting list as ids, adds tags
 * and sends the request, then stores the status code, body, errors and $.result. The lookup
 * results and the call's response collect in the same responseMap, and runit returns that map.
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

public class AddTagsToDatasourcesMethod extends WebClientAPIMethodBase {
    
    /**
     * This one lookup instance is reused for every datasource id and every run of this object.
     */
    private final DBGetDataConnectionIDMethod m_dBGetDataConnectionIDMethod = new DBGetDataConnectionIDMethod();
    
    @Override
    public String getMethodName() {
        return "addTagsToDatasources";
    }

    @Override
    protected void addRequiredCallParameters() {
        // The "DEFAULT_VALUE" placeholder for ids is not JSON, so runit sends it unchanged through
        // the else branch.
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
        try {
            // A value that is not JSON throws IOException and leaves datasourceIds null, so the
            // raw ids value is passed on as it is.
            datasourceIds = listMapper.readValue(ids, List.class);
        } catch (IOException e1) {
            datasourceIds = null;
        }
        
        if (datasourceIds != null) {
            for (int i = 0; i < datasourceIds.size(); i++) {
                // String.valueOf lets numeric entries work too, so [5, "7"] gives "5" and "7".
                // Each string is resolved against stored responses before the lookup.
                String connectionId = getConnectionId(GlobalResponseMap.resolveValue(String.valueOf(datasourceIds.get(i))), responseMap);
                dataConnectionIds.add(connectionId);
            }
            
            try {
                // For example, if the lookup finds 12 for "5" and nothing for "7", ids is sent as
                // ["12","7"].
                addJsonToParamsList(JSON_MAPPER.writeValueAsString(dataConnectionIds), StringConstants.ids);
            } catch (IOException e) {
                throw new JsonSerializationException(e);
            }
        } else {
            addJsonToParamsListWithKey(StringConstants.ids);
        }
        
        addJsonToParamsListWithKey(StringConstants.tags);

        TabHttpResponse tabHttpResponse = getResponse();
        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            // For a 401 the body is not read, so only responseCode is stored.
            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();

                responseMap.put(StringConstants.json, json);
                readErrors(responseMap, json);
                responseMap.put(StringConstants.result, JsonPath.read(json, "$.result"));
            }

        } catch (Exception e) {
            // The status code is stored before anything here can throw, so a missing $.result or
            // an unreadable body still leaves it for verification.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");

        }
        return responseMap;
    }

    /**
     * @param  datasourceId Datasource ID
     * @param responseMap Global responses map, updated to include the request results
     * @return Connection ID for the datasource that was provided, or the datasource ID if no associated connection exists.
     */
    private String getConnectionId(String datasourceId, Map<String, Object> responseMap) {
        ParamsMap inputParams = new ParamsMap();
        inputParams.put(StringConstants.add_required_params, null);
        inputParams.put(StringConstants.id, datasourceId);

        // Clearing the first row's id first stops a value from the previous datasource's lookup
        // being read as this one's when the new lookup returns no rows.
        responseMap.remove("0" + StringConstants.globalCalledAsChar + StringConstants.id);
        responseMap.putAll(m_dBGetDataConnectionIDMethod.run(inputParams));

        responseMap.put(StringConstants.datasource_id, datasourceId);
        GlobalResponseMap.addNewResponse(responseMap);
        String connectionId;

        try {
            // This reads the first lookup row's id. If it is missing, the datasource ID itself is
            // sent, numeric or not.
            connectionId = Integer.toString(Integer.parseInt((String) responseMap.get("0" + StringConstants.globalCalledAsChar + StringConstants.id)));
        } catch (Exception e) {
            // A non-String value fails the cast and non-numeric text fails parseInt, and both land
            // here. A successful parse normalizes the value, so "012" becomes "12".
            connectionId = datasourceId;
        }
        
        return connectionId;
    }

    @Override
    protected void defaultVerification() {
        // Only the status is asserted. The result and errors are left to customVerification.
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
    }

}

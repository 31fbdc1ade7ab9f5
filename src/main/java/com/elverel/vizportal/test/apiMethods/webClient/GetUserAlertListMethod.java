/*
 * Calls getUserAlertList with an id, which gets a default when the test case gives none, and with
 * optional filter, page and order JSON, then flattens the reply into a map. Each list in result
 * (alerts, datasources and workbooks) gets a count key plus per-entry keys made from the index,
 * StringConstants.globalCalledAsChar and the field key. The verification methods read those counts
 * back with Integer.parseInt to know how many indexed keys to check, so runit stores the counts as
 * digit strings. A 401 stops parsing after the status code.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

public class GetUserAlertListMethod extends WebClientAPIMethodBase
{

    @Override
    public String getMethodName() {
        return "getUserAlertList";
    }

    @Override
    protected void addRequiredCallParameters() {
        // putIfAbsent keeps an id the test case already set; only a missing id gets the
        // placeholder, so the key is present before the call is made.
        m_inputParams.putIfAbsent(StringConstants.id, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        addJsonToParamsListWithKey(StringConstants.filter);
        addJsonToParamsListWithKey(StringConstants.page);
        addJsonToParamsListWithKey(StringConstants.order);

        waitForSolrDeprecated(m_inputParams);
        TabHttpResponse tabHttpResponse = getResponse();
        int responseCode;
        try {
            // Get response code
            responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            // Exit if return is 401 unauthorized
            // Return will be an error message and not JSON
            if (responseCode == 401) {
                return responseMap;
            }

            // Read body
            String json = tabHttpResponse.getContent();
            responseMap.put(StringConstants.json, json);
            readErrors(responseMap, json);

            // totalCount is read before the lists; if it is missing, the exception reaches the
            // outer catch and none of the three lists is parsed.
            String totalCount = JsonPath.read(json, "$.result.totalCount").toString();
            responseMap.put(StringConstants.totalCount, totalCount);

            // Only PathNotFoundException is handled here. If one alert lacks a field, alertCount
            // keeps the number of listed alerts, so verification checks the missing keys.
            // Datasource and workbook parsing still run afterwards.
            try {
                // The [*] wildcard yields one id per alert, so its size is the alert count; three
                // alerts give alertCount "3" and indexes 0 to 2.
                List<String> alerts = JsonPath.read(json, "$.result.alerts[*].id");
                responseMap.put(StringConstants.alertCount, Integer.toString(alerts.size()));
                // FOR loop to load all alerts
                int countAlertInt = alerts.size();
                for (int i = 0; i < countAlertInt; i++) {
                    // Builds paths such as $.result.alerts[2]. so each field below comes from that
                    // one alert, and the map key for it is "2" followed by globalCalledAsChar and
                    // the field key.
                    String jsonPathPrefix = "$.result.alerts[" + Integer.toString(i) + "].";
                    String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                    responseMap.put(keyNamePrefix + StringConstants.alertId,
                            JsonPath.read(json, jsonPathPrefix + "id"));
                    responseMap.put(keyNamePrefix + StringConstants.associatedDatasourceId,
                            JsonPath.read(json, jsonPathPrefix + "datasourceId"));
                    responseMap.put(keyNamePrefix + StringConstants.lastSuccessAt,
                            JsonPath.read(json, jsonPathPrefix + "lastSuccessAt"));
                    responseMap.put(keyNamePrefix + StringConstants.mostRecentFailureAt,
                            JsonPath.read(json, jsonPathPrefix + "mostRecentFailureAt"));
                    // The value is stored as JsonPath returns it, with no conversion to a string.
                    responseMap.put(keyNamePrefix + StringConstants.affectedWorkbookIds,
                            JsonPath.read(json, jsonPathPrefix + "affectedWorkbookIds"));
                    responseMap.put(keyNamePrefix + StringConstants.statusCode,
                            JsonPath.read(json, jsonPathPrefix + "statusCode"));
                }
            } catch (PathNotFoundException pnfe3) {
                // Likely alerts is not part of the response (it is optional)
                responseMap.putIfAbsent(StringConstants.alertCount, "0");
            }

            try {
                // The datasources use the same scheme: the size of the name list becomes
                // datasourceCount, and each index gets a name key and an id key.
                List<String> datasourceNames = JsonPath.read(json, "$.result.datasources[*].name");
                responseMap.put(StringConstants.datasourceCount, Integer.toString(datasourceNames.size()));
                int countDSInt = datasourceNames.size();
                for (int i = 0; i < countDSInt; i++) {
                    String jsonPathPrefix = "$.result.datasources[" + Integer.toString(i) + "].";
                    String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                    responseMap.put(keyNamePrefix + StringConstants.datasourceName,
                            JsonPath.read(json, jsonPathPrefix + "name"));
                    responseMap.put(keyNamePrefix + StringConstants.datasourceId,
                            JsonPath.read(json, jsonPathPrefix + "id"));
                }
            } catch (PathNotFoundException pnfe4) {
                // datasource response is optional
                responseMap.put(StringConstants.datasourceCount, "0");
            }

            try {
                // Workbooks follow the datasource pattern, including the overwriting "0" in the
                // catch below.
                List<String> workbookNames = JsonPath.read(json, "$.result.workbooks[*].name");
                responseMap.put(StringConstants.workbookCount, Integer.toString(workbookNames.size()));
                int countWBInt = workbookNames.size();
                for (int i = 0; i < countWBInt; i++) {
                    String jsonPathPrefix = "$.result.workbooks[" + Integer.toString(i) + "].";
                    String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                    responseMap.put(keyNamePrefix + StringConstants.workbookName,
                            JsonPath.read(json, jsonPathPrefix + "name"));
                    responseMap.put(keyNamePrefix + StringConstants.workbookId,
                            JsonPath.read(json, jsonPathPrefix + "id"));
                }
            } catch (PathNotFoundException pnfe5) {
                // workbook response is optional
                responseMap.put(StringConstants.workbookCount, "0");
            }

        } catch (Exception e) {
            // Failed to read json body. This might be intended.
            s_logger.info("Failed to extract all expected values from response. " +
                    "This might be expected based on test case");
        }

        return responseMap;
    } // runit

    @Override
    protected void defaultVerification()
    {
        // Besides a 200, the default check needs totalCount and alertCount, so a reply whose
        // parsing stopped early in runit fails here.
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
        verifyValueExists(StringConstants.totalCount);
        verifyValueExists(StringConstants.alertCount);

        // runit stores alertCount as a String, hence the cast before parsing; each index below
        // must then carry all six alert fields.
        int countAlertInt = Integer.parseInt((String) m_response.get(StringConstants.alertCount));
        for (int i = 0; i < countAlertInt; i++) {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.alertId);
            verifyValueExists(keyNamePrefix + StringConstants.associatedDatasourceId);
            verifyValueExists(keyNamePrefix + StringConstants.lastSuccessAt);
            verifyValueExists(keyNamePrefix + StringConstants.mostRecentFailureAt);
            verifyValueExists(keyNamePrefix + StringConstants.affectedWorkbookIds);
            verifyValueExists(keyNamePrefix + StringConstants.statusCode);
        }

        // runit writes datasourceCount as a count or "0" once the alert block finishes, so this
        // check catches parsing that stopped earlier.
        verifyValueIsInt(StringConstants.datasourceCount);
        int countDSInt = Integer.parseInt((String) m_response.get(StringConstants.datasourceCount));
        for (int i = 0; i < countDSInt; i++) {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.datasourceName);
            verifyValueExists(keyNamePrefix + StringConstants.datasourceId);
        }

        verifyValueIsInt(StringConstants.workbookCount);
        int countWBInt = Integer.parseInt((String) m_response.get(StringConstants.workbookCount));
        for (int i = 0; i < countWBInt; i++) {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.workbookName);
            verifyValueExists(keyNamePrefix + StringConstants.workbookId);
        }
    }

    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        verifyValueIfNeeded(StringConstants.totalCount);
        verifyValueIfNeeded(StringConstants.alertCount);
        verifyValueIfNeeded(StringConstants.moreItems);

        // Use IF statement so test case controls all iterations in FOR loop
        if (m_verifyParams.containsKey("alertCount")) {
            int countAlertInt = Integer.parseInt((String) m_response.get(StringConstants.alertCount));
            for (int i = 0; i < countAlertInt; i++) {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.alertId);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.associatedDatasourceId);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.lastSuccessAt);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.mostRecentFailureAt);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.affectedWorkbookIds);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.statusCode);
            }
        }

        // Use IF statement so test case controls all iterations in FOR loop
        verifyValueIfNeeded(StringConstants.datasourceCount);
        // As with alerts, the per-datasource checks run only when the test case names
        // datasourceCount, and they walk as many indexes as runit counted.
        if (m_verifyParams.containsKey("datasourceCount")) {
            int countDSInt = Integer.parseInt((String) m_response.get(StringConstants.datasourceCount));
            for (int i = 0; i < countDSInt; i++) {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.datasourceName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.datasourceId);
            }
        }

        // Use IF statement so test case controls all iterations in FOR loop
        verifyValueIfNeeded(StringConstants.workbookCount);
        // The workbook checks likewise depend on the test case naming workbookCount.
        if (m_verifyParams.containsKey("workbookCount")) {
            int countWBInt = Integer.parseInt((String) m_response.get(StringConstants.workbookCount));
            for (int i = 0; i < countWBInt; i++) {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.workbookName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.workbookId);
            }
        }
    }

}

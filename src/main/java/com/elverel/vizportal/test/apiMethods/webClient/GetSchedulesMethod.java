/*
 * Calls getSchedules and turns its JSON reply into a flat map that the verification methods then
 * check. runit adds the filter, page and order parameters and sends the request. It stores the
 * status code and, unless that is 401, the raw JSON, the errors, the totals and one group of keys
 * per schedule. Each schedule's keys start with its index and StringConstants.globalCalledAsChar,
 * and the stored scheduleCount tells both verification methods how many groups to walk. Counts and
 * totals are stored as strings, so the verification methods parse them back.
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

public class GetSchedulesMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() {
        return "getSchedules";
    }

    @Override
    protected void addRequiredCallParameters() {
        // parameters are optional, nothing to add here.
    }

    @Override
    protected Map<String, Object> runit() {
        // The map is filled step by step, and whatever was stored before an exception stays in the
        // returned map.
        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        // These run before getResponse, so the parameters they add are in place when the response
        // is fetched.
        addJsonToParamsListWithKey(StringConstants.filter);
        addJsonToParamsListWithKey(StringConstants.page);
        addJsonToParamsListWithKey(StringConstants.order);
        waitForSolrDeprecated(m_inputParams);
        TabHttpResponse tabHttpResponse = getResponse();
        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            // Stored as a boxed Integer, not a string; defaultVerification compares it with
            // Integer.valueOf(200), so storing another type here would make that check fail.
            responseMap.put(StringConstants.responseCode, responseCode);
            // On 401 the map holds only the response code and has no scheduleCount, which both
            // verification loops read.
            if (responseCode != 401) {
                // in cases where it is not authorized this will return a 401 not authorized error.
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                readErrors(responseMap, json);
                // A missing totalCount or moreItems throws PathNotFoundException here, outside the
                // inner try, so the outer catch stops the parse before any schedule keys or
                // scheduleCount are stored.
                String totalCount = JsonPath.read(json, "$.result.totalCount").toString();
                responseMap.put(StringConstants.totalCount, totalCount);
                String moreItems = JsonPath.read(json, "$.result.moreItems").toString();
                responseMap.put(StringConstants.moreItems, moreItems);
                try {
                    // if this fails, then there are no schedules.
                    List<String> scheduleNames = JsonPath.read(json, "$.result.schedules[*].name");
                    // Stored as a string, so three schedules give "3"; both verification methods
                    // cast it to String before parsing it.
                    responseMap.put(StringConstants.scheduleCount, Integer.toString(scheduleNames.size()));
                    int scheduleCount = scheduleNames.size();
                    for (int i = 0; i < scheduleCount; i++) {
                        String jsonPathPrefix = "$.result.schedules[" + Integer.toString(i) + "].";
                        // For index 1 every key starts with "1" followed by globalCalledAsChar,
                        // which matches the prefixes the verification loops rebuild.
                        String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                        // Field values keep the type JsonPath returns rather than being turned
                        // into strings.
                        responseMap.put(keyNamePrefix + StringConstants.scheduleName, JsonPath.read(json, jsonPathPrefix + "name"));
                        responseMap.put(keyNamePrefix + StringConstants.scheduleId, JsonPath.read(json, jsonPathPrefix + "id"));
                        responseMap.put(keyNamePrefix + StringConstants.priority, JsonPath.read(json, jsonPathPrefix + "priority"));
                        responseMap.put(keyNamePrefix + StringConstants.taskCount, JsonPath.read(json, jsonPathPrefix + "taskCount"));
                        responseMap.put(keyNamePrefix + StringConstants.runNextAt, JsonPath.read(json, jsonPathPrefix + "runNextAt"));
                        responseMap.put(keyNamePrefix + StringConstants.parallel, JsonPath.read(json, jsonPathPrefix + "parallel"));
                        responseMap.put(keyNamePrefix + StringConstants.scheduleType, JsonPath.read(json, jsonPathPrefix + "scheduleType"));
                        responseMap.put(keyNamePrefix + StringConstants.scheduledAction, JsonPath.read(json, jsonPathPrefix + "scheduledAction"));
                        responseMap.put(keyNamePrefix + StringConstants.scheduleDetails, JsonPath.read(json, jsonPathPrefix + "scheduleDetails"));
                    }
                } catch (PathNotFoundException pnfe) {
                    // A missing field on any schedule also ends up here, which sets the count to
                    // "0" while keys already written for earlier schedules stay in the map.
                    responseMap.put(StringConstants.scheduleCount, "0");
                }
            }
        } catch (Exception e) {
            // Any other failure, including a missing totalCount, is only logged; the partial map
            // is still returned so that a test expecting an error can check it.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        // Checked first, so a reply other than 200 fails before the count checks run.
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        verifyValueIsInt(StringConstants.totalCount);
        verifyValueIsInt(StringConstants.scheduleCount);
        // Relies on runit having stored a string; for "2" the loop checks the groups with prefixes
        // 0 and 1.
        int scheduleCount = Integer.parseInt((String) m_response.get(StringConstants.scheduleCount));
        for (int i = 0; i < scheduleCount; i++) {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.scheduleName);
            verifyValueExists(keyNamePrefix + StringConstants.scheduleId);
            verifyValueExists(keyNamePrefix + StringConstants.priority);
            verifyValueExists(keyNamePrefix + StringConstants.taskCount);
            verifyValueExists(keyNamePrefix + StringConstants.runNextAt);
            verifyValueExists(keyNamePrefix + StringConstants.parallel);
            verifyValueExists(keyNamePrefix + StringConstants.scheduleType);
            verifyValueExists(keyNamePrefix + StringConstants.scheduledAction);
            verifyValueExists(keyNamePrefix + StringConstants.scheduleDetails);
        }

    }

    @Override
    protected void customVerification() {
        // proper error code
        verifyValueIfNeeded(StringConstants.responseCode);
        // errors
        verifyErrors();
        verifyValueIfNeeded(StringConstants.totalCount);
        verifyValueIfNeeded(StringConstants.scheduleCount);
        verifyValueIfNeeded(StringConstants.moreItems);
        // Per-schedule values are compared only when the verify parameters include scheduleCount,
        // and the loop then uses the count from the response, not the expected one.
        if (m_verifyParams.containsKey("scheduleCount")) {
            int count = Integer.parseInt((String) m_response.get(StringConstants.scheduleCount));

            for (int i = 0; i < count; i++) {
                String keyNamePrefix = "" + Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.scheduleName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.scheduleId);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.priority);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.taskCount);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.runNextAt);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.parallel);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.scheduleType);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.scheduledAction);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.scheduleDetails);
            }
        }
    }


}

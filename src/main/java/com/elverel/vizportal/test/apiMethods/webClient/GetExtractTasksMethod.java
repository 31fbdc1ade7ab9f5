/*
 * Drives the getExtractTasks web-client call for tests and turns its JSON reply into a flat map
 * that the verification methods read back. runit adds the filter, page and order inputs, waits on
 * Solr with the input params, sends the request and records the status code. Unless the code is
 * 401, runit also stores the raw JSON, errors, totalCount and moreItems, and for each of tasks,
 * sites, datasources, workbooks and schedules it stores a count string plus per-item fields.
 * defaultVerification and customVerification walk those same counts and rebuild the same keys, so
 * a key format changed in runit must be changed in all three methods.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.junit.Assert;

/**
 * Calls getExtractTasks and flattens the JSON result into a map: top-level counts as strings, plus
 * per-item entries keyed by the item index, StringConstants.globalCalledAsChar and a field name.
 * Site and schedule keys put "sites" or "schedules" and another separator after the index, so they
 * stay apart from the siteId and scheduleId of the task at the same index.
 */
public class GetExtractTasksMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() {
        return "getExtractTasks";
    }

    /**
     * No input is given a default here, unlike methods that fill required keys with putIfAbsent
     * before the call.
     */
    @Override
    protected void addRequiredCallParameters() {
        // no need for any required params
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Map<String, Object> runit() {
        // Holds everything the verification methods read; it is returned even when parsing stops
        // early, with whatever was stored up to that point.
        Map<String, Object> responseMap = new HashMap<>();

        // Filter, page and order go through the JSON variant of the parameter helper, and they are
        // added before getResponse so they are part of the request.
        addJsonToParamsListWithKey(StringConstants.filter);
        addJsonToParamsListWithKey(StringConstants.page);
        addJsonToParamsListWithKey(StringConstants.order);

        // Runs before the request is sent, using the same input map the parameters were taken
        // from.
        waitForSolrDeprecated(m_inputParams);

        // Called outside the try, so a failure to get a response propagates to the caller instead
        // of being logged by the catch below.
        TabHttpResponse tabHttpResponse = getResponse();
        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            // Stored as a boxed Integer, not a string; defaultVerification compares it with
            // assertEquals against HttpStatus.SC_OK, so the stored type must stay Integer for
            // equals to match.
            responseMap.put(StringConstants.responseCode, responseCode);
            // On 401 the map holds only responseCode, with no json, errors or counts.
            if (responseCode != HttpStatus.SC_UNAUTHORIZED) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);

                // Errors are read before any result field, so a reply without $.result still has
                // its errors recorded before the totalCount read below throws into the outer
                // catch.
                readErrors(responseMap, json);

                // totalCount and moreItems have no catch of their own: if either path is missing,
                // JsonPath throws, the outer catch logs it, and none of the list counts below are
                // stored.
                String totalCount = com.jayway.jsonpath.JsonPath.read(json, "$.result.totalCount").toString();
                responseMap.put(StringConstants.totalCount, totalCount);

                String moreItems = com.jayway.jsonpath.JsonPath.read(json, "$.result.moreItems").toString();
                responseMap.put(StringConstants.moreItems, moreItems);

                String baseJsonPath;
                String prefix;
                List<String> list;

                try {
                    // The number of task ids sets how many tasks are indexed; for example, three
                    // ids give taskCount "3" and indices 0 to 2.
                    list = (List<String>) com.jayway.jsonpath.JsonPath.read(json, "$.result.tasks[*].id");
                    responseMap.put(StringConstants.taskCount, Integer.toString(list.size()));

                    int countPJInt = list.size();
                    for (int i = 0; i < countPJInt; ++i) {
                        // For i = 2 this reads "$.result.tasks[2].id" and the other fields from
                        // the same base path, and stores each under "2" followed by the separator
                        // and the field constant.
                        baseJsonPath = "$.result.tasks[" + Integer.toString(i) + "].";
                        prefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                        // Field values are stored as JsonPath returns them, not converted to
                        // strings; only the counts are strings.
                        responseMap.put(prefix + StringConstants.taskId,
                                com.jayway.jsonpath.JsonPath.read(json, baseJsonPath + "id"));
                        responseMap.put(prefix + StringConstants.priority,
                                com.jayway.jsonpath.JsonPath.read(json, baseJsonPath + "priority"));
                        responseMap.put(prefix + StringConstants.type,
                                com.jayway.jsonpath.JsonPath.read(json, baseJsonPath + "type"));
                        responseMap.put(prefix + StringConstants.siteId,
                                com.jayway.jsonpath.JsonPath.read(json, baseJsonPath + "siteId"));
                        responseMap.put(prefix + StringConstants.scheduleId,
                                com.jayway.jsonpath.JsonPath.read(json, baseJsonPath + "scheduleId"));
                        responseMap.put(prefix + StringConstants.targetId,
                                com.jayway.jsonpath.JsonPath.read(json, baseJsonPath + "targetId"));
                        responseMap.put(prefix + StringConstants.targetType,
                                com.jayway.jsonpath.JsonPath.read(json, baseJsonPath + "targetType"));
                        responseMap.put(prefix + StringConstants.lastRunAt,
                                com.jayway.jsonpath.JsonPath.read(json, baseJsonPath + "lastRunAt"));
                        responseMap.put(prefix + StringConstants.runNextAt,
                                com.jayway.jsonpath.JsonPath.read(json, baseJsonPath + "runNextAt"));
                    }
                } catch (PathNotFoundException pnfe) {
                    // Every PathNotFoundException in this block ends up here, including one for a
                    // field missing on a single task, so taskCount becomes "0" even though keys
                    // for earlier tasks are already in the map.
                    responseMap.put(StringConstants.taskCount, "0");
                }

                // Sites, datasources, workbooks and schedules each have their own try, so a
                // missing array only sets its own count to "0" and the later arrays are still
                // read.
                try {
                    // Sites are counted by their ids, while datasources, workbooks and schedules
                    // below are counted by their names.
                    list = (List<String>) JsonPath.read(json, "$.result.sites[*].id");
                    responseMap.put(StringConstants.siteCount, Integer.toString(list.size()));

                    int countSTInt = list.size();
                    for (int i = 0; i < countSTInt; ++i) {
                        baseJsonPath = "$.result.sites[" + Integer.toString(i) + "].";
                        prefix = Integer.toString(i) + StringConstants.globalCalledAsChar + "sites" + StringConstants.globalCalledAsChar;
                        responseMap.put(prefix + StringConstants.siteName,
                                com.jayway.jsonpath.JsonPath.read(json, baseJsonPath + "name"));
                        responseMap.put(prefix + StringConstants.siteId,
                                com.jayway.jsonpath.JsonPath.read(json, baseJsonPath + "id"));
                    }
                } catch (PathNotFoundException pnfe) {
                    responseMap.put(StringConstants.siteCount, "0");
                }

                try {
                    list = (List<String>) JsonPath.read(json, "$.result.datasources[*].name");
                    responseMap.put(StringConstants.datasourceCount, Integer.toString(list.size()));

                    int countDSInt = list.size();
                    for (int i = 0; i < countDSInt; ++i) {
                        baseJsonPath = "$.result.datasources[" + Integer.toString(i) + "].";
                        // Datasource keys use the plain index prefix, the same shape as task and
                        // workbook keys; only the field-name constant separates them from those
                        // entries at the same index.
                        prefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                        responseMap.put(prefix + StringConstants.datasourceName,
                                com.jayway.jsonpath.JsonPath.read(json, baseJsonPath + "name"));
                        responseMap.put(prefix + StringConstants.datasourceId,
                                com.jayway.jsonpath.JsonPath.read(json, baseJsonPath + "id"));
                    }
                } catch (PathNotFoundException pnfe) {
                    responseMap.put(StringConstants.datasourceCount, "0");
                }

                try {
                    list = (List<String>) JsonPath.read(json, "$.result.workbooks[*].name");
                    responseMap.put(StringConstants.workbookCount, Integer.toString(list.size()));

                    int countWBInt = list.size();
                    for (int i = 0; i < countWBInt; ++i) {
                        baseJsonPath = "$.result.workbooks[" + Integer.toString(i) + "].";
                        prefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                        responseMap.put(prefix + StringConstants.workbookName,
                                com.jayway.jsonpath.JsonPath.read(json, baseJsonPath + "name"));
                        responseMap.put(prefix + StringConstants.workbookId,
                                com.jayway.jsonpath.JsonPath.read(json, baseJsonPath + "id"));
                    }
                } catch (PathNotFoundException pnfe) {
                    responseMap.put(StringConstants.workbookCount, "0");
                }

                try {
                    list = (List<String>) JsonPath.read(json, "$.result.schedules[*].name");
                    responseMap.put(StringConstants.scheduleCount, Integer.toString(list.size()));

                    int countPJInt = list.size();
                    for (int i = 0; i < countPJInt; ++i) {
                        baseJsonPath = "$.result.schedules[" + Integer.toString(i) + "].";
                        prefix = Integer.toString(i) + StringConstants.globalCalledAsChar + "schedules" + StringConstants.globalCalledAsChar;
                        responseMap.put(prefix + StringConstants.scheduleName,
                                com.jayway.jsonpath.JsonPath.read(json, baseJsonPath + "name"));
                        responseMap.put(prefix + StringConstants.scheduleId,
                                com.jayway.jsonpath.JsonPath.read(json, baseJsonPath + "id"));
                    }
                } catch (PathNotFoundException pnfe) {
                    responseMap.put(StringConstants.scheduleCount, "0");
                }
            }
        } catch (Exception e) {
            // Ignore any exceptions as some errors tests doesn't need the parsing to succeed
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        // Reached after normal parsing and after the outer catch alike; only the keys present in
        // the map show how far parsing got.
        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        // Requires exactly 200 and then requires every count to be an int string; the loops
        // rebuild runit's keys from the returned counts, so every item must have all of its fields
        // stored.
        Assert.assertEquals(HttpStatus.SC_OK, m_response.get(StringConstants.responseCode));

        verifyValueIsInt(StringConstants.totalCount);
        verifyValueIsInt(StringConstants.taskCount);
        // parseInt depends on runit having stored the count as a decimal string through
        // Integer.toString; the String cast would fail if a count were stored as another type.
        int countTSInt = Integer.parseInt((String) m_response.get(StringConstants.taskCount));
        for (int i = 0; i < countTSInt; ++i) {
            String prefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(prefix + StringConstants.taskId);
            verifyValueExists(prefix + StringConstants.priority);
            verifyValueExists(prefix + StringConstants.type);
            verifyValueExists(prefix + StringConstants.siteId);
            verifyValueExists(prefix + StringConstants.scheduleId);
            verifyValueExists(prefix + StringConstants.targetId);
            verifyValueExists(prefix + StringConstants.targetType);
            verifyValueExists(prefix + StringConstants.lastRunAt);
            verifyValueExists(prefix + StringConstants.runNextAt);
        }

        verifyValueIsInt(StringConstants.siteCount);
        int countSTInt = Integer.parseInt((String) m_response.get(StringConstants.siteCount));
        for (int i = 0; i < countSTInt; ++i) {
            // Must match the prefix built in runit, including the "sites" segment, or the
            // existence checks look up keys that were never stored.
            String prefix = Integer.toString(i) + StringConstants.globalCalledAsChar + "sites" + StringConstants.globalCalledAsChar;
            verifyValueExists(prefix + StringConstants.siteName);
            verifyValueExists(prefix + StringConstants.siteId);
        }

        verifyValueIsInt(StringConstants.datasourceCount);
        int countDSInt = Integer.parseInt((String) m_response.get(StringConstants.datasourceCount));
        for (int i = 0; i < countDSInt; ++i) {
            String prefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(prefix + StringConstants.datasourceName);
            verifyValueExists(prefix + StringConstants.datasourceId);
        }

        verifyValueIsInt(StringConstants.workbookCount);
        int countWBInt = Integer.parseInt((String) m_response.get(StringConstants.workbookCount));
        for (int i = 0; i < countWBInt; ++i) {
            String prefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(prefix + StringConstants.workbookName);
            verifyValueExists(prefix + StringConstants.workbookId);
        }

        verifyValueIsInt(StringConstants.scheduleCount);
        int countSJInt = Integer.parseInt((String) m_response.get(StringConstants.scheduleCount));
        for (int i = 0; i < countSJInt; ++i) {
            String prefix = Integer.toString(i) + StringConstants.globalCalledAsChar + "schedules" + StringConstants.globalCalledAsChar;
            verifyValueExists(prefix + StringConstants.scheduleName);
            verifyValueExists(prefix + StringConstants.scheduleId);
        }
    }

    @Override
    protected void customVerification() {
        // Checks only what the test asked to verify: the status code and errors first, then the
        // top-level counts.
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();

        verifyValueIfNeeded(StringConstants.totalCount);
        verifyValueIfNeeded(StringConstants.taskCount);
        verifyValueIfNeeded(StringConstants.moreItems);
        // Per-task checks run only when the verify params contain the literal key "taskCount". The
        // loop bound is the count the server returned, not the expected one; for example, a
        // returned "2" checks indices 0 and 1 only.
        if (m_verifyParams.containsKey("taskCount")) {
            int countInt = Integer.parseInt((String) m_response.get(StringConstants.taskCount));
            for (int i = 0; i < countInt; ++i) {
                String prefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(prefix + StringConstants.taskId);
                verifyValueIfNeeded(prefix + StringConstants.priority);
                verifyValueIfNeeded(prefix + StringConstants.type);
                verifyValueIfNeeded(prefix + StringConstants.siteId);
                verifyValueIfNeeded(prefix + StringConstants.scheduleId);
                verifyValueIfNeeded(prefix + StringConstants.targetId);
                verifyValueIfNeeded(prefix + StringConstants.targetType);
                verifyValueIfNeeded(prefix + StringConstants.lastRunAt);
                verifyValueIfNeeded(prefix + StringConstants.runNextAt);
            }
        }

        verifyValueIfNeeded(StringConstants.siteCount);
        // Same rule as for tasks: item checks depend on a "siteCount" key in the verify params and
        // loop over the returned site count.
        if (m_verifyParams.containsKey("siteCount")) {
            int countInt = Integer.parseInt((String) m_response.get(StringConstants.siteCount));
            for (int i = 0; i < countInt; ++i) {
                String prefix = Integer.toString(i) + StringConstants.globalCalledAsChar + "sites" + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(prefix + StringConstants.siteName);
                verifyValueIfNeeded(prefix + StringConstants.siteId);
            }
        }

        verifyValueIfNeeded(StringConstants.datasourceCount);
        if (m_verifyParams.containsKey("datasourceCount")) {
            int countInt = Integer.parseInt((String) m_response.get(StringConstants.datasourceCount));
            for (int i = 0; i < countInt; ++i) {
                String prefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(prefix + StringConstants.datasourceName);
                verifyValueIfNeeded(prefix + StringConstants.datasourceId);
            }
        }

        verifyValueIfNeeded(StringConstants.workbookCount);
        if (m_verifyParams.containsKey("workbookCount")) {
            int countInt = Integer.parseInt((String) m_response.get(StringConstants.workbookCount));
            for (int i = 0; i < countInt; ++i) {
                String prefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(prefix + StringConstants.workbookName);
                verifyValueIfNeeded(prefix + StringConstants.workbookId);
            }
        }

        verifyValueIfNeeded(StringConstants.scheduleCount);
        if (m_verifyParams.containsKey("scheduleCount")) {
            int countInt = Integer.parseInt((String) m_response.get(StringConstants.scheduleCount));
            for (int i = 0; i < countInt; ++i) {
                // Schedule items are looked up with the same "schedules" prefix that runit used
                // when storing them.
                String prefix = Integer.toString(i) + StringConstants.globalCalledAsChar + "schedules" + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(prefix + StringConstants.scheduleName);
                verifyValueIfNeeded(prefix + StringConstants.scheduleId);
            }
        }
    }
}

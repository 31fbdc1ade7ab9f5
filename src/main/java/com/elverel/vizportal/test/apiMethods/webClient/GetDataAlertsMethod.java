/*
 * Wraps the getDataAlerts call, which returns a page of data alerts along with schedules and
 * users. runit sends filter, page and order as JSON and may wait on the search index. It then
 * flattens the response into string counts and indexed keys made of the item index, the
 * globalCalledAsChar separator and a field name, with "schedules" or "users" and a second
 * separator inserted for those lists. Both verification methods read the counts back with
 * Integer.parseInt and rebuild the same key prefixes, so all three places must build keys
 * identically.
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

public class GetDataAlertsMethod extends WebClientAPIMethodBase {
    public GetDataAlertsMethod() {
        super();
    }

    @Override
    public String getMethodName() {
        return "getDataAlerts";
    }

    @Override
    protected void addRequiredCallParameters() {
    }

    @Override
    protected Map<String, Object> runit() {
        // totalCount, moreItems and the three list counts are stored as strings because the
        // verification code casts them to String before parsing.
        HashMap<String,Object> responseMap = new HashMap<String,Object>();
        String json, countS, jsonPathPrefix, keyNamePrefix;
        List<String> dataAlertIds;
        List<String> scheduleNames;
        List<String> userIds;
        TabHttpResponse tabHttpResponse;
        int responseCode, countSCInt, countSJInt, countUSInt;

        //Add params that have data.
        addJsonToParamsListWithKey(StringConstants.filter);
        addJsonToParamsListWithKey(StringConstants.page);
        addJsonToParamsListWithKey(StringConstants.order);
        // Called after the parameters are added and before getResponse, so any wait it performs
        // comes before the response is fetched.
        maybeWaitForSolr(m_inputParams);

        //Extract values from response.
        tabHttpResponse = getResponse();
        try {
            responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            // On 401 only the status code is stored, so none of the counts below exist.
            if(responseCode != 401){
                json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);

                // Errors are read before any counts, so error details are stored even if a later
                // path throws.
                this.readErrors(responseMap, json);

                // totalCount and moreItems lie outside the inner try blocks, so a missing one
                // throws to the outer catch and skips all three lists.
                countS  = JsonPath.read(json, "$.result.totalCount").toString();
                responseMap.put(StringConstants.totalCount, countS);
                //Note that moreItems is stored as a string and not as a boolean
                countS = JsonPath.read(json, "$.result.moreItems").toString();
                responseMap.put(StringConstants.moreItems, countS);

                try {
                    // Ids are read first to fix the count. A response without a dataAlerts array
                    // throws PathNotFoundException, and the catch records a count of "0".
                    dataAlertIds = JsonPath.read(json, "$.result.dataAlerts[*].id");
                    responseMap.put(StringConstants.dataAlertCount, Integer.toString(dataAlertIds.size()));
                    // The count is taken from the ids, and each field is then read by index. A
                    // missing field on any item throws; the count already stored is kept, so
                    // verification reports the missing keys.
                    countSCInt = dataAlertIds.size();
                    for (int i = 0; i < countSCInt; i++) {
                        jsonPathPrefix = "$.result.dataAlerts[" + Integer.toString(i) + "].";
                        // For index 2, every alert key starts with "2" followed by the separator,
                        // for example 2, separator, title.
                        keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

                        responseMap.put(keyNamePrefix + StringConstants.dataAlertId,     JsonPath.read(json, jsonPathPrefix + "id"));
                        responseMap.put(keyNamePrefix + StringConstants.title,           JsonPath.read(json, jsonPathPrefix + "title"));
                        responseMap.put(keyNamePrefix + StringConstants.ownerId,         JsonPath.read(json, jsonPathPrefix + "ownerId"));
                        responseMap.put(keyNamePrefix + StringConstants.context,         JsonPath.read(json, jsonPathPrefix + "context"));
                        // context is stored whole as well as through its type, name and path, so a
                        // test can check either form.
                        responseMap.put(keyNamePrefix + StringConstants.contextType,     JsonPath.read(json, jsonPathPrefix + "context.type"));
                        responseMap.put(keyNamePrefix + StringConstants.contextName,     JsonPath.read(json, jsonPathPrefix + "context.name"));
                        responseMap.put(keyNamePrefix + StringConstants.contextPath,     JsonPath.read(json, jsonPathPrefix + "context.path"));
                    }
                } catch (PathNotFoundException pnfe2) {
                    // putIfAbsent keeps the real count once the ids were read, so "0" is recorded
                    // only when the failure happens before that point.
                    responseMap.putIfAbsent(StringConstants.dataAlertCount, "0");
                }

                try {
                    // Schedule keys add "schedules" and a second separator after the index, so
                    // schedule 0's id key is 0, separator, schedules, separator, scheduleId, and
                    // cannot collide with alert keys.
                    scheduleNames = JsonPath.read(json, "$.result.schedules[*].name");
                    responseMap.put(StringConstants.scheduleCount, Integer.toString(scheduleNames.size()));
                    countSJInt = scheduleNames.size();
                    for (int i = 0; i < countSJInt; i++) {
                        jsonPathPrefix = "$.result.schedules[" + Integer.toString(i) + "].";
                        keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar + "schedules" + StringConstants.globalCalledAsChar;

                        responseMap.put(keyNamePrefix + StringConstants.scheduleName,    JsonPath.read(json, jsonPathPrefix + "name"));
                        responseMap.put(keyNamePrefix + StringConstants.scheduleId,      JsonPath.read(json, jsonPathPrefix + "id"));
                    }
                } catch (PathNotFoundException pnfe3) {
                    responseMap.put(StringConstants.scheduleCount, "0");
                }

                try {
                    userIds = JsonPath.read(json, "$.result.users[*].id");
                    responseMap.put(StringConstants.userCount, Integer.toString(userIds.size()));
                    countUSInt = userIds.size();
                    for (int i = 0; i < countUSInt; i++) {
                        jsonPathPrefix = "$.result.users[" + Integer.toString(i) + "].";
                        // User keys follow the schedule form with "users" in place of "schedules",
                        // for example 1, separator, users, separator, username.
                        keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar + "users" + StringConstants.globalCalledAsChar;

                        responseMap.put(keyNamePrefix + StringConstants.userId,              JsonPath.read(json, jsonPathPrefix + "id"));
                        responseMap.put(keyNamePrefix + StringConstants.displayName,         JsonPath.read(json, jsonPathPrefix + "displayName"));
                        responseMap.put(keyNamePrefix + StringConstants.username,            JsonPath.read(json, jsonPathPrefix + "username"));
                        responseMap.put(keyNamePrefix + StringConstants.hasServerDisplay,    JsonPath.read(json, jsonPathPrefix + "hasServerDisplay"));
                        responseMap.put(keyNamePrefix + StringConstants.domainName,          JsonPath.read(json, jsonPathPrefix + "domainName"));
                    }
                } catch (PathNotFoundException pnfe5) {
                    responseMap.put(StringConstants.userCount, "0");
                }
            }
        }catch(Exception e){
            // Any other failure, such as a missing totalCount, is only logged, so tests that
            // expect errors still receive the partial map.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        String keyNamePrefix;
        int countSCInt, countSJInt, countUSInt;

        // verifyValueIsInt is run on each count before the loops below parse those same counts
        // with Integer.parseInt.
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        this.verifyValueIsInt(StringConstants.totalCount);
        this.verifyValueIsInt(StringConstants.dataAlertCount);
        this.verifyValueIsInt(StringConstants.scheduleCount);
        this.verifyValueIsInt(StringConstants.userCount);
        countSCInt = Integer.parseInt((String) m_response.get(StringConstants.dataAlertCount));
        // Default checks cover only id, title and ownerId per alert, not the context fields that
        // runit also stores.
        for (int i = 0; i < countSCInt; i++) {
            keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists( keyNamePrefix + StringConstants.dataAlertId);
            verifyValueExists( keyNamePrefix + StringConstants.title);
            verifyValueExists( keyNamePrefix + StringConstants.ownerId);
        }
        countSJInt = Integer.parseInt((String) m_response.get(StringConstants.scheduleCount));
        for (int i = 0; i < countSJInt; i++) {
            // This prefix must match the one runit builds for schedules, or the existence checks
            // look for keys that were never written.
            keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar + "schedules" + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.scheduleName);
            verifyValueExists(keyNamePrefix + StringConstants.scheduleId);
        }
        countUSInt = Integer.parseInt((String) m_response.get(StringConstants.userCount));
        for (int i = 0; i < countUSInt; i++) {
            keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar + "users" + StringConstants.globalCalledAsChar;
            // Every user must carry all five stored fields, so a userCount of 2 means ten
            // existence checks.
            verifyValueExists(keyNamePrefix + StringConstants.userId);
            verifyValueExists(keyNamePrefix + StringConstants.displayName);
            verifyValueExists(keyNamePrefix + StringConstants.username);
            verifyValueExists(keyNamePrefix + StringConstants.hasServerDisplay);
            verifyValueExists(keyNamePrefix + StringConstants.domainName);
        }
    }

    @Override
    protected void customVerification() {
        String keyNamePrefix;
        int countInt;
        verifyValueIfNeeded( StringConstants.responseCode);
        this.verifyErrors();

        verifyValueIfNeeded( StringConstants.totalCount);
        verifyValueIfNeeded( StringConstants.moreItems);

        verifyValueIfNeeded( StringConstants.dataAlertCount);
        verifyValueIfNeeded( StringConstants.scheduleCount);
        verifyValueIfNeeded( StringConstants.userCount);
        // The indexed checks run only when the matching count is among the verify params. They
        // loop over the count the response returned.
        if (m_verifyParams.containsKey("dataAlertCount")) {
            countInt = Integer.parseInt((String) m_response.get( StringConstants.dataAlertCount));
            for (int i = 0; i < countInt; i++) {
                keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded( keyNamePrefix + StringConstants.dataAlertId);
                verifyValueIfNeeded( keyNamePrefix + StringConstants.title);
                verifyValueIfNeeded( keyNamePrefix + StringConstants.ownerId);
                verifyValueIfNeeded( keyNamePrefix + StringConstants.scheduleId);
                verifyValueIfNeeded( keyNamePrefix + StringConstants.runNextAt);
            }
        }
        // Schedule and user checks are each gated on their own count key, independent of whether
        // dataAlertCount is verified.
        if (m_verifyParams.containsKey("scheduleCount")) {
            countInt = Integer.parseInt((String) m_response.get(StringConstants.scheduleCount));
            for (int i = 0; i < countInt; i++) {
                keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar + "schedules" + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.scheduleName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.scheduleId);
            }
        }
        if (m_verifyParams.containsKey("userCount")) {
            countInt = Integer.parseInt((String) m_response.get(StringConstants.userCount));
            for (int i = 0; i < countInt; i++) {
                keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar + "users" + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.userId);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.displayName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.username);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.hasServerDisplay);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.domainName);
            }
        }
    }
}

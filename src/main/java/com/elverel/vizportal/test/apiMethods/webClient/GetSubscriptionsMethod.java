/*
 * Sends the getSubscriptions request with optional filter, page and order parameters and flattens
 * the JSON result into one map keyed by entry index. runit first reads totalCount and moreItems,
 * then four sections in turn: subscriptions, schedules, sites and users. Each section has its own
 * PathNotFoundException catch, so a failure in one still lets the later ones run.
 * defaultVerification and customVerification read the map back through m_response. They use the
 * stored counts to rebuild the same per-entry keys, so the key layout must stay identical in runit
 * and in both verifiers.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import com.jayway.jsonpath.Predicate;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

/**
 * Declares no fields of its own; all state passes through the inherited m_inputParams, m_response
 * and m_verifyParams.
 */
public class GetSubscriptionsMethod extends WebClientAPIMethodBase
{
    @Override
    public String getMethodName()
    {
        return "getSubscriptions";
    }

    // Only parameters that MUST be present are added by overriding this method;
    // "optional" input parameters are added in the runit() method.
    @Override
    protected void addRequiredCallParameters()
    {
    }

    /**
     * Builds a fresh map on every call. After a 401 the map holds only the response code. When an
     * exception escapes the section catches, the outer catch logs it and the map is returned
     * holding whatever was stored up to that point.
     */
    @Override
    protected Map<String, Object> runit()
    {
        Map<String, Object> responseMap = new HashMap<String, Object>();
        
        // Input parameters to be added to URL
        addJsonToParamsListWithKey(StringConstants.filter);
        addJsonToParamsListWithKey(StringConstants.page);
        addJsonToParamsListWithKey(StringConstants.order);
        
        // Wait for Solr before sending the request
        waitForSolrDeprecated(m_inputParams);
        
        // Send request
        TabHttpResponse tabHttpResponse = getResponse();

        // Parse response...read the details of each item into API call output.
        // Remember: check to make sure status code returned is not 401...if the request returned an invalid
        // permission error, subsequent read of response text fails.
        try {
            // The code is stored as a boxed Integer, which is what lets defaultVerification match
            // it with assertEquals(200, ...); the same number stored as text would not be equal.
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                // readErrors runs before any JsonPath read, so anything it adds to responseMap
                // stays there even when a later read throws and control jumps to the outer catch.
                readErrors(responseMap, json);
    
                // This is a definite path, so a missing totalCount throws PathNotFoundException
                // here. No inner catch covers it, so none of the section counts below get stored.
                // toString turns the JSON number into text so the verifiers can parse it as an
                // int.
                String totalCount = JsonPath.read(json, "$.result.totalCount", new Predicate[0]).toString();
                responseMap.put(StringConstants.totalCount, totalCount);
                
                // Like totalCount, a missing moreItems ends parsing at the outer catch, before any
                // section is read.
                String moreItems = JsonPath.read(json, "$.result.moreItems", new Predicate[0]).toString();
                responseMap.put(StringConstants.moreItems, moreItems);
                
                // This may not appear in the output if there are no subscriptions.
                try {
                    // A missing subscriptions array puts subscriptionCount as "0". A required field
                    // missing from an entry keeps the real count, so verification reports the missing keys.
                    List<String> subscriptionIds = JsonPath.read(json, "$.result.subscriptions[*].id", new Predicate[0]);
                    // Counts are stored as strings because both verifiers cast them to String
                    // before calling Integer.parseInt.
                    responseMap.put(StringConstants.subscriptionCount, Integer.toString(subscriptionIds.size()));
                    
                    int countSCInt = subscriptionIds.size();
                    for (int i = 0; i < countSCInt; i++) {
                        // Example: for i = 2 the path prefix is $.result.subscriptions[2]. and the
                        // key prefix is "2" followed by the separator, so the id is stored under
                        // 2, separator, subscriptionId. Subscription keys carry no section name,
                        // unlike the schedules, sites and users keys, which keeps the shared names
                        // siteId, userId and scheduleId from colliding at the same index.
                        String jsonPathPrefix = "$.result.subscriptions["+Integer.toString(i)+"].";
                        String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                        
                        // Each indexed read is a definite path, so a missing required field throws
                        // PathNotFoundException. That ends the loop at that entry and leaves later
                        // entries unfilled. The schedules, sites and users sections still run
                        // because this catch is local.
                        responseMap.put(keyNamePrefix + StringConstants.subscriptionId,
                                JsonPath.read(json, jsonPathPrefix + "id", new Predicate[0]));
                        responseMap.put(keyNamePrefix + StringConstants.subject,
                                JsonPath.read(json, jsonPathPrefix + "subject", new Predicate[0]));
                        responseMap.put(keyNamePrefix + StringConstants.siteId,
                                JsonPath.read(json, jsonPathPrefix + "siteId", new Predicate[0]));
                        responseMap.put(keyNamePrefix + StringConstants.userId,
                                JsonPath.read(json, jsonPathPrefix + "userId", new Predicate[0]));
                        responseMap.put(keyNamePrefix + StringConstants.scheduleId,
                                JsonPath.read(json, jsonPathPrefix + "scheduleId", new Predicate[0]));
                        responseMap.put(keyNamePrefix + StringConstants.runNextAt,
                                JsonPath.read(json, jsonPathPrefix + "runNextAt", new Predicate[0]));
                        // These four fields go through putIfPresent rather than a direct read.
                        // defaultVerification does not require them, and customVerification checks
                        // only canManageSubscription.
                        putIfPresent(responseMap, keyNamePrefix + StringConstants.canManageSubscription,
                                json, jsonPathPrefix + "canManageSubscription");
                        putIfPresent(responseMap, keyNamePrefix + StringConstants.detailedMessage,
                                json, jsonPathPrefix + "detailedMessage");
                        putIfPresent(responseMap, keyNamePrefix + StringConstants.failed,
                                json, jsonPathPrefix + "failed");
                        putIfPresent(responseMap, keyNamePrefix + StringConstants.suspended,
                                json, jsonPathPrefix + "suspended");
                    }
                } catch (PathNotFoundException pnfe2) {
                    responseMap.putIfAbsent(StringConstants.subscriptionCount, "0");
                }

                // Schedules may be absent from the output.
                try {
                    // Schedule names are listed only to size the loop; the same size is stored as
                    // scheduleCount.
                    List<String> scheduleNames = JsonPath.read(json, "$.result.schedules[*].name", new Predicate[0]);
                    responseMap.put(StringConstants.scheduleCount, Integer.toString(scheduleNames.size()));
                    
                    int countSJInt = scheduleNames.size();
                    for (int i = 0; i < countSJInt; i++) {
                        String jsonPathPrefix = "$.result.schedules["+Integer.toString(i)+"].";
                        // Example: schedule 1 is read from $.result.schedules[1].name and stored
                        // under 1, separator, schedules, separator, scheduleName.
                        String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar
                                + "schedules" + StringConstants.globalCalledAsChar;
                        
                        responseMap.put(keyNamePrefix + StringConstants.scheduleName,
                                JsonPath.read(json, jsonPathPrefix + "name", new Predicate[0]));
                        responseMap.put(keyNamePrefix + StringConstants.scheduleId,
                                JsonPath.read(json, jsonPathPrefix + "id", new Predicate[0]));
                    }
                } catch (PathNotFoundException pnfe3) {
                    // Unlike the subscriptions block, put replaces a count already stored. If any
                    // schedule entry lacks its name or id, scheduleCount becomes 0 and
                    // verification checks no schedule entries, even though earlier entry keys were
                    // filled.
                    responseMap.put(StringConstants.scheduleCount, "0");
                }
                
                // Sites may be absent from the output.
                try {
                    List<String> siteNames = JsonPath.read(json, "$.result.sites[*].name", new Predicate[0]);
                    responseMap.put(StringConstants.siteCount, Integer.toString(siteNames.size()));
                    
                    int countSJInt = siteNames.size();
                    for (int i = 0; i < countSJInt; i++) {
                        String jsonPathPrefix = "$.result.sites["+Integer.toString(i)+"].";
                        // Example: site 0 stores its urlName under 0, separator, sites, separator,
                        // urlName, read from $.result.sites[0].urlName.
                        String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar
                                + "sites" + StringConstants.globalCalledAsChar;
                        
                        responseMap.put(keyNamePrefix + StringConstants.siteName,
                                JsonPath.read(json, jsonPathPrefix + "name", new Predicate[0]));
                        responseMap.put(keyNamePrefix + StringConstants.siteId,
                                JsonPath.read(json, jsonPathPrefix + "id", new Predicate[0]));
                        responseMap.put(keyNamePrefix + StringConstants.urlName,
                                JsonPath.read(json, jsonPathPrefix + "urlName", new Predicate[0]));
                    }
                } catch (PathNotFoundException pnfe4) {
                    // As with schedules, a site entry missing name, id or urlName also resets
                    // siteCount to 0.
                    responseMap.put(StringConstants.siteCount, "0");
                }
                
                // Users may be absent from the output.
                try {
                    List<String> userIds = JsonPath.read(json, "$.result.users[*].id", new Predicate[0]);
                    responseMap.put(StringConstants.userCount, Integer.toString(userIds.size()));
                    
                    int countUSInt = userIds.size();
                    for (int i = 0; i < countUSInt; i++) {
                        String jsonPathPrefix = "$.result.users["+Integer.toString(i)+"].";
                        // The users section name keeps each user's id key apart from the userId
                        // stored for the subscription at the same index.
                        String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar
                                + "users" + StringConstants.globalCalledAsChar;
                        
                        responseMap.put(keyNamePrefix + StringConstants.userId,
                                JsonPath.read(json, jsonPathPrefix + "id", new Predicate[0]));
                        responseMap.put(keyNamePrefix + StringConstants.displayName,
                                JsonPath.read(json, jsonPathPrefix + "displayName", new Predicate[0]));
                        responseMap.put(keyNamePrefix + StringConstants.username,
                                JsonPath.read(json, jsonPathPrefix + "username", new Predicate[0]));
                        responseMap.put(keyNamePrefix + StringConstants.hasServerDisplay,
                                JsonPath.read(json, jsonPathPrefix + "hasServerDisplay", new Predicate[0]));
                        responseMap.put(keyNamePrefix + StringConstants.domainName,
                                JsonPath.read(json, jsonPathPrefix + "domainName", new Predicate[0]));
                    }
                } catch (PathNotFoundException pnfe5) {
                    // Likewise, a user entry missing any of its five fields resets userCount to 0.
                    responseMap.put(StringConstants.userCount, "0");
                }
            }
        } catch (Exception e) {
            // Reached for a missing totalCount or moreItems, or for a failed status or content
            // read. The partial map is still returned, so test cases that expect a failure can
            // check what was stored.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }

    /**
     * Checks the normal successful shape: status 200, all five counts parse as ints, and every
     * required field exists for each entry up to the stored counts.
     */
    @Override
    protected void defaultVerification()
    {
        // Only 200 passes; the literal autoboxes to Integer and must equal the Integer stored by
        // runit.
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
        
        verifyValueIsInt(StringConstants.totalCount);
        verifyValueIsInt(StringConstants.subscriptionCount);
        verifyValueIsInt(StringConstants.scheduleCount);
        verifyValueIsInt(StringConstants.siteCount);
        verifyValueIsInt(StringConstants.userCount);
        
        // The cast relies on runit storing counts as strings; a count of 0 skips the loop.
        int countSCInt = Integer.parseInt((String)m_response.get(StringConstants.subscriptionCount));
        for (int i = 0; i < countSCInt; i++) {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.subscriptionId);
            verifyValueExists(keyNamePrefix + StringConstants.subject);
            verifyValueExists(keyNamePrefix + StringConstants.siteId);
            verifyValueExists(keyNamePrefix + StringConstants.userId);
            verifyValueExists(keyNamePrefix + StringConstants.scheduleId);
            verifyValueExists(keyNamePrefix + StringConstants.runNextAt);
        }
        
        // The prefixes here must match the ones built in runit, section name included, or values
        // that are present would be reported as missing.
        int countSJInt = Integer.parseInt((String)m_response.get(StringConstants.scheduleCount));
        for (int i = 0; i < countSJInt; i++) {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar
                    + "schedules" + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.scheduleName);
            verifyValueExists(keyNamePrefix + StringConstants.scheduleId);
        }
        
        int countSTInt = Integer.parseInt((String)m_response.get(StringConstants.siteCount));
        for (int i = 0; i < countSTInt; i++) {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar
                    + "sites" + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.siteName);
            verifyValueExists(keyNamePrefix + StringConstants.siteId);
            verifyValueExists(keyNamePrefix + StringConstants.urlName);
        }
        
        int countUSInt = Integer.parseInt((String)m_response.get(StringConstants.userCount));
        for (int i = 0; i < countUSInt; i++) {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar
                    + "users" + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.userId);
            verifyValueExists(keyNamePrefix + StringConstants.displayName);
            verifyValueExists(keyNamePrefix + StringConstants.username);
            verifyValueExists(keyNamePrefix + StringConstants.hasServerDisplay);
            verifyValueExists(keyNamePrefix + StringConstants.domainName);
        }
    }

    /**
     * Checks only the values the test case names, through verifyValueIfNeeded, starting with the
     * response code and errors.
     */
    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        
        verifyValueIfNeeded(StringConstants.totalCount);
        verifyValueIfNeeded(StringConstants.moreItems);
        verifyValueIfNeeded(StringConstants.subscriptionCount);
        verifyValueIfNeeded(StringConstants.scheduleCount);
        verifyValueIfNeeded(StringConstants.siteCount);
        verifyValueIfNeeded(StringConstants.userCount);
        
        // Entry keys are visited only when the test case states this count. The loop bound is the
        // count read from the response, not the expected value.
        if (m_verifyParams.containsKey("subscriptionCount")) {
            int countInt = Integer.parseInt((String)m_response.get(StringConstants.subscriptionCount));
            for (int i = 0; i < countInt; i++) {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.subscriptionId);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.subject);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.siteId);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.userId);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.scheduleId);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.runNextAt);
                // canManageSubscription is checked here even though runit treats it as optional
                // and defaultVerification skips it.
                verifyValueIfNeeded(keyNamePrefix + StringConstants.canManageSubscription);
                // No need to verify detailedMessage, or failed, or suspended.
            }
        }
        
        if (m_verifyParams.containsKey("scheduleCount")) {
            int countInt = Integer.parseInt((String)m_response.get(StringConstants.scheduleCount));
            for (int i = 0; i < countInt; i++) {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar
                        + "schedules" + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.scheduleName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.scheduleId);
            }
        }
        
        if (m_verifyParams.containsKey("siteCount")) {
            int countInt = Integer.parseInt((String)m_response.get(StringConstants.siteCount));
            for (int i = 0; i < countInt; i++) {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar
                        + "sites" + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.siteName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.siteId);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.urlName);
            }
        }
        
        if (m_verifyParams.containsKey("userCount")) {
            int countInt = Integer.parseInt((String)m_response.get(StringConstants.userCount));
            for (int i = 0; i < countInt; i++) {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar
                        + "users" + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.userId);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.displayName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.username);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.hasServerDisplay);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.domainName);
            }
        }
    }
}

/*
 * Requests the site list, flattens the JSON result into a string-keyed response map, and verifies
 * that map. customizeResponseMap stores the total count, the more-items flag and a site count. For
 * each site it also stores top-level fields, one subscription value and the fields of the site's
 * settings object, under keys prefixed by the site index. defaultVerification requires integer
 * counts and the basic per-site keys. customVerification compares top-level values and, only when
 * the verify parameters name siteCount, the per-site values. Both read the site count back from
 * the stored map, so it must match the number of indexed keys written.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.IPollable;
import com.elverel.vizportal.test.apiMethods.common.PollInfo;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The IPollable contract is met by getPollInfo at the end of the class.
 */
public class GetSitesMethod extends AutoWebClientAPIMethod implements IPollable {

    @Override
    public String getMethodName() {
        return "getSites";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        // The three accepted parameters are filter, page and order, each built with the same two
        // flags.
        List<ParamProperties> returnList = new ArrayList<>();

        returnList.add(new ParamProperties(StringConstants.filter, true, false));
        returnList.add(new ParamProperties(StringConstants.page, true, false));
        returnList.add(new ParamProperties(StringConstants.order, true, false));

        return returnList;
    }

    @Override
    protected void customizeResponseMap(TabHttpResponse tabHttpResponse,
            Map<String, Object> responseMap) {

        // totalCount and moreItems are read outside the try below. A body missing either one
        // therefore throws PathNotFoundException out of this method before any site is read. Both
        // values are stored as strings through toString.
        String json = tabHttpResponse.getContent();
        String totalCount = JsonPath
                .read(json, "$.result.totalCount").toString();
        responseMap.put(StringConstants.totalCount, totalCount);
        String moreItems = JsonPath.read(json, "$.result.moreItems").toString();
        responseMap.put(StringConstants.moreItems, moreItems);

        // A missing field for any site is thrown out of this method; only a missing sites object
        // sets siteCount to "0".
        boolean sitesRead = false;
        // sitesRead becomes true only after the id list is read, which lets the handler tell an
        // absent sites object apart from a field missing inside one site.
        try {
            // Reading every id first yields the site count. An empty sites array stores siteCount
            // "0" along this normal path, and the loop then runs zero times.
            List<String> siteIds = JsonPath.read(json, "$.result.sites[*].id");
            sitesRead = true;
            responseMap.put(StringConstants.siteCount,
                    Integer.toString(siteIds.size()));
            int countSTInt = siteIds.size();
            for (int i = 0; i < countSTInt; i++) {
                String jsonPathPrefix = "$.result.sites["
                        + Integer.toString(i) + "].";

                // For site 1 the prefixes are $.result.sites[1].,
                // $.result.sites[1].subscriptionSettings. and $.result.sites[1].settings., and
                // every key for that site starts with "1" followed by globalCalledAsChar.
                String jsonPathPrefixSubSettings = jsonPathPrefix
                        + "subscriptionSettings" + ".";

                String jsonPathPrefixSettings = jsonPathPrefix
                        + "settings" + ".";

                String keyNamePrefix = Integer.toString(i)
                        + StringConstants.globalCalledAsChar;
                // Per-site values are stored as the objects JsonPath returns, without the toString
                // applied to the counts above.
                responseMap.put(keyNamePrefix + StringConstants.id,
                        JsonPath.read(json, jsonPathPrefix + "id"));
                responseMap.put(keyNamePrefix + StringConstants.userCount,
                        JsonPath.read(json, jsonPathPrefix
                                + "userCount"));
                responseMap.put(keyNamePrefix + StringConstants.adminCount,
                        JsonPath.read(json, jsonPathPrefix
                                + "adminCount"));
                responseMap.put(keyNamePrefix + StringConstants.createdAt,
                        JsonPath.read(json, jsonPathPrefix
                                + "createdAt"));
                responseMap.put(keyNamePrefix + StringConstants.availability,
                        JsonPath.read(json, jsonPathPrefix
                                + "availability"));
                // storageQuotaPercentUsed and storageUsedBytes come from the site object itself,
                // while storageQuotaBytes is read from its settings object further down.
                responseMap.put(
                        keyNamePrefix + StringConstants.storageQuotaPercentUsed,
                        JsonPath.read(json, jsonPathPrefix
                                + "storageQuotaPercentUsed"));
                responseMap.put(keyNamePrefix + StringConstants.storageUsedBytes,
                        JsonPath.read(json, jsonPathPrefix
                                + "storageUsedBytes"));

                // Only one of two keys is stored per site. subscriptionsEnabled is stored when the
                // nested field exists; otherwise the whole subscriptionSettings value is stored.
                // If subscriptionSettings itself is absent, the read in the handler throws as well
                // and is thrown out of this method.
                try {
                    responseMap.put(keyNamePrefix
                            + StringConstants.subscriptionsEnabled,
                            JsonPath.read(json, jsonPathPrefixSubSettings
                                    + "subscriptionsEnabled"));
                } catch (PathNotFoundException pnfe) {
                    responseMap.put(keyNamePrefix
                            + StringConstants.subscriptionSettings,
                            JsonPath.read(json, jsonPathPrefix
                                    + "subscriptionSettings"));
                }

                // values in settings object.
                responseMap.put(keyNamePrefix + StringConstants.name,
                        JsonPath.read(json,
                                jsonPathPrefixSettings + "name"));
                responseMap.put(
                        keyNamePrefix + StringConstants.storageQuotaBytes,
                        JsonPath.read(json, jsonPathPrefixSettings
                                + "storageQuotaBytes"));
                responseMap.put(keyNamePrefix + StringConstants.metricsEnabled,
                        JsonPath.read(json, jsonPathPrefixSettings
                                + "metricsEnabled"));
                responseMap.put(
                        keyNamePrefix + StringConstants.siteAdminsCanAddUsers,
                        JsonPath.read(json, jsonPathPrefixSettings
                                + "siteAdminsCanAddUsers"));
                responseMap.put(keyNamePrefix + StringConstants.urlName,
                        JsonPath.read(json,
                                jsonPathPrefixSettings + "urlName"));
                responseMap.put(
                        keyNamePrefix + StringConstants.storageQuotaEnabled,
                        JsonPath.read(json, jsonPathPrefixSettings
                                + "storageQuotaEnabled"));
                responseMap.put(keyNamePrefix + StringConstants.userQuota,
                        JsonPath.read(json, jsonPathPrefixSettings
                                + "userQuota"));
                // The JSON field name here is the value of StringConstants.userQuotaMode itself,
                // so that constant is both the key suffix and the path segment; changing it
                // changes the path read.
                responseMap.put(keyNamePrefix + StringConstants.userQuotaMode,
                        JsonPath.read(json, jsonPathPrefixSettings
                                + StringConstants.userQuotaMode));
                responseMap.put(keyNamePrefix + StringConstants.authoringEnabled,
                        JsonPath.read(json, jsonPathPrefixSettings
                                + "authoringEnabled"));
                responseMap.put(keyNamePrefix + StringConstants.webEditingEnabled,
                        JsonPath.read(json, jsonPathPrefixSettings
                                + "webEditingEnabled"));
                responseMap.put(keyNamePrefix + StringConstants.sheetImageEnabled,
                        JsonPath.read(json, jsonPathPrefixSettings
                                + "sheetImageEnabled"));
                // The four custom subscription fields are stored for every site but are compared
                // only in customVerification.
                responseMap.put(keyNamePrefix
                        + StringConstants.customSubscriptionEmailEnabled,
                        JsonPath.read(json, jsonPathPrefixSettings
                                + "customSubscriptionEmailEnabled"));
                responseMap.put(keyNamePrefix
                        + StringConstants.customSubscriptionFooterEnabled,
                        JsonPath.read(json, jsonPathPrefixSettings
                                + "customSubscriptionFooterEnabled"));
                responseMap.put(keyNamePrefix
                        + StringConstants.customSubscriptionEmail,
                        JsonPath.read(json, jsonPathPrefixSettings
                                + "customSubscriptionEmail"));
                responseMap.put(keyNamePrefix
                        + StringConstants.customSubscriptionFooter,
                        JsonPath.read(json, jsonPathPrefixSettings
                                + "customSubscriptionFooter"));
            }
        } catch (PathNotFoundException pnfe) {
            // Rethrowing once sitesRead is true keeps a missing per-site field from passing as an
            // empty result. By then siteCount already holds the real count, and the keys of
            // earlier sites remain in the map.
            if (sitesRead) {
                throw pnfe;
            }
            // This is okay, sites object will not exist if no results.
            responseMap.put(StringConstants.siteCount, "0");
        }
    }

    @Override
    protected void defaultVerification() {
        super.defaultVerification();

        // Both counts are held as strings, so their integer form is checked before siteCount is
        // parsed as the loop bound below.
        verifyValueIsInt(StringConstants.totalCount);
        verifyValueIsInt(StringConstants.siteCount);

        // The bound is the count written by customizeResponseMap, so each index below it must hold
        // every key listed in the loop.
        int countSTInt = Integer.parseInt((String) m_response
                .get(StringConstants.siteCount));
        for (int i = 0; i < countSTInt; i++) {
            String keyNamePrefix = Integer.toString(i)
                    + StringConstants.globalCalledAsChar;

            // Subscription keys are not required here, since each site stores only one of
            // subscriptionsEnabled and subscriptionSettings.
            verifyValueExists(keyNamePrefix + StringConstants.id);
            verifyValueExists(keyNamePrefix + StringConstants.userCount);
            verifyValueExists(keyNamePrefix + StringConstants.adminCount);
            verifyValueExists(keyNamePrefix + StringConstants.availability);
            verifyValueExists(keyNamePrefix + StringConstants.createdAt);
            verifyValueExists(keyNamePrefix
                    + StringConstants.storageQuotaPercentUsed);
            verifyValueExists(keyNamePrefix + StringConstants.storageUsedBytes);

            verifyValueExists(keyNamePrefix + StringConstants.name);
            verifyValueExists(keyNamePrefix + StringConstants.storageQuotaBytes);
            verifyValueExists(keyNamePrefix + StringConstants.metricsEnabled);
            verifyValueExists(keyNamePrefix + StringConstants.siteAdminsCanAddUsers);
            verifyValueExists(keyNamePrefix + StringConstants.urlName);
            verifyValueExists(keyNamePrefix + StringConstants.storageQuotaEnabled);
            verifyValueExists(keyNamePrefix + StringConstants.userQuota);
            verifyValueExists(keyNamePrefix + StringConstants.userQuotaMode);
            verifyValueExists(keyNamePrefix + StringConstants.authoringEnabled);
            verifyValueExists(keyNamePrefix + StringConstants.webEditingEnabled);
            verifyValueExists(keyNamePrefix + StringConstants.sheetImageEnabled);
        }
    }

    @Override
    protected void customVerification() {
        super.customVerification();

        // These top-level comparisons run whatever the verify parameters hold. moreItems is
        // checked only here and not in defaultVerification.
        verifyValueIfNeeded(StringConstants.totalCount);
        verifyValueIfNeeded(StringConstants.siteCount);
        verifyValueIfNeeded(StringConstants.moreItems);

        // Per-site comparisons run only when the verify parameters contain siteCount. The loop
        // bound is still the stored count, not the expected one.
        if (m_verifyParams.containsKey("siteCount")) {
            int countInt = Integer.parseInt((String) m_response
                    .get(StringConstants.siteCount));
            for (int i = 0; i < countInt; i++) {
                String keyNamePrefix = Integer.toString(i)
                        + StringConstants.globalCalledAsChar;

                verifyValueIfNeeded(keyNamePrefix + StringConstants.id);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.userCount);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.adminCount);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.availability);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.createdAt);
                verifyValueIfNeeded(keyNamePrefix
                        + StringConstants.storageQuotaPercentUsed);
                verifyValueIfNeeded(keyNamePrefix
                        + StringConstants.storageUsedBytes);
                // Both subscriptionSettings and subscriptionsEnabled are listed because
                // customizeResponseMap stores only one of them for each site, so a test case can
                // compare whichever key its site produced.
                verifyValueIfNeeded(keyNamePrefix
                        + StringConstants.subscriptionSettings);
                verifyValueIfNeeded(keyNamePrefix
                        + StringConstants.customSubscriptionEmailEnabled);
                verifyValueIfNeeded(keyNamePrefix
                        + StringConstants.customSubscriptionFooterEnabled);
                verifyValueIfNeeded(keyNamePrefix
                        + StringConstants.customSubscriptionEmail);
                verifyValueIfNeeded(keyNamePrefix
                        + StringConstants.customSubscriptionFooter);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.subscriptionsEnabled);
                
                verifyValueIfNeeded(keyNamePrefix + StringConstants.name);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.storageQuotaBytes);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.metricsEnabled);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.siteAdminsCanAddUsers);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.urlName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.storageQuotaEnabled);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.userQuota);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.userQuotaMode);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.authoringEnabled);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.webEditingEnabled);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.sheetImageEnabled);
            }
        }
    }

    @Override
    public PollInfo getPollInfo() {
        // Polling gets a new instance of this class with this call's response, input parameters
        // and verify parameters, the same pattern GetSiteUsersMethod uses.
        return PollInfo.forSelfPollingMethod(new GetSitesMethod(), m_response,
                m_inputParams, m_verifyParams);
    }
}

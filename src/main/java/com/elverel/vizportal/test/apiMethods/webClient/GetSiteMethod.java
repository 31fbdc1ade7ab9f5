/*
 * Runs the getSiteSettingsForServerAdmin call through the shared web-client API flow, declaring a
 * site id parameter, copying chosen fields of the JSON result into the response map and then
 * checking them. customizeResponseMap writes flat keys read from $.result,
 * $.result.subscriptionSettings and $.result.settings. defaultVerification requires most of those
 * keys to be present, and customVerification passes every written key to verifyValueIfNeeded. Both
 * verification methods look up the keys that customizeResponseMap writes, so renaming or dropping
 * a key there means the checks below no longer find it.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for returning settings information about a site.
 */
@Deprecated
public class GetSiteMethod extends AutoWebClientAPIMethod
{
    /**
     * Returns the API method name.
     * @return The API method name.
     */
    @Override
    public String getMethodName()
    {
        // The returned name does not match this class's name; it is the same string
        // GetSiteSettingsForServerAdminMethod returns, so both classes name the same API call.
        return "getSiteSettingsForServerAdmin";
    }

    /**
     * Create the list of ParamProperties objects describing the valid parameters for the method calls to this API.
     * @return the list of ParamProperties objects describing the valid parameters for the method calls to this API.
     */
    @Override
    protected List<ParamProperties> constructParamProperties()
    {
        List<ParamProperties> returnList = new ArrayList<>();

        // The site id is the only parameter declared. Both flags are true here, whereas the list
        // methods in this package pass true, false for filter, page and order.
        returnList.add(new ParamProperties(StringConstants.id, true, true));

        return returnList;
    }

    /**
     * Customizes the response map for this API by reading more values from the API call's JSON response.
     * @param tabHttpResponse The server response received.
     * @param responseMap The map to customize.
     */
    @Override
    protected void customizeResponseMap(TabHttpResponse tabHttpResponse, Map<String, Object> responseMap)
    {
        String json = tabHttpResponse.getContent();

        // The settings and subscription paths are nested under the same $.result prefix, so the
        // map merges fields from three JSON levels into one flat namespace.
        String jsonPathPrefix = "$.result.";
        String jsonPathPrefixSubSettings = "$.result.subscriptionSettings.";
        String jsonPathPrefixSettings = "$.result.settings.";
        // The prefix is empty, so each value is stored under the bare constant, for example id
        // under StringConstants.id. The list methods instead prefix each key with an index and
        // globalCalledAsChar.
        String keyNamePrefix = "";

        // Each of these reads is outside any try, and JsonPath.read throws PathNotFoundException
        // for a missing field. A missing field therefore stops the method at that read, and none
        // of the keys after it are written.
        responseMap.put(keyNamePrefix + StringConstants.id, JsonPath.read(json, jsonPathPrefix + "id"));

        responseMap.put(keyNamePrefix + StringConstants.userCount, JsonPath.read(json, jsonPathPrefix + "userCount"));

        responseMap.put(keyNamePrefix + StringConstants.adminCount, JsonPath.read(json, jsonPathPrefix + "adminCount"));

        responseMap.put(keyNamePrefix + StringConstants.createdAt, JsonPath.read(json, jsonPathPrefix + "createdAt"));

        responseMap.put(keyNamePrefix + StringConstants.availability, JsonPath.read(json, jsonPathPrefix + "availability"));

        responseMap.put(keyNamePrefix + StringConstants.storageQuotaPercentUsed, JsonPath.read(json, jsonPathPrefix + "storageQuotaPercentUsed"));

        responseMap.put(keyNamePrefix + StringConstants.storageUsedBytes, JsonPath.read(json, jsonPathPrefix + "storageUsedBytes"));


        // If subscriptionsEnabled is absent, store the whole subscriptionSettings value instead
        try
        {
            responseMap.put(keyNamePrefix + StringConstants.subscriptionsEnabled, JsonPath.read(json, jsonPathPrefixSubSettings + "subscriptionsEnabled"));
        }
        catch (PathNotFoundException pnfe)
        {
            // Exactly one of subscriptionsEnabled and subscriptionSettings is written for a
            // response. If subscriptionSettings is itself missing, this read throws as well.
            responseMap.put(keyNamePrefix + StringConstants.subscriptionSettings, JsonPath.read(json, jsonPathPrefix + "subscriptionSettings"));
        }

        responseMap.put(keyNamePrefix + StringConstants.name, JsonPath.read(json, jsonPathPrefixSettings + "name"));
        responseMap.put(keyNamePrefix + StringConstants.storageQuotaBytes, JsonPath.read(json, jsonPathPrefixSettings + "storageQuotaBytes"));
        responseMap.put(keyNamePrefix + StringConstants.metricsEnabled, JsonPath.read(json, jsonPathPrefixSettings + "metricsEnabled"));
        responseMap.put(keyNamePrefix + StringConstants.siteAdminsCanAddUsers, JsonPath.read(json, jsonPathPrefixSettings + "siteAdminsCanAddUsers"));
        responseMap.put(keyNamePrefix + StringConstants.urlName, JsonPath.read(json, jsonPathPrefixSettings + "urlName"));
        responseMap.put(keyNamePrefix + StringConstants.storageQuotaEnabled, JsonPath.read(json, jsonPathPrefixSettings + "storageQuotaEnabled"));
        responseMap.put(keyNamePrefix + StringConstants.userQuota, JsonPath.read(json, jsonPathPrefixSettings + "userQuota"));
        // This path uses the constant rather than a literal, so the JSON field name must equal the
        // constant's value. Changing StringConstants.userQuotaMode changes both the map key and
        // the path read.
        responseMap.put(keyNamePrefix + StringConstants.userQuotaMode, JsonPath.read(json, jsonPathPrefixSettings + StringConstants.userQuotaMode));
        responseMap.put(keyNamePrefix + StringConstants.authoringEnabled, JsonPath.read(json, jsonPathPrefixSettings + "authoringEnabled"));
        responseMap.put(keyNamePrefix + StringConstants.webEditingEnabled, JsonPath.read(json, jsonPathPrefixSettings + "webEditingEnabled"));
        // The four custom subscription fields are read unconditionally, so a response missing any
        // of them fails here. However, defaultVerification does not list them; only
        // customVerification looks at them.
        responseMap.put(keyNamePrefix + StringConstants.customSubscriptionEmailEnabled, JsonPath.read(json, jsonPathPrefixSettings + "customSubscriptionEmailEnabled"));
        responseMap.put(keyNamePrefix + StringConstants.customSubscriptionFooterEnabled, JsonPath.read(json, jsonPathPrefixSettings + "customSubscriptionFooterEnabled"));
        responseMap.put(keyNamePrefix + StringConstants.customSubscriptionEmail, JsonPath.read(json, jsonPathPrefixSettings + "customSubscriptionEmail"));
        responseMap.put(keyNamePrefix + StringConstants.customSubscriptionFooter, JsonPath.read(json, jsonPathPrefixSettings + "customSubscriptionFooter"));
    }

    /**
     * Verify that expected values exist in response.
     */
    @Override
    protected void defaultVerification()
    {
        // The presence checks cover the top-level counts and dates and the settings fields. They
        // skip both subscription alternatives, because only one of them exists per response, and
        // they also skip the four custom subscription fields.
        super.defaultVerification();

        verifyValueExists(StringConstants.id);

        verifyValueExists(StringConstants.userCount);

        verifyValueExists(StringConstants.adminCount);

        verifyValueExists(StringConstants.availability);

        verifyValueExists(StringConstants.createdAt);

        verifyValueExists(StringConstants.storageQuotaPercentUsed);

        verifyValueExists(StringConstants.storageUsedBytes);

        verifyValueExists(StringConstants.name);

        verifyValueExists(StringConstants.storageQuotaBytes);

        verifyValueExists(StringConstants.metricsEnabled);

        verifyValueExists(StringConstants.siteAdminsCanAddUsers);

        verifyValueExists(StringConstants.urlName);

        verifyValueExists(StringConstants.storageQuotaEnabled);

        verifyValueExists(StringConstants.userQuota);

        verifyValueExists(StringConstants.userQuotaMode);

        verifyValueExists(StringConstants.authoringEnabled);

        verifyValueExists(StringConstants.webEditingEnabled);
    }

    /**
     * Verify just the values that are expected based on the test case.
     */
    @Override
    protected void customVerification()
    {
        // Every key that customizeResponseMap can write is listed here, including both
        // subscriptionsEnabled and subscriptionSettings, although a single response only ever
        // stores one of them.
        super.customVerification();

        verifyValueIfNeeded(StringConstants.id);

        verifyValueIfNeeded(StringConstants.userCount);

        verifyValueIfNeeded(StringConstants.adminCount);

        verifyValueIfNeeded(StringConstants.availability);

        verifyValueIfNeeded(StringConstants.createdAt);

        verifyValueIfNeeded(StringConstants.storageQuotaPercentUsed);

        verifyValueIfNeeded(StringConstants.storageUsedBytes);

        // subscriptionSettings holds the whole subscriptionSettings JSON value, and it is stored
        // only when subscriptionsEnabled could not be read.
        verifyValueIfNeeded(StringConstants.subscriptionSettings);

        verifyValueIfNeeded(StringConstants.customSubscriptionEmailEnabled);

        verifyValueIfNeeded(StringConstants.customSubscriptionFooterEnabled);

        verifyValueIfNeeded(StringConstants.customSubscriptionEmail);

        verifyValueIfNeeded(StringConstants.customSubscriptionFooter);

        // subscriptionsEnabled is stored only when
        // $.result.subscriptionSettings.subscriptionsEnabled exists. In that case the
        // subscriptionSettings key above is never written.
        verifyValueIfNeeded(StringConstants.subscriptionsEnabled);

        verifyValueIfNeeded(StringConstants.name);

        verifyValueIfNeeded(StringConstants.storageQuotaBytes);

        verifyValueIfNeeded(StringConstants.metricsEnabled);

        verifyValueIfNeeded(StringConstants.siteAdminsCanAddUsers);

        verifyValueIfNeeded(StringConstants.urlName);

        verifyValueIfNeeded(StringConstants.storageQuotaEnabled);

        verifyValueIfNeeded(StringConstants.userQuota);

        verifyValueIfNeeded(StringConstants.userQuotaMode);

        verifyValueIfNeeded(StringConstants.authoringEnabled);

        verifyValueIfNeeded(StringConstants.webEditingEnabled);
    }
}

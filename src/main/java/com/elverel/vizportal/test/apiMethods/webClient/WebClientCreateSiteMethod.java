/*
 * Drives the createSite web client call: test input is turned into JSON settings parameters, the
 * request is sent, and the response JSON is flattened into a map of named values for verification.
 * runit first calls customizeInputParams, which turns a bare name into default settings and
 * subscription settings and then drops name. It then attaches the three JSON strings with
 * addJsonToParamsList and sends the request. On a reply other than 401, customizeResponseMap reads
 * site fields from $.result and $.result.settings and stores the site name in m_name. getPollInfo
 * later passes m_name to PollInfo.forSiteCreation, so polling data depends on runit having parsed
 * that far. defaultVerification requires a fixed set of fields to exist, while customVerification
 * checks a wider set, including the subscription fields, through verifyValueIfNeeded.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.IPollable;
import com.elverel.vizportal.test.apiMethods.common.PollInfo;
import com.elverel.vizportal.test.helpers.Randomness;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class that invokes createSite AutoWebClientAPIMethod
 *
 */
public class WebClientCreateSiteMethod extends AutoWebClientAPIMethod implements IPollable {

    /**
	 * We need to store the site name so it can be returned via getPollInfo()
	 */
	private String m_name = null;

	@Override
	public String getMethodName() {
		return "createSite";
	}

	@Override
	public Map<String, Object> runit() {
        // As in AutoWebClientAPIMethod.runit: builds the default settings from name before they
        // are read below.
        customizeInputParams();
        // Filled step by step, so on a failure the caller gets whatever keys were stored before
        // the exception.
        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        // A key absent from the input yields an empty string here, and that string is still handed
        // to addJsonToParamsList below.
        String siteSettingsStr = m_inputParams.get(StringConstants.settings, "");
        String siteAdminSettingsStr = m_inputParams.get(StringConstants.siteAdminSettings, "");
        String subscriptionSettingsStr = m_inputParams.get(StringConstants.subscriptionSettings, "");
        // customizeInputParams never builds siteAdminSettings, so that parameter comes only from
        // the test input.
        addJsonToParamsList(siteAdminSettingsStr, StringConstants.siteAdminSettings);
        addJsonToParamsList(subscriptionSettingsStr, StringConstants.subscriptionSettings);
        addJsonToParamsList(siteSettingsStr, StringConstants.settings);

        // The request is sent only after all three JSON parameters have been attached above.
        TabHttpResponse tabHttpResponse = getResponse();

        try {
            // The status is stored before any body parsing, so responseCode survives even if a
            // later read throws.
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            // A 401 reply is not parsed, so the map then holds only responseCode, which is all a
            // test expecting an unauthorized failure needs.
            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                // readErrors runs before $.result is read, so whatever it stores is kept even when
                // the result path is missing and the next line throws.
                readErrors(responseMap, json);
                responseMap.put(StringConstants.result, JsonPath.read(json, "$.result"));
                customizeResponseMap(tabHttpResponse, responseMap);
            }
        } catch (Exception e) {
            // Any exception, for example a body without $.result, ends here. It is only logged,
            // and the partly filled map is returned so error-path test cases can still inspect it.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

		return responseMap;
	}

	@Override
	protected List<ParamProperties> constructParamProperties() {
		// Declares name, settings and subscriptionSettings, but not siteAdminSettings, which runit
		// reads without it being listed here.
		List<ParamProperties> returnList = new ArrayList<ParamProperties>();

        returnList.add(new ParamProperties(StringConstants.name, false, true));
        returnList.add(new ParamProperties(StringConstants.settings, true, false));
        returnList.add(new ParamProperties(StringConstants.subscriptionSettings, true, false));

        return returnList;
	}

	@Override
	protected void customizeInputParams() {
        // If a name other than the default value is provided as input in the YAML file, construct the default 'settings' json encoded string with this name
        // and add that to m_inputParams.
        if (m_inputParams.containsKey(StringConstants.name) && !m_inputParams.containsKey(StringConstants.settings) && !m_inputParams.containsKey(StringConstants.subscriptionSettings)) {
            String settings;
            // The random alphanumeric is only the default argument to get, because the containsKey
            // test above has already required a name key.
            String siteName = m_inputParams.get(StringConstants.name, Randomness.random.nextAlphanumeric());

            if (m_inputParams.containsKey(StringConstants.url_namespace)) {
                // Example: name qa1 with url_namespace ns gives urlName ns and name qa1.
                String urlNameSpace = m_inputParams.get(StringConstants.url_namespace);

               // The url name comes from url_namespace, the display name from siteName
               settings = String.format(
                "{\"urlName\":\"%1$s\", \"name\":\"%2$s\", \"siteAdminsCanAddUsers\":true, \"authoringEnabled\":true}",
                urlNameSpace, siteName);
            } else {
                // Example: name qa1 without url_namespace gives {"urlName":"qa1", "name":"qa1",
                // ...}, so the URL name and display name match.
                settings = String.format(
                "{\"urlName\":\"%1$s\", \"name\":\"%1$s\", \"siteAdminsCanAddUsers\":true, \"authoringEnabled\":true}",
                siteName);
            }

            m_inputParams.put(StringConstants.settings, settings);
            // Subscriptions are switched off in the default, and runit sends this string as the
            // subscriptionSettings parameter.
            String sub_settings = String.format("{\"subscriptionsEnabled\":false}");
            m_inputParams.put(StringConstants.subscriptionSettings, sub_settings);

        }
        // Runs whether or not defaults were built, so name is never sent as a parameter of its
        // own. It also means a second call finds no name and builds nothing.
        m_inputParams.remove(StringConstants.name);
	}

    @Override
    protected void customizeResponseMap(TabHttpResponse tabHttpResponse,
            Map<String, Object> responseMap) {

        // The body is read again from the response rather than taken from the map that runit
        // filled.
        String json = tabHttpResponse.getContent();

        // Any missing path throws PathNotFoundException, which the empty catch at the end
        // swallows. Every key after the failing read, and m_name if not yet reached, is then left
        // unset.
        try {
            String jsonPathPrefix = "$.result.";
            String jsonPathPrefixSubSettings = "$.result.subscriptionSettings.";
            String jsonPathPrefixSettings = "$.result.settings.";
            // keyNamePrefix is empty, so the map keys are the bare StringConstants names.
            String keyNamePrefix = "";
            responseMap.put(keyNamePrefix + StringConstants.id, JsonPath.read(json,jsonPathPrefix+ "id"));
            responseMap.put(keyNamePrefix + StringConstants.userCount, JsonPath.read(json, jsonPathPrefix+ "userCount"));
            responseMap.put(keyNamePrefix + StringConstants.adminCount, JsonPath.read(json, jsonPathPrefix+ "adminCount"));
            responseMap.put(keyNamePrefix + StringConstants.createdAt, JsonPath.read(json,jsonPathPrefix+ "createdAt"));
            responseMap.put(keyNamePrefix + StringConstants.availability, JsonPath.read(json, jsonPathPrefix+ "availability"));
            responseMap.put(keyNamePrefix + StringConstants.storageQuotaPercentUsed, JsonPath.read(json, jsonPathPrefix+ "storageQuotaPercentUsed"));
            responseMap.put(keyNamePrefix + StringConstants.storageUsedBytes, JsonPath.read(json, jsonPathPrefix+ "storageUsedBytes"));

            // If $.result.subscriptionSettings has no subscriptionsEnabled, the whole
            // subscriptionSettings value is stored under its own key instead. If that is missing
            // too, the outer catch ends parsing.
            try {
                responseMap.put(keyNamePrefix + StringConstants.subscriptionsEnabled, JsonPath.read(json, jsonPathPrefixSubSettings + "subscriptionsEnabled"));
            } catch (PathNotFoundException pnfe) {
                responseMap.put(keyNamePrefix + StringConstants.subscriptionSettings, JsonPath.read(json, jsonPathPrefix+ "subscriptionSettings"));
            }

            // m_name is set before the remaining settings reads, so getPollInfo still has the name
            // if a later settings path is missing.
            m_name = JsonPath.read(json, jsonPathPrefixSettings + "name");

            responseMap.put(keyNamePrefix + StringConstants.name, m_name);
            responseMap.put(keyNamePrefix + StringConstants.storageQuotaBytes, JsonPath.read(json, jsonPathPrefixSettings + "storageQuotaBytes"));
            responseMap.put(keyNamePrefix + StringConstants.metricsEnabled, JsonPath.read(json, jsonPathPrefixSettings + "metricsEnabled"));
            responseMap.put(keyNamePrefix + StringConstants.siteAdminsCanAddUsers, JsonPath.read(json, jsonPathPrefixSettings + "siteAdminsCanAddUsers"));
            responseMap.put(keyNamePrefix + StringConstants.urlName, JsonPath.read(json, jsonPathPrefixSettings + "urlName"));
            responseMap.put(keyNamePrefix + StringConstants.storageQuotaEnabled, JsonPath.read(json, jsonPathPrefixSettings + "storageQuotaEnabled"));
            responseMap.put(keyNamePrefix + StringConstants.userQuota, JsonPath.read(json, jsonPathPrefixSettings + "userQuota"));
            responseMap.put(keyNamePrefix + StringConstants.userQuotaMode, JsonPath.read(json, jsonPathPrefixSettings + StringConstants.userQuotaMode));
            responseMap.put(keyNamePrefix + StringConstants.authoringEnabled, JsonPath.read(json, jsonPathPrefixSettings + "authoringEnabled"));
            responseMap.put(keyNamePrefix + StringConstants.webEditingEnabled, JsonPath.read(json, jsonPathPrefixSettings + "webEditingEnabled"));
            responseMap.put(keyNamePrefix + StringConstants.customSubscriptionEmailEnabled, JsonPath.read(json, jsonPathPrefixSettings + "customSubscriptionEmailEnabled"));
            responseMap.put(keyNamePrefix + StringConstants.customSubscriptionFooterEnabled, JsonPath.read(json, jsonPathPrefixSettings + "customSubscriptionFooterEnabled"));
            responseMap.put(keyNamePrefix + StringConstants.customSubscriptionEmail, JsonPath.read(json, jsonPathPrefixSettings + "customSubscriptionEmail"));
            responseMap.put(keyNamePrefix + StringConstants.customSubscriptionFooter, JsonPath.read(json, jsonPathPrefixSettings + "customSubscriptionFooter"));

            // The same settings name is stored a second time, under siteName.
            responseMap.put(keyNamePrefix + StringConstants.siteName, JsonPath.read(json,jsonPathPrefixSettings+"name"));
        } catch (PathNotFoundException e) {
        }
    }

    /**
     * Checks that the expected site fields are present in the response.
     */
    @Override
    public void defaultVerification() {

        // Base checks run first, and then each listed field must be present. The subscription and
        // custom subscription fields and siteName are not required here.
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
     * Verifies the site fields for which expected values were given.
     */
    @Override
    public void customVerification() {

        // Lists both subscriptionsEnabled and subscriptionSettings, although customizeResponseMap
        // stores only one of them; siteName is not checked.
        super.customVerification();

        verifyValueIfNeeded(StringConstants.id);
        verifyValueIfNeeded(StringConstants.userCount);
        verifyValueIfNeeded(StringConstants.adminCount);
        verifyValueIfNeeded(StringConstants.availability);
        verifyValueIfNeeded(StringConstants.createdAt);
        verifyValueIfNeeded(StringConstants.storageQuotaPercentUsed);
        verifyValueIfNeeded(StringConstants.storageUsedBytes);
        verifyValueIfNeeded(StringConstants.subscriptionSettings);
        verifyValueIfNeeded(StringConstants.customSubscriptionEmailEnabled);
        verifyValueIfNeeded(StringConstants.customSubscriptionFooterEnabled);
        verifyValueIfNeeded(StringConstants.customSubscriptionEmail);
        verifyValueIfNeeded(StringConstants.customSubscriptionFooter);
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

	@Override
	public PollInfo getPollInfo() {
		// m_name is null until customizeResponseMap has read $.result.settings.name, so this gives
		// a usable name only after a runit whose response was parsed that far.
		return PollInfo.forSiteCreation(m_name);
	}

}

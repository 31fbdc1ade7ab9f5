/*
 * Describes the updateSiteSettingsForServerAdmin call through two parameters, settings and
 * subscriptionSettings, and copies fields of the returned site from $.result and its nested
 * settings and subscriptionSettings objects into the response map. defaultVerification adds
 * existence checks for most copied keys to the inherited checks, and customVerification passes
 * nearly every copied key to verifyValueIfNeeded after the inherited custom checks. Both
 * verification methods rely on the keys customizeResponseMap stores, so its order of reads decides
 * which keys survive a partial response.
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

public class UpdateSiteMethod extends AutoWebClientAPIMethod {
  @Override
  public String getMethodName() { return "updateSiteSettingsForServerAdmin"; }

  @Override
  protected List<ParamProperties> constructParamProperties() {
    List<ParamProperties> returnList = new ArrayList<>();
    // Both parameters pass true then false to ParamProperties, the same pair siteId uses in the
    // notification-settings call.
    returnList.add(new ParamProperties(StringConstants.settings, true, false));
    returnList.add(new ParamProperties(StringConstants.subscriptionSettings, true, false));
    return returnList;
  }

  /**
   * Will add the site's ID, counts and settings from the response to the response map
   * for validation.
   */
  @Override
  protected void customizeResponseMap(TabHttpResponse tabHttpResponse, Map<String, Object> responseMap) {
    String json = tabHttpResponse.getContent();
    // All reads share one try, so the first missing path stops the rest: a body lacking
    // result.userCount keeps id but stores no later key, and the outer catch ends the method
    // silently.
    try {
      String jsonPathPrefix = "$.result.";
      String jsonPathPrefixSubSettings = "$.result.subscriptionSettings.";
      String jsonPathPrefixSettings = "$.result.settings.";
      // With an empty prefix every key equals its StringConstants name, for example "" + id stays
      // id, which is what the verification methods look up.
      String keyNamePrefix = "";

      // These seven fields come straight from $.result; the ones from its settings object are read
      // further down.
      responseMap.put(keyNamePrefix + StringConstants.id, JsonPath.read(json, jsonPathPrefix + "id"));
      responseMap.put(keyNamePrefix + StringConstants.userCount, JsonPath.read(json, jsonPathPrefix + "userCount"));
      responseMap.put(keyNamePrefix + StringConstants.adminCount, JsonPath.read(json, jsonPathPrefix + "adminCount"));
      responseMap.put(keyNamePrefix + StringConstants.createdAt, JsonPath.read(json, jsonPathPrefix + "createdAt"));
      responseMap.put(keyNamePrefix + StringConstants.availability, JsonPath.read(json, jsonPathPrefix + "availability"));
      responseMap.put(keyNamePrefix + StringConstants.storageQuotaPercentUsed,
              JsonPath.read(json, jsonPathPrefix + "storageQuotaPercentUsed"));
      responseMap.put(keyNamePrefix + StringConstants.storageUsedBytes, JsonPath.read(json, jsonPathPrefix + "storageUsedBytes"));

      // A missing subscriptionsEnabled is caught here so the settings reads below still run; if
      // subscriptionSettings itself is missing, the fallback read throws to the outer catch and no
      // settings field is stored.
      try {
        //Falls back to the whole subscriptionSettings object when
        //subscriptionsEnabled is not present in it
        responseMap.put(keyNamePrefix + StringConstants.subscriptionsEnabled,
                JsonPath.read(json, jsonPathPrefixSubSettings + "subscriptionsEnabled"));
      } catch (PathNotFoundException pnfe3) {
        // Only one of subscriptionsEnabled and subscriptionSettings is ever stored for a given
        // response.
        responseMap.put(keyNamePrefix + StringConstants.subscriptionSettings,
                JsonPath.read(json, jsonPathPrefix + "subscriptionSettings"));
      }

      // settings.name is read here under name and again at the end under siteName, so the two keys
      // hold the same value when both are present.
      responseMap.put(keyNamePrefix + StringConstants.name, JsonPath.read(json, jsonPathPrefixSettings + "name"));
      responseMap.put(keyNamePrefix + StringConstants.storageQuotaBytes,
              JsonPath.read(json, jsonPathPrefixSettings + "storageQuotaBytes"));
      responseMap.put(keyNamePrefix + StringConstants.metricsEnabled, JsonPath.read(json, jsonPathPrefixSettings + "metricsEnabled"));
      responseMap.put(keyNamePrefix + StringConstants.siteAdminsCanAddUsers,
              JsonPath.read(json, jsonPathPrefixSettings + "siteAdminsCanAddUsers"));
      responseMap.put(keyNamePrefix + StringConstants.urlName, JsonPath.read(json, jsonPathPrefixSettings + "urlName"));
      responseMap.put(keyNamePrefix + StringConstants.storageQuotaEnabled,
              JsonPath.read(json, jsonPathPrefixSettings + "storageQuotaEnabled"));
      responseMap.put(keyNamePrefix + StringConstants.userQuota, JsonPath.read(json, jsonPathPrefixSettings + "userQuota"));
      // The path segment comes from StringConstants.userQuotaMode instead of a literal, so that
      // constant must equal the JSON field name for the read to succeed.
      responseMap.put(keyNamePrefix + StringConstants.userQuotaMode,
              JsonPath.read(json, jsonPathPrefixSettings + StringConstants.userQuotaMode));
      responseMap.put(keyNamePrefix + StringConstants.authoringEnabled,
              JsonPath.read(json, jsonPathPrefixSettings + "authoringEnabled"));
      responseMap.put(keyNamePrefix + StringConstants.webEditingEnabled,
              JsonPath.read(json, jsonPathPrefixSettings + "webEditingEnabled"));
      // The four customSubscription fields are read after every key defaultVerification requires,
      // so a body missing one of them still keeps all required keys.
      responseMap.put(keyNamePrefix + StringConstants.customSubscriptionEmailEnabled,
              JsonPath.read(json, jsonPathPrefixSettings + "customSubscriptionEmailEnabled"));
      responseMap.put(keyNamePrefix + StringConstants.customSubscriptionFooterEnabled,
              JsonPath.read(json, jsonPathPrefixSettings + "customSubscriptionFooterEnabled"));
      responseMap.put(keyNamePrefix + StringConstants.customSubscriptionEmail,
              JsonPath.read(json, jsonPathPrefixSettings + "customSubscriptionEmail"));
      responseMap.put(keyNamePrefix + StringConstants.customSubscriptionFooter,
              JsonPath.read(json, jsonPathPrefixSettings + "customSubscriptionFooter"));
      // Stored last, so siteName is absent whenever any earlier read fails, even if name was kept.
      responseMap.put(keyNamePrefix + StringConstants.siteName,
              JsonPath.read(json, jsonPathPrefixSettings + "name"));
    } catch (PathNotFoundException e) {
      //do nothing error cases
    }
  }

  @Override
  protected void defaultVerification() {
    // Inherited checks run first; then each key stored before the subscription fields, plus each
    // settings key up to webEditingEnabled, is passed to verifyValueExists, while the
    // subscription, customSubscription and siteName keys are not.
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

  @Override
  protected void customVerification() {
    // Every key customizeResponseMap can store goes through verifyValueIfNeeded here except
    // siteName.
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
}

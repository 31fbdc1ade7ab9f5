/*
 * Drives the switchSite web-client call through the auto base class. It declares a single urlName
 * parameter. Once the reply arrives, it copies user and site fields from the JSON into the
 * response map. Both verification methods then look up those same nine keys, so
 * customizeResponseMap has to fill them first. Targeting single hosts is switched off.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SwitchSiteMethod extends AutoWebClientAPIMethod {


  @Override
  public String getMethodName() {
    return "switchSite";
  }

  @Override
  protected List<ParamProperties> constructParamProperties() {

    List<ParamProperties> returnList = new ArrayList<>();

    //boolean specifying whether we want a valid json character to be added to the test
    returnList.add(new ParamProperties(StringConstants.urlName, false, true));

    return returnList;
  }

  @Override
  protected void customizeResponseMap(TabHttpResponse tabHttpResponse, Map<String, Object> responseMap) {
    // The (int) cast unboxes the stored value, so an absent errorCount entry throws
    // NullPointerException here. Only a count of exactly one can take the early exit.
    if((int) responseMap.get(StringConstants.errorCount) == 1) {
      // The first error's code sits under an index-prefixed key: "0." followed by the errorCode
      // constant.
      int errorCode = (int) responseMap.get("0."+StringConstants.errorCode);

      if(errorCode == 10056)  // no result fields to read for this error
        return;
    }

    // Replies with several errors, or with one error whose code is not 10056, still reach these
    // reads. JsonPath.read throws when a path is missing, which leaves any later keys unset.
    String json = tabHttpResponse.getContent();
    responseMap.put(StringConstants.userId, JsonPath.read(json, "$.result.user.id"));
    responseMap.put(StringConstants.displayName, JsonPath.read(json, "$.result.user.displayName"));
    responseMap.put(StringConstants.username, JsonPath.read(json, "$.result.user.username"));
    responseMap.put(StringConstants.numberOfSites, JsonPath.read(json, "$.result.user.numberOfSites"));
    responseMap.put(StringConstants.hasServerDisplay, JsonPath.read(json, "$.result.user.hasServerDisplay"));
    responseMap.put(StringConstants.siteName, JsonPath.read(json, "$.result.site.name"));
    responseMap.put(StringConstants.siteId, JsonPath.read(json, "$.result.site.id"));
    responseMap.put(StringConstants.siteRole, JsonPath.read(json, "$.result.site.role"));
    responseMap.put(StringConstants.siteUrlName, JsonPath.read(json, "$.result.site.urlName"));
  }

  @Override
  protected void defaultVerification() {
    // Base checks run first, then each of the nine fields filled in customizeResponseMap must
    // exist.
    super.defaultVerification();
    verifyValueExists(StringConstants.userId);
    verifyValueExists(StringConstants.displayName);
    verifyValueExists(StringConstants.username);
    verifyValueExists(StringConstants.numberOfSites);
    verifyValueExists(StringConstants.hasServerDisplay);
    verifyValueExists(StringConstants.siteName);
    verifyValueExists(StringConstants.siteId);
    verifyValueExists(StringConstants.siteRole);
    verifyValueExists(StringConstants.siteUrlName);
  }

  @Override
  protected void customVerification() {
    // Passes the same nine keys as defaultVerification to verifyValueIfNeeded, after the base
    // custom checks.
    super.customVerification();
    verifyValueIfNeeded(StringConstants.userId);
    verifyValueIfNeeded(StringConstants.displayName);
    verifyValueIfNeeded(StringConstants.username);
    verifyValueIfNeeded(StringConstants.numberOfSites);
    verifyValueIfNeeded(StringConstants.hasServerDisplay);
    verifyValueIfNeeded(StringConstants.siteName);
    verifyValueIfNeeded(StringConstants.siteId);
    verifyValueIfNeeded(StringConstants.siteRole);
    verifyValueIfNeeded(StringConstants.siteUrlName);
  }

  @Override
  protected boolean canTargetIndividualHosts() {
    // Returning false keeps this call from being aimed at individual hosts.
    return false;
  }
}

package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

/**
 * Logs a user into the Vizportal front end using the REST API. This provides
 * a means for reliably logging the user in during test setup via code instead
 * of having to use the UI.
 */
public class VizportalLoginMethod extends WebClientAPIMethodBase
{

   /**
    * {@inheritDoc}
    */
   @Override
   public String getMethodName()
   {
      return "login";
   }

   /**
    * Adds default parameters to the call so that we can ensure we always
    * have something to send. For the login webclient method, the user name,
    * encrypted password and key id fields are passed in the json request body.
    */
   @Override
   protected void addRequiredCallParameters() {
      // Only missing keys get the placeholder, so a test case can override any one credential
      // field and still send all three.
      m_inputParams.putIfAbsent(StringConstants.username, "DEFAULT_VALUE");
      m_inputParams.putIfAbsent(StringConstants.encryptedPassword, "DEFAULT_VALUE");
      m_inputParams.putIfAbsent(StringConstants.keyId, "DEFAULT_VALUE");
   }

   /**
    * Invokes the core logic to send the HTTP POST request to login the user
    * into Vizportal. The response from this operation is used to extract the
    * different user properties and site role so that they can used in the
    * later verification step.
    */
   @Override
   protected Map<String, Object> runit()
   {
      HashMap<String, Object> responseMap = new HashMap<String, Object>();

      // Sent as plain strings, not parsed JSON, so no reference resolution is applied to them.
      addStringToParamsListWithKey(StringConstants.username);
      addStringToParamsListWithKey(StringConstants.encryptedPassword);
      addStringToParamsListWithKey(StringConstants.keyId);

      TabHttpResponse tabHttpResponse = getResponse();

      try
      {
         int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
         responseMap.put(StringConstants.responseCode, responseCode);

         // Unlike the other methods, the body is read for every status code, so a failed login
         // still has its errors recorded.
         String json = tabHttpResponse.getContent();
         responseMap.put(StringConstants.json, json);

         readErrors(responseMap, json);

         // Each read throws if its path is absent. The first missing path ends extraction, and
         // every later key stays out of the map.
         responseMap.put(StringConstants.userId, JsonPath.read(json, "$.result.user.id"));
         responseMap.put(StringConstants.displayName, JsonPath.read(json, "$.result.user.displayName"));
         responseMap.put(StringConstants.username, JsonPath.read(json, "$.result.user.username"));
         responseMap.put(StringConstants.numberOfSites, JsonPath.read(json, "$.result.user.numberOfSites"));
         responseMap.put(StringConstants.hasServerDisplay, JsonPath.read(json, "$.result.user.hasServerDisplay"));

         responseMap.put(StringConstants.siteName, JsonPath.read(json, "$.result.site.name"));
         responseMap.put(StringConstants.siteId, JsonPath.read(json, "$.result.site.id"));
         responseMap.put(StringConstants.siteRole, JsonPath.read(json, "$.result.site.role"));
         responseMap.put(StringConstants.siteUrlName, JsonPath.read(json, "$.result.site.urlName"));

      } catch (Exception e)
      {
         s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
      }

      return responseMap;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void defaultVerification()
   {
      // The default check needs a 200 and every extracted field. A response missing any path above
      // fails here.
      Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));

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

   /**
    * {@inheritDoc}
    */
   @Override
   protected void customVerification()
   {
      verifyValueIfNeeded(StringConstants.responseCode);

      verifyErrors();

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
      return false;
   }
}

/*
 * Drives the updateUsersSiteRole web-client call for tests by sending a JSON list of user ids with
 * one site role and recording the outcome in a map. The role sent and the status code are always
 * kept, while the body, errors and result are read only on a 200, and the verification methods
 * then assert on the stored response.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

/**
 * The updateUsersSiteRole is responsible for setting the site role for a collection of users.
 */
public class UpdateUsersSiteRoleMethod extends WebClientAPIMethodBase
{
   /**
    * {@inheritDoc}
    */
   @Override
   public String getMethodName() {
      return "updateUsersSiteRole";
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected Map<String, Object> runit() {
      HashMap<String, Object> responseMap = new HashMap<>();

      // Input user ids
      addJsonToParamsListWithKey(StringConstants.userIds, "[]");

      // site role
      String siteRole = addStringToParamsListWithKey(StringConstants.siteRole);
      // The role is stored before the request is sent, so it stays in the map even if the call
      // fails.
      responseMap.put(StringConstants.siteRole, siteRole);

      TabHttpResponse tabHttpResponse = getResponse();

      try {
         int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
         responseMap.put(StringConstants.responseCode, responseCode);
         // Only a 200 has its body parsed; any other status leaves just siteRole and responseCode,
         // and readErrors is not called.
         if (responseCode == 200)
         {
            String json = tabHttpResponse.getContent();
            responseMap.put(StringConstants.json, json);

            readErrors(responseMap, json);
            responseMap.put(StringConstants.result, JsonPath.read(json, "$.result"));
         }

      }
      catch (Exception e) {
         // The exception is logged and swallowed, so runit still returns the partial map for
         // verification.
         s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
      }

      return responseMap;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void defaultVerification() {
      Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void customVerification()
   {
      verifyValueIfNeeded(StringConstants.responseCode);

      verifyErrors();
   }
}

/*
 * Drives the updateUsersGroupMembership web-client call for tests by filling in any missing
 * inputs, sending the request and collecting its outcome into a map. addRequiredCallParameters
 * fills the three id-list inputs, runit encodes them as JSON parameters and reads back the status
 * code, raw body, errors and result, and the verification methods then assert on the stored
 * response.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

/**
 * The updateUsersGroupMembership handles the adding and removing a collection of users to a group.
 */
public class UpdateUsersGroupMembershipMethod extends WebClientAPIMethodBase
{
   /**
    * {@inheritDoc}
    */
   @Override
   public String getMethodName() {
      return "updateUsersGroupMembership";
   }

   /**
    * Adds default parameters to the call so that we can ensure we always have something to send.
    */
   @Override
   protected void addRequiredCallParameters()
   {
      // putIfAbsent keeps any value the test case supplied, so only omitted lists get the
      // placeholder and each of the three keys is always present.
      m_inputParams.putIfAbsent(StringConstants.userIds, "DEFAULT_VALUE");
      m_inputParams.putIfAbsent(StringConstants.addToGroupIds, "DEFAULT_VALUE");
      m_inputParams.putIfAbsent(StringConstants.removeFromGroupIds, "DEFAULT_VALUE");
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected Map<String, Object> runit()
   {
      HashMap<String, Object> responseMap = new HashMap<>();

      addJsonToParamsListWithKey(StringConstants.userIds, "[]");
      addJsonToParamsListWithKey(StringConstants.addToGroupIds, "[]");
      addJsonToParamsListWithKey(StringConstants.removeFromGroupIds, "[]");

      TabHttpResponse tabHttpResponse = getResponse();

      try
      {
         int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
         responseMap.put(StringConstants.responseCode, responseCode);
         // A 401 skips the body, so the map then holds only responseCode; every other code,
         // including error statuses, still has its body parsed for errors and result.
         if (responseCode != 401)
         {
            String json = tabHttpResponse.getContent();
            responseMap.put(StringConstants.json, json);

            readErrors(responseMap, json);
            // JsonPath.read throws when $.result is absent, and the catch then keeps what was
            // already stored (code, json, errors), so failing test cases can still be checked.
            responseMap.put(StringConstants.result, JsonPath.read(json, "$.result"));
         }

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
      // The map holds a boxed Integer, so comparing with Integer.valueOf(200) uses equals; a
      // missing code is null and fails.
      Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void customVerification()
   {
      verifyValueIfNeeded(StringConstants.responseCode);
      // Unlike the site-role call, the number of errors is also checked when the test case expects
      // one.
      verifyValueIfNeeded(StringConstants.errorCount);

      verifyErrors();
   }
}

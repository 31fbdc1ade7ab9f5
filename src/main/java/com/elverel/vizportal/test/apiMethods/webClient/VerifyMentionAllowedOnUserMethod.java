package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of verifyMentionAllowedOnUser REST method which check whether a particular user is allowed
 * to be mentioned on a particular commentable (such as a story).
 *
 */
public class VerifyMentionAllowedOnUserMethod extends AutoWebClientAPIMethod
{
   /**
    * {@inheritDoc}
    */
   @Override
   public String getMethodName() {
      return "verifyMentionAllowedOnUser";
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected List<ParamProperties> constructParamProperties()
   {
      List<ParamProperties> returnList = new ArrayList<>();
      boolean isParamRequired = true;
      boolean isValidJSON = true;

      // Every parameter is required and the JSON flag is false for all three. The negated local
      // lets the call read as "not JSON, required".
      returnList.add(new ParamProperties(StringConstants.commentableId, !isValidJSON, isParamRequired));
      returnList.add(new ParamProperties(StringConstants.commentableType, !isValidJSON, isParamRequired));
      returnList.add(new ParamProperties(StringConstants.userId, !isValidJSON, isParamRequired));

      return returnList;
   }
}

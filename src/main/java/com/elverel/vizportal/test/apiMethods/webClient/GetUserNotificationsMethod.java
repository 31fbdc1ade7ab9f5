/*
 * Calls getUserNotifications with an optional name string and optional pageWithToken and filter
 * JSON, and stores the status code, raw body and errors. constructParamProperties declares the two
 * JSON parameters for the AutoWebClientAPIMethod base, and runit adds the three parameters before
 * calling getResponse. No response fields beyond the body are parsed.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetUserNotificationsMethod extends AutoWebClientAPIMethod
{
    @Override
    public String getMethodName()
    {
        return "getUserNotifications";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();
        boolean isParamRequired = true;
        boolean isValidJSON = true;

        // Both parameters are marked as valid JSON and, through the negated flag, as not required.
        returnList.add(new ParamProperties(StringConstants.pageWithToken, isValidJSON, !isParamRequired));
        returnList.add(new ParamProperties(StringConstants.filter, isValidJSON, !isParamRequired));

        return returnList;
    }
    
    @Override
    public Map<String, Object> runit()
    {
        HashMap<String, Object> responseMap = new HashMap<String,Object>();

        addStringToParamsListWithKey(StringConstants.name);
        addJsonToParamsListWithKey(StringConstants.pageWithToken);
        addJsonToParamsListWithKey(StringConstants.filter);

        TabHttpResponse tabHttpResponse = getResponse();

        try {
            // There is no 401 exit here, so an unauthorized reply still has its body stored and
            // passed to readErrors.
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            String json = tabHttpResponse.getContent();
            responseMap.put(StringConstants.json, json);

            readErrors(responseMap, json);
        
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. " +
                    "This might be expected based on test case");
        }

        return responseMap;
    }

}

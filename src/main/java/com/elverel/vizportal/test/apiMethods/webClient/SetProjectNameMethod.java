/*
 * Runs setProjectName through AutoWebClientAPIMethod with id and name parameters, then adds error
 * details taken from the body. customizeResponseMap copies id, code and message from
 * $.result.errors into the response map it is handed. customVerification runs the inherited checks
 * and then compares those three keys with the test case.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SetProjectNameMethod extends AutoWebClientAPIMethod
{
    @Override
    public String getMethodName()
    {
        return "setProjectName";
    }

    @Override
    protected List<ParamProperties> constructParamProperties()
    {
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();

        returnList.add(new ParamProperties(StringConstants.id, false, true));
        returnList.add(new ParamProperties(StringConstants.name, false, true));

        return returnList;
    }

    @Override
    protected void customizeResponseMap(TabHttpResponse tabHttpResponse, Map<String, Object> responseMap)
    {
        // The keys are read one by one, so if code is missing, id is already stored but code and
        // message are not; the exception is logged, not rethrown.
        try
        {
            String json = tabHttpResponse.getContent();
            responseMap.put(StringConstants.id, JsonPath.read(json, "$.result.errors.id"));
            responseMap.put(StringConstants.code, JsonPath.read(json, "$.result.errors.code"));
            responseMap.put(StringConstants.message, JsonPath.read(json, "$.result.errors.message"));
        }
        catch (Exception e)
        {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
    }

    @Override
    protected void customVerification()
    {
        // The inherited checks run first, and the three error fields are compared after them.
        super.customVerification();
        verifyValueIfNeeded(StringConstants.id);
        verifyValueIfNeeded(StringConstants.code);
        verifyValueIfNeeded(StringConstants.message);
    }
}

/*
 * Drives setExtractTasksSchedule. runit sends ids through the JSON helper and scheduleId as a
 * string, stores the status code and, for any status but 401, also stores the body and its errors.
 * It does not override addRequiredCallParameters and has no try block, so a failure while reading
 * the response propagates to the caller. The default check needs status 200 and errorCount 0.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class SetExtractTasksScheduleMethod extends WebClientAPIMethodBase
{
    @Override
    public String getMethodName()
    {
        return "setExtractTasksSchedule";
    }

    @Override
    protected void defaultVerification()
    {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        Assert.assertEquals(Integer.valueOf(0), m_response.get(StringConstants.errorCount));
    }

    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
    }

    @Override
    protected Map<String, Object> runit()
    {
        Map<String, Object> responseMap = new HashMap<String, Object>();

        addJsonToParamsListWithKey(StringConstants.ids);
        addStringToParamsListWithKey(StringConstants.scheduleId);

        TabHttpResponse tabHttpResponse = getResponse();
        int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
        responseMap.put(StringConstants.responseCode, responseCode);

        // A 401 returns at once, with responseCode as the only key.
        if (responseCode == 401)
        {
            return responseMap;
        }

        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);

        readErrors(responseMap, json);

        return responseMap;
    }
}

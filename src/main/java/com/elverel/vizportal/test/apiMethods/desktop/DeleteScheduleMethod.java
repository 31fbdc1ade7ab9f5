/*
 * Deletes one schedule by passing its id, as a one-element JSON array string, to the web-client
 * bulk schedule delete. It stores that call's result in the global response map and returns it for
 * verification, which by default expects status 200.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.vizportal.test.apiMethods.webClient.DeleteSchedulesMethod;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class DeleteScheduleMethod extends VerifiableDesktopApiMethodBase {
    private final DeleteSchedulesMethod m_deleteSchedulesMethod;

    public DeleteScheduleMethod() {
        m_deleteSchedulesMethod = new DeleteSchedulesMethod();
    }

    @Override
    protected void addRequiredCallParameters() {
        // Only the token gets a placeholder; the schedule id is read below with an empty fallback.
        m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        ParamsMap inputParams = new ParamsMap();
        HashMap<String,Object> responseMap = new HashMap<>();

        // With no schedule id given, the fallback "" produces ids [""] and the delete is still
        // sent; id 7 gives ["7"].
        String scheduleId = m_inputParams.get(StringConstants.scheduleId, "");
        String ids = String.format("[\"%s\"]", scheduleId);
        inputParams.clear();
        inputParams.put(StringConstants.add_required_params, null);
        inputParams.put(StringConstants.ids, ids);

        // The result map comes straight from the delegated call, so its keys decide what the
        // checks below can find.
        responseMap.putAll(m_deleteSchedulesMethod.run(inputParams));
        GlobalResponseMap.addNewResponse(responseMap);

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
    }
}

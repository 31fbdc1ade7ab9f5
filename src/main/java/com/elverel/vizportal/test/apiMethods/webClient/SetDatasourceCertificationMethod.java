/*
 * Calls setDatasourceCertification with an id, a certified flag and a note, all sent as string
 * parameters, and records the status, body, errors and result. Missing inputs get placeholders
 * first. runit then adds the parameters and reads the reply, and the verifications check the
 * stored status and errors.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class SetDatasourceCertificationMethod extends WebClientAPIMethodBase {

    private final DBGetDataConnectionIDMethod m_dBGetDataConnectionIDMethod = new DBGetDataConnectionIDMethod();

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();
        addStringToParamsListWithKey(StringConstants.id);
        addStringToParamsListWithKey(StringConstants.isCertified);
        addStringToParamsListWithKey(StringConstants.certificationNote);

        TabHttpResponse tabHttpResponse = getResponse();

        try {
            // Unlike the other methods here, there is no 401 branch: the body is read and parsed
            // for every status. An error reply without result still records its code and json
            // before JsonPath throws.
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            String json = tabHttpResponse.getContent();
            responseMap.put(StringConstants.json, json);
            readErrors(responseMap, json);

            responseMap.put(StringConstants.result, JsonPath.read(json, "$.result"));
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    @Override
    public String getMethodName() {
        return "setDatasourceCertification";
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
    }

    @Override
    protected void addRequiredCallParameters() {
        // Defaults are added only for absent keys, so the test case can override any of the three.
        m_inputParams.putIfAbsent(StringConstants.id, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.isCertified, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.certificationNote, "DEFAULT_VALUE");
    }

}

/*
 * Base for data alert calls: subclasses supply the method name and their JSON params, and runit
 * does the rest. It sends the request, records the status code, body and errors, and then runs
 * verification itself. A 200 response goes through verify; any other code gets customVerification
 * only.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public abstract class DataAlertsMethod extends WebClientAPIMethodBase {

    /**
     * Called at the start of every run, before the request is built, so subclasses add their JSON
     * params here.
     */
    abstract public void addJsonToParamsListForDataAlertMethod();

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
    }

    /**
     * This is the main method.
     * Parameters and JSON inputs are setup from YAML file
     *
     * @return Map - the data for a specified element returned hierarchically
     */
    @Override
    protected Map<String, Object> runit() {
        // m_response is replaced before the call so that verification inside runit reads this
        // run's values.
        m_response = new HashMap<String, Object>();
        addJsonToParamsListForDataAlertMethod();
        TabHttpResponse tabHttpResponse = getResponse();
        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            m_response.put(StringConstants.responseCode, responseCode);

            // A 401 response is recorded with only its code; the body and errors are not read.
            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();

                m_response.put(StringConstants.json, json);
                readErrors(m_response, json);
            }

            // Non-200 codes skip defaultVerification's 200 assertion and check only what the test
            // lists.
            if (responseCode != 200) {
                customVerification();
            } else {
                verify();
            }
        } catch (Exception e) {
            // Only Exceptions are caught here; a failed JUnit assertion is an AssertionError and
            // still fails the run.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return m_response;
    }
}

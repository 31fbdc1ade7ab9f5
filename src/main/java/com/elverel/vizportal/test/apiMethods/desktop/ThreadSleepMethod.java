package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * A method for causing the executing thread to sleep.
 */
public class ThreadSleepMethod extends VerifiableDesktopApiMethodBase
{
    @Override
    protected void addRequiredCallParameters() {
        //this function intentionally left blank
    }

    @Override
    protected Map<String, Object> runit()
    {
        // The map always comes back empty, so verification has nothing to check.
        Map<String, Object> responseMap = new HashMap<String, Object>();

        try {
            // Thread.sleep takes milliseconds. solr_wait_time from the test case overrides the
            // configured Solr wait time. A non-numeric value throws NumberFormatException.
            Thread.sleep(Integer.parseInt(m_inputParams.get(StringConstants.solr_wait_time, VizportalApiLibConfig.getInstance().getSolrWaitTime())));
        } catch (InterruptedException e) {

        }

        return responseMap;
    }

    @Override
    protected void defaultVerification()
    {
        //this function intentionally left blank
    }

    @Override
    protected void customVerification()
    {
        //this function intentionally left blank
    }
}

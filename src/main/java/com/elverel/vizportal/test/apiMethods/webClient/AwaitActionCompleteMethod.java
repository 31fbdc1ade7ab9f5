package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

/**
 * This class isn't really a Vizportal API method. It queries the state of an async action, and blocks until
 * the action is completed or a timeout has elapsed. Typically used when a test case's runit() method invoking a vizportal
 * API call returns quickly giving an action Id. One can then invoke this method on that action Id.
 */
public class AwaitActionCompleteMethod extends WebClientAPIMethodBase
{

    @Override
    protected void addRequiredCallParameters()
    {
        // Placeholders so the names are present; values already supplied are kept.
        m_inputParams.putIfAbsent(StringConstants.actionId, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.timeout, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.interval, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit()
    {
        HashMap<String, Object> responseMap = new HashMap<>();

        String actionId = m_inputParams.get(StringConstants.actionId, StringConstants.globalKey(StringConstants.actionId));
        String timeoutString = m_inputParams.get(StringConstants.timeout);
        // A missing value gives null, which wait replaces with its default. A non-numeric value
        // throws NumberFormatException out of runit.
        Long timeout = (timeoutString == null) ? null : Long.parseLong(timeoutString);
        String intervalString = m_inputParams.get(StringConstants.interval);
        Long interval = (intervalString == null) ? null : Long.parseLong(intervalString);

        Map<String, Object> response = wait(actionId, timeout, interval);

        // True only when every action completed before the timeout; wait returns null on timeout.
        boolean result = (response != null);
        responseMap.put(StringConstants.result, result);

        return responseMap;
    }

    @Override
    protected void defaultVerification()
    {
        Assert.assertEquals(true, m_response.get(StringConstants.result));
    }

    @Override
    protected void customVerification()
    {
    }

    @Override
    public String getMethodName()
    {
        // No endpoint name: this class only polls through GetActionInfoMethod.
        return null;
    }

    public static Map<String, Object> wait(String actionId, Integer timeout, Integer interval)
    {
        return wait(actionId, Long.valueOf(timeout), Long.valueOf(interval));
    }

    public static Map<String, Object> wait(String actionId, Long timeout, Long interval)
    {
        // A null or negative timeout means 5000 ms. A timeout of 0 is kept, so the loop never runs
        // and null is returned without polling.
        if (timeout == null || timeout < 0)
        {
            timeout = 5000L; // 5 seconds  in milliseconds
        }

        if (interval == null || interval <= 0)
        {
            interval = 500L; // half a second
        }

        // Example: timeout 300 with interval 500 polls every 300 ms.
        if (interval > timeout)
        {
            interval = timeout;
        }

        // Counts only sleep time, not request time, so real elapsed time exceeds the timeout.
        long timeSlept = 0L;
        s_logger.info("Waiting for action to complete for up to " + (timeout / 1000) + " seconds");

        // timeSlept < 0 means that the time slept has overflowed the max positive 64-bit integer.
        // In this case, polling stops
        while (timeSlept < timeout && timeSlept >= 0)
        {
            GetActionInfoMethod getActionInfo = new GetActionInfoMethod();
            Map<String, Object> results;
            try
            {
                Map<String, String> params = new HashMap<>();
                params.put(StringConstants.actionId, actionId);
                results = getActionInfo.run(params);
            }
            catch (Exception e)
            {
                throw new RuntimeException("Failed to wait for action to complete: " + e.toString());
            }

            int responseCode = (int) results.get("responseCode");

            if (responseCode != 200)
            {
                throw new RuntimeException("Failed to wait for action to complete - getActionInfo returned HTTP status " + responseCode);
            }

            boolean allComplete = true;

            // Zero actions leaves allComplete true, so an empty result counts as complete.
            int actionCount = Integer.parseInt((String) results.get("actionCount"));

            for (int i = 0; i < actionCount; i++)
            {
                String actionState = (String) results.get(i + ".actionState");
                // Any state other than "completed", ignoring case, means another poll is needed.
                if (actionState.compareToIgnoreCase("completed") != 0)
                {
                    allComplete = false;
                    break;
                }
            }

            if (allComplete)
            {
                return results;
            }

            // Sleep for the polling interval
            timeSlept += interval;
            try
            {
                // An interrupt is swallowed and clears the flag. timeSlept has already advanced,
                // so the loop still ends on schedule.
                Thread.sleep(interval);
            }
            catch (InterruptedException e)
            {
            }
        }

        // Haven't observed action completing before the timeout is hit
        return null;
    }

}

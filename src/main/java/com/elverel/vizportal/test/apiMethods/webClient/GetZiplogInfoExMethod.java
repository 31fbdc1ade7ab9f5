/*
 * Polls the getZiplogInfo call until its status field matches a wanted value or a timeout runs
 * out, and returns the last merged response. runit runs an inner GetZiplogInfoMethod every 500 ms
 * with its own parameter map and records each response in GlobalResponseMap. It stops at once with
 * a RuntimeException on any non-200 code or failed call. The wanted status and the timeout in
 * milliseconds come from the input parameters, defaulting to "complete" and "60000". Verification
 * checks the same fields as a single call.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class GetZiplogInfoExMethod extends WebClientAPIMethodBase {
    /**
     * Reused for every poll in runit.
     */
    private final GetZiplogInfoMethod m_getZiplogInfoMethod = new GetZiplogInfoMethod();

    @Override
    public String getMethodName() {
        return "";
    }

    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        ParamsMap inputParams = new ParamsMap();

        HashMap<String, Object> responseMap = new HashMap<>();

        String status = m_inputParams.get(StringConstants.status, "complete");

        String timeout = m_inputParams.get(StringConstants.timeout, "60000");
        // Example: the default "60000" gives 60000 ms, is logged as 60 seconds and is compared as
        // 6.0e10 ns. A zero or negative value makes the wait effectively unbounded.
        Long msTimeout = Long.parseLong(timeout);
        if (msTimeout <= 0L) {
            msTimeout = Long.MAX_VALUE;
        }
        final long nsStartTime = System.nanoTime();
        final long msTimeoutInterval = 500L;
        final double nsTimeout = msTimeout * 1000.0 * 1000.0;
        long nsTimeSlept = 0L;

        s_logger.info(String.format("Waiting for action to '%s' for up to %s seconds", status, msTimeout / 1000L));

        // Wait for the action complete or timeout.
        while (nsTimeSlept < nsTimeout && nsTimeSlept >= 0) {
            try {
                inputParams.put(StringConstants.add_required_params, null);
                // putAll merges into the same map each round, so a key from an earlier poll stays
                // if a later response lacks it.
                responseMap.putAll(m_getZiplogInfoMethod.run(inputParams));
                GlobalResponseMap.addNewResponse(responseMap);
            } catch (Exception e) {
                // Any failure of the inner call ends the wait at once instead of retrying.
                throw new RuntimeException(String.format("Failed to wait for action: %s", e.toString()));
            }

            Integer responseCode = Integer.parseInt(responseMap.get(StringConstants.responseCode).toString());

            if (responseCode != 200) {
                throw new RuntimeException(String.format("Failed to wait for action - HTTP status %s", responseCode));
            }

            // Elapsed time is taken before the status test. If the status matches on a poll that
            // finished after the deadline, the log below still reports a timeout.
            nsTimeSlept = System.nanoTime() - nsStartTime;
            String actionState = responseMap.get(StringConstants.status).toString();
            if (actionState.equals(status)) {
                break;
            }

            try {
                Thread.sleep(msTimeoutInterval);
            } catch (final InterruptedException ignored) {
            }
        }

        double sElapsedTime = (System.nanoTime() - nsStartTime) / 1e9;

        // A timeout only logs a warning; the last response is still returned and checked by
        // verification.
        if (nsTimeSlept <= nsTimeout) {
            s_logger.info(String.format("action completed within %.1f seconds", sElapsedTime));
        } else {
            s_logger.warn(String.format("action timed out after %.1f seconds", sElapsedTime));
        }
        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
        verifyValueExists(StringConstants.status);
        verifyValueExists(StringConstants.date);
        verifyValueExists(StringConstants.size);
        verifyValueExists(StringConstants.exit_code);
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        verifyValueIfNeeded(StringConstants.status);
        verifyValueIfNeeded(StringConstants.date);
        verifyValueIfNeeded(StringConstants.size);
        verifyValueIfNeeded(StringConstants.exit_code);
    }
}

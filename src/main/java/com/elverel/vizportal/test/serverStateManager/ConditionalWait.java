/*
 * Polls a condition until it returns TRUE or a timeout passes, then throws TimeoutException.
 * Anything the condition throws is logged and counted as not yet true. The default poll interval
 * is 500 ms.
 */
package com.elverel.vizportal.test.serverStateManager;

import org.apache.log4j.Logger;

@Deprecated
public class ConditionalWait {
    private static Logger s_logger = Logger.getLogger(ConditionalWait.class);

    public static Boolean until(IExpectedCondition isTrue, int timeoutInSeconds) {
        return until(isTrue, timeoutInSeconds, 500L);
    }

    public static Boolean until(IExpectedCondition isTrue, int timeoutInSeconds, long interval) {
        Boolean value = null;
        long begin = System.currentTimeMillis();
        while (true) {
            try {
                value = isTrue.apply();
                // A null or FALSE result keeps the loop going.
                if (Boolean.TRUE.equals(value)) {
                    s_logger.info(String.format("%s Milliseconds taken to wait for %s.", System.currentTimeMillis() - begin, isTrue.toString()));
                    return value;
                }
            } catch (Throwable e) {
                s_logger.error("Exception occurred while waiting!", e);
            }

            // The deadline is checked only after an attempt, so the condition runs at least once
            // even with a zero timeout. With a 2 s timeout and 500 ms interval, attempts at
            // roughly 0, 500, 1000, 1500, 2000 and 2500 ms precede the throw.
            if (System.currentTimeMillis() - begin > timeoutInSeconds * 1000) {
                String toAppend = " waiting for " + isTrue.toString();
                String timeoutMessage = String.format("Timed out after %d seconds%s", timeoutInSeconds, toAppend);
                throw new TimeoutException(timeoutMessage);
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag makes each later sleep throw at once, so polling
                // continues without pausing until the deadline.
                Thread.currentThread().interrupt();
            }
        }
    }
}

// Replacement for the maker's outside test library, which is not available here:
// fluent polling wait that throws the project's TimeoutException when the time is up.
package com.elverel.test.server.utils;

import com.elverel.vizportal.test.serverStateManager.TimeoutException;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

public class Waiter {
    private Duration m_timeout = Duration.ofSeconds(30);
    private Duration m_interval = Duration.ofMillis(500);
    private String m_message = "condition";

    public Waiter() {
    }

    public Waiter withTimeout(Duration timeout) {
        m_timeout = timeout;
        return this;
    }

    public Waiter pollingEvery(Duration interval) {
        m_interval = interval;
        return this;
    }

    public Waiter withMessage(String message) {
        m_message = message;
        return this;
    }

    /** Polls until the condition is true; throws TimeoutException when the timeout passes first. */
    public void until(BooleanSupplier condition) {
        until(null, ignored -> condition.getAsBoolean() ? Boolean.TRUE : null);
    }

    /**
     * Polls until the function returns a value other than null or Boolean.FALSE and returns it;
     * throws TimeoutException when the timeout passes first.
     */
    public <T, V> V until(T input, Function<? super T, V> condition) {
        long deadline = System.nanoTime() + m_timeout.toNanos();
        while (true) {
            V value = condition.apply(input);
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            long remaining = deadline - System.nanoTime();
            if (remaining <= 0) {
                throw new TimeoutException(String.format("Timed out after %d ms: %s", m_timeout.toMillis(), m_message));
            }
            try {
                Thread.sleep(Math.max(1, Math.min(m_interval.toMillis(), remaining / 1_000_000)));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new TimeoutException("Interrupted: " + m_message);
            }
        }
    }
}

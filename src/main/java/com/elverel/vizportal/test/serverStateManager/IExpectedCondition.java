package com.elverel.vizportal.test.serverStateManager;

/**
 * Represents an expected condition - boolean
 */
public interface IExpectedCondition {

    /**
     * Generates the expected condition.
     *
     * @return The function's result.
     */
    Boolean apply();

}

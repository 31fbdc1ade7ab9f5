/*
 * Adds to IExpectedCondition a getUpdatedResults accessor returning a value of type T.
 */
package com.elverel.vizportal.test.serverStateManager;

public interface IExpectedConditionWithResults<T> extends IExpectedCondition {
    public T getUpdatedResults();
}

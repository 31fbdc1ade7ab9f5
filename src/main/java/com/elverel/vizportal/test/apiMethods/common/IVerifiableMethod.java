package com.elverel.vizportal.test.apiMethods.common;

import java.util.Map;

/**
 * A method whose response can be verified after it has run.
 */
public interface IVerifiableMethod extends IMethod {

    /**
     * Verify all input params
     */
    public void verify();

    /**
     * Verify individual PUT/GET params
     */
    public void verify(Map<String, String> expectedParamsMap);

}

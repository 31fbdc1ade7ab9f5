package com.elverel.vizportal.test.yamlTestCaseHelpers;

/**
 * Represents the result of a test that needs to be reported back to the
 * test runner
 * Pass: test passed
 * Fail: test failed
 * SetupFailed: setup of a test group failed
 * Skipped: test was skipped
 * NotYetRun: test has not yet been run
 */
public enum TestResult {
    Pass,
    Fail,
    SetupFailed,
    Skipped,
    /**
     * The only value allTestsRun treats as pending.
     */
    NotYetRun
}

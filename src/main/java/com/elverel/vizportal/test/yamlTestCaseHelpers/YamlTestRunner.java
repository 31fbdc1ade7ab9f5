package com.elverel.vizportal.test.yamlTestCaseHelpers;

import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/**
 * Runs every test case of the YAML suites as one JUnit test. -DvizportalApiLibConfig=<file> chooses
 * the settings file and -DyamlTestCaseFilesLocation=<folder> the folder of suites (relative to the
 * working directory).
 */
@RunWith(Parameterized.class)
public class YamlTestRunner {

    private final TestCase m_testCase;

    public YamlTestRunner(TestCase testCase) {
        m_testCase = testCase;
    }

    @Parameterized.Parameters(name = "{0}")
    public static List<TestCase> testCases() {
        // TestPass, TestGroup and YamlTestCaseHelpers keep the config they find when they load, so
        // it is loaded and set here, before TestPass is touched.
        String configFile = System.getProperty("vizportalApiLibConfig");
        if (configFile != null) {
            VizportalApiLibConfig.loadConfiguration(configFile);
        }
        String folder = System.getProperty("yamlTestCaseFilesLocation");
        if (folder != null) {
            VizportalApiLibConfig.getInstance().setYamlTestCaseFilesLocation(new File(folder).getAbsolutePath());
        }
        return TestPass.createTestPass();
    }

    @Test
    public void run() {
        try {
            m_testCase.setup();
            m_testCase.execute();
        } finally {
            m_testCase.cleanup();
        }
    }
}

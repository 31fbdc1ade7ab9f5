/*
 * Loads YAML test files picked by a file filter from a directory, builds one root TestGroup per
 * file, and keeps only the groups whose shouldInclude check passes. Each file's first top-level
 * key names the root group, and the map under that key holds the group's entries. When a file
 * throws an exception while being read, parsed or validated, it is logged with a trimmed stack
 * trace and the loop moves on to the next file. getAllTests flattens every kept group into one
 * list of test cases.
 */
package com.elverel.vizportal.test.yamlTestCaseHelpers;

import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.yaml.snakeyaml.Yaml;

public class TestPass {

    protected static Logger s_logger = Logger.getLogger(TestPass.class);
    private static VizportalApiLibConfig s_apiConfig = VizportalApiLibConfig.getInstance();
    private final List<TestGroup> m_testGroups;

    /**
     * Builds a pass from the configured location and file filters, then returns its sorted,
     * flattened test cases.
     */
    public static List<TestCase> createTestPass() {
        return new TestPass().getAllTests();
    }

    public TestPass() {
        this(s_apiConfig.getYamlTestCaseFilesLocation(), s_apiConfig.getYamlIncludeTestFiles(), s_apiConfig.getYamlExcludeTestFiles());
    }

    public TestPass(String yamlFilePath, Set<String> includeFilters, Set<String> excludeFilters) {
        List<TestGroup> result = new ArrayList<>();

        File searchDir = new File(yamlFilePath);
        FileFilterer filterer = new FileFilterer(searchDir, includeFilters, excludeFilters);
        List<File> testFiles = filterer.getFilteredFiles();
        Yaml yaml = new Yaml();
        for (File testFile : testFiles) {
            s_logger.info("Reading tests from file: " + testFile.getName());
            InputStream input = null;
            try {
                input = new FileInputStream(testFile);

                @SuppressWarnings("unchecked")
                Map<String, Object> ymlMap = (Map<String, Object>) yaml.load(input);

                // Only the first top-level key is used; any further top-level keys in the file are
                // ignored.
                String rootName = ymlMap.keySet().iterator().next();

                @SuppressWarnings("unchecked")
                Map<String, Object> testCases = (Map<String, Object>) ymlMap.get(rootName);

                // A root key with no value gives null here; continue still runs the finally block,
                // so the stream is closed.
                if (testCases == null) {
                    s_logger.info("No test cases found in this yaml file.");
                    continue;
                }

                // The constructor throws IllegalArgumentException on an unknown or repeated entry,
                // which the catch below turns into a logged, skipped file.
                TestGroup tg = new TestGroup(testCases, rootName);
                if (tg.shouldInclude()) {
                    result.add(tg);
                } else {
                    s_logger.info("TestGroup \"" + tg.name + "\" contains no tests that weren't filtered out, skipping");
                }

            } catch (Exception e) {
                s_logger.error("Failed to process YAML file: " + testFile);
                // Trims the trace in place with the configured prefix filters before it is
                // printed.
                YamlTestCaseHelpers.filterStackTrace(e);
                s_logger.error(ExceptionUtils.getStackTrace(e));
            } finally {
                try {
                    // The stream is null when the file could not be opened
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    s_logger.warn("Failed to close YAML file: " + testFile);
                }
            }
        }
        m_testGroups = result;
    }

    public List<TestCase> getAllTests() {
        List<TestCase> result = new ArrayList<>();
        for (TestGroup tg : m_testGroups) {
            result.addAll(tg.getAllTests());
        }
        // Sorts by TestCase's natural ordering, so the result need not follow file or group order.
        Collections.sort(result);
        return result;
    }

    public List<TestGroup> getAllGroups() {
        // Returns the held list itself, so a caller's changes to it change this pass.
        return m_testGroups;
    }
}

package com.elverel.vizportal.test.yamlTestCaseHelpers;

import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.yaml.snakeyaml.Yaml;

/**
 * Class to handle loading test cases from yaml files.
 */
public class YamlTestCasesReader
{
    protected static Logger s_logger = ServerTestConfig.getLogger(YamlTestCasesReader.class);

    /**
     * Get all Test Cases found in all YAML files under the configured
     * test case files location
     *
     * @return list of all test cases from all YAML files.
     */
    public static List<TestCase> getAllTestCases()
    {
        List<File> ymlFiles = getYmlFiles();
        List<TestCase> allTestCases = new ArrayList<>();

        // Iterate through the yml files, looking for test cases
        for (File ymlFile : ymlFiles)
        {
            InputStream input = null;
            try
            {
                input = new FileInputStream(ymlFile);
                Yaml yaml = new Yaml();

                // Parse yml file to map
                @SuppressWarnings("unchecked")
                Map<String, Object> ymlMap = (Map<String, Object>) yaml.load(input);

                // Create test cases from yml file
                allTestCases.addAll(createTestCasesForRootGroup(ymlMap));

                // Filter test cases by the configured include filter
                String filter = VizportalApiLibConfig.getInstance().getYamlTestCasesIncludeFilter();
                // The filter runs over the whole accumulated list after each file. Cases kept
                // earlier match again, so they are not removed twice. An invalid regex throws
                // after addAll, which leaves this file's cases unfiltered.
                filterByTestName(allTestCases, filter);
            }
            catch (Exception e)
            {
                // A failure in one file is logged, and the remaining files are still read. An
                // empty file loads as null and fails here too.
                s_logger.error("Failed to process YAML file: " + ymlFile);
                s_logger.error(e.toString());
            }
            finally
            {
                try
                {
                    if (input != null)
                    {
                        input.close();
                    }
                }
                catch (IOException e)
                {
                    s_logger.warn("Failed to close YAML file: " + ymlFile);
                    s_logger.warn(e.toString());
                }
            }
        }

        return allTestCases;
    }

    /**
     * Exclude any test cases that do not match filter
     *
     * @param tests List of tests cases to filter on name
     * @param includeFilterRegex Regular expression. Non-matching test cases will be removed
     */
    private static void filterByTestName(List<TestCase> tests, String includeFilterRegex) {
        // A null or empty filter keeps every case.
        if (includeFilterRegex == null || includeFilterRegex.isEmpty()) {
            return;
        }

        s_logger.info("Filtering test cases by YamlTestCasesFilter regex: " + includeFilterRegex);
        Pattern p = Pattern.compile(includeFilterRegex);
        Iterator<TestCase> i = tests.iterator();
        while(i.hasNext()) {
            TestCase t = i.next();
            Matcher m = p.matcher(t.getName());
            // find() matches anywhere in the name, so "Foo" keeps "MyFooTest". Use ^...$ to match
            // the whole name.
            if (m.find()) {
                s_logger.info("Filters including test case : " + t.getName());
            } else {
                // This keeps the test count of each enclosing group in step with the removed case,
                // as each group's count already holds its nested groups' counts.
                for (TestGroup group = t.m_parentGroup; group != null; group = group.getParentGroup()) {
                    group.decrementCountOfTests();
                }
                i.remove();
            }
        }
    }

    /**
     * Gets all of the yml files recursively from the
     * configured test case files location.
     *
     * @return list of all files named *.yml in that location
     */
    private static List<File> getYmlFiles()
    {
        VizportalApiLibConfig config = VizportalApiLibConfig.getInstance();
        List<File> ymlFiles = new ArrayList<>();

        String yamlTestCaseFilesLocation = config.getYamlTestCaseFilesLocation();
        s_logger.info("Reading Yaml test files from: " + yamlTestCaseFilesLocation);
        File rootDirectory = new File(yamlTestCaseFilesLocation);

        Set<String> includeFilters = config.getYamlIncludeTestFiles();
        // If not explicitly including directories/files, include everything
        if (includeFilters.size() == 0)
        {
            getYmlRecursive(ymlFiles, rootDirectory, true);
        }
        // If including directories/files, don't include anything until they are discovered
        else
        {
            getYmlRecursive(ymlFiles, rootDirectory, false);
        }

        return ymlFiles;
    }

    /**
     * Delves recursively into the directory tree of yml files to find all yml files nested within.
     *
     * @param fileList A list that recursive calls will append to with .yml files
     * @param searchDir The directory to search for yml files in
     * @param inclusive Whether entries are included without matching the include filters
     */
    private static void getYmlRecursive(List<File> fileList, File searchDir, boolean inclusive)
    {
        final VizportalApiLibConfig config = VizportalApiLibConfig.getInstance();

        // searchDir must be a readable directory. Otherwise listFiles returns null and the loop
        // below throws NullPointerException.
        File[] files = searchDir.listFiles(new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                // Exclude files and directories whose names match the exclude filters
                if (config.matchesExcludeFilters(name))
                {
                    return false;
                }

                // If inclusive is false, check to see if the file or directory was specifically included
                // If file or directory was not included explicitly, do not include it
                // If inclusive is true, just include the file or directory (also matched in a previous level of recursion)
                if (!inclusive && !config.matchesIncludeFilters(name))
                {
                    return false;
                }
                return true;
            }
        });

        for (File file : files)
        {
            String name = file.getName();
            // If a yml file is found, add it to the list
            if (file.isFile())
            {
                // The suffix check is case-sensitive and accepts only ".yml", so "a.yaml" and
                // "A.YML" are skipped.
                if (name.endsWith(".yml"))
                {
                    try
                    {
                        fileList.add(file.getCanonicalFile());
                    }
                    catch (IOException e)
                    {
                        s_logger.error("Error while getting path of YAML file: " + file.getName());
                        s_logger.error(e.toString());
                    }
                }
            }
            // Iterate recursively if the directory name is included in the include_file filter
            else if (config.matchesIncludeFilters(name))
            {
                getYmlRecursive(fileList, file, true);
            }
            // Go down another level, looking for a directory with a specific enough
            // include_file filter
            else
            {
                // Inclusive mode is passed down. A subdirectory that does not itself match the
                // include filters keeps the inclusive mode of its parent.
                getYmlRecursive(fileList, file, inclusive);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<TestCase> createTestCasesForRootGroup(Map<String, Object> ymlMap)
    {
        // Only one top-level key is read, and any other root groups in the file are ignored. An
        // empty map makes next() throw NoSuchElementException.
        String groupName = ymlMap.keySet().iterator().next();
        return createGroupOfTests((Map<String, Object>)ymlMap.get(groupName), groupName, null);
    }

    private static TestGroup createTestGroup(Map<String, Object> ymlMap, String groupName, TestGroup parentGroup)
    {
        TestGroup group = new TestGroup();
        group.setName(groupName);
        group.setParentGroup(parentGroup);
        fillYamlTestBlock(ymlMap, group);
        return group;
    }

    @SuppressWarnings("unchecked")
    private static List<TestCase> createTestCasesForGroup(ArrayList<Map<String, Object>> testCaseMaps, TestGroup group)
    {
        String groupFullNameForLogging = group.getFullName();
        // This keeps the log readable for unnamed nested groups, e.g. an empty name under "root"
        // logs "root::<Unnamed Group>".
        if (StringUtils.isBlank(group.getName()))
        {
            groupFullNameForLogging += ":<Unnamed Group>";
        }
        s_logger.info("Reading test cases for test group: " + groupFullNameForLogging);

        // The HashSet rejects duplicates by TestCase equals/hashCode. The returned list does not
        // keep file order.
        Set<TestCase> testCases = new HashSet<TestCase>();
        for (Map<String, Object> testCaseMap : testCaseMaps)
        {
            try
            {
                // An entry with group_name is a nested group. Its cases are merged into this
                // group's result, and its count rolls up after it is read.
                if (testCaseMap.containsKey("group_name"))
                {
                    String childGroupName = (String) testCaseMap.get("group_name");
                    testCases.addAll(createGroupOfTests(testCaseMap, childGroupName, group));
                }
                else
                {
                    TestCase testCase = new TestCase();
                    testCase.setParentGroup(group);

                    if (testCaseMap.containsKey("name"))
                    {
                        testCase.setName((String) testCaseMap.get("name"));
                        s_logger.debug("\tTest case: " + testCase.getName());
                        try
                        {
                            fillYamlTestBlock(testCaseMap, testCase);
                        }
                        catch (Exception e)
                        {
                            s_logger.error("Error processing block " + testCase.getName());
                            s_logger.error(e.toString());
                            // A case whose block cannot be filled is skipped and is not counted.
                            continue;
                        }

                        if (testCaseMap.containsKey("test_steps"))
                        {
                            ArrayList<Map<String, Object>> testSteps = (ArrayList<Map<String, Object>>) testCaseMap.get("test_steps");
                            testCase.setTestCalls(getMethodCalls(testSteps));
                        }
                        // The duplicate exception is caught below and only logged. The first copy
                        // stays in the set.
                        if (!testCases.add(testCase))
                        {
                            throw new IllegalStateException("Duplicate test case found. " +
                                                            testCase.getFullName() );
                        }

                        // A case is counted only after it is successfully added.
                        group.incrementCountOfTests();
                    }
                    else
                    {
                        s_logger.error("\tTest case is missing name.");
                    }
                }
            }
            catch (Exception e)
            {
                // A failure in one entry, such as a bad cast, is logged, and the loop moves on to
                // the next entry.
                s_logger.error("Error processing a test case in: " + group);
                s_logger.error(e.toString());
            }
        }
        s_logger.info("Done reading test cases for test group: " + groupFullNameForLogging);
        return new ArrayList<TestCase>(testCases);
    }

    @SuppressWarnings("unchecked")
    private static void fillYamlTestBlock(Map<String, Object> ymlMap, YamlTestBlock testBlock)
    {
        ArrayList<Map<String, Object>> setupSteps;
        ArrayList<Map<String, Object>> teardownSteps;
        try
        {
            for (Map.Entry<String, Object> ymlEntry : ymlMap.entrySet())
            {
                // An unknown key fails the whole block. The keys skipped here are read by the
                // callers.
                switch (ymlEntry.getKey())
                {
                case "test_cases": //this item is construct in createGroupOfTests
                case "test_steps": //this item is constructed in createTestCasesForGroup
                case "group_name": //this item is construct for group tests
                case "name":       //this item is construct in createTestCasesForGroup
                    break;
                case "desc":
                    testBlock.setDescription((String) ymlEntry.getValue());
                    break;
                case "comment":
                    testBlock.setComment((String) ymlEntry.getValue());
                    break;
                case "tags":
                    testBlock.setTags((String) ymlEntry.getValue());
                    break;
                case "setup_steps":
                    setupSteps = (ArrayList<Map<String, Object>>) ymlEntry.getValue();
                    testBlock.setSetupCalls(getMethodCalls(setupSteps));
                    break;
                case "teardown_steps":
                    teardownSteps = (ArrayList<Map<String, Object>>) ymlEntry.getValue();
                    testBlock.setTeardownCalls(getMethodCalls(teardownSteps));
                    break;
                default:
                    throw new IllegalArgumentException("Yaml Test Block contains unknown item: " + ymlEntry.getKey());
                }
            }
        }
        catch (Exception e)
        {
            // Checked reflection errors from getMethodCalls reach callers as an unchecked
            // exception.
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<TestCase> createGroupOfTests(Map<String, Object> ymlMap, String groupName, TestGroup parentGroup)
    {
        TestGroup group = createTestGroup(ymlMap, groupName, parentGroup);
        // If test_cases is missing this is null. The loop in createTestCasesForGroup then throws
        // NullPointerException, and the caller logs it.
        ArrayList<Map<String, Object>> testCaseMaps = (ArrayList<Map<String, Object>>) ymlMap.get("test_cases");
        List<TestCase> groupTestCases = createTestCasesForGroup(testCaseMaps, group);

        // Boundary test case to validate global state at end of all tests
        if (parentGroup != null)
        {
            // The child's count, which already includes its descendants, is added to the parent
            // after the child's cases are read.
            parentGroup.incrementCountOfTests(group.getCountOfTests());
        }
        else
        {
            // Only the root group gets the boundary check. It is appended after the root's own
            // teardown steps, so it runs last among them.
            if (VizportalApiLibConfig.getInstance().getEnableYamlBoundaryValidation()) {
                List<MethodCall> teardownCalls = group.getTeardownCalls();
                if (teardownCalls == null) {
                    teardownCalls = new ArrayList<MethodCall>();
                    group.setTeardownCalls(teardownCalls);
                }
                MethodCall yamlBoundaryValidationStep = null;
                try {
                    yamlBoundaryValidationStep = new MethodCall("YamlBoundaryValidation", null, null, null);
                    teardownCalls.add(yamlBoundaryValidationStep);
                } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                    s_logger.warn("Failed to add End of Yaml Checkup task.");
                    throw new RuntimeException(e);
                }
            }
        }

        return groupTestCases;
    }

    @SuppressWarnings("unchecked")
    private static List<MethodCall> getMethodCalls(ArrayList<Map<String, Object>> steps) throws InstantiationException, IllegalAccessException, ClassNotFoundException
    {
        // A missing step list stays null, which the block's execute methods treat as no steps.
        if (steps == null)
            return null;

        List<MethodCall> calls = new ArrayList<MethodCall>();
        for (Map<String, Object> step : steps)
        {
            String method = null;
            Map<String, String> params = null;
            Map<String, String> verifyParams = null;
            String callAs = null;
            for (Map.Entry<String, Object> stepEntry : step.entrySet())
            {
                switch (stepEntry.getKey())
                {
                case "method":
                    method = (String) stepEntry.getValue();
                    break;
                case "params":
                    params = (Map<String, String>) stepEntry.getValue();
                    break;
                case "verify":
                    verifyParams = (Map<String, String>) stepEntry.getValue();
                    break;
                case "callAs":
                    callAs = (String) stepEntry.getValue();
                    break;
                default:
                    // With method "Foo" read before the bad key "x", the message is: Invalid test
                    // case found - Method Foo contains an unknown entry: "x".
                    String err = String.format("Invalid test case found -%s unknown entry: \"%s\"",
                            method != null ? " Method " + method + " contains an" : "", stepEntry.getKey());
                    throw new IllegalArgumentException(err);
                }
            }
            // A step with a missing or empty method fails the whole list, and so the whole block.
            if (method != null && !method.isEmpty())
            {
                MethodCall call = new MethodCall(method, params, verifyParams, callAs);
                calls.add(call);
            }
            else
            {
                throw new IllegalArgumentException("Invalid test case found. There is no method given in this step.");
            }
        }
        return calls;
    }
}

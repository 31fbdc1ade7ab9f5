package com.elverel.vizportal.test.yamlTestCaseHelpers;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A test group contains a collection of included tests, and possibly sub-groups
 */
public class TestGroup extends ExecutableBase implements IExecutable, Comparable<TestGroup> {
    /**
     * Shared by all instances, so every TestGroup logs under the TestGroup category.
     */
    protected static Logger s_logger = Logger.getLogger(TestGroup.class);
    /**
     * Read once when the class loads; it is public and static, so changing it affects every group
     * cleaned up afterwards.
     */
    public static boolean boundaryValidationEnabled = VizportalApiLibConfig.getInstance().getEnableYamlBoundaryValidation();
    private MethodCallGroup m_setupSteps;
    /**
     * Keyed by child name, with YAML order kept for execution. A later child with the same name
     * replaces the earlier entry's value but keeps its position.
     */
    private final LinkedHashMap<String, IExecutable> m_children;
    private MethodCallGroup m_cleanupSteps;
    /**
     * True between setup and cleanup. It lets setup run only once and lets cleanup skip groups
     * that were never set up.
     */
    private boolean m_isSetup = false;

    /**
     * Creates the root group from the contents of a YAML file
     *
     * @param testGroupMap
     *            A Map<String, Object> holding the entries under the root name of the file
     * @param rootName
     *            The root name of this file
     */
    public TestGroup(Map<String, Object> testGroupMap, String rootName) {
        // The root group is named after the root key of the YAML file and has no parent
        fullName = rootName;
        name = rootName;
        parent = null;

        // Parsed values are held in locals and copied to fields only after every entry has been
        // validated.
        String tempDesc = null;
        String tempTags = null;
        String tempComment = null;
        LinkedHashMap<String, IExecutable> tempChildren = new LinkedHashMap<>();
        MethodCallGroup tempSetupSteps = null;
        MethodCallGroup tempCleanupSteps = null;

        // Each key may appear at most once. cleanup_steps and teardown_steps share one slot, so
        // giving both throws.
        for (Map.Entry<String, Object> testMapEntry : testGroupMap.entrySet()) {
            switch (testMapEntry.getKey()) {
                case "setup_steps":
                    if (tempSetupSteps == null) {
                        tempSetupSteps = new MethodCallGroup((List<Map<String, Object>>) testMapEntry.getValue());
                    } else {
                        throw new IllegalArgumentException("Test group has multiple instances of setup_steps");
                    }
                    break;
                case "cleanup_steps":
                case "teardown_steps": // We prefer cleanup_steps but accept teardown_steps as well
                    if (tempCleanupSteps == null) {
                        tempCleanupSteps = new MethodCallGroup((List<Map<String, Object>>) testMapEntry.getValue());
                    } else {
                        throw new IllegalArgumentException("Test group has multiple instances of " + testMapEntry.getKey());
                    }
                    break;
                case "test_cases":
                    if (tempChildren.size() == 0) {
                        List<Map<String, Object>> childMaps = (List<Map<String, Object>>) testMapEntry.getValue();
                        // A root with an empty test_cases entry is logged and keeps no children,
                        // so shouldInclude later returns false for it.
                        if (childMaps == null) {
                            s_logger.info("No test cases found in this group.");
                            break;
                        }
                        for (Map<String, Object> childMap : childMaps) {
                            // A child map with group_name becomes a sub-group; any other map
                            // becomes a test case. Children rejected by their own filters are
                            // dropped here.
                            if (childMap.containsKey("group_name")) {
                                // The child receives this group before m_children is assigned;
                                // name and fullName are already set at this point.
                                TestGroup tg = new TestGroup(childMap, this);
                                if (tg.shouldInclude()) {
                                    tempChildren.put(tg.name, tg);
                                } else {
                                    s_logger.info("TestGroup \"" + tg.name + "\" contains no tests that weren't filtered out, skipping");
                                }
                            } else {
                                TestCase tc = new TestCase(childMap, this);
                                if (tc.shouldInclude()) {
                                    tempChildren.put(tc.name, tc);
                                    s_logger.info("\t Test case: " + tc.name);
                                }
                            }
                        }
                    } else {
                        throw new IllegalArgumentException("Test group contains multiple instances of test_cases");
                    }
                    break;
                case "desc":
                    if (tempDesc == null) {
                        tempDesc = (String) testMapEntry.getValue();
                    } else {
                        throw new IllegalArgumentException("Test group has multiple instances of desc");
                    }
                    break;
                case "tags":
                    if (tempTags == null) {
                        tempTags = (String) testMapEntry.getValue();
                    } else {
                        throw new IllegalArgumentException("Test group has multiple instances of tags");
                    }
                    break;
                case "comment":
                    if (tempComment == null) {
                        tempComment = (String) testMapEntry.getValue();
                    } else {
                        throw new IllegalArgumentException("Test group has multiple instances of comment");
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Test group contains unknown entry: " + testMapEntry.getKey());
            }
        }

        // Yay, all validated!
        description = tempDesc == null ? "" : tempDesc;
        setTags(tempTags);
        comment = tempComment == null ? "" : tempComment;
        m_children = tempChildren;
        m_setupSteps = tempSetupSteps;
        m_cleanupSteps = tempCleanupSteps;
    }

    /**
     * Creates a single TestGroup from a map of overarching group key values and the list of tests
     * keyed on the "test_cases" key.
     *
     * @param testGroupMap
     *            Map of convenient values for this section of the YAML file keyed to those values depending on type
     * @param parent
     *            Parent group
     */
    public TestGroup(Map<String, Object> testGroupMap, TestGroup parent) {
        this.parent = parent;

        // A missing group_name gives an empty name.
        if (testGroupMap.containsKey("group_name")) {
            name = (String) testGroupMap.get("group_name");
        } else {
            name = "";
        }
        fullName = buildFullName();
        s_logger.info("Reading test cases for test group: " + name);

        MethodCallGroup tempSetupSteps = null;
        MethodCallGroup tempCleanupSteps = null;
        LinkedHashMap<String, IExecutable> tempChildren = new LinkedHashMap<>();
        String tempDesc = null;
        String tempTags = null;
        String tempComment = null;

        // Unlike the root, a nested group must have a test_cases key.
        if (!testGroupMap.containsKey("test_cases")) {
            throw new IllegalArgumentException("Test group must contain test_cases entry");
        }

        for (Map.Entry<String, Object> testMapEntry : testGroupMap.entrySet()) {
            switch (testMapEntry.getKey()) {
                case "setup_steps":
                    if (tempSetupSteps == null) {
                        tempSetupSteps = new MethodCallGroup((List<Map<String, Object>>) testMapEntry.getValue());
                    } else {
                        throw new IllegalArgumentException("Test group has multiple instances of setup_steps");
                    }
                    break;
                case "teardown_steps":
                case "cleanup_steps":
                    if (tempCleanupSteps == null) {
                        tempCleanupSteps = new MethodCallGroup((List<Map<String, Object>>) testMapEntry.getValue());
                    } else {
                        throw new IllegalArgumentException("Test group has multiple instances of " + testMapEntry.getKey());
                    }
                    break;
                case "test_cases":
                    if (tempChildren.size() == 0) {
                        List<Map<String, Object>> childMaps = (List<Map<String, Object>>) testMapEntry.getValue();
                        for (Map<String, Object> childMap : childMaps) {
                            if (childMap.containsKey("group_name")) {
                                TestGroup tg = new TestGroup(childMap, this);
                                if (tg.shouldInclude()) {
                                    tempChildren.put(tg.name, tg);
                                } else {
                                    s_logger.info("TestGroup \"" + tg.name + "\" contains no tests that weren't filtered out, skipping");
                                }
                            } else {
                                TestCase tc = new TestCase(childMap, this);
                                if (tc.shouldInclude()) {
                                    tempChildren.put(tc.name, tc);
                                    s_logger.info("\t Test case: " + tc.name);
                                }
                            }
                        }
                    } else {
                        throw new IllegalArgumentException("Test group has multiple instances of test_cases");
                    }
                    break;
                case "desc":
                    if (tempDesc == null) {
                        tempDesc = (String) testMapEntry.getValue();
                    } else {
                        throw new IllegalArgumentException("Test group has multiple instances of desc");
                    }
                    break;
                case "group_name":
                    break;
                case "tags":
                    if (tempTags == null) {
                        tempTags = (String) testMapEntry.getValue();
                    } else {
                        throw new IllegalArgumentException("Test group has multiple instances of tags");
                    }
                    break;
                case "comment":
                    if (tempComment == null) {
                        tempComment = (String) testMapEntry.getValue();
                    } else {
                        throw new IllegalArgumentException("Test group has multiple instances of comment");
                    }
                    break;

                default:
                    throw new IllegalArgumentException("Test group contains unknown entry: " + testMapEntry.getKey());
            }
        }

        // Yay, all validated!
        description = tempDesc == null ? "" : tempDesc;
        setTags(tempTags);
        comment = tempComment == null ? "" : tempComment;
        m_children = tempChildren;
        m_setupSteps = tempSetupSteps;
        m_cleanupSteps = tempCleanupSteps;
    }

    /**
     * @see com.elverel.vizportal.test.yamlTestCaseHelpers.IExecutable#setup()
     */
    @Override
    public void setup() {
        // Parent groups need setup too
        if (parent != null) {
            // Ancestors are set up first. Their m_isSetup flag makes repeat calls from each child
            // return early.
            parent.setup();
        }

        // If setup has already been done then don't do it again
        if (m_isSetup) {
            return;
        }
        s_logger.info("----------------------------------------------------------------");
        s_logger.info("Setting up test group " + this.name);

        // Set before the steps run, so a failed setup is not retried and cleanup still pops the
        // response map pushed below.
        m_isSetup = true;

        // Each set-up group pushes one local response map. cleanup pops it in its finally block,
        // so pushes and pops stay paired.
        GlobalResponseMap.pushLocalResponseMap(new LocalResponseMap());

        if (m_setupSteps != null) {
            try {
                m_setupSteps.execute();
            } catch (Throwable e) {
                // Only an exact AssertionError skips the error log; its subclasses and all other
                // throwables are logged.
                if (e.getClass() != AssertionError.class) {
                    s_logger.error("Error in test setup", e);
                }
                // Marks every nested test SetupFailed so allTestsRun no longer sees them as
                // pending. This lets cleanup go ahead before the error is rethrown.
                notifyChildrenSetupFailed();
                throw e;
            }
        }
    }

    /**
     * @see com.elverel.vizportal.test.yamlTestCaseHelpers.IExecutable#execute()
     */
    @Override
    public void execute() {
        for (IExecutable t : m_children.values()) {
            // A child's own cleanup calls back into this group's cleanup. That call returns early
            // until every nested test has a result.
            t.setup();
            t.execute();
            t.cleanup();
        }
    }

    /**
     * @see com.elverel.vizportal.test.yamlTestCaseHelpers.IExecutable#cleanup()
     */
    @Override
    public void cleanup() {
        // A group that has already been cleaned up has m_isSetup false. The repeat call from its
        // parent's execute loop therefore does nothing.
        if (!allTestsRun() || !m_isSetup) {
            // Test group cleanup should only happen after all of this or its
            // child tests have been run, and only if it has been set up
            return;
        }

        s_logger.info("--------------------------------");
        s_logger.info("Cleaning up test group " + this.name);
        // Cleared before the steps run, so re-entrant cleanup calls from the parent chain return
        // early.
        m_isSetup = false;

        try {
            if (m_cleanupSteps != null) {
                m_cleanupSteps.execute(Level.WARN);
            }

            // If enabled, perform boundary validation for the root group only
            if (parent == null && boundaryValidationEnabled) {
                try {
                    // Runs only at the root, after its own cleanup steps.
                    new MethodCall("YamlBoundaryValidation", null, null, null).makeCall();
                } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        } finally {
            // Always pops, even when cleanup steps or validation throw, so the response map stack
            // stays balanced.
            GlobalResponseMap.popLocalResponseMap();

            // Dropping the steps means a later setup of this group runs no setup steps.
            m_setupSteps = null;
            m_cleanupSteps = null;

            // The root group clears the cookie store; nested groups pass cleanup on to their parent
            if (parent == null) {
                // The cookie store is cleared only when the root group is finished.
                TabHttpRequest.clearCookieStore();
            } else {
                // The parent cleans up only once all of its nested tests have run.
                parent.cleanup();
            }
        }
    }

    /**
     * @param arg0
     *            TestGroup comparing to
     * @return int indicating order of this
     */
    @Override
    public int compareTo(TestGroup arg0) {
        // Null throws IllegalArgumentException instead of failing on dereference.
        if (arg0 == null) {
            throw new IllegalArgumentException("Cannot compare to null");
        }
        // Orders by short name only, so groups with equal names compare as 0.
        return name.compareTo(arg0.name);
    }

    /**
     * @return Collection<IExecutable> collecting all of the objects within this group
     */
    public Collection<IExecutable> getGroupsAndTests() {
        // Returns a live view of the children map in YAML order, not a copy.
        return m_children.values();
    }

    /**
     * @return Collection<String> collecting the members names of this group
     */
    public Collection<String> getNames() {
        return m_children.keySet();
    }

    /**
     * @param name
     *            Name of group or test.
     * @return the group or test in the group with name |name| or null if no such member exists
     */
    public IExecutable getGroupOrTest(String name) {
        return m_children.get(name);
    }

    /**
     * @return List<TestGroup> A list of TestGroups that are children of this group
     */
    public List<TestGroup> getGroups() {
        Collection<IExecutable> children = m_children.values();
        List<TestGroup> groups = new ArrayList<>();
        for (IExecutable child : children) {
            if (child instanceof TestGroup) {
                groups.add((TestGroup) child);
            }
        }
        return groups;
    }

    /**
     * @return List<TestCase> A list of TestCases that are directly children of this group
     */
    public List<TestCase> getTests() {
        Collection<IExecutable> children = m_children.values();
        List<TestCase> tests = new ArrayList<>();
        for (IExecutable child : children) {
            if (child instanceof TestCase) {
                tests.add((TestCase) child);
            }
        }
        return tests;
    }

    /**
     * @return List<TestCase> A list of TestCases that reside in any subgroup of this group
     */
    public List<TestCase> getAllTests() {
        // Depth-first, in YAML order.
        List<TestCase> result = new ArrayList<>();
        Collection<IExecutable> children = m_children.values();
        for (IExecutable child : children) {
            if (child instanceof TestCase) {
                result.add((TestCase) child);
            } else if (child instanceof TestGroup) {
                result.addAll(((TestGroup) child).getAllTests());
            }
        }
        return result;
    }

    /**
     * @return String representation of this
     */
    @Override
    public String toString() {
        if (m_children.size() == 0) {
            return name;
        }
        return name + " {" + m_children.toString() + "}";
    }

    /**
     * Checks whether all the tests nested in this TestGroup have been run
     *
     * @return True if all the nested tests have been run, otherwise false
     */
    private boolean allTestsRun() {
        // Check the nested tests of this group
        for (TestCase tc : getTests()) {
            // Only NotYetRun counts as pending. Pass, Fail, Skipped and SetupFailed all count as
            // run, and an empty group counts as fully run.
            if (tc.getResult() == TestResult.NotYetRun) {
                return false;
            }
        }

        // Recursively check the nested groups
        for (TestGroup tg : getGroups()) {
            if (!tg.allTestsRun()) {
                return false;
            }
        }

        return true;
    }

    /**
     * @return True if this should be executed based on its inclusion in the various filters, false otherwise
     */
    public boolean shouldInclude() {
        // A group without any children is never included
        if (m_children.size() == 0) {
            return false;
        }

        // Included only when it matches the include feature tags and none of the exclude filters.
        return matchesIncludeFeatureTagsMap() && !matchesExcludeTagFilters() && !matchesExcludeFeatureTagsMap();
    }

    /**
     * Recursively marks every nested test case SetupFailed.
     */
    private void notifyChildrenSetupFailed() {
        for (TestCase tc : getTests()) {
            tc.setResult(TestResult.SetupFailed);
        }

        for (TestGroup tg : getGroups()) {
            tg.notifyChildrenSetupFailed();
        }
    }
}

package com.elverel.vizportal.test.yamlTestCaseHelpers;

/**
 * Interface definition for behaviors that elements that get executed
 * must implement.
 */
public interface IExecutable {
    /**
     * Whatever function the class wants to do when executing the setup behaviors.
     */
    void setup();

    /**
     * Whatever function the class wants to do when executing the actual logic.
     */
    void execute();

    /**
     * Whatever function the class wants to do when executing the cleanup behaviors.
     */
    void cleanup();

    /**
     * Return the IExecutable instance who is the parent of this object.
     * @return Return the IExecutable instance who is the parent of this object
     */
    IExecutable getParent();

    /**
     * Return the full name for this test case IE: FolderName:TestGroupName:ChildName:etc
     * @return the full name for this test case IE: FolderName:TestGroupName:ChildName:etc
     */
    String getFullName();
}

/*
 * Represents one named test, built from a YAML map or from step groups, whose setup, execute and
 * cleanup are meant to be called in that order. setup first runs the parent's setup, then pushes a
 * fresh local response map and runs the setup steps. execute runs the test steps and records a
 * pass. cleanup runs the cleanup steps without stopping at failures, pops the response map only if
 * it was pushed, drops the step groups and calls the parent's cleanup. m_result and
 * m_parentSetupCompleted carry state between these calls, and test cases sort by full name.
 */
package com.elverel.vizportal.test.yamlTestCaseHelpers;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Assert;

public class TestCase extends ExecutableBase implements IExecutable, Comparable<TestCase>{

	protected static Logger s_logger = Logger.getLogger(TestCase.class);
	protected static Pattern s_shouldIncludePattern;

	private MethodCallGroup m_setupSteps;
	private MethodCallGroup m_testSteps;
	private MethodCallGroup m_cleanupSteps;
	/**
	 * Starts as NotYetRun; setup sets Fail, a setup error sets SetupFailed, and execute sets Pass
	 * only after every test step has succeeded.
	 */
	private TestResult m_result = TestResult.NotYetRun;
	/**
	 * Set only after the local response map has been pushed, so cleanup pops exactly when a push
	 * happened.
	 */
	private boolean m_parentSetupCompleted = false;

	public TestCase(String name, MethodCallGroup testSteps, TestGroup parent){
		// Builds a case with no setup or cleanup steps and empty description, comment and tags.
		this(null, testSteps, null, "", "", "", name, parent);
	}

	public TestCase(MethodCallGroup setupSteps, MethodCallGroup testSteps, MethodCallGroup cleanupSteps, String description, String comment, String tags,
			String name, TestGroup parent) {
		// This constructor rejects an empty step group, whereas the map constructor only logs a
		// warning.
		if(testSteps == null || testSteps.size() == 0){
			throw new IllegalArgumentException("TestCase must have test steps");
		}
		if(StringUtils.isBlank(name))
		{
			throw new IllegalArgumentException("TestCase must have a name");
		}
		
		m_setupSteps = setupSteps;
		m_testSteps = testSteps;
		m_cleanupSteps = cleanupSteps;
		this.name = name;
		this.parent = parent;
		this.fullName = buildFullName();
		this.description = description;
		this.comment = comment;
		setTags(tags);
	}	

	@SuppressWarnings("unchecked")
	public TestCase(Map<String,Object> testCaseMap, TestGroup parent){
		MethodCallGroup tempSetupSteps = null, tempTestSteps = null, tempCleanupSteps = null;
		String tempDescription = null, tempComment = null, tempName = null, tempTags = null;
		// teardown_steps and cleanup_steps are two names for the same group; whichever appears
		// first is used, and the other then counts as a repeat.
		for (Map.Entry<String, Object> testCaseEntry : testCaseMap.entrySet()) {													
			switch (testCaseEntry.getKey()) {

			case "name":
				if(tempName == null)
					tempName = (String)testCaseEntry.getValue();
				else
					throw new IllegalArgumentException("Test Case has multiple instances of name");
				break;
			case "desc":
				if(tempDescription == null)
					tempDescription = (String)testCaseEntry.getValue();
				else
					throw new IllegalArgumentException("Test Case has multiple instances of desc");
				break;
			case "comment":
				if(tempComment == null)
					tempComment = (String)testCaseEntry.getValue();
				else
					throw new IllegalArgumentException("Test Case has multiple instances of comment");
				break;
			case "tags":
				if(tempTags == null)
					tempTags = (String)testCaseEntry.getValue();
				else
					throw new IllegalArgumentException("Test Case has multiple instances of tags");
				break;
			case "setup_steps":
				if(tempSetupSteps == null) {
					List<Map<String, Object>> setupSteps = (List<Map<String, Object>>)testCaseEntry.getValue();
					tempSetupSteps = new MethodCallGroup(setupSteps);
				}
				else
					throw new IllegalArgumentException("Test Case has multiple instances of setup_steps");													
				break;
			case "test_steps":
				if(tempTestSteps == null) {
					List<Map<String, Object>> testSteps = (List<Map<String, Object>>)testCaseEntry.getValue();
					tempTestSteps = new MethodCallGroup(testSteps);
				}
				else
					throw new IllegalArgumentException("Test Case has multiple instances of test_steps");
				break;
			case "teardown_steps":
			case "cleanup_steps":
				if(tempCleanupSteps == null) {
					List<Map<String, Object>> cleanupSteps = (List<Map<String, Object>>)testCaseEntry.getValue();
					tempCleanupSteps = new MethodCallGroup(cleanupSteps);
				}
				else
					throw new IllegalArgumentException("Test Case has multiple instances of " +testCaseEntry.getKey());
				break;
			default:
				throw new IllegalArgumentException("Test Case contains unknown item: "+testCaseEntry.getKey());
			}
		}
		// A name is required, but missing test_steps only warns; such a case later does nothing in
		// execute.
		if(StringUtils.isBlank(tempName))
		{
			throw new IllegalArgumentException("Test Case must have a name");
		}else if(tempTestSteps== null || tempTestSteps.size() == 0) {
			s_logger.warn(String.format("Test case \"%s\" contains no \"test_steps\"", tempName));
		}

		this.parent = parent;
		m_setupSteps = tempSetupSteps;
		m_testSteps = tempTestSteps;
		m_cleanupSteps = tempCleanupSteps;
		this.description = tempDescription;
		this.comment = tempComment;
		this.name = tempName;
		this.fullName = buildFullName();
		setTags(tempTags);
	}	

	public void setup(){		
		if(m_result == TestResult.SetupFailed)
		{
			//
			// If setup is already failed, presumably due to the failure 
			// or parent setup, then don't do anything now and let the 
			// cleanup method do the cleanup.
			//
			return;
		}
		
		// Mark the test as failed until it has actually passed.
		m_result = TestResult.Fail;
		
		// The boolean parent setup variable is used to prevent the cleanup of
		// objects that were never set up in the event of a parent setup failure.
		// i.e. If a parent setup fails, then the cleanup off all children of
		// that parent should be canceled.
		m_parentSetupCompleted = false;
		// If the parent's setup throws, the flag stays false, so cleanup neither pops a map nor
		// runs cleanup steps.
		parent.setup();				
		
		
		// Note that the global reponse map must be updated after the parent
		// setup is complete, so that the method calls from the higher level
		// test groups do not get inserted in to this lower level group's map.
		GlobalResponseMap.pushLocalResponseMap(new LocalResponseMap());
		m_parentSetupCompleted = true;
		
		if (m_setupSteps == null)
			return;

		s_logger.info("---- Setting up test case "+name);
		
		try
		{
			if(m_setupSteps != null && m_setupSteps.size() > 0)
			{
				m_setupSteps.execute();
			}
		} catch(Throwable e)
		{
			// Failed assertions are rethrown without another log entry here, while other
			// throwables are logged first; in both cases the result becomes SetupFailed, so
			// execute fails at once and cleanup warns.
			if(e.getClass() != AssertionError.class)
				s_logger.error("Error in test setup",e);
			m_result = TestResult.SetupFailed;
			throw e;
		}
	}

	public void execute(){
		// Returns without touching the result, so a case with no test steps keeps the Fail set by
		// setup.
		if(m_testSteps == null || m_testSteps.size() == 0){
			return;
		}
		
		s_logger.info("---- Executing test case "+name);
		if(m_result == TestResult.SetupFailed)
		{
			Assert.fail("Test setup failed");
			return;
		}
		m_testSteps.execute();
		// Reached only if the group ran at ERROR severity without throwing.
		m_result = TestResult.Pass;		
	}

	public void cleanup(){		
		try {
			// Cleanup steps run only when setup got past the parent, and at WARN severity, so
			// every cleanup step is attempted even after a failure.
			if(m_parentSetupCompleted && m_cleanupSteps != null && m_cleanupSteps.size() > 0){
				s_logger.info("---- Cleaning up test case "+name);
				if(m_result == TestResult.SetupFailed){
					s_logger.warn("Test case setup started but encountered errors. See setup steps for probable source of errors in cleanup");
				}
				m_cleanupSteps.execute(Level.WARN);
			}
		} finally {
			if(m_parentSetupCompleted){
				GlobalResponseMap.popLocalResponseMap();
			}
			
			// Dropping the groups frees them after the run; a later execute call then returns at
			// once because m_testSteps is null.
			m_setupSteps = null;
			m_testSteps = null;
			m_cleanupSteps = null;
			parent.cleanup();
		}
	}

	public TestResult getResult() {
		return m_result;
	}

	public void setResult(TestResult result){
		m_result = result;
	}

	public boolean shouldInclude(){
		// Included only when both include filters match and neither exclude filter does.
		return matchesIncludeTagFilters() && matchesIncludeFeatureTagsMap() 
				&& !matchesExcludeTagFilters() && !matchesExcludeFeatureTagsMap();
	}

	public String toString(){
		return name;
	}

	@Override
	public int compareTo(TestCase o) {
		// Orders test cases alphabetically by full name.
		return this.getFullName().compareTo(o.getFullName());
	}

}

package com.elverel.vizportal.test.yamlTestCaseHelpers;

import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.vizportal.test.helpers.YamlTestCaseHelpers;

import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;

/**
 * Class used as a base test block for test cases and test groups
 */
public class YamlTestBlock
{
    protected String m_name;
    protected String m_description;
    protected String m_comment;
    protected String m_tags;
    protected List<MethodCall> m_setupCalls;
    protected List<MethodCall> m_teardownCalls;
    protected TestGroup m_parentGroup;
    protected LocalResponseMap m_localResponseMap;
    protected boolean m_setupStarted = false;

    protected static Logger s_logger = ServerTestConfig.getLogger(YamlTestBlock.class);

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        this.m_name = name;
    }

    public String getFullName()
    {
        if (m_parentGroup == null) {
            return m_name;
        }
        // Names join with ':' from the root down, e.g. case "c" in group "g" under root "r" gives
        // "r:g:c".
        return m_parentGroup.getFullName() + ":" + m_name;
    }

    public String getDescription()
    {
        return m_description;
    }

    public void setDescription(String description)
    {
        this.m_description = description;
    }

    public String getComment()
    {
        return m_comment;
    }

    public void setComment(String comment)
    {
        this.m_comment = comment;
    }

    public String getTags()
    {
        return m_tags;
    }

    public void setTags(String tags)
    {
        this.m_tags = tags;
    }

    public List<MethodCall> getSetupCalls()
    {
        return m_setupCalls;
    }

    public void setSetupCalls(List<MethodCall> setupCalls)
    {
        this.m_setupCalls = setupCalls;
    }

    public List<MethodCall> getTeardownCalls()
    {
        return m_teardownCalls;
    }

    public void setTeardownCalls(List<MethodCall> teardownCalls)
    {
        this.m_teardownCalls = teardownCalls;
    }

    public TestGroup getParentGroup()
    {
        return m_parentGroup;
    }

    public void setParentGroup(TestGroup parentGroup)
    {
        this.m_parentGroup = parentGroup;
    }

    /**
     * Run the setup steps for this block. Cascades upwards first in order to
     * run setup steps from top down, then runs setup for this block.
     */
    public void executeSetupSteps()
    {
        // Cascade first
        if (m_parentGroup != null)
        {
            m_parentGroup.executeSetupSteps();
        }

        // Start new localResponseMap for block setup and teardown steps
        m_localResponseMap = new LocalResponseMap();
        // This is set before the steps run, so teardown still runs for a block whose setup failed
        // partway.
        m_setupStarted = true;
        GlobalResponseMap.pushLocalResponseMap(m_localResponseMap);

        List<MethodCall> setupCalls = getSetupCalls();
        if (setupCalls != null) {
            s_logger.info("Running setup steps");
            try {
                for (MethodCall setupCall : setupCalls) {
                    setupCall.makeCall();
                    setupCall.verify();
                }
            } catch (Exception | AssertionError e) {
                YamlTestCaseHelpers.filterStackTrace(e);
                s_logger.error(ExceptionUtils.getStackTrace(e));
                throw e;
            }
        }
    }

    /**
     * Run the teardown steps for this block. If a teardown step throws an error, it is
     * logged, but the test does not fail. We will continue with other teardown steps.
     * Cascades upwards last in order to run teardown steps from bottom up.
     */
    public void executeTeardownSteps()
    {
        // A block whose setup never started skips its own teardown steps, but it still cascades to
        // its parent.
        if (m_setupStarted)
        {
            List<MethodCall> teardownCalls = getTeardownCalls();
            if (teardownCalls != null) {
                s_logger.info("Running teardown steps");

                for (MethodCall teardownCall : teardownCalls) {
                    // Each step has its own try, so one failing step does not stop the others.
                    try {
                        teardownCall.makeCall();
                        teardownCall.verify();
                    }
                    // If teardown step fails or throws error, log as a warning but do not fail the test
                    catch ( Exception | AssertionError e ) {
                        YamlTestCaseHelpers.filterStackTrace(e);
                        s_logger.warn(ExceptionUtils.getStackTrace(e));
                        s_logger.warn("Teardown step threw exception or failed. Continuing with rest of teardown steps.\n");
                    }
                }
            }
        }

        // Terminate localResponseMap for block setup and teardown steps.
        m_localResponseMap = null;

        // Cascade last
        if (m_parentGroup != null)
        {
            // Parent teardown runs after this block's own teardown, which gives bottom-up order.
            m_parentGroup.executeTeardownSteps();
        }
    }

}

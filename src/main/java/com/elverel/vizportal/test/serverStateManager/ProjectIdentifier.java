/*
 * Identifies a project either by a top-level project name or by a numeric ID. Each constructor
 * sets one and leaves the other null, and hasId tells callers which form was given.
 */
package com.elverel.vizportal.test.serverStateManager;

/**
 * Used to identify a project
 *
 */
public class ProjectIdentifier {
    private String  m_projectName;
    private Integer m_projectId;

    public ProjectIdentifier(String topLevelProjectName) {
        m_projectName = topLevelProjectName;
        m_projectId = null;
    }

    public ProjectIdentifier(int projectId) {
        m_projectId = projectId;
        m_projectName = null;
    }

    public Integer getProjectId() {
        return  m_projectId;
    }

    public String getTopLevelProjectName() {
        return m_projectName;
    }
    
    public boolean hasId(){
    	return m_projectId != null;
    }
}

package com.elverel.vizportal.test.serverStateManager;

/**
 * Different authentication / authorization methods
 * that are supported on Tableau Server.
 */
public enum ServerAuthMethod {
    /**
     * toString yields the short code, e.g. ACTIVE_DIRECTORY prints "AD", not the constant name.
     */
    ACTIVE_DIRECTORY("AD"),
    LOCAL("LOCAL"),
    EXTERNAL("EXTERNAL"),
    SSPI("SSPI"),
    SAML("SAML"),;
	
	private String m_authMethod;
	
	ServerAuthMethod(String authMethod) {
		m_authMethod = authMethod;
	}
	
	@Override
	public String toString() {
		return m_authMethod;
	}
}

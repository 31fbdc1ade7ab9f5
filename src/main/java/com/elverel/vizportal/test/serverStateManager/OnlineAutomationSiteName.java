/*
 * Lists the online automation test sites; toString returns each constant's lowercase site text,
 * not the constant name.
 */
package com.elverel.vizportal.test.serverStateManager;

public enum OnlineAutomationSiteName
{
	CONTENT_MANAGEMENT_TEST ("contentmanagement"),
	DATA_CATALOG_TEST ("datacatalogtest"),
	MOBILE_TEST ("mobiletest"),
	DATA_SERVER_TEST ("dataservertest");

	
	private final String m_text;

    private OnlineAutomationSiteName(final String text) {
        m_text = text;
    }
    
    @Override
    public String toString() {
        return m_text;
    }
}

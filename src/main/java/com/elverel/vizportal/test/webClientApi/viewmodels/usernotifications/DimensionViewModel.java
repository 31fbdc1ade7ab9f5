/*
 * Common base for displayed dimensions, holding an id and its UI label and hint, each set through
 * a setter.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels.usernotifications;

public class DimensionViewModel {

    public String m_id;
    public UIPropertiesViewModel m_ui;

    public void setId(String id) {
        m_id = id;
    }

    public void setUi(UIPropertiesViewModel ui) {
        m_ui = ui;
    }
}

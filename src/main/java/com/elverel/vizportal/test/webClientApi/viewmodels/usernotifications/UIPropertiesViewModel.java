/*
 * Pairs a label with a hint for displaying a dimension; both stay null after the no-argument
 * constructor.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels.usernotifications;

public class UIPropertiesViewModel {

    public String m_label;

    public String m_hint;

    public UIPropertiesViewModel(){}

    public UIPropertiesViewModel(String label, String hint) {

        m_label = label;
        m_hint = hint;
    }
}

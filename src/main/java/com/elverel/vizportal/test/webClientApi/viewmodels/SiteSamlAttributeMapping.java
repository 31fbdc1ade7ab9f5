package com.elverel.vizportal.test.webClientApi.viewmodels;

/**
 *  Site SAML attribute mapping data transfer object.
 *  <p>
 *  <b>Note:</b> We are using fields with java <code>Boolean</code>
 *  type because we need to allow nulls, which can 't be done with primitives.
 */
public class SiteSamlAttributeMapping {
    public String emailMapping;
    public String fullNameMapping;
    public String firstNameMapping;
    public String lastNameMapping;
    /**
     * useFullName is boxed, so null means it was not given. Unboxing a null into a boolean throws
     * NullPointerException.
     */
    public Boolean useFullName;
}

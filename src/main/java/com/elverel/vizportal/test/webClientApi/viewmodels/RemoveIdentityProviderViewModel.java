/*
 * Holds identity provider settings whose fields carry no annotations, so Jackson matches each JSON
 * key to the exact Java field name, for example siteSAMLAttributeMapping.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

public class RemoveIdentityProviderViewModel extends ViewModel {
    public Boolean enabled;
    public String certificateUrl;
    public String serviceProviderEntityId;
    public String acsUrl;
    public String testLoginUrl;
    public Boolean allowEmbeddedAuthentication;
    public String downloadLogEndpoint;
    public String authSettingForEmbeddedViews;
    public SiteSamlAttributeMapping siteSAMLAttributeMapping;
}

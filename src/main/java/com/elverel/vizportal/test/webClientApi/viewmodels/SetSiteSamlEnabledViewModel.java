/*
 * Has no @JsonProperty annotations, so Jackson's default detection of public fields uses the field
 * names themselves as the JSON keys.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

public class SetSiteSamlEnabledViewModel extends ViewModel
{
    public Boolean enabled;
    public String certificateUrl;
    public String serviceProviderEntityId;
    public String acsUrl;
    public String testLoginUrl;
    public Boolean allowEmbeddedAuthentication;
    public String downloadLogEndpoint;
}

package com.elverel.vizportal.test.apiMethods.webClient;

// @snippet start apiMethods.webClient.removeIdentityProvider
public class RemoveIdentityProviderMethod extends AutoWebClientAPIMethod {
    /**
     * No parameter list is declared here; only the method name is set.
     */
    public String getMethodName() { return "removeIdentityProvider"; }

}

// @snippet end apiMethods.webClient.removeIdentityProvider

/*
 * Calls setDatasourceRemoteExpectedRefreshDuration with all behaviour taken from
 * AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public class SetDatasourceRemoteExpectedRefreshDurationMethod extends AutoWebClientAPIMethod {

    @Override
    public String getMethodName() {
        return "setDatasourceRemoteExpectedRefreshDuration";
    }

}

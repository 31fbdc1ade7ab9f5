/*
 * Names the runExtractRefreshesOnDatasources call and turns input escaping off by returning false
 * from shouldEscapeInput.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public class RunExtractRefreshesOnDatasourcesMethod extends AutoWebClientAPIMethod {
    @Override
    public String getMethodName() {
        return "runExtractRefreshesOnDatasources";
    }

    @Override
    public boolean shouldEscapeInput() {
        return false;
    }
}

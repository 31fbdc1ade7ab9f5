/*
 * Names the runExtractRefreshesOnWorkbooks call and turns input escaping off by returning false
 * from shouldEscapeInput.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public class RunExtractRefreshesOnWorkbooksMethod extends AutoWebClientAPIMethod {
    @Override
    public String getMethodName() {
        return "runExtractRefreshesOnWorkbooks";
    }

    @Override
    public boolean shouldEscapeInput() {
        return false;
    }
}

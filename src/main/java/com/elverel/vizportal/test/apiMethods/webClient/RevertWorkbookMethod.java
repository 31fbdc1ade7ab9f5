/*
 * Declares the revertWorkbook call with id and version parameters for AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Arrays;
import java.util.List;

public class RevertWorkbookMethod extends AutoWebClientAPIMethod {
    @Override
    public String getMethodName() {
        return "revertWorkbook";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        // Both parameters carry the flags true, false, unlike the rename methods, where id uses
        // true, true.
        return Arrays.asList(new ParamProperties(StringConstants.id, true, false),
                new ParamProperties(StringConstants.version, true, false));
    }
}

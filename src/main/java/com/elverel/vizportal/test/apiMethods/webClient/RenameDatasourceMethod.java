/*
 * Declares the renameDatasource call with an id and a name parameter for AutoWebClientAPIMethod to
 * send.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Arrays;
import java.util.List;

public class RenameDatasourceMethod extends AutoWebClientAPIMethod {
    @Override
    public String getMethodName() {
        return "renameDatasource";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        // id gets the flags true, true and name gets false, true; the fixed-size list from
        // Arrays.asList cannot be added to.
        return Arrays.asList(new ParamProperties(StringConstants.id, true, true),
                new ParamProperties(StringConstants.name, false, true));
    }

}

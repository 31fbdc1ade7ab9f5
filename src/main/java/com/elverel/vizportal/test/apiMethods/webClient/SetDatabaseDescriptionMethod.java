/*
 * Declares the parameters of setDatabaseDescription, an id and a description, for the generic call
 * and verification in AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Arrays;
import java.util.List;

public class SetDatabaseDescriptionMethod extends AutoWebClientAPIMethod {

    @Override
    public String getMethodName() {
        return "setDatabaseDescription";
    }
    
    @Override
    protected List<ParamProperties> constructParamProperties() {
        // The id is declared with both flags true and the description with both false;
        // Arrays.asList yields a fixed-size list.
        return Arrays.asList(new ParamProperties(StringConstants.id, true, true),
                             new ParamProperties(StringConstants.description, false, false)
                            );
    }
    
}

package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Class call to the deleteDatasourceVersions WebClient API call, to remove version history from datasources.
 */
public class DeleteDatasourceVersionsMethod extends AutoWebClientAPIMethod {
    @Override
    public String getMethodName() {
        // The WebClient API call is made under this name.
        return "deleteDatasourceVersions";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        // ids is the only parameter this call declares.
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();

        // Input param is really a json string, so escape the json and don't split the property value.
        returnList.add(new ParamProperties(StringConstants.ids, true , true));
        return returnList;
    }
}

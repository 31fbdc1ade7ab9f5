/*
 * Declares the createMetricFromView call and the three parameters it sends, view id, metric name
 * and metric definition, all with the same pair of flags; building the request and handling the
 * reply are left to the inherited AutoWebClientAPIMethod behaviour.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class CreateMetricFromViewMethod extends AutoWebClientAPIMethod {

    @Override
    public String getMethodName() {
        return "createMetricFromView";
    }

    @Override
    protected List<ParamProperties> constructParamProperties(){
        List<ParamProperties> returnList = new ArrayList<>();
        returnList.add(new ParamProperties(StringConstants.viewId, false, true));
        returnList.add(new ParamProperties(StringConstants.metricName, false, true));
        returnList.add(new ParamProperties(StringConstants.metricDefinition, false, true));
        return returnList;
    }

}

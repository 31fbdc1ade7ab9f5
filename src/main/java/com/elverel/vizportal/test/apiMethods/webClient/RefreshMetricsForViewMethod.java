/*
 * Names the refreshMetricsForView call and declares its single parameter by overriding the two
 * AutoWebClientAPIMethod hooks.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

// @snippet start apiMethods.webClient.refreshMetricsForView
public class RefreshMetricsForViewMethod extends AutoWebClientAPIMethod {
    @Override
    public String getMethodName() { return "refreshMetricsForView"; }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();
        // viewId is passed with the JSON flag false and the required flag true, so it goes as a
        // plain, required value.
        returnList.add(new ParamProperties(StringConstants.viewId, false, true));
        return returnList;
    }
}
// @snippet end apiMethods.webClient.refreshMetricsForView

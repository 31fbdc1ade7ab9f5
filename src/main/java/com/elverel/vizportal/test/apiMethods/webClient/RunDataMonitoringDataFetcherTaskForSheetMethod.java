/*
 * Declares the runDataMonitoringDataFetcherTaskForSheet call with a single viewId parameter.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class RunDataMonitoringDataFetcherTaskForSheetMethod extends AutoWebClientAPIMethod
{
    @Override
    public String getMethodName()
    {
        return "runDataMonitoringDataFetcherTaskForSheet";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> returnList = new ArrayList<>();
        // viewId carries the flags false, true, the same pair as the name parameter in the rename
        // methods.
        returnList.add(
                new ParamProperties(StringConstants.viewId, false, true));
        return returnList;
    }
}

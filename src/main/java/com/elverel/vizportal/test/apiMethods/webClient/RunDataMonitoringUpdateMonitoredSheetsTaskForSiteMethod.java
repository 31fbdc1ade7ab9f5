/*
 * Declares the runDataMonitoringUpdateMonitoredSheetsTaskForSite call with an explicitly empty
 * parameter list.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;

import java.util.ArrayList;
import java.util.List;

public class RunDataMonitoringUpdateMonitoredSheetsTaskForSiteMethod extends AutoWebClientAPIMethod
{
    @Override
    public String getMethodName()
    {
        return "runDataMonitoringUpdateMonitoredSheetsTaskForSite";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        // A new empty mutable list is built on each call, so the call declares no parameters.
        List<ParamProperties> returnList = new ArrayList<>();
        return returnList;
    }
}

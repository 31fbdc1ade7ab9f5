/*
 * Builds the request parameters for the createDataAlert call by overriding the parameter hook of
 * DataAlertsMethod. Seven values come from the test inputs: userIds is added as JSON and the other
 * six as strings. A context object, built from contextType and an optional contextId, follows
 * them.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

public class CreateDataAlertMethod extends DataAlertsMethod {

    @Override
    public String getMethodName() {
        return "createDataAlert";
    }

    @Override
    public void addJsonToParamsListForDataAlertMethod() {
        addStringToParamsListWithKey(StringConstants.title);
        addStringToParamsListWithKey(StringConstants.dataAlertSpecification);
        addStringToParamsListWithKey(StringConstants.dataAlertCondition);
        addJsonToParamsListWithKey(StringConstants.userIds);
        addStringToParamsListWithKey(StringConstants.notificationIntervalInMinutes);
        addStringToParamsListWithKey(StringConstants.device);
        addStringToParamsListWithKey(StringConstants.isPublic);

        // The context is written by hand: contextType is quoted, and contextId is appended bare
        // only when present. So type "view" with id 42 gives {"<contextType key>": "view", "id":
        // 42}.
        String context = "{" + "\"" + StringConstants.contextType + "\": "
                + "\"" + m_inputParams.get(StringConstants.contextType) + "\"" ;

        if (m_inputParams.get(StringConstants.contextId) != null)
        {
            context += ", \"id\": " + m_inputParams.get(StringConstants.contextId);
        }

        context += "}";
        addJsonToParamsList(context, StringConstants.context);
    }
}

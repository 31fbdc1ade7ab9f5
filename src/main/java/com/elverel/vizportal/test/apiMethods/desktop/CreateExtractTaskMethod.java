/*
 * Creates a RefreshExtract task for a single workbook or data source by delegating to the web
 * client CreateExtractTasksMethod. runit maps the container inputs to a target type and a
 * one-element JSON id array, then passes them with the schedule id to the delegate's run. It
 * registers the result with GlobalResponseMap, returns it, and by default expects status 200.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.vizportal.test.apiMethods.webClient.CreateExtractTasksMethod;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class CreateExtractTaskMethod extends VerifiableDesktopApiMethodBase {

    /**
     * One delegate instance is reused on every run of this method.
     */
    private final CreateExtractTasksMethod m_createExtractTasksMethod = new CreateExtractTasksMethod();

    @Override
    protected void addRequiredCallParameters() {
        // Add parameters that are required to implement the test case.
        m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
    }


    @Override
    protected Map<String, Object> runit() {

        ParamsMap inputParams = new ParamsMap();
        Map<String, Object> responseMap = new HashMap<String, Object>();

        // With empty-string fallbacks, a missing container type maps to Workbook and a missing id
        // produces [""].
        String scheduleId = m_inputParams.get(StringConstants.scheduleId, "");
        String containerId = m_inputParams.get(StringConstants.containerId, "");
        String containerType  = m_inputParams.get(StringConstants.containerType, "");

        // For containerId 42 this gives ["42"], a JSON array holding one string id.
        String ids = String.format("[\"%s\"]", containerId);
        String targetType;

        // The comparison ignores case, so DataSources maps to Datasource, and any unrecognised
        // value maps to Workbook.
        if (containerType.equalsIgnoreCase("workbooks")) {
            targetType = "Workbook";
        } else if (containerType.equalsIgnoreCase("datasources")) {
            targetType = "Datasource";
        } else {
            targetType = "Workbook";
        }

        // Tasks are always created as "RefreshExtract".
        String type = "RefreshExtract";

        // The key is put with a null value, as every delegating method in this package does before
        // calling run.
        inputParams.put(StringConstants.add_required_params, null);
        inputParams.put(StringConstants.scheduleId, scheduleId);
        inputParams.put(StringConstants.targetType, targetType);
        inputParams.put(StringConstants.targetIds, ids);
        inputParams.put(StringConstants.type, type);

        responseMap.putAll(m_createExtractTasksMethod.run(inputParams));

        GlobalResponseMap.addNewResponse(responseMap);

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
    }
}

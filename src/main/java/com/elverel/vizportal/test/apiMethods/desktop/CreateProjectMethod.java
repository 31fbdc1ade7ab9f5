/*
 * Creates one project by passing a name, a description and an optional parent id to the web client
 * CreateNewProjectMethod. runit resolves the name and description, runs the delegate and registers
 * its reply with GlobalResponseMap. It then adds the name and description it sent to that map.
 * Verification expects status 200 and may also compare the response code and the project id.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.vizportal.test.apiMethods.webClient.CreateNewProjectMethod;
import com.elverel.vizportal.test.helpers.Randomness;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class CreateProjectMethod extends VerifiableDesktopApiMethodBase {

    private final CreateNewProjectMethod m_createNewProjectMethod = new CreateNewProjectMethod();

    @Override
    protected void addRequiredCallParameters() {
        // Add parameters that are required to implement the test case.
        m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {

        ParamsMap inputParams = new ParamsMap();
        Map<String, Object> responseMap = new HashMap<String, Object>();

        String projectName;
        String projectDescription;

        // When no name or description is supplied, a random alphanumeric string is used for each.
        projectName = addPairToHttpParamsList(StringConstants.name, StringConstants.project, Randomness.random.nextAlphanumeric());
        projectDescription = addPairToHttpParamsList(StringConstants.description, Randomness.random.nextAlphanumeric());

        inputParams.put(StringConstants.add_required_params, null);
        inputParams.put(StringConstants.name, projectName);
        inputParams.put(StringConstants.description, projectDescription);
        // The input key parentId is renamed to parentProjectId and is sent only when its value is
        // not null.
        inputParams.putIfValueNotNull(StringConstants.parentProjectId, m_inputParams.get(StringConstants.parentId));

        responseMap.putAll(m_createNewProjectMethod.run(inputParams));

        GlobalResponseMap.addNewResponse(responseMap);

        // These two keys are put after the global registration call, on the same map that goes
        // back to the caller.
        responseMap.put(StringConstants.projectName, projectName);
        responseMap.put(StringConstants.projectDescription, projectDescription);

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        // Both the response code and the returned project id can be compared against the test
        // case's expected values.
        verifyValueIfNeeded(StringConstants.projectId);
    }
}

/*
 * Deletes a project by name in two steps. It first runs a project-exists call to look up the
 * project id, and then, if an id came back, runs the web-client bulk project delete with that id.
 * The results of each step are merged into one response map and added to the global response
 * store. When no id is found, only the lookup results are returned.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.google.common.base.Strings;
import com.elverel.vizportal.test.apiMethods.webClient.DeleteProjectsMethod;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.junit.Assert;

public class DeleteProjectMethod extends VerifiableDesktopApiMethodBase {
    private static Logger s_logger = Logger.getLogger(DeleteProjectMethod.class);
    /**
     * Both helper calls are created once per instance and reused on every run.
     */
    private final ProjectExistsMethod m_projectExistsMethod;
    private final DeleteProjectsMethod m_deleteProjectsMethod;

    public DeleteProjectMethod() {
        m_projectExistsMethod = new ProjectExistsMethod();
        m_deleteProjectsMethod = new DeleteProjectsMethod();
    }

    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        ParamsMap inputParams = new ParamsMap();
        HashMap<String,Object> responseMap = new HashMap<>();

        String projectName = m_inputParams.get(StringConstants.name,
                                               StringConstants.globalKey(StringConstants.projectName));
        // Throws when neither the name parameter nor its global fallback yields a project name.
        if (projectName == null) {
            throw new IllegalArgumentException();
        }

        // Each helper call receives this small params map holding add_required_params plus its own
        // arguments.
        inputParams.put(StringConstants.add_required_params, null);
        inputParams.put(StringConstants.name, projectName);

        responseMap.putAll(m_projectExistsMethod.run(inputParams));
        GlobalResponseMap.addNewResponse(responseMap);

        String projectId;
        try {
            // A missing projectId makes toString throw a NullPointerException, which is caught and
            // turned into "", so the check below logs the project as not found.
            projectId = responseMap.get(StringConstants.projectId).toString();
        }
        catch (Exception e) {
            projectId = "";
        }

        if (Strings.isNullOrEmpty(projectId)) {
            s_logger.info(String.format("Project %s not found", projectName));
        }
        else {
            // The id is wrapped as a one-element JSON array string, so id 42 gives ["42"].
            String ids = String.format("[\"%s\"]", projectId);
            // Clearing first keeps the lookup's name entry out of the delete call's parameters.
            inputParams.clear();
            inputParams.put(StringConstants.add_required_params, null);
            inputParams.put(StringConstants.ids, ids);

            // Keys present in both results, such as a response code set by both, take the delete
            // call's value, and that is what the verification below sees.
            responseMap.putAll(m_deleteProjectsMethod.run(inputParams));
            GlobalResponseMap.addNewResponse(responseMap);
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        // With no project found, this check uses whatever response code the lookup stored.
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
    }
}

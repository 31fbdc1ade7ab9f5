/*
 * Creates a numbered batch of projects by running CreateProjectMethod repeatedly and counts how
 * many of them succeeded. runit fixes the base name, description and token once. For each i from 0
 * to count-1, it sends the name with i+index appended, merges the reply into one map, registers
 * that map globally and runs the nested verify. Only the success count is checked afterwards,
 * because defaultVerification is empty.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.vizportal.test.helpers.Randomness;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

public class CreateProjectExMethod extends VerifiableDesktopApiMethodBase {

    /**
     * The same nested method instance serves every iteration of the loop.
     */
    private final CreateProjectMethod m_createProjectMethod = new CreateProjectMethod();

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
        String authenkey;

        Integer count;
        Integer index;
        Integer projectCount = 0;
        Integer responseCode;

        // The base name and description are resolved once, so the projects in a batch differ only
        // in their numeric suffix.
        projectName = addPairToHttpParamsList(StringConstants.name, StringConstants.project, Randomness.random.nextAlphanumeric());
        projectDescription = addPairToHttpParamsList(StringConstants.description, Randomness.random.nextAlphanumeric());
        authenkey = m_inputParams.get(StringConstants.authenticity_token, StringConstants.globalKey(StringConstants.authenticity_token));

        // count and index default to 1 and 0; a non-numeric value makes parseInt throw
        // NumberFormatException before any request is sent.
        count = Integer.parseInt(m_inputParams.get(StringConstants.count, "1"));
        index = Integer.parseInt(m_inputParams.get(StringConstants.index, "0"));

        responseMap.clear();

        inputParams.put(StringConstants.add_required_params, null);
        inputParams.put(StringConstants.authenticity_token, authenkey);
        inputParams.put(StringConstants.description, projectDescription);

        for (int i = 0; i < count; i++) {
            // With base name p, count 3 and index 5, the names sent are p-5, p-6 and p-7.
            inputParams.put(StringConstants.name, String.format("%s-%s", projectName, Integer.toString(i + index)));
            // putAll into one map lets each reply overwrite keys from the previous one, so after
            // the loop the map holds the last reply plus any keys that only earlier replies had.
            responseMap.putAll(m_createProjectMethod.run(inputParams));
            GlobalResponseMap.addNewResponse(responseMap);

            m_createProjectMethod.verify();

            // A missing or non-Integer code becomes 0 and is not counted; only 200 and 201 count
            // as success.
            try {
                responseCode = ((Integer) responseMap.get(StringConstants.responseCode)).intValue();
            } catch (Exception e) {
                responseCode = 0;
            }
            if (responseCode == 200 || responseCode == 201) {
                projectCount++;
            }
        }

        // The success total replaces any count key from the replies and is stored as a string.
        responseMap.put(StringConstants.count, projectCount.toString());

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.count);
    }
}

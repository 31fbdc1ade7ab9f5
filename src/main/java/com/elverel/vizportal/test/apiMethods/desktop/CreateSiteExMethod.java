/*
 * Creates a numbered batch of sites by running CreateSiteMethod repeatedly and counts how many of
 * them succeeded. runit resolves the base site name, URL namespace, token and format once. For
 * each i from 0 to count-1, it appends i+index to both the name and the namespace, merges the
 * reply into one map, registers it globally and runs the nested verify. With defaultVerification
 * empty, the batch is judged only through the count.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.vizportal.test.helpers.Randomness;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

public class CreateSiteExMethod extends VerifiableDesktopApiMethodBase{

    /**
     * The same nested method instance serves every iteration of the loop.
     */
    private final CreateSiteMethod m_createSiteMethod = new CreateSiteMethod();

    @Override
    protected void addRequiredCallParameters() {

        // Add parameters that are required to implement the test case.
        m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.url_namespace, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.format, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {

        ParamsMap inputParams = new ParamsMap();
        Map<String, Object> responseMap = new HashMap<String, Object>();

        String siteName;
        String authenkey;
        String urlNameSpace;
        String format;

        Integer count;
        Integer index;
        Integer siteCount = 0;
        Integer responseCode;

        // The name falls back first to the global site name and then to a random string, and the
        // namespace falls back to that resolved name.
        siteName = m_inputParams.get(StringConstants.name, StringConstants.globalKey(StringConstants.siteName), Randomness.random.nextAlphanumeric());
        authenkey = m_inputParams.get(StringConstants.authenticity_token, StringConstants.globalKey(StringConstants.authenticity_token));
        urlNameSpace = m_inputParams.get(StringConstants.url_namespace, siteName);
        format = m_inputParams.get(StringConstants.format, "xml");

        // count and index default to 1 and 0; non-numeric values make parseInt throw
        // NumberFormatException.
        count = Integer.parseInt(m_inputParams.get(StringConstants.count, "1"));
        index = Integer.parseInt(m_inputParams.get(StringConstants.index, "0"));

        responseMap.clear();

        inputParams.put(StringConstants.add_required_params, null);
        inputParams.put(StringConstants.authenticity_token, authenkey);
        inputParams.put(StringConstants.format, format);

        for (int i = 0; i < count; i++) {

            // Name and namespace get the same suffix: base s, namespace ns, index 2 and count 2
            // give s-2 with ns-2 and then s-3 with ns-3.
            inputParams.put(StringConstants.name, String.format("%s-%s", siteName, Integer.toString(i + index)));
            inputParams.put(StringConstants.url_namespace, String.format("%s-%s", urlNameSpace, Integer.toString(i + index)));
            // Each reply overwrites same-named keys from the previous iteration in the one shared
            // map.
            responseMap.putAll(m_createSiteMethod.run(inputParams));
            GlobalResponseMap.addNewResponse(responseMap);
            // The nested verify runs once per site, directly after that site's reply is
            // registered.
            m_createSiteMethod.verify();

            // A missing or non-Integer code becomes 0; only 200 and 201 add to siteCount.
            try {
                responseCode = ((Integer) responseMap.get(StringConstants.responseCode)).intValue();
            } catch (Exception e) {
                responseCode = 0;
            }
            if (responseCode == 200 || responseCode == 201) {
                siteCount++;
            }
        }

        // The success total replaces any count key from the replies and is stored as a string.
        responseMap.put(StringConstants.count, siteCount.toString());

        return responseMap;
    }

    /**
     * Empty, so no status code is asserted for the batch as a whole.
     */
    @Override
    protected void defaultVerification() {
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.count);
    }
}

package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.vizportal.test.apiMethods.common.IPollable;
import com.elverel.vizportal.test.apiMethods.common.PollInfo;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Class contains everything needed to make the getActionInfo API call
 * and verify the result.
 */
public class GetActionInfoMethod extends AutoWebClientAPIMethod implements IPollable {
    public GetActionInfoMethod() {
        super();
    }

    @Override
    public String getMethodName() {
        return "getActionInfo";
    }

    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent( StringConstants.authenticity_token, "DEFAULT_VALUE");
    }

    @Override
    public Map<String, Object> runit() {
        Map<String, Object> response = super.runit();

        // Aliases are added before errors are read, so the alias keys come from the map that
        // super.runit returned.
        translateKeyNames(response);

        Integer responseCode = (Integer)response.get("responseCode");
        // Unboxing this value throws if super.runit stored no response code.
        if (responseCode != 401) {
            this.readErrors(response, (String)response.get("json"));

            // If there were no errors, the errors are rooted again under an action tag
            if (response.containsKey("errorCount") && ((Integer)response.get("errorCount")) == 0) {
                List<Map<String, String>> errors = (List<Map<String, String>>)JsonPath.read((String)response.get("json"), "$.result.actions[*].response.errors[*]");
                this.readErrors(response, errors);
            }
        }

        return response;
    }

    /**
     * Copies matching keys under an alias name and leaves the original keys in place. For example,
     * "actions.state" gains "actionState" and "actions.0.id" gains "0.actionId".
     */
    private static void translateKeyNames(Map<String, Object> responseMap) {
        Map<String, Object> aliases = new HashMap<String, Object>();

        // foreach kvp...
        for (Map.Entry<String, Object> kvp : responseMap.entrySet()) {
            String key = kvp.getKey();
            Object value = kvp.getValue();

            // match actions.fieldName and actions.index.fieldName, where index is numeric and field name is limited from the current known set of field names
            Matcher m = s_namePattern.matcher(key);
            if (m.matches()) {
                String index = m.group("index");
                // The field name keeps the case it had in the key, apart from its first letter.
                // This matters because the pattern ignores case.
                String fieldName = upperCaseFirstLetter(m.group("name"));

                // build the alias key
                String keyAlias;
                if (StringUtils.isBlank(index))
                    keyAlias = "action" + fieldName;
                else
                    keyAlias = index + ".action" + fieldName;

                // add it to the established alias map
                aliases.put(keyAlias, value);
            }
        }

        // add the alias map to the existing response map so these can be verified as well
        responseMap.putAll(aliases);
    }

    private static String upperCaseFirstLetter(String word) {
        // The pattern only matches non-empty names, so charAt(0) always has a character here.
        return Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }

    private static Pattern s_namePattern = Pattern.compile("actions\\.((?<index>[0-9]+)\\.)?(?<name>id|succeeded|type|state|code|percentComplete|count)", Pattern.CASE_INSENSITIVE);

    @Override
    public PollInfo getPollInfo() {
        // A new instance makes each poll request, carrying this call's response and parameters.
        return PollInfo.forSelfPollingMethod(new GetActionInfoMethod(), m_response, m_inputParams, m_verifyParams);
    }
}

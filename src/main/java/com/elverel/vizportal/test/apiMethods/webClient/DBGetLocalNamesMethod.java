/*
 * Reads the localized name of one object in one language straight from the local_names table.
 * runit takes the language from the input or from the server's default language. It builds a
 * single-row query filtered by language, object name and object type, runs it through a
 * QueryDatabaseMethod and publishes the result to GlobalResponseMap. Verification expects the name
 * column of row 0.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Method to get the localized name of an object for a language
 */
public class DBGetLocalNamesMethod extends WebClientAPIMethodBase {

    private final QueryDatabaseMethod m_queryDatabaseMethod = new QueryDatabaseMethod();

    @Override
    protected void addRequiredCallParameters() {

    }

    @Override
    public String getMethodName() {
        return StringUtils.EMPTY;
    }

    @Override
    protected Map<String, Object> runit() {
        ParamsMap inputParams = new ParamsMap();
        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        // Without a language input the default from GetServerSettingsUnauthenticatedMethod is
        // used, so the query is skipped only when that default is empty as well.
        String language = m_inputParams.get(StringConstants.language, GetServerSettingsUnauthenticatedMethod.getDefaultLanguage());
        // Name and type are not checked for emptiness; only the language decides whether the query
        // runs.
        String objectName = m_inputParams.get(StringConstants.objectName, StringUtils.EMPTY);
        String objectType = m_inputParams.get(StringConstants.objectType, StringUtils.EMPTY);
        String query = null;
        if (!StringUtils.isEmpty(language)) {
            // limit 1 with ascending id returns at most the earliest matching row, so only row 0
            // can exist.
            query = String.format("select name from local_names where language_id = '%s' and obj_name = '%s' and obj_type = '%s' order by id asc limit 1", language, objectName, objectType);
        } else {
            query = StringUtils.EMPTY;
        }

        if (!StringUtils.isEmpty(query)) {
            inputParams.put(StringConstants.add_required_params, null);
            inputParams.put(StringConstants.query, query);
            responseMap.putAll(m_queryDatabaseMethod.run(inputParams));

            GlobalResponseMap.addNewResponse(responseMap);
        }
        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        verifyValueIsInt(StringConstants.totalCount);
        // Only row 0 is checked because the query returns at most one row.
        verifyValueExists("0.name");
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.totalCount);
        verifyValueIfNeeded("0.name");
    }
}

/*
 * Finds the owner id of a data connection by querying the data_connections table directly, with no
 * web client request. runit formats one query from the id input and runs it through a
 * QueryDatabaseMethod. It copies the rows into a new map and publishes that map to
 * GlobalResponseMap. Verification then checks the owner_id key of each row index below the
 * returned total count.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Method to get Datasource ID using the Connection ID
 */
public class DBGetDatasourceIDMethod extends WebClientAPIMethodBase {
    private QueryDatabaseMethod m_queryDatabaseMethod = new QueryDatabaseMethod();

    @Override
    public String getMethodName() {
        // Empty because no web client request is made.
        return StringUtils.EMPTY;
    }

    @Override
    protected void addRequiredCallParameters() {

    }

    /**
     * This is the main method for making query call to the database.
     *
     * @return Map - the response object for query DB call
     */
    @Override
    protected Map<String, Object> runit() {
        ParamsMap inputParams = new ParamsMap();
        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        // An empty id skips both the query and the publish, leaving an empty response.
        String dataConnectionId = m_inputParams.get(StringConstants.id, StringUtils.EMPTY);
        String query = null;
        if (!StringUtils.isEmpty(dataConnectionId)) {
            // Rows are ordered by owner id, so row 0 holds the smallest one.
            query = String.format("select owner_id from data_connections where id = '%s' order by owner_id asc",
                dataConnectionId);
        } else {
            query = StringUtils.EMPTY;
        }

        if (!StringUtils.isEmpty(query)) {
            inputParams.put(StringConstants.add_required_params, null);
            inputParams.put(StringConstants.query, query);
            responseMap.putAll(m_queryDatabaseMethod.run(inputParams));

            // Published only when a query ran.
            GlobalResponseMap.addNewResponse(responseMap);
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        verifyValueIsInt(StringConstants.totalCount);
        // A count of 0 skips the loop; a count of 3 checks owner_id in rows 0, 1 and 2.
        int countDSInt = Integer.parseInt((String) m_response.get(StringConstants.totalCount));
        for (int i = 0; i < countDSInt; i++) {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.owner_id);
        }
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.totalCount);
        // Per-row checks run only when totalCount is among the verify params, since the loop bound
        // comes from the response count.
        if (m_verifyParams.containsKey(StringConstants.totalCount)) {
            int countInt = Integer.parseInt((String) m_response.get(StringConstants.totalCount));
            for (int i = 0; i < countInt; i++) {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.owner_id);
            }
        }
    }
}

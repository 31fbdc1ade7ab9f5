/*
 * Looks up the data connection ids owned by a datasource by querying the data_connections table
 * directly, with no web client request. runit builds one SQL query from the id input and runs it
 * through a QueryDatabaseMethod. It copies the returned rows into a fresh map and publishes that
 * map to GlobalResponseMap. The verification methods then walk the flattened rows, each keyed by
 * row index, the separator constant and a column name, up to the returned total count.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Method to get the Connection ID using the Datasource ID
 */
public class DBGetDataConnectionIDMethod extends WebClientAPIMethodBase {
    /**
     * Reused for every run of this instance; each run passes it a new ParamsMap.
     */
    private QueryDatabaseMethod m_queryDatabaseMethod = new QueryDatabaseMethod();

    @Override
    public String getMethodName() {
        // Empty because runit makes no web client request.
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
        // With no id input the empty default skips the query, so the run returns an empty map and
        // publishes nothing.
        String datasourceId = m_inputParams.get(StringConstants.id, StringUtils.EMPTY);
        String query = null;
        if (!StringUtils.isEmpty(datasourceId)) {
            // Ascending order puts the lowest connection id in row 0; ids 12 and 7 come back as
            // row 0 = 7 and row 1 = 12.
            query = String.format("select id from data_connections where owner_id = '%s' and owner_type ='%s' order by id asc",
                datasourceId, "Datasource");
        } else {
            query = StringUtils.EMPTY;
        }

        if (!StringUtils.isEmpty(query)) {
            inputParams.put(StringConstants.add_required_params, null);
            inputParams.put(StringConstants.query, query);
            Map<String, Object> rows = m_queryDatabaseMethod.run(inputParams);
            // A query the database refuses, such as one on a non-numeric id, gives no rows.
            if (rows != null) {
                responseMap.putAll(rows);
            }

            // Publishing happens only when a query ran, and the map is published even if it holds
            // no rows.
            GlobalResponseMap.addNewResponse(responseMap);
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        verifyValueIsInt(StringConstants.totalCount);
        // The count is read from the response as a String; a count of 0 skips the loop, so no row
        // key is checked.
        int countDSInt = Integer.parseInt((String) m_response.get(StringConstants.totalCount));
        for (int i = 0; i < countDSInt; i++) {
            // For a count of 2 this checks the id keys of rows 0 and 1.
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.id);
        }
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.totalCount);
        // Row keys are checked only when the test also lists totalCount, because the loop bound
        // comes from the response count.
        if (m_verifyParams.containsKey(StringConstants.totalCount)) {
            int countInt = Integer.parseInt((String) m_response.get(StringConstants.totalCount));
            for (int i = 0; i < countInt; i++) {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.id);
            }
        }
    }
}

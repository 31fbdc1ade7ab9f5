/*
 * Checks that an extract produced a background job by running two dependent database queries. The
 * first finds the newest extract descriptor for the given workbook id or, failing that, the
 * datasource id. The second looks for the newest background job whose name matches jobName, whose
 * title matches the workbook or datasource name, and whose notes mention that descriptor. Both
 * results are merged into one map, which is published to GlobalResponseMap after each query.
 * Verification reads the job columns from row 0.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Method to verify that an extract job was created successfully
 */
public class DBVerifyExtractJobMethod extends WebClientAPIMethodBase {
    /**
     * Serves both queries of one run.
     */
    private QueryDatabaseMethod m_queryDatabaseMethod = new QueryDatabaseMethod();

    @Override
    public String getMethodName() {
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
        // jobName and the two name inputs are used only by the second query; the ids choose which
        // extract is read.
        String jobName = m_inputParams.get(StringConstants.jobName, StringUtils.EMPTY);
        String workbookId = m_inputParams.get(StringConstants.workbookId, StringUtils.EMPTY);
        String workbookName = m_inputParams.get(StringConstants.workbookName, StringUtils.EMPTY);
        String datasourceId = m_inputParams.get(StringConstants.datasourceId, StringUtils.EMPTY);
        String datasourceName = m_inputParams.get(StringConstants.datasourceName, StringUtils.EMPTY);
        String query = null;

        //Populate the query based on target workbook or datasource
        if (!StringUtils.isEmpty(workbookId)) {
            // The workbook id wins when both ids are given; descending id with limit 1 picks the
            // newest extract.
            query = String.format("select descriptor from extracts where workbook_id = '%s' order by id desc limit 1", workbookId);
        } else if (!StringUtils.isEmpty(datasourceId)) {
            query = String.format("select descriptor from extracts where datasource_id = '%s' order by id desc limit 1", datasourceId);
        } else {
            query = StringUtils.EMPTY;
        }

        //Run the query and add its results to the response map
        if (!StringUtils.isEmpty(query)) {
            inputParams.put(StringConstants.add_required_params, null);
            inputParams.put(StringConstants.query, query);
            responseMap.putAll(m_queryDatabaseMethod.run(inputParams));

            GlobalResponseMap.addNewResponse(responseMap);
        }

        String descriptor = null;
        try {
            //required for retrieving job information from DB
            descriptor = responseMap.get("0.descriptor").toString();
        } catch (Exception e) {
            descriptor = StringUtils.EMPTY;
        }

        //If extract id exists, add the job findings to the Global Map
        if (!StringUtils.isEmpty(descriptor)) {
            String jobQuery = null;
            // Uses the same branch order as the first query, so the title is compared with the
            // name that belongs to the id actually used.
            if (!StringUtils.isEmpty(workbookId)) {
                // Each %% becomes a literal % wildcard, so with descriptor abc the notes must
                // contain "(new extract id:abc)" anywhere; E'' is PostgreSQL escape-string syntax.
                jobQuery = String.format("select job_type, job_name, title, subtitle, notes from background_jobs where job_name = '%s' and title = '%s' and notes LIKE E'%%(new extract id:%s)%%' order by id desc limit 1", jobName, workbookName, descriptor);
            } else if (!StringUtils.isEmpty(datasourceId)) {
                jobQuery = String.format("select job_type, job_name, title, subtitle, notes from background_jobs where job_name = '%s' and title = '%s' and notes LIKE E'%%(new extract id:%s)%%' order by id desc limit 1", jobName, datasourceName, descriptor);
            } else {
                jobQuery = StringUtils.EMPTY;
            }

            if (!StringUtils.isEmpty(jobQuery)) {
                // The same ParamsMap is reused; its query entry is overwritten by the job query.
                inputParams.put(StringConstants.add_required_params, null);
                inputParams.put(StringConstants.query, jobQuery);
                // Job rows use the same index keys as the extract row, so row 0's job columns sit
                // beside 0.descriptor, and any key both results share takes the job query's value.
                responseMap.putAll(m_queryDatabaseMethod.run(inputParams));

                // Published again so the stored map carries both queries' results.
                GlobalResponseMap.addNewResponse(responseMap);
            }
        }
        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        // These checks pass only when the job query ran, since the extract query alone supplies no
        // job columns.
        verifyValueIsInt(StringConstants.totalCount);
        verifyValueExists("0.job_type");
        verifyValueExists("0.job_name");
        verifyValueExists("0.title");
        verifyValueExists("0.subtitle");
        verifyValueExists("0.notes");
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.totalCount);
        verifyValueIfNeeded("0.job_type");
        verifyValueIfNeeded("0.job_name");
        verifyValueIfNeeded("0.title");
        verifyValueIfNeeded("0.subtitle");
        verifyValueIfNeeded("0.notes");
    }
}

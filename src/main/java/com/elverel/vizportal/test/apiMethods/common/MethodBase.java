package com.elverel.vizportal.test.apiMethods.common;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.vizportal.test.helpers.SolrHelper;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * run() sets params, calls runit(), polls pollable methods to completion, then logs unused inputs.
 */
public abstract class MethodBase implements IMethod {

    protected static Logger s_logger = Logger.getLogger(MethodBase.class);

    protected ParamsMap m_inputParams = null;
    protected ParamsMap m_headers = null;

    private SolrHelper m_solrHelper;

    /**
     * Response from the server retained for verification.
     */
    protected Map<String, Object> m_response;

    static {
        // Runs once, when the class loads, so a default local response map exists before any
        // method resolves values.
        GlobalResponseMap.addDefaultLocalResponseMapIfMissing();
    }

    public MethodBase() {
        m_inputParams = new ParamsMap();
        m_headers = new ParamsMap();
        m_solrHelper = new SolrHelper();
    }

    protected ParamsMap getParams() {
        return m_inputParams;
    }

    protected void setParams(ParamsMap params) {
        this.m_inputParams = params;
    }

    protected void setParams(Map<String, String> params) {
        this.m_inputParams = ParamsMap.fromMap(params);
        // The add_required_params flag merges the subclass's required parameters into the given
        // ones. The flag is then removed so it is not treated as a call input.
        if (params.containsKey(StringConstants.add_required_params)) {
            addRequiredCallParameters();
            m_inputParams.remove(StringConstants.add_required_params);
        }
    }

    public void waitForSolr(int waitTime) {
        m_solrHelper.waitForSolr(waitTime);
    }

    /**
     * Removes the flag to avoid waiting for Solr, then waits for Solr as in maybeWaitForSolr.
     */
    public void waitForSolrDeprecated(ParamsMap inputParams) {
        inputParams.remove(StringConstants.solr_wait_required);
        maybeWaitForSolr(inputParams);
    }

    /**
     * Checks if there is a flag to avoid waiting for Solr, and if not, waits for Solr.
     */
    public void maybeWaitForSolr(ParamsMap inputParams) {
        // Waiting is the default; any value other than "true" (ignoring case) skips it.
        if (Boolean.parseBoolean(inputParams.get(StringConstants.solr_wait_required, "true"))) {
            int waitTime = Integer.parseInt(inputParams.get(StringConstants.solr_wait_time, VizportalApiLibConfig.getInstance().getSolrWaitTime()));
            waitForSolr(waitTime);
        }
    }

    public void waitForSolr() {
        waitForSolr(Integer.parseInt(VizportalApiLibConfig.getInstance().getSolrWaitTime()));
    }

    protected ParamsMap getHeaders() {
        return m_headers;
    }

    protected void setHeaders(ParamsMap headers) {
        this.m_headers = headers;
    }

    /**
     * Runs the method with parameters given in a Json form.
     */
    public Map<String, Object> run(String paramsJson) {
        // The JSON must be a flat object of string values. Parse failures are logged and give null
        // instead of an exception.
        ObjectMapper mapper = new ObjectMapper();
        try {
            TypeReference<HashMap<String, String>> ref = new TypeReference<HashMap<String, String>>() {
            };
            HashMap<String, String> params = mapper.readValue(paramsJson, ref);
            return run(params);
        } catch (IOException e) {
            s_logger.error(e.toString());
            return null;
        }
    }

    @Override
    public Map<String, Object> run() {
        return run((Map<String, String>)null);
    }

    @Override
    public Map<String, Object> run(Map<String, String> params) {
        return run(params, null);
    }

    @Override
    public Map<String, Object> run(Map<String, String> params, Map<String, String> headers) {
        // Parse input parameters.
        if (params == null) {
            // With null params, whatever m_inputParams already holds is kept, including inputs
            // from an earlier run on this instance.
            addRequiredCallParameters();
        } else {
            setParams(params);
        }
        m_headers = ParamsMap.fromMap(headers);
        boolean shouldSync = false;
        // Presence of the async key alone turns off waiting; its value is never read.
        if (this instanceof IPollable) {
            // It's pollable, determine whether async flag was explicitly set
            if (params != null && params.containsKey(StringConstants.async)) {
                // If so, obey it and remove it before processing, to avoid warning.
                params.remove(StringConstants.async);
                // This removes the key from the caller's map, so an unmodifiable map throws here.
                // setParams then rebuilds the inputs without it.
                setParams(params);
            } else {
                // If not, go ahead and set shouldSync
                // The following code will wait until the job completes.
                // Tests which need to run it async can
                // do that themselves by passing this parameter
                shouldSync = true;
            }
        }
        m_response = runit();
        if (shouldSync) {
            PollInfo pollInfo = ((IPollable) this).getPollInfo();
            if (pollInfo != null) {
                s_logger.info("Polling server until response has desired values: "
                        + pollInfo.verifyParams);
                Map<String, Object> awaitResult = pollInfo.await();
                if (awaitResult == null) {
                    // A null await result means polling gave up, which fails the test.
                    throw new AssertionError("Polling timed out");
                }
                // Poll values are merged into the response only when requested; a null response
                // from runit throws here.
                if (pollInfo.shouldOverwriteResponse) {
                    m_response.putAll(awaitResult);
                }
            }
        }

        // Print the list of unused parameters.
        Set<String> unusedParams = m_inputParams.getNotUsedParams();
        for (String param : unusedParams) {
            s_logger.info("Input parameter: " + param + " is not used by this call.");
        }
        return m_response;
    }

    /**
     * No-op by default. Subclasses add the inputs used when run() gets null params or the
     * add_required_params flag.
     */
    protected void addRequiredCallParameters() {
    }

    /**
     * Main method of the class. Should call the responsible business logic method and return the response from the server.
     *
     * @return Response from the server.
     */
    abstract protected Map<String, Object> runit();
}

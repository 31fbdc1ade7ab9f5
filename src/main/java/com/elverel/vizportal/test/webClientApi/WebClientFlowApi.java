/*
 * Wraps the flow web-client calls (listing, running and deleting flows) behind typed Java methods.
 * Each public method builds a string-to-string parameter map, passes it to the run method of a
 * newly created API method object, and turns the returned map into a WebClientResponse of the
 * matching view model. Optional arguments are added only when non-null: plain values as their
 * toString, structured values as JSON text from one shared Jackson ObjectMapper. Instances hold no
 * state, so getNewInstance and the shared instance behave alike.
 */
package com.elverel.vizportal.test.webClientApi;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.vizportal.test.apiMethods.webClient.DeleteFlowsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetFlowsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.RunFlowsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.WebClientAPIMethodBase;
import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.FlowListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.PagingParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.SortOrderClause;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebClientFlowApi wraps the test methods for all the Flow related Web Client Api methods into a more utilitarian interface.
 */
public final class WebClientFlowApi {

    /**
     * Returns a WebClientFlowApi handle
     */
    public static WebClientFlowApi getNewInstance() {
        return new WebClientFlowApi();
    }

    /**
     * Returns a singleton instance of WebClientFlowApi.
     *
     * Be wary of thread safety while using this!
     */
    public static WebClientFlowApi getSingletonInstance() {
        // The instance is built lazily on the first call, and every later call returns that same
        // object.
        if(s_webClientFlowApi == null) {
            s_webClientFlowApi = new WebClientFlowApi();
        }
        return s_webClientFlowApi;
    }

    private WebClientFlowApi() {}

    private static WebClientFlowApi s_webClientFlowApi;
    /**
     * Every instance and every call share this mapper; an ObjectMapper can be reused across
     * threads once configured, and this one is only used to write values.
     */
    private static final ObjectMapper JSON_MAPPER =  new ObjectMapper();

    /**
     * A null value is skipped entirely, so the key is absent rather than mapped to null; any other
     * value is stored as its toString, e.g. Integer 30 becomes "30".
     */
    private static void addParamIfNotNull(Map<String,String> paramMap,String paramName, Object paramValue)  {
        if(paramValue != null){
            paramMap.put(paramName, paramValue.toString());
        }
    }

    /**
     * Converts the value to JSON text before storing it, e.g. a List holding "7" and "9" becomes
     * ["7","9"]; null leaves the key absent. The checked JsonProcessingException is rethrown as
     * JsonSerializationException, which compiles only because that type needs no throws clause.
     */
    private static void addJsonParamIfNotNull(Map<String,String> paramMap,String paramName, Object paramValue) {
        if(paramValue != null){
            try {
                String jsonString = JSON_MAPPER.writeValueAsString(paramValue);
                addParamIfNotNull(paramMap, paramName, jsonString);
            }
            catch (JsonProcessingException e) {
                throw new JsonSerializationException(e);
            }
        }
    }

    /**
     * Shared by list-style calls: filter, page and order go in as JSON, while waitTime goes in as
     * plain text under solr_wait_time; any null argument is simply left out of the map.
     */
    private static Map<String, Object> callCollectionMethod(WebClientAPIMethodBase method, FilterParams filter, PagingParams pagingparams,
            List<SortOrderClause> sortOrderClauseList,Integer waitTime) {
        Map<String, String> inputParams = new HashMap<String,String>();
        addJsonParamIfNotNull(inputParams,StringConstants.filter,filter);
        addJsonParamIfNotNull(inputParams,StringConstants.page,pagingparams);
        addJsonParamIfNotNull(inputParams,StringConstants.order,sortOrderClauseList);
        addParamIfNotNull(inputParams,StringConstants.solr_wait_time, waitTime);
        inputParams.put(StringConstants.add_required_params, null);
        return method.run(inputParams);
    }

    /**
     * WebClient Api method to get a list of flows.
     *
     * Returned value may be paged based on the PagingParams.
     *
     * Flows can be sorted using one or multiple SortOrderClauses
     */
    public WebClientResponse<FlowListViewModel> getFlows(
            PagingParams pagingparams,
            List<SortOrderClause> sortOrderClauseList,
            Integer waitTime ) {

        GetFlowsMethod method = new GetFlowsMethod();

        // Filter is passed as null, so no filter key is ever added for flows; paging, sorting and
        // wait time come straight from the caller.
        Map<String, Object> responseMap = callCollectionMethod(method,
            null,
            pagingparams,
            sortOrderClauseList,
            waitTime);

        return WebClientResponse.create(responseMap, FlowListViewModel.class);
    }

    /**
     * WebClient Api method to run existing flows by id.
     */
    public WebClientResponse<ErrorListViewModel> runFlows(List<String> flowIds) {
        RunFlowsMethod method = new RunFlowsMethod();

        Map<String, String> inputParams = new HashMap<String,String>();
        // A null list adds no ids entry, while an empty list is still sent as [].
        addJsonParamIfNotNull(inputParams, StringConstants.ids, flowIds);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * WebClient Api method to delete existing flows by id.
     */
    public WebClientResponse<ErrorListViewModel> deleteFlows(List<String> flowIds) {
        DeleteFlowsMethod method = new DeleteFlowsMethod();

        Map<String, String> inputParams = new HashMap<String,String>();
        addJsonParamIfNotNull(inputParams, StringConstants.ids, flowIds);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }


}

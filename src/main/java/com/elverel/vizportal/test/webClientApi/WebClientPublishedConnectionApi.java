/*
 * Wraps the web-client calls for published connections: each public method creates its own API
 * method object, builds a string-to-string parameter map by serializing each non-null argument to
 * JSON with one shared Jackson mapper, and passes that map to the object's run. The two listing
 * calls go through the static paging/sort overload of callCollectionMethod and wrap the returned
 * map in a WebClientResponse typed to their list view model. The tag calls go through the ids/tags
 * overload and drop the result. The class is a lazily created singleton reached through
 * getInstance.
 */
package com.elverel.vizportal.test.webClientApi;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.vizportal.test.apiMethods.webClient.AddTagsToPublishedConnectionsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetPublishedConnectionTablesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetPublishedConnectionsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.RemoveTagsFromPublishedConnectionsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.WebClientAPIMethodBase;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.PagingParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.PublishedConnectionListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.PublishedConnectionTableListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SortOrderClause;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WebClientPublishedConnectionApi {
	/**
	 * Shared by every call through addJsonParamIfNotNull, so all parameters of this class are
	 * serialized with the same default mapper settings.
	 */
	private final static ObjectMapper JSON_MAPPER = new ObjectMapper();

	private static WebClientPublishedConnectionApi s_webClientPublishedConnectionApi;
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static WebClientPublishedConnectionApi getInstance() {
		if (s_webClientPublishedConnectionApi == null) {
			s_webClientPublishedConnectionApi = new WebClientPublishedConnectionApi();
		}
		return s_webClientPublishedConnectionApi;
	}
	
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private WebClientPublishedConnectionApi() { }
	
	public WebClientResponse<PublishedConnectionListViewModel> getPublishedConnections(
			final PagingParams pagingParams,
	        final List<SortOrderClause> sortOrderClauseList) {
		GetPublishedConnectionsMethod method = new GetPublishedConnectionsMethod();
		
		// The filter argument is passed as null, so no filter key is ever sent from here; paging
		// and sort keys appear only when their arguments are non-null.
		Map<String, Object> responseMap = callCollectionMethod(
				method, null, pagingParams, sortOrderClauseList);
		return WebClientResponse.create(responseMap, PublishedConnectionListViewModel.class);		
	}

	public void addPublishedConnectionsTags(
			final List<String> ids, final List<String> tags) {
		AddTagsToPublishedConnectionsMethod method = new AddTagsToPublishedConnectionsMethod();
		
		// Resolves to the instance overload because the list arguments come first; whatever run
		// returns is discarded, so callers get no response code for tag changes.
		callCollectionMethod(ids, tags, method);
	}
	
	public void removePublishedConnectionsTags(
			final List<String> ids, final List<String> tags) {
		RemoveTagsFromPublishedConnectionsMethod method = new RemoveTagsFromPublishedConnectionsMethod();
		
		callCollectionMethod(ids, tags, method);		
	}
	
	/**
	 * Each list is serialized as one JSON array string, e.g. ids ["a","b"] becomes the value
	 * ["a","b"] under the ids key, and an empty list becomes []; a null list leaves its key out
	 * entirely.
	 */
	private void callCollectionMethod(final List<String> ids, final List<String> tags,
			WebClientAPIMethodBase method) {
		Map<String, String> inputParams = new HashMap<>();
		addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        addJsonParamIfNotNull(inputParams, StringConstants.tags, tags);

		method.run(inputParams);
	}

    /**
    *
    * @param pagingParams - a valid paging object to pass to the API
    * @param sortOrderClauseList - a valid sort order object to pass to the API
    *
    * @return - the API response (via WebClientResponse)
    */
   public WebClientResponse<PublishedConnectionTableListViewModel> getPublishedConnectionTables(
		   final PagingParams pagingParams,
           final List<SortOrderClause> sortOrderClauseList)
   {
	   GetPublishedConnectionTablesMethod method = new GetPublishedConnectionTablesMethod();
	   // Same request shape as getPublishedConnections, with no filter; only the method object and
	   // the view-model class used to parse the JSON differ.
	   Map<String, Object> responseMap = callCollectionMethod(
			   method, null, pagingParams, sortOrderClauseList);
	   return WebClientResponse.create(responseMap, PublishedConnectionTableListViewModel.class);

   }

    /**
     * Returns the raw response map from run unchanged so each caller can choose the view-model
     * class to parse it into.
     */
    private static Map<String, Object> callCollectionMethod(
    		WebClientAPIMethodBase method,
            final FilterParams filter,
            final PagingParams pagingParams,
            final List<SortOrderClause> sortOrderClauseList)
    {

        Map<String, String> inputParams = new HashMap<>();
        addJsonParamIfNotNull(inputParams, StringConstants.filter, filter);
        addJsonParamIfNotNull(inputParams, StringConstants.page, pagingParams);
        addJsonParamIfNotNull(inputParams, StringConstants.order, sortOrderClauseList);
        // This key is always inserted, with a null value, which HashMap accepts, so it is present
        // in the map even though it carries nothing.
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return responseMap;
    }

    /**
     * A null object adds nothing. Otherwise the object becomes its JSON text, and a Jackson
     * failure is rethrown wrapped; since this method declares no checked exceptions, that wrapper
     * must be unchecked.
     */
    private static void addJsonParamIfNotNull(final Map<String, String> inputParams,
            final String paramName, final Object jsonObject)
    {
        if (jsonObject != null) {
            try {
				addParamIfNotNull(inputParams,
				        paramName, JSON_MAPPER.writeValueAsString(jsonObject));
			} catch (JsonProcessingException e) {
				throw new JsonSerializationException(e);
			}
        }
    }

    private static void addParamIfNotNull(final Map<String, String> inputParams,
            final String paramName, final Object paramValue)
    {
        // The value is stored through toString, which returns a String argument unchanged.
        if (paramValue != null) {
            inputParams.put(paramName, paramValue.toString());
        }
    }

}

/*
 * Wraps the linked-task web-client calls for creating, reading and deleting linked tasks behind
 * typed methods. Each method fills a string map through ApiUtils helpers, adds the
 * add_required_params entry, runs a newly constructed API method object, and wraps the result map
 * as a WebClientResponse of the view model it expects. No per-instance state is kept, so the
 * factory method and the lazily created shared instance behave the same.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.apiMethods.webClient.CreateLinkedTaskMethod;
import com.elverel.vizportal.test.apiMethods.webClient.DeleteLinkedTasksMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetLinkedTaskMethod;
import com.elverel.vizportal.test.webClientApi.utils.ApiUtils;
import com.elverel.vizportal.test.webClientApi.viewmodels.CreateResultViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.LinkedTaskContentViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.LinkedTaskItemViewModel;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebClientLinkedTaskApi wraps the test methods for all the LinkedTask related Web Client Api methods into a more utilitarian interface.
 * (test methods being an internal concept for the CAPI Api wrapping stuff)
 * It's intended to be used in place of the API-specific methods, as the API wrapper level can be confusing to use.
 */
public class WebClientLinkedTaskApi {
    /**
     * This class is not final and declares no constructor, so unlike the flow and metric wrappers
     * it also has an implicit public constructor that callers can use with plain new.
     */
    public static WebClientLinkedTaskApi getNewInstance() {
        return new WebClientLinkedTaskApi();
    }

    public static WebClientLinkedTaskApi getSingletonInstance() {
        if(s_webClientLinkedTaskApi == null) {
            s_webClientLinkedTaskApi = new WebClientLinkedTaskApi();
        }
        return s_webClientLinkedTaskApi;
    }

    private static WebClientLinkedTaskApi s_webClientLinkedTaskApi;

    /**
     * scheduleId is added as a plain value, but the item list goes through the JSON helper, so the
     * whole list travels as one parameter; a null argument leaves its key out.
     */
    public WebClientResponse<CreateResultViewModel> createLinkedTask(String scheduleId,
                                                                     List<LinkedTaskItemViewModel> linkedTaskItems) {
        CreateLinkedTaskMethod method = new CreateLinkedTaskMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.scheduleId, scheduleId);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.linkedTaskItems, linkedTaskItems);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, CreateResultViewModel.class);
    }

    /**
     * The single id is added as a plain value, not as a JSON array as in deleteLinkedTasks.
     */
    public WebClientResponse<LinkedTaskContentViewModel> getLinkedTask(String id) {
        GetLinkedTaskMethod method = new GetLinkedTaskMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.id, id);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, LinkedTaskContentViewModel.class);
    }

    /**
     * WebClient Api method to delete linked tasks by id.
     */
    public WebClientResponse<ErrorListViewModel> deleteLinkedTasks(List<String> linkedTaskIds) {
        DeleteLinkedTasksMethod method = new DeleteLinkedTasksMethod();

        Map<String, String> inputParams = new HashMap<String,String>();
        // The ids travel as one JSON array under the ids key; a null list leaves that key out.
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, linkedTaskIds);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }
}

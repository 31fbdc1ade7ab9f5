/*
 * Wraps three metric web-client calls: creating a metric from a view, fetching a metric by id, and
 * refreshing the metrics of a view. Each call fills a string map, runs a new API method object,
 * and converts the result map into a WebClientResponse. Unlike the other wrappers, this class
 * writes parameters with put directly, so a null argument is stored as a key mapped to null
 * instead of being left out, and no add_required_params entry is added.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.apiMethods.webClient.CreateMetricFromViewMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetMetricMethod;
import com.elverel.vizportal.test.apiMethods.webClient.RefreshMetricsForViewMethod;
import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.MetricViewModel;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

public final class WebClientMetricApi {
    /**
     * Only the shared, lazily created instance is offered, and the private constructor rules out
     * any other way to get one.
     */
    public static WebClientMetricApi getInstance() {
        if(s_webClientMetricApi == null) {
            s_webClientMetricApi = new WebClientMetricApi();
        }
        return s_webClientMetricApi;
    }
    private WebClientMetricApi() {}
    private static WebClientMetricApi s_webClientMetricApi;

    public WebClientResponse<MetricViewModel> createMetricFromView(String connectedViewId,
                                                                    String name,
                                                                    String definition,
                                                                    String data,
                                                                    String projectId,
                                                                    String description) {
        CreateMetricFromViewMethod method = new CreateMetricFromViewMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        // The connected view id is sent under the viewId key, the same key that
        // refreshMetricsForView uses for its view.
        inputParams.put(StringConstants.viewId, connectedViewId);
        inputParams.put(StringConstants.projectId, projectId);
        inputParams.put(StringConstants.metricName, name);
        inputParams.put(StringConstants.metricDefinition, definition);
        inputParams.put(StringConstants.metricData, data);
        inputParams.put(StringConstants.metricDescription, description);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, MetricViewModel.class);
    }

    public WebClientResponse<MetricViewModel> getMetric(String id) {
        GetMetricMethod method = new GetMetricMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.id, id);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, MetricViewModel.class);
    }

    public WebClientResponse<ErrorListViewModel> refreshMetricsForView(String viewId) {
        RefreshMetricsForViewMethod method = new RefreshMetricsForViewMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.viewId, viewId);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }
}

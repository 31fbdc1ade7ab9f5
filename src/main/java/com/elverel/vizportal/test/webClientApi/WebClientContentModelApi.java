/*
 * Wraps two web client calls, each running its method object and wrapping the raw response map in
 * a typed WebClientResponse. Paging, when given, is sent as a JSON string under the page key.
 */
package com.elverel.vizportal.test.webClientApi;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.vizportal.test.apiMethods.webClient.EnqueueDatasourceFieldsBackfillMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetDatasourceFieldsMethod;
import com.elverel.vizportal.test.webClientApi.viewmodels.DatasourceFieldPageViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.PagingParams;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class WebClientContentModelApi {
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

    /**
     * Sends datasourceId as given, even when null; the page entry is added only when the Optional
     * holds a value, so an empty Optional sends no paging at all.
     */
    public WebClientResponse<DatasourceFieldPageViewModel> getDatasourceFields(final String datasourceId, Optional<PagingParams> pagingParams) {
        GetDatasourceFieldsMethod method = new GetDatasourceFieldsMethod();
        Map<String, String> input = new HashMap<>();
        input.put("datasourceId", datasourceId);
        pagingParams.ifPresent(params -> setPagingParams(params, input));
        Map<String, Object> responseMap = method.run(input);
        return WebClientResponse.create(responseMap, DatasourceFieldPageViewModel.class);
    }

    private void setPagingParams(PagingParams pagingParams, Map<String, String> input) {
        // Jackson's checked exception is rethrown unchecked so it can escape the lambda passed to
        // ifPresent in getDatasourceFields.
        try {
            input.put(StringConstants.page, JSON_MAPPER.writeValueAsString(pagingParams));
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    public WebClientResponse<ErrorListViewModel> enqueueDatasourceFieldsBackfill() {
        EnqueueDatasourceFieldsBackfillMethod method = new EnqueueDatasourceFieldsBackfillMethod();
        // No input map is built; the no-argument run is used.
        Map<String, Object> responseMap = method.run();
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }
}

/*
 * Turns a response map into a status code, raw JSON and a worker process status view model.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.WorkerProcessStatusViewModel;

import java.util.Map;

public class GetWorkerProcessStatusResponse extends WebClientApiResponse {

    public WorkerProcessStatusViewModel workerProcessStatusViewModel;

    public GetWorkerProcessStatusResponse(Map<String, Object> responseMap) {
        super(responseMap);
        // Jackson reads only the object nested inside the outer wrapper, and a missing JSON entry
        // gives null.
        workerProcessStatusViewModel = createViewModel(WorkerProcessStatusViewModel.class);
    }
}

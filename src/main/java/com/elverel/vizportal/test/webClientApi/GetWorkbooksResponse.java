/*
 * Turns a response map into a status code, raw JSON and a workbook list view model.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.WorkbookListViewModel;

import java.util.Map;

/**
 * Parse a GetWorkbooks response map
 */
public class GetWorkbooksResponse extends WebClientApiResponse
{
    public WorkbookListViewModel workbookListViewModel;

    public GetWorkbooksResponse(Map<String, Object> responseMap) {
        super(responseMap);
        // Relies on super() having stored the JSON first, and stays null when the map has none.
        workbookListViewModel = createViewModel(WorkbookListViewModel.class);
    }

}

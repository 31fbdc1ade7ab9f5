/*
 * Turns a response map into a status code, raw JSON and a parsed single-workbook view model.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.SingleWorkbookViewModel;

import java.util.Map;

public class GetWorkbookResponse extends WebClientApiResponse
{
    public SingleWorkbookViewModel workbookViewModel;

    public GetWorkbookResponse(Map<String, Object> responseMap) {
        super(responseMap);
        // Null when the map has no JSON entry.
        workbookViewModel = createViewModel(SingleWorkbookViewModel.class);
    }
}

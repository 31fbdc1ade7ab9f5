/*
 * Turns a response map into a status code, raw JSON and a zip log file info view model.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.ZipLogFileInfoViewModel;

import java.util.Map;

/**
 * Parse a GetZiplogInfo response map
 */
public class GetZiplogInfoResponse extends WebClientApiResponse
{
    public ZipLogFileInfoViewModel zipLogFileInfoViewModel;

    public GetZiplogInfoResponse(Map<String, Object> responseMap) {
        super(responseMap);
        // A Jackson mapping failure surfaces here as JsonSerializationException rather than
        // IOException.
        zipLogFileInfoViewModel = createViewModel(ZipLogFileInfoViewModel.class);
    }
}

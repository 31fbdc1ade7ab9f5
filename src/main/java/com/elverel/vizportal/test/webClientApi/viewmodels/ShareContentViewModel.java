/*
 * Reports the result of a share request, splitting recipients into those that succeeded and those
 * that failed, with the error-list fields inherited.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ShareContentViewModel extends ErrorListViewModel
{
    @JsonProperty(JsonFieldNames.SUCCESSFUL_RECIPIENTS) public List<ShareContentRecipientViewModel> successfulRecipients;
    /**
     * The failed entries use a different type from the successful ones,
     * FailedShareContentRecipient.
     */
    @JsonProperty(JsonFieldNames.FAILED_RECIPIENTS) public List<FailedShareContentRecipient> failedRecipients;

    public static class JsonFieldNames
    {
        public static final String SUCCESSFUL_RECIPIENTS = "successfulRecipients";
        public static final String FAILED_RECIPIENTS = "failedRecipients";
    }
}

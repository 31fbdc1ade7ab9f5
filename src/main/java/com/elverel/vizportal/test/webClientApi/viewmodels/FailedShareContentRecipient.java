/*
 * Marks a recipient whose share failed, adding an integer errorCode to the inherited recipient
 * fields.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FailedShareContentRecipient extends ShareContentRecipientViewModel {
    public static class JsonFieldNames {
        public static final String ERROR_CODE = "errorCode";
    }

    @JsonProperty(JsonFieldNames.ERROR_CODE)
    public int errorCode;

    public FailedShareContentRecipient(){
    }

    /**
     * Sets the inherited recipientId and recipientType after super(), then the errorCode this
     * class adds.
     */
    public FailedShareContentRecipient( final int recipientId, final ShareContentRecipientType recipientType, final int errorCode ){
        super();
        this.recipientId = recipientId;
        this.recipientType = recipientType;
        this.errorCode = errorCode;
    }
}

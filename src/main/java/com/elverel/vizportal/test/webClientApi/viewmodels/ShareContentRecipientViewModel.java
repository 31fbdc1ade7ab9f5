/*
 * Names one share recipient as a type plus a numeric id, bound from JSON through the nested key
 * constants.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ShareContentRecipientViewModel
{
    /**
     * The enum carries no Jackson annotations, so it is bound by constant name such as "USER", and
     * getValue is not used.
     */
    @JsonProperty(JsonFieldNames.RECIPIENT_TYPE) public ShareContentRecipientType recipientType;
    @JsonProperty(JsonFieldNames.RECIPIENT_ID) public int recipientId;

    public static class JsonFieldNames
    {
        public static final String RECIPIENT_TYPE = "recipientType";
        public static final String RECIPIENT_ID = "recipientId";
    }
}

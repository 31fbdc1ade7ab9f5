package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Viz snapshot sent with a new comment: the snapshot images, base64-encoded.
 * Its toString gives its JSON form, which is how it is passed as a request parameter.
 */
public class VizSnapshotRequestViewModel
{
    public static class JsonFieldNames
    {
        public static final String IMAGE = "image";

        public static final String THUMBNAIL = "thumbnail";
    }

    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

    @JsonProperty(JsonFieldNames.IMAGE)
    public String image;

    @JsonProperty(JsonFieldNames.THUMBNAIL)
    public String thumbnail;

    public VizSnapshotRequestViewModel()
    {
    }

    public VizSnapshotRequestViewModel(final String image, final String thumbnail)
    {
        this.image = image;
        this.thumbnail = thumbnail;
    }

    @Override
    public String toString()
    {
        try
        {
            return JSON_MAPPER.writeValueAsString(this);
        }
        catch (JsonProcessingException exp)
        {
            throw new RuntimeException(exp);
        }
    }
}

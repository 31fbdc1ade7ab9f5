/*
 * Carries a snapshot's id and its thumbnail and image URLs; it stands apart from the ViewModel
 * hierarchy and serializes itself to JSON through its own mapper when toString is called.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Viz snapshot view model.
 */
@SuppressWarnings(
{ "unused", "javadoc" })
public class VizSnapshotViewModel
{
    /**
     * View model JSON property names.
     */
    public static class JsonFieldNames
    {
        public static final String ID = "id";

        public static final String THUMBNAIL_URL = "thumbnailUrl";

        public static final String IMAGE_URL = "imageUrl";
    }

    // Private mapper with default settings, separate from the one ViewModel configures.
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

    @JsonProperty(JsonFieldNames.ID)
    public Integer id;

    @JsonProperty(JsonFieldNames.THUMBNAIL_URL)
    public String thumbnailUrl;

    @JsonProperty(JsonFieldNames.IMAGE_URL)
    public String imageUrl;

    public VizSnapshotViewModel()
    {
    }

    public VizSnapshotViewModel(final int id)
    {
        this.id = id;
    }

    public VizSnapshotViewModel(final Integer id, final String thumbnailUrl, final String imageUrl)
    {
        this.id = id;
        this.thumbnailUrl = thumbnailUrl;
        this.imageUrl = imageUrl;
    }

    // Renders every field as JSON, nulls included under the default settings, so a snapshot built
    // with id 7 alone yields id 7 and null for both URLs; a serialization failure is rethrown
    // unchecked so toString declares no checked exception.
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

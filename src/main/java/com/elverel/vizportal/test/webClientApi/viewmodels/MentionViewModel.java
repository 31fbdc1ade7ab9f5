/*
 * Describes a mention of a target by id and type, plus a mention id, and renders itself as JSON
 * text through toString using one shared ObjectMapper.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * This class is a POJO used to mirror a JSON view of a mention of a server user.
 */
public class MentionViewModel {

    public static class JsonFieldNames {
        public static final String TARGET_ID = "targetId";
        public static final String TARGET_TYPE = "targetType";
        public static final String MENTION_ID = "mentionId";
    }

    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();
    @JsonProperty(value = JsonFieldNames.TARGET_ID)
    public int targetId;

    @JsonProperty(value = JsonFieldNames.TARGET_TYPE)
    public String targetType;

    @JsonProperty(value = JsonFieldNames.MENTION_ID)
    public Integer mentionId;

    /**
     * Default constructor.
     */
    public MentionViewModel() {
    }

    /**
     * When no mention id is given, the target id is reused: new MentionViewModel(7, type) has
     * targetId 7 and mentionId 7.
     */
    public MentionViewModel(int targetId, String targetType) {
        this(targetId, targetType, targetId);
    }

    public MentionViewModel(int targetId, String targetType, Integer mentionId) {
        this.targetId = targetId;
        this.targetType = targetType;
        this.mentionId = mentionId;
    }

    @Override
    public String toString() {
        // Serializes with the mapper's default settings, so a null targetType or mentionId appears
        // as null. A serialization error is rethrown unchecked because toString cannot declare
        // checked exceptions.
        try {
            return JSON_MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }
}

package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.vizportal.test.webClientApi.JsonSerializationException;

import java.io.IOException;

public abstract class ViewModel
{
    /**
     * One mapper is shared by every subclass. The static block configures it once, before create
     * can use it.
     */
    protected static final ObjectMapper JSON_MAPPER = new ObjectMapper();

    static
    {
        // Accept unknown fields when deserializing
        JSON_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * @param <T>
     *            {@link ViewModel} derived type.
     * @param json
     *            JSON to parse
     * @param classType
     *            {@link Class} of instance to create, must extend {@link ViewModel}.
     * @return New instance of class type.
     */
    static public <T extends ViewModel> T create(String json, Class<T> classType)
    {
        try
        {
            // Null JSON, or the abstract base class itself, returns null without parsing.
            if (json != null && classType != ViewModel.class)
            {
                // Keeps only the first nested object. For {"result":{"a":1}} it cuts from the
                // second "{" (index 10) to just before the last "}", giving {"a":1}. Input without
                // a second "{" makes substring throw, and that exception is not caught here.
                json = json.substring(json.indexOf("{", json.indexOf("{") + 1), json.lastIndexOf("}"));
                return JSON_MAPPER.readValue(json, classType);
            }
        }
        catch (IOException exp)
        {
            throw new JsonSerializationException(exp);
        }
        return null;
    }
}

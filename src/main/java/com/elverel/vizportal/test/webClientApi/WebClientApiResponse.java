package com.elverel.vizportal.test.webClientApi;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.vizportal.test.webClientApi.viewmodels.ViewModel;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.util.Map;

/**
 * A class to encapsulate the response from a WebClient API call.
 * Will create an appropriate ViewModel object from the JSON
 * in the Web Client API response.
 *
 * Each subclass of WebClientApiResponse creates a JSON-serializable
 * ViewModel object to model the JSON in the subclass's type of response.
 * Serializing the JSON to a ViewModel is done by a Jackson object mapper.
 *
 * This base class does the JSON and ViewModel serialization.
 *
 * Sub-classes choose what ViewModel class to create.
 */
public class WebClientApiResponse
{
    protected static final ObjectMapper JSON_MAPPER = new ObjectMapper();
    public int responseCode;
    public String json;

    public WebClientApiResponse(Map<String, Object> responseMap)
    {
        extractFields(responseMap);
    }

    public void extractFields(Map<String, Object> responseMap)
    {
        // responseCode must be present and an Integer. Unboxing a missing value throws
        // NullPointerException, and other types throw ClassCastException.
        this.responseCode = (int)responseMap.get(StringConstants.responseCode);
        if (responseMap.containsKey(StringConstants.json))
        {
            this.json = (String)responseMap.get(StringConstants.json);
        }
    }

    protected <T extends ViewModel> T createViewModel(Class<T> classType)
    {
        return createViewModel(this.json, classType);
    }

    public static <T extends ViewModel> T createViewModel(String json, Class<T> classType)
    {
        try
        {
            // A response without json gives a null view model, not an error.
            if (json == null)
                return null;
            // Take the content nested inside the outer wrapper object
            json = json.substring(json.indexOf('{', json.indexOf('{') + 1), json.lastIndexOf('}'));
            return JSON_MAPPER.readValue(json, classType);
        }
        catch (IOException e)
        {
            // Parse failures reach callers as an unchecked exception.
            throw new JsonSerializationException(e);
        }
    }

}

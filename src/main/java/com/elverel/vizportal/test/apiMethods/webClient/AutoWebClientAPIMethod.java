package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.junit.Assert;

// Represents an methods that uses json jsonpath to parse results. Hosting any methods that follows parsing pattern.
public abstract class AutoWebClientAPIMethod extends WebClientAPIMethodBase
{
    /**
     * Built lazily by getParamProperties on first use; null means not built yet.
     */
    private List<ParamProperties> m_paramProperties = null;

    @Override
    abstract public String getMethodName();

    @Override
    public Map<String, Object> runit()
    {
        // Runs before anything reads m_inputParams, so subclass edits are seen by the defaults
        // filter and by the parameter loop below.
        customizeInputParams();

        // Map of parameter List<ParamProperties> from default to their properties.
        List<ParamProperties> paramPropertiesList = getParamProperties();
        Map<String, ParamProperties> paramPropertiesMap = new HashMap<>();
        // A declared param with no defaults that is not supplied stays out of the map, so it is
        // neither sent nor treated as JSON.
        for (ParamProperties paramProperties : paramPropertiesList)
        {
            // Only add this param properties if it has default values or something is supplied on the CLI
            // In some cases there are no defaults and nothing supplied on the CLI - at this point do not add
            // it as it will get default added when outputting response map.
            //
            if (paramProperties.getDefaultValues().length == 0 && !m_inputParams.containsKey(paramProperties.getParamName()))
            {
                continue;
            }

            paramPropertiesMap.put(paramProperties.getParamName(), paramProperties);
        }

        // Setup Params - if param is in inputParams, add it and use it's properties for valid json and
        // default value. If the param is default but not in inputParams, add it and use
        // default value
        Map<String, Object> responseMap = new HashMap<String, Object>();
        // Union of supplied names and names with defaults; a name in both is handled once. HashSet
        // order is unspecified, so params are added in no fixed order.
        Set<String> paramNames = new HashSet<>();
        paramNames.addAll(m_inputParams.keySet());
        paramNames.addAll(paramPropertiesMap.keySet());
        for (String paramName : paramNames)
        {
            ParamProperties paramProperties = null;
            // Stays null for a supplied name that has no declared properties.
            String[] defaultValues = null;
            if (paramPropertiesMap.containsKey(paramName))
            {
                paramProperties = paramPropertiesMap.get(paramName);
                defaultValues = paramProperties.getDefaultValues();
            }

            String value = m_inputParams.get(paramName, defaultValues);
            // Starts true, so a solr_wait_time param causes a wait unless solr_wait_required turns
            // it off.
            boolean solrWaitRequired = true;
            // special case: wait for Solr to load the doc if needed
            if (paramName.equals(StringConstants.solr_wait_time))
            {
                // Precedence: the declared default for solr_wait_required, then a non-empty
                // supplied value. Boolean.parseBoolean gives false for anything but "true" in any
                // case.
                if (paramPropertiesMap.containsKey(StringConstants.solr_wait_required))
                {
                    ParamProperties waitRequired = paramPropertiesMap.get(StringConstants.solr_wait_required);
                    String[] values = waitRequired.getDefaultValues();
                    if (values != null && values.length > 0)
                    {
                        solrWaitRequired = Boolean.parseBoolean(values[0]);
                    }
                }
                // provide ability to override the default value
                if (m_inputParams.containsKey(StringConstants.solr_wait_required))
                {
                    String waitRequired = m_inputParams.get(StringConstants.solr_wait_required);
                    if (!StringUtils.isEmpty(waitRequired))
                    {
                        solrWaitRequired = Boolean.parseBoolean(waitRequired);
                    }
                }

                if (solrWaitRequired)
                {
                    try
                    {
                        // A non-numeric value only logs a warning and skips the wait.
                        // solr_wait_time itself is never added to the request params.
                        int waitTime = Integer.parseInt(value);
                        waitForSolr(waitTime);
                    }
                    catch (NumberFormatException e)
                    {
                        // log and continue without waiting
                        s_logger.warn("Couldn't parse solr_wait_time into a number");
                    }
                }
            }
            else if (paramProperties != null && paramProperties.isValidJson())
            {
                // Only declared params marked as valid JSON are sent as JSON; undeclared supplied
                // params always go as strings.
                addJsonToParamsList(value, paramName);
            }
            else
            {
                addStringToParamsList(value, paramName);
            }
        }

        TabHttpResponse tabHttpResponse;
        // Subclasses whose input is already escaped override shouldEscapeInput to take the
        // unescaped path.
        if (shouldEscapeInput())
        {
            tabHttpResponse = getResponse();
        }
        else
        {
            tabHttpResponse = getResponseUnescaped();
        }
        int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
        responseMap.put(StringConstants.responseCode, responseCode);

        String jsonResponse = tabHttpResponse.getContent();
        // Note: It is convenient if the response map contains the json response itself
        responseMap.put(StringConstants.json, jsonResponse);
        // readErrors runs before the flattened JSON is merged, so a flattened key with the same
        // name replaces its value.
        readErrors(responseMap, jsonResponse);

        // This is outside the try below, so a failure to parse the body propagates out of runit.
        responseMap.putAll(jsonStringToResultMap(jsonResponse));

        try
        {
            // Any exception here is logged and swallowed; the map is returned as filled so far.
            customizeResponseMap(tabHttpResponse, responseMap);
        }
        catch (Exception e)
        {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }

    @Override
    protected void addRequiredCallParameters()
    {
        // Queries for the required parameters, and if not set, sets the value to DEFAULT_VALUE.
        List<ParamProperties> paramPropertiesList = getParamProperties();
        for (ParamProperties paramProperties : paramPropertiesList)
        {
            if (paramProperties.isRequired())
            {
                // Placeholder so every required name is present; a value already supplied is kept.
                m_inputParams.putIfAbsent(paramProperties.getParamName(), "DEFAULT_VALUE");
            }
        }
    }

    @Override
    protected void defaultVerification()
    {
        // Checks default verification for the Web Client API methods.
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        // If errorCount exists then assert that it equals 0
        if (m_response.containsKey(StringConstants.errorCount))
        {
            // Compared against Integer 0, so the test passes only if errorCount is stored as an
            // Integer. The flattened result map stores values as Strings.
            Assert.assertEquals(0, m_response.get(StringConstants.errorCount));
        }
    }

    @Override
    protected void customVerification()
    {
        // Verify values, which are available in m_verifyParams
        for (String paramName : m_verifyParams.keySet())
        {
            verifyValue(paramName);
        }
    }

    // Parses a json blob for result and converts it to a Map<String, String>
    public static Map<String, Object> jsonStringToResultMap(String json)
    {
        return jsonStringToResultMap(json, false);
    }

    public static Map<String, Object> jsonStringToResultMap(String json, boolean enableLegacyNaming)
    {
        Map<String, Object> results = new HashMap<>();
        // AS_PATH_LIST makes the read return bracket-notation paths instead of values. "$..*"
        // yields every node at every depth, including containers and their children.
        Configuration conf = Configuration.builder().options(Option.AS_PATH_LIST).build();
        List<String> paths = JsonPath.using(conf).parse(json)
                .read("$..*", List.class);

        // delete when all tests are migrated
        List<String> checkKeys = new ArrayList<>();

        for (String path : paths)
        {
            // The result object itself is skipped; its children are still visited.
            if (path.equals("$['result']"))
            {
                continue;
            }
            // Re-reads the full JSON once per path.
            Object node = JsonPath.read(json, path);
            // Example: "$['result']['users'][0]['name']" becomes "users'][0]['name']", then
            // "users.0.name']", then "users.0.name".
            String key = path.replace("$['result']['", "");
            key = key.replaceAll("'?\\]\\['?", ".");
            key = key.replaceAll("'?\\]", "");

            // A map or list is stored as its element count under "<key>.count". For example, a
            // two-element users array gives "users.count" = "2". Its children are still added
            // through their own paths.
            if ((node instanceof AbstractMap) || (node instanceof Collection))
            {
                node = Integer.toString(sizeOf(node));
                key += ".count";
            }
            else if (enableLegacyNaming)
            {
                 /*
                 * This is a hack to allow moving old tests and keeping them working as the minimum effort required.
                 * The idea is that, take the last part of the key path and capitalize that and put that in the result map
                 * For example $['result']['group']['id'] becomes groupId (and is also included as id)
                 * $['result']['user']['name'] becomes userName (and is also included as name)
                 */

                // This feature only works for keys of the format <groupName>.<propertyName> where groupName is a group of values
                // such as 'group', and propertyName is a property, such as 'id'
                // Other formats are not supported and will be excluded from this new naming convention.
                String[] strTokens = null;
                String strToken1 = null;
                String strToken2 = null;
                // StringUtils.split drops empty tokens, so a single-segment key gives length 1 and
                // is skipped.
                strTokens = StringUtils.split( key, ".");
                if (strTokens.length > 1)
                {
                    try
                    {
                        strToken1 = strTokens[strTokens.length - 2];
                        strToken2 = strTokens[strTokens.length - 1];

                        // Only safe to add the last token on its own, if this is the first time we're seeing it
                        if (!checkKeys.contains(strToken2))
                        {
                            results.put(strToken2, Objects.toString(node, null));
                            checkKeys.add(strToken2);
                        }
                        // For "group.id" this adds "groupId" and "group_id". WordUtils.capitalize
                        // upper-cases only the first character.
                        results.put(strToken1 + WordUtils.capitalize(strToken2), Objects.toString(node, null));
                        results.put(strToken1 + "_" + strToken2, Objects.toString(node, null));
                    }
                    catch (IndexOutOfBoundsException e)
                    {
                        // if this occurs leave results as is
                    }
                }
            }

            // The full dotted key is always stored, whether or not legacy names were added.
            results.put(key, Objects.toString(node, null));
        }
        return results;
    }

    /**
     * Gets the size of an object by calling the java reflections API to determine whether the object has
     * an object.size() method. Intended to get the number of items in a list or map.
     * @param obj - the object
     * @return the value returned by obj.size()
     */
    private static int sizeOf(Object obj)
    {
        Class<?> clazz = obj.getClass();
        try
        {
            Method sizeCall = clazz.getMethod("size");
            // size() must return an int for the unboxing cast; any failure is rethrown as a
            // RuntimeException.
            int size = (Integer) sizeCall.invoke(obj); // calls it!
            return size;
        }
        catch (Exception e)
        {
            // If we end up here, this means the reflections API failed to find an appropriate method on the object,
            // therefore, we will throw a runtime exception to alert the tester.
            throw new RuntimeException(e);
        }
    }

    /**
     * Constructs a list of ParamProperties which define various details about parameters for a Web Client API Method.
     * @return empty ArrayList<ParamProperties> for subclass to override.
     */
    protected List<ParamProperties> constructParamProperties()
    {
        // With the default empty list, runit sends only supplied params, all as strings.
        return new ArrayList<>();
    }

    /**
     * Convenience method to construct it if it doesn't already exist
     * @return the ParamProperties list
     */
    private List<ParamProperties> getParamProperties()
    {
        // Built once per instance; later calls return the same list.
        if (m_paramProperties == null)
        {
            m_paramProperties = constructParamProperties();
        }
        return m_paramProperties;
    }

    /** This function intends to prevent subclasses from doing customizations on responseMap after default responseMap is
     *  constructed. Subclass should override this method to perform custom processing on responseMap.
     * @param tabHttpResponse the http response
     * @param currentResponseMap the default response map constructed in runit()
     */
    protected void customizeResponseMap(TabHttpResponse tabHttpResponse, Map<String, Object> currentResponseMap)
    {

    }

    /**
     * This method intends to prevent subclasses from overriding runit(). Instead subclasses use this method to
     * customize parameters prior to calling Vizportal.
     */
    protected void customizeInputParams()
    {

    }

    /**
     * Whether to escape or not - should be overridden in apiMethods which should not be escaped (for example in case
     * where the input parameters are already escaped).
     * @return true if escaped
     */
    public boolean shouldEscapeInput()
    {
        // Default is escaped: runit then uses getResponse rather than getResponseUnescaped.
        return true;
    }

}

/*
 * Reads a YAML file describing a predefined server state and turns its nested maps and lists into
 * one flat map with dotted keys. runit resolves the file under the configured directory, parses it
 * with SnakeYAML and passes the root map to flattenMap. flattenMap and flattenList recurse into
 * each other. A missing, unreadable or empty file gives null. verify only checks that the key
 * "setPermissionsSite.id" is present in the flattened result.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.apiMethods.common.IVerifiableMethod;
import com.elverel.vizportal.test.apiMethods.common.MethodBase;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads a predefined server state YAML file and returns its contents as a flattened map
 */
public class LoadPredefinedServerStateMethod extends MethodBase implements IVerifiableMethod {
    @Override
    protected Map<String, Object> runit() {
        // The named permissions-testing file is the default when the test case gives no filePath;
        // the path is joined under the configured directory with "/".
        String filePath = m_inputParams.get(StringConstants.filePath, "permissionsTestingPredefinedServerState.yml");

        String fileFullPath = VizportalApiLibConfig.getInstance().getPredefinedServerStates() + "/"
                + filePath;

        // Read the yml file
        try (InputStream input = new FileInputStream(fileFullPath)) {
            Yaml yaml = new Yaml();
            // The cast assumes the YAML root is a mapping. An empty file loads as null and is
            // reported here.
            Map<String, Object> ymlMap = (Map<String, Object>) yaml.load(input);
            if (ymlMap == null) {
                s_logger.error("Failed to parse YAML file for predefined server state.");
                return null;
            }
            Map<String, Object> flattenMap = flattenMap(ymlMap);
            return flattenMap;
        } catch (FileNotFoundException e) {
            s_logger.error(e.toString());
        } catch (IOException e) {
            s_logger.error(e.toString());
        }

        return null;
    }

    private Map<String, Object> flattenMap(Map<String, Object> map) {
        return flattenMap("", map);
    }

    /**
     * Recurses through nested maps and adds a "count" entry for each list. For example, {a: {b:
     * 1}, c: [x, y]} gives a.b=1, ccount="2", c.0=x and c.1=y. The count has no dot before it and
     * is stored as a String, while scalars keep their YAML types.
     */
    private Map<String, Object> flattenMap(String prefix, Map<String, Object> map) {

        Map<String, Object> responseMap = new HashMap<>();

        for (Map.Entry<String, Object> entry : map.entrySet()) {

            Object value = entry.getValue();
            if (value instanceof Map) {
                responseMap.putAll(flattenMap(prefix + entry.getKey() + ".", (Map<String, Object>) value));
            } else if (value instanceof List) {
                List<Object> list = (List<Object>) value;
                responseMap.put(prefix + entry.getKey() + "count", String.valueOf(list.size()));
                responseMap.putAll(flattenList(prefix + entry.getKey() + ".", list));
            } else {
                responseMap.put(prefix + entry.getKey(), value);
            }
        }

        return responseMap;
    }

    private Map<String, Object> flattenList(String prefix, List<Object> list) {

        Map<String, Object> responseMap = new HashMap<>();

        // Elements are keyed by their zero-based index. A list nested directly in a list gets no
        // count entry, so [[p, q]] under prefix "c." gives only c.0.0=p and c.0.1=q.
        int index = 0;
        for (Object value : list) {
            if (value instanceof Map) {
                responseMap.putAll(flattenMap(prefix + index + ".", (Map<String, Object>) value));
            } else if (value instanceof List) {
                responseMap.putAll(flattenList(prefix + index + ".", (List<Object>) value));
            } else {
                responseMap.put(prefix + index, value);
            }
            index++;
        }

        return responseMap;
    }

    @Override
    public void verify() {
        Assert.assertTrue(m_response.containsKey("setPermissionsSite.id"));
    }

    @Override
    public void verify(Map<String, String> params) {
        // The params are ignored; both verify overloads run the same key check.
        verify();
    }

}

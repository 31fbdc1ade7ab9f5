/*
 * Collects response values from one scope into a single key-value map, which GlobalResponseMap
 * stacks and searches.
 */
package com.elverel.vizportal.test.yamlTestCaseHelpers;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class LocalResponseMap {
    protected static Logger s_logger = Logger.getLogger(LocalResponseMap.class);
    private HashMap<String, Object> m_map = new HashMap<String, Object>();

    public void addNewResponse(Map<String, Object> responseMap) {
        addNewResponse(null, responseMap);
    }


    public void addNewResponse(String calledAs, Map<String, Object> responseMap) {
    	if(responseMap == null) {
    		s_logger.warn("Null responseMap returned from method.");
    		return;
    	}
        // Merges into the earlier responses, so a repeated key takes the newer value.
        m_map.putAll(responseMap);

        // If this method was called as something else we also put the response values under that prefixed namespace
        if(calledAs != null) {
            // Each value is also stored under calledAs plus the separator, so both the plain key
            // and the prefixed key resolve.
            String prefix = calledAs + StringConstants.globalCalledAsChar;

            for(Map.Entry<String, Object> entry : responseMap.entrySet()) {
                String newKey = prefix.concat(entry.getKey());
                m_map.put(newKey, entry.getValue());
            }
        }
    }

    public Object get(String key) {
        return m_map.get(key);
    }

    /**
     * This is needed besides get, because get returns null both for a missing key and for a key
     * stored with a null value.
     */
    public boolean containsKey(String key) {
        return m_map.containsKey(key);
    }

    @Override
    public String toString() {
        return m_map.toString();
    }
}

/*
 * Keeps a per-thread stack of LocalResponseMap objects and resolves references that start with
 * StringConstants.global against them. Callers push a map on entering a scope and pop it on
 * leaving. addNewResponse writes only to the top map, and lookups search from the top down, so the
 * innermost value wins.
 */
package com.elverel.vizportal.test.yamlTestCaseHelpers;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public final class GlobalResponseMap {
    protected static Logger s_logger = Logger.getLogger(GlobalResponseMap.class);

    /** The end of a reference: a space, comma, quote, "}", "]", backslash or the end, not consumed. */
    private static final String GLOBAL_PARAM_END = "(?=[ ,\"}\\]\\\\]|$)";

    /**
     * A reference must start the text or follow a space, colon, quote or "["; the lazy group then
     * stops at the first terminator, so only the reference itself is captured.
     */
    protected static final Pattern GLOBAL_PARAM_PATTERN = Pattern.compile("(?:[ :\"\\[]|^)(" + StringConstants.global + ".+?)" + GLOBAL_PARAM_END);

    /**
     * Each thread gets its own deque, so parallel threads do not share response maps.
     */
    private static final ThreadLocal<ArrayDeque<LocalResponseMap>> MAP_STACK_THREAD_LOCAL = new ThreadLocal<ArrayDeque<LocalResponseMap>>() {
        @Override
        protected ArrayDeque<LocalResponseMap> initialValue() {
            return new ArrayDeque<LocalResponseMap>();
        }
    };

    // Since this utility class will only have static methods it does not need a public constructor
    private GlobalResponseMap() {}

    public static void pushLocalResponseMap(LocalResponseMap map) {
        MAP_STACK_THREAD_LOCAL.get().push(map);
    }

    public static void addNewResponse(Map<String, Object> responseMap) {
        addNewResponse(null, responseMap);
    }

    public static LocalResponseMap popLocalResponseMap() {
        return MAP_STACK_THREAD_LOCAL.get().pop();
    }

    public static void addNewResponse(String calledAs, Map<String, Object> responseMap) {
        // With an empty stack the response is dropped without notice;
        // addDefaultLocalResponseMapIfMissing makes sure there is a map to write to.
        LocalResponseMap currentMap = MAP_STACK_THREAD_LOCAL.get().peek();

        if(currentMap != null) {
            currentMap.addNewResponse(calledAs, responseMap);
        }
    }

    public static String resolveValue(String value) throws IllegalArgumentException {
        if (value == null) {
            return null;
        }
        if (value.startsWith(StringConstants.global)) {
            // replace strips every occurrence of the prefix, not only the leading one.
            String globalKey = value.replace(StringConstants.global, "");

            // Iteration starts at the last pushed map, so inner scopes hide outer ones. A key
            // stored with a null value resolves to null, and a key missing from every map throws
            // with the key as the message.
            for(LocalResponseMap map : MAP_STACK_THREAD_LOCAL.get()) {
                if(map.containsKey(globalKey)) {
                    return map.get(globalKey) == null ? null : map.get(globalKey).toString();
                }
            }
            throw new IllegalArgumentException(globalKey);
        } else {
            // Return the plain value that was passed
            return value;
        }
    }

    public static String resolveInnerReferences(String text) {
        Matcher matcher = GLOBAL_PARAM_PATTERN.matcher(text);

        while(matcher.find()) {
            for (int i = 1; i <= matcher.groupCount(); i++) {
                String globalKey = matcher.group(i);
                String globalValue = GlobalResponseMap.resolveValue(globalKey);
                if (globalValue != null) {
                    // Only the trailing boundary is checked, so every occurrence of the key
                    // followed by a terminator is replaced, while the matcher keeps scanning the
                    // original text.
                    text = text.replaceAll(Pattern.quote(globalKey) + GLOBAL_PARAM_END,
                            Matcher.quoteReplacement(globalValue));
                }
            }
        }

        return text;
    }

    public static void clear() {
        MAP_STACK_THREAD_LOCAL.get().clear();
    }

    public static void addDefaultLocalResponseMapIfMissing() {
        if(MAP_STACK_THREAD_LOCAL.get().size() == 0) {
            MAP_STACK_THREAD_LOCAL.get().push(new LocalResponseMap());
        }
    }
}

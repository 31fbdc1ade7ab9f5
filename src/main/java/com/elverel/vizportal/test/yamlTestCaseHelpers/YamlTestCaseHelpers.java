/*
 * Trims a throwable's stack trace in place, keeping or dropping frames by class-name prefix; the
 * one-argument form reads both prefix lists from configuration.
 */
package com.elverel.vizportal.test.yamlTestCaseHelpers;

import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;

import java.util.ArrayList;
import java.util.List;

public class YamlTestCaseHelpers {
    private static VizportalApiLibConfig s_config = VizportalApiLibConfig.getInstance();

    public static void filterStackTrace(Throwable t, List<String> includeFilters, List<String> excludeFilters) {

        // If both lists are null the trace is left untouched; if only one is null it is treated as
        // empty.
        if ((excludeFilters == null) && (includeFilters == null)) {
            return;
        }

        if (excludeFilters == null) {
            excludeFilters = new ArrayList<>();
        }

        if (includeFilters == null) {
            includeFilters = new ArrayList<>();
        }

        StackTraceElement[] frames = t.getStackTrace();
        List<StackTraceElement> filteredFrames = new ArrayList<StackTraceElement>(frames.length);
        // A frame is dropped if it matches any exclude filter; otherwise it is kept if there are
        // no include filters or it matches one of them
        frameLoop:
        for (StackTraceElement frame : frames) {
            for (String excludeFilter : excludeFilters) {
                // Prefix match on the class name: with include ["com.elverel"] and exclude
                // ["com.elverel.test"], a frame in com.elverel.test.Runner is dropped, one in
                // com.elverel.vizportal.Api is kept, and one in java.lang.Thread is dropped.
                if (frame.getClassName().startsWith(excludeFilter)) {
                    continue frameLoop;
                }
            }
            // With no include filters, every frame that escaped the exclude filters is kept.
            if (includeFilters.size() == 0) {
                filteredFrames.add(frame);
                continue;
            }
            for (String includeFilter : includeFilters) {
                if (frame.getClassName().startsWith(includeFilter)) {
                    filteredFrames.add(frame);
                    break;
                }
            }
        }

        StackTraceElement[] results = new StackTraceElement[filteredFrames.size()];
        // Only this throwable's own frames are replaced; the frames of its causes stay as they
        // were.
        t.setStackTrace(filteredFrames.toArray(results));
    }

    public static void filterStackTrace(Throwable t) {
        List<String> includeFilters = s_config.getStackTraceIncludeFilters();
        List<String> excludeFilters = s_config.getStackTraceExcludeFilters();
        filterStackTrace(t, includeFilters, excludeFilters);
    }
}

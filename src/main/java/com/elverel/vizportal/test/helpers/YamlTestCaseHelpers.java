package com.elverel.vizportal.test.helpers;

import java.util.ArrayList;
import java.util.List;

public class YamlTestCaseHelpers {
  /**
   * Given a stack trace, filter it (in-place) by exclusion and inclusion filter lists. If a frame is in the excluded
   * list, it will not be included. If it's not in the excluded list, and a non-empty inclusion list was provided, it
   * must be in the include list to be kept.
   * @param t throwable to filter the stack trace on
   * @param includeFilters list of frame prefixes to preserve
   * @param excludeFilters list of frame prefixes to remove
   */
  public static void filterStackTrace(Throwable t, List<String> includeFilters, List<String> excludeFilters) {
    // Both lists null: the trace is left exactly as is and never reset.
    if (excludeFilters == null && includeFilters == null) {
      return;
    }

    if (excludeFilters == null) {
      excludeFilters = new ArrayList<>();
    }

    if (includeFilters == null) {
      includeFilters = new ArrayList<>();
    }

    StackTraceElement[] frames = t.getStackTrace();
    List<StackTraceElement> filteredFrames = new ArrayList<>(frames.length);
    for (StackTraceElement frame : frames) {
      boolean shouldSkip = false;
      for (String excludeFilter : excludeFilters) {
        // This is a prefix match on the class name only, so "com.a" also drops frames from
        // "com.ab.X".
        if (frame.getClassName().startsWith(excludeFilter)) {
          shouldSkip = true;
          break;
        }
      }

      // Exclusion wins: a frame that matches both lists is dropped.
      if (shouldSkip) continue;

      // An empty include list keeps every frame that is not excluded.
      if (includeFilters.size() != 0) {
        for (String includeFilter : includeFilters) {
          if (frame.getClassName().startsWith(includeFilter)) {
            filteredFrames.add(frame);
            // Break so a frame matching several include prefixes is added only once.
            break;
          }
        }
      }
      else {
        filteredFrames.add(frame);
      }
    }

    StackTraceElement[] results = new StackTraceElement[filteredFrames.size()];
    // The surviving frames keep their original order.
    t.setStackTrace(filteredFrames.toArray(results));
  }

  /**
   * Same as
   * {@link #filterStackTrace(Throwable, List, List)}
   * but uses values from
   * {@link VizportalApiLibConfig}
   * @param t throwable to filter the stack trace on
   */
  public static void filterStackTrace(Throwable t) {
    // Null lists from the config are treated as empty.
    VizportalApiLibConfig config = VizportalApiLibConfig.getInstance();
    List<String> includeFilters = config.getStackTraceIncludeFilters();
    List<String> excludeFilters = config.getStackTraceExcludeFilters();
    filterStackTrace(t, includeFilters, excludeFilters);
  }
}

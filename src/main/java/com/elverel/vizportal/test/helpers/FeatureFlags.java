package com.elverel.vizportal.test.helpers;

import com.elverel.vizportal.test.webClientApi.viewmodels.FeatureFlagsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SessionViewModel;

import java.lang.reflect.Field;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Reads feature flags from a session response, replacing unset Boolean flags with false.
 */
public class FeatureFlags {
  protected static Logger s_logger = Logger.getLogger(FeatureFlags.class);

  /**
   * A helper method to get feature flags from a session view model. sessionViewModel.server.featureFlags could be
   * null, in which case any session errors are included in the thrown exception.
   * @param sessionViewModel session view model
   * @return the feature flag view model
   */
  public static FeatureFlagsViewModel getFeatureFlags(SessionViewModel sessionViewModel) {
    if (sessionViewModel.server != null && sessionViewModel.server.featureFlags != null) {
      // This changes the model in place; the returned object is the same instance that sits on the
      // session.
      changeNullFlagsToFalse(sessionViewModel.server.featureFlags);
      return sessionViewModel.server.featureFlags;
    }

    String errors = "";
    // Each error is listed as "ERROR code: message", and the entries are joined by commas.
    if (sessionViewModel.errors != null && sessionViewModel.errors.size() > 0) {
      errors = ", session errors: " + sessionViewModel.errors.stream().map(
          err -> String.format("ERROR %s: %s", err.code, err.message)).collect(Collectors.joining(","));
    }
    throw new IllegalArgumentException("Failed to getFeatureFlags from session, server response is null" + errors);
  }

  /**
   * Change all null boolean flags in FeatureFlagsViewModel to false
   * @param flagsModel featureFlagsViewModel
   */
  private static void changeNullFlagsToFalse(FeatureFlagsViewModel flagsModel) {
    // getDeclaredFields skips inherited fields. Only Boolean wrapper fields can be null, so
    // primitive boolean fields are left alone, and non-public fields raise IllegalAccessException
    // and are skipped with a warning.
    Field[] fields = flagsModel.getClass().getDeclaredFields();
    for (Field field : fields) {
      try {
        if (field.getType() == Boolean.class && field.get(flagsModel) == null) {
          field.set(flagsModel, false);
        }
      } catch (IllegalArgumentException | IllegalAccessException e) {
        s_logger.warn("Failed to set a field in FeatureFlagsViewModel class. " +
            "Have we added any non-public field to FeatureFlagsViewModel?", e);
      }
    }
  }
}

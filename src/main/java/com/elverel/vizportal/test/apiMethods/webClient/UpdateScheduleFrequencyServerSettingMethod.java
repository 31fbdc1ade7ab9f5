/*
 * Names the updateScheduleFrequencyServerSetting call and turns input escaping off; everything
 * else is inherited.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public class UpdateScheduleFrequencyServerSettingMethod extends AutoWebClientAPIMethod {
  @Override
  public String getMethodName() { return "updateScheduleFrequencyServerSetting"; }

  @Override
  public boolean shouldEscapeInput() { return false; }
}

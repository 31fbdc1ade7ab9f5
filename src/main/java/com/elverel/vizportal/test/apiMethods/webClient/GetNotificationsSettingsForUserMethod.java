/*
 * Names the getNotificationEnabledSettingsForUser call; everything else is inherited from
 * AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public class GetNotificationsSettingsForUserMethod extends AutoWebClientAPIMethod {

  @Override
  public String getMethodName() {
    return "getNotificationEnabledSettingsForUser";
  }

}

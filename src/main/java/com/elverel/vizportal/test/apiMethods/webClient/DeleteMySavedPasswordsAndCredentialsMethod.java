/*
 * Declares deleteMySavedPasswordsAndCredentials, overriding only its name and leaving everything
 * else to AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public class DeleteMySavedPasswordsAndCredentialsMethod extends AutoWebClientAPIMethod {

  @Override
  public String getMethodName() {
    return "deleteMySavedPasswordsAndCredentials";
  }  
}

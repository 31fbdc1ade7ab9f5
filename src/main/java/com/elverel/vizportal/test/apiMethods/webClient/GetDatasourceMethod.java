/*
 * Names the getDatasource call and inherits parameters, parsing and verification from
 * AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public class GetDatasourceMethod extends AutoWebClientAPIMethod {

  public GetDatasourceMethod() {
    // Add additional customization here.
  }

  @Override
  public String getMethodName() {
    return "getDatasource";
  }
}

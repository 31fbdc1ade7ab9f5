/*
 * Declares deleteMetric, passing the test case's metricLuid input as a plain string parameter.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public class DeleteMetric extends AutoWebClientAPIMethod {

  @Override
  public String getMethodName() {
    return "deleteMetric";
  }
  
  @Override
  protected void customizeInputParams() {
    addStringToParamsListWithKey("metricLuid");
  }

}

package com.elverel.vizportal.test.apiMethods.webClient;

/**
 * Relies wholly on inherited behaviour; only the method name differs.
 */
public class GetDestinationProjectsMethod extends AutoWebClientAPIMethod {

  public GetDestinationProjectsMethod() {
    // Use this space to customize this class.
  }

  @Override
  public String getMethodName() {
    return "getDestinationProjects";
  }
}

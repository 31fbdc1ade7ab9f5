/*
 * Calls getProjectAncestors with a project id that defaults to the placeholder DEFAULT_VALUE.
 * Response handling is inherited; this class adds only a 200-status check and verification of
 * status and errors.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import org.junit.Assert;

/*
 {
 "Method" : "getProjectAncestors",
 "Params" : {
 "id": ""
 }
 }
 */
public class GetProjectAncestorsMethod extends AutoWebClientAPIMethod {

  @Override
  public String getMethodName() {
    return "getProjectAncestors";
  }

  @Override
  protected void addRequiredCallParameters() {
    m_inputParams.putIfAbsent(StringConstants.id, "DEFAULT_VALUE");
  }

  @Override
  protected void defaultVerification() {
    Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
  }

  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.responseCode);
    verifyErrors();
  }

}

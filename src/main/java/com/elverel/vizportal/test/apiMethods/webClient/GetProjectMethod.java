/*
 * Fetches one project by id through getProject and copies its id, name, owner details,
 * description, timestamps and controlledPermissionsEnabled flag into the response map. Inputs are
 * declared through constructParamProperties, and the project fields are added in
 * customizeResponseMap. Both verification methods call super first and then check the project
 * fields.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 {
 "Method" : "getProject",
 "Params" : {
 "id": "",
 "solr_wait_time": 5200
 }
 }
 */
public class GetProjectMethod extends AutoWebClientAPIMethod {

  @Override
  public String getMethodName() {
    return "getProject";
  }

  @Override
  protected void addRequiredCallParameters() {
    // A missing id gets the placeholder DEFAULT_VALUE; a supplied id is kept.
    m_inputParams.putIfAbsent(StringConstants.id, "DEFAULT_VALUE");
  }

  @Override
  protected List<ParamProperties> constructParamProperties() {
    List<ParamProperties> returnList = new ArrayList<>();

    returnList.add(new ParamProperties(StringConstants.id, true, true));
    // The fourth argument is the wait time from the VizportalApiLibConfig singleton, read each
    // time the list is built.
    returnList.add(new ParamProperties(StringConstants.solr_wait_time, false, false,
        VizportalApiLibConfig.getInstance().getSolrWaitTime()));

    return returnList;
  }

  @Override
  protected void customizeResponseMap(TabHttpResponse tabHttpResponse,
      Map<String, Object> responseMap) {
    // No exception is caught here, so a missing path makes JsonPath.read throw out of this method.
    // The fields after it are then not stored.
    String json = tabHttpResponse.getContent();

    // Values are stored as JsonPath returns them, not converted to strings.
    responseMap.put(StringConstants.projectId,
        JsonPath.read(json, "$.result.id", new Predicate[0]));
    responseMap.put(StringConstants.projectName,
        JsonPath.read(json, "$.result.name", new Predicate[0]));
    responseMap.put(StringConstants.ownerId,
        JsonPath.read(json, "$.result.owner.id", new Predicate[0]));
    responseMap.put(StringConstants.displayName,
        JsonPath.read(json, "$.result.owner.displayName", new Predicate[0]));
    responseMap.put(StringConstants.username,
        JsonPath.read(json, "$.result.owner.username", new Predicate[0]));
    responseMap.put(StringConstants.hasServerDisplay,
        JsonPath.read(json, "$.result.owner.hasServerDisplay", new Predicate[0]));
    responseMap.put(StringConstants.description,
        JsonPath.read(json, "$.result.description", new Predicate[0]));
    responseMap.put(StringConstants.createdAt,
        JsonPath.read(json, "$.result.createdAt", new Predicate[0]));
    responseMap.put(StringConstants.updatedAt,
        JsonPath.read(json, "$.result.updatedAt", new Predicate[0]));
    responseMap.put(StringConstants.controlledPermissionsEnabled,
        JsonPath.read(json, "$.result.controlledPermissionsEnabled", new Predicate[0]));
  }

  @Override
  protected void defaultVerification() {
    // Test for a 200 response.
    super.defaultVerification();
    // and that the project fields are present
    verifyValueExists(StringConstants.projectName);
    // The name only has to exist, while both ids must pass the integer check.
    verifyValueIsInt(StringConstants.projectId);
    verifyValueIsInt(StringConstants.ownerId);
  }

  @Override
  protected void customVerification() {
    // The inherited status and error checks run before the project-specific fields are compared.
    super.customVerification();
    verifyValueIfNeeded(StringConstants.projectName);
    verifyValueIfNeeded(StringConstants.displayName);
    verifyValueIfNeeded(StringConstants.username);
    verifyValueIfNeeded(StringConstants.projectId);
    verifyValueIfNeeded(StringConstants.ownerId);
    verifyValueIfNeeded(StringConstants.hasServerDisplay);
    verifyValueIfNeeded(StringConstants.description);
    verifyValueIfNeeded(StringConstants.createdAt);
    verifyValueIfNeeded(StringConstants.updatedAt);
    verifyValueIfNeeded(StringConstants.controlledPermissionsEnabled);
  }
}

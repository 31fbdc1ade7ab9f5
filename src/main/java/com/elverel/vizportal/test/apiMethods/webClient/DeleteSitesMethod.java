/*
 * Declares deleteSites as an audited, pollable call: ids is declared as a parameter,
 * customizeResponseMap pulls the actionId out of the result and keeps it in a field, and
 * getPollInfo turns that id into a GetActionInfoMethod poll that waits for the first action's
 * state to be completed. The default check also requires the actionId, and getAuditInfo names the
 * Sites table and the DeleteSite event.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import static com.jayway.jsonpath.JsonPath.read;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.AuditEventType;
import com.elverel.vizportal.test.apiMethods.common.AuditInfo;
import com.elverel.vizportal.test.apiMethods.common.AuditTableName;
import com.elverel.vizportal.test.apiMethods.common.IAuditable;
import com.elverel.vizportal.test.apiMethods.common.IPollable;
import com.elverel.vizportal.test.apiMethods.common.PollInfo;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DeleteSitesMethod extends AutoWebClientAPIMethod implements IAuditable, IPollable {
  
    private static Logger s_logger = Logger.getLogger(DeleteSitesMethod.class);

    /**
     * Set by customizeResponseMap and read by getPollInfo, so a poll can only be built after a
     * response has been parsed; null means no id has been read.
     */
    private String m_actionId = null;
  
    @Override
    public String getMethodName() {
        return "deleteSites";
    }
  
  @Override
  protected List<ParamProperties> constructParamProperties() {
    List<ParamProperties> returnList = new ArrayList<ParamProperties>();
    
    // ids is flagged as JSON but, unlike the other delete calls, not required.
    returnList.add(new ParamProperties(StringConstants.ids, true, false));
    
    return returnList;
  }
  
  /*
   * Parses the actionId from the response so that it can be polled.
   */
  @Override
  protected void customizeResponseMap(final TabHttpResponse tabHttpResponse, final Map<String, Object> responseMap) {
    String json = tabHttpResponse.getContent();
    try {
      // If $.result.actionId reads as null, toString throws the NullPointerException handled
      // below, and neither the field nor the map is set.
      m_actionId = read(json, "$.result." + StringConstants.actionId).toString();
      responseMap.put(StringConstants.actionId, m_actionId);
    }
    catch (NullPointerException e) {
      s_logger.info("deleteSites did not return an acitonId. Depending on the test case this may be expected.");
    }
  }
  
  @Override
  protected void defaultVerification() {
    super.defaultVerification();
    verifyValueExists(StringConstants.actionId);
  }
  
  @Override
  public AuditInfo getAuditInfo() {
    return new AuditInfo(
        AuditTableName.Sites,
        AuditEventType.DeleteSite);
  }
  
  @Override
  public PollInfo getPollInfo() {
    if (m_actionId == null) {
      return null;
    }
    
    GetActionInfoMethod awaitMethod = new GetActionInfoMethod();
    
    Map<String, String> inputParams = new HashMap<String, String>();
    Map<String, Object> verifyParams = new HashMap<String, Object>();
    
    inputParams.put(StringConstants.actionId, m_actionId);
    inputParams.put(StringConstants.solr_wait_time, "0");
    // The path actions.0.state targets the first entry of the actions list.
    verifyParams.put("actions.0.state", "completed");

    return new PollInfo(awaitMethod, inputParams, verifyParams, true);
        
  }
}

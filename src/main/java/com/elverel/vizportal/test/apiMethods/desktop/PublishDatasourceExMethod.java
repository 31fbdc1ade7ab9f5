/*
 * Publishes a batch of datasources by running a PublishDatasourceMethod once per item with a
 * shared parameter map, adding a numeric suffix to the base name for each item. Every publish is
 * issued first, and its method object is kept in order. A second pass then waits on each one's
 * PollInfo, when it has one, and verifies it. Each response is merged into one map and recorded in
 * GlobalResponseMap, and the number of publishes that returned 200 or 201 is returned under the
 * count key for customVerification to check.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.vizportal.test.apiMethods.common.PollInfo;
import com.elverel.vizportal.test.helpers.Randomness;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishDatasourceExMethod extends VerifiableDesktopApiMethodBase {
  @Override
  protected void addRequiredCallParameters() {
    // putIfAbsent keeps any value the caller supplied and only marks missing required keys with a
    // placeholder.
    m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.projectName, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.resourceType, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.target_site, "DEFAULT_VALUE");
  }

  @Override
  protected Map<String, Object> runit() {
    ParamsMap inputParams = new ParamsMap();
    Map<String, Object> responseMap = new HashMap<>();

    // Get our parameters
    String authenkey = m_inputParams.get(StringConstants.authenticity_token, StringConstants.globalKey(StringConstants.authenticity_token));
    String language = m_inputParams.get(StringConstants.language, "en");
    String datasourceName = m_inputParams.get(StringConstants.name, Randomness.random.nextAlphanumeric());
    String projectName = m_inputParams.get(StringConstants.projectName, "Default");
    String resourceType = m_inputParams.get(StringConstants.resourceType, "datasource");
    String siteUrlNamespace = m_inputParams.get(StringConstants.target_site, "");
    String resourcesFolder = m_inputParams.get(StringConstants.resourcesFolder, VizportalApiLibConfig.getInstance().getTestDatasourcesLocation());
    String resourceFilename = m_inputParams.get(StringConstants.resourceFilename);
    String tags = m_inputParams.get(StringConstants.tags);
    // Both are parsed with Integer.parseInt, so a non-numeric count or index throws
    // NumberFormatException before anything is published; a count of zero or less publishes
    // nothing and reports a count of "0".
    Integer count = Integer.parseInt(m_inputParams.get(StringConstants.count, "1"));
    Integer index = Integer.parseInt(m_inputParams.get(StringConstants.index, "0"));
    Integer datasourceCount = 0;

    // Clear the response
    responseMap.clear();

    // Put all the params in our map
    inputParams.put(StringConstants.add_required_params, null);
    inputParams.put(StringConstants.authenticity_token, authenkey);
    inputParams.put(StringConstants.language, language);
    inputParams.put(StringConstants.projectName, projectName);
    inputParams.put(StringConstants.resourceType, resourceType);
    inputParams.put(StringConstants.target_site, siteUrlNamespace);
    inputParams.put(StringConstants.resourcesFolder, resourcesFolder);
    inputParams.put(StringConstants.resourceFilename, resourceFilename);
    inputParams.put(StringConstants.tags, tags);
    inputParams.put(StringConstants.async, "true");

    // Two loops: publish all datasources first, then wait on their polling and verify them.
    List<PublishDatasourceMethod> calledMethods = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      inputParams.put(StringConstants.async, "true");
      // The suffix is the loop counter shifted by index, so name "ds" with index 3 and count 2
      // yields "ds-3" and "ds-4".
      inputParams.put(StringConstants.name, String.format("%s-%s", datasourceName, Integer.toString(i + index)));

      // Each item gets a fresh method object, because each one keeps the name and datasourceId it
      // published for its later poll.
      PublishDatasourceMethod method = new PublishDatasourceMethod();
      responseMap.putAll(method.run(inputParams));

      // Save the global data
      GlobalResponseMap.addNewResponse(responseMap);

      // Add the called method to our list so we can wait on it later
      calledMethods.add(method);

      // Get the response code
      Integer responseCode;
      try {
        // A missing responseCode makes intValue throw and a non-Integer value makes the cast
        // throw; both fall back to 0 and are not counted.
        responseCode = ((Integer)responseMap.get(StringConstants.responseCode)).intValue();
      } catch (Exception exp) {
        // Don't try to parse null or a non-integer.
        responseCode = 0;
      }

      // If we succeeded, increment our published count
      if (responseCode == 200 || responseCode == 201) {
        datasourceCount++;
      }
    }

    // Make sure all the polling methods have completed
    for (PublishDatasourceMethod method : calledMethods) {
      // PublishDatasourceMethod returns no PollInfo only when its publish response had no
      // datasourceId, so only then is waiting skipped and verification runs straight away.
      PollInfo pollInfo = method.getPollInfo();
      if (pollInfo != null) {
        pollInfo.await();
      }
      method.verify();
    }

    // Return how many datasources we published
    responseMap.put(StringConstants.count, datasourceCount.toString());
    return responseMap;
  }

  /**
   * Left empty because each publish is already verified in runit.
   */
  @Override
  protected void defaultVerification() {}

  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.count);
  }
}

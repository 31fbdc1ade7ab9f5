/*
 * Publishes a batch of workbooks by running one reused PublishWorkbookMethod once per item, each
 * under the base name with a numeric suffix. Each run is verified right away, before the next one
 * starts, and its response is merged into a single map and recorded in GlobalResponseMap. The
 * number of runs that returned 200 or 201 is returned under the count key, which
 * customVerification checks.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.vizportal.test.helpers.Randomness;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

public class PublishWorkbookExMethod extends VerifiableDesktopApiMethodBase {
  private final PublishWorkbookMethod m_publishWorkbookMethod = new PublishWorkbookMethod();

  @Override
  protected void addRequiredCallParameters() {
    // putIfAbsent leaves caller values untouched; unlike the datasource batch, tags is also marked
    // as required here.
    m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.projectName, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.target_site, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.resourceType, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.tags, "DEFAULT_VALUE");
  }

  @Override
  protected Map<String, Object> runit() {
    ParamsMap inputParams = new ParamsMap();
    Map<String, Object> responseMap = new HashMap<String, Object>();

    // Get our parameters
    String authenkey = m_inputParams.get(StringConstants.authenticity_token, StringConstants.globalKey(StringConstants.authenticity_token));
    String language = m_inputParams.get(StringConstants.language, "en");
    String workbookName = m_inputParams.get(StringConstants.name, Randomness.random.nextAlphanumeric());
    // With no projectName given, the fallback is the global key for projectName rather than a
    // fixed project name.
    String projectName = m_inputParams.get(StringConstants.projectName, StringConstants.globalKey(StringConstants.projectName));
    String resourceType = m_inputParams.get(StringConstants.resourceType, "workbook");
    String siteUrlNamespace = m_inputParams.get(StringConstants.target_site, "");
    String resourcesFolder = m_inputParams.get(StringConstants.resourcesFolder, VizportalApiLibConfig.getInstance().getTestWorkbooksLocation());
    String resourceFilename = m_inputParams.get(StringConstants.resourceFilename);
    String tags = m_inputParams.get(StringConstants.tags);
    // Parsed with Integer.parseInt, so non-numeric input throws NumberFormatException; a count of
    // zero or less skips the loop and reports "0".
    Integer count = Integer.parseInt(m_inputParams.get(StringConstants.count, "1"));
    // index offsets the suffix, so name "wb" with index 5 and count 3 publishes "wb-5", "wb-6" and
    // "wb-7".
    Integer index = Integer.parseInt(m_inputParams.get(StringConstants.index, "0"));
    Integer workbookCount = 0;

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

    // Loop through this suckah
    for (int i = 0; i < count; i++) {
      // But first, replace name with a new name
      inputParams.put(StringConstants.name, String.format("%s-%s", workbookName, Integer.toString(i + index)));

      // Run the method and save the global data
      responseMap.putAll(m_publishWorkbookMethod.run(inputParams));
      // putAll keeps keys from earlier iterations that the latest response lacks, so the merged
      // map grows across the batch.
      GlobalResponseMap.addNewResponse(responseMap);

      // Verify
      m_publishWorkbookMethod.verify();

      // Get the response code
      Integer responseCode = 0;
      try {
        // If responseCode is missing or not an Integer, the exception is swallowed and
        // responseCode keeps its initial 0, so that run is not counted.
        responseCode = ((Integer)responseMap.get(StringConstants.responseCode)).intValue();
      } catch (Exception exp) {
        // Don't try to parse null or a non-integer.
      }

      // If we succeeded, increment our published count
      if (responseCode == 200 || responseCode == 201) {
        workbookCount++;
      }
    }

    // Return our publish count
    responseMap.put(StringConstants.count, workbookCount.toString());
    // The count is returned as a string, e.g. "3" when every run of a three-item batch succeeded.
    return responseMap;
  }

  /**
   * Empty because each workbook is already verified inside the loop.
   */
  @Override
  protected void defaultVerification() {}

  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.count);
  }
}

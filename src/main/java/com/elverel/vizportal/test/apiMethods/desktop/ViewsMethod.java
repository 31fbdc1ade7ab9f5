/*
 * Builds a GET request for one view page from the workbook and view names plus a set of
 * colon-prefixed embedding options, sends it, and stores the status code, the raw body and the
 * trimmed page title in the response map. The verification methods read only what runit stored in
 * m_response, so the keys put here decide what defaultVerification and customVerification can
 * check.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.junit.Assert;

/**
 * Opens a view page with the embedding parameters and reads the page title.
 */
public class ViewsMethod extends VerifiableDesktopApiMethodBase {

  @Override
  protected void addRequiredCallParameters() {
  }

  @Override
  protected Map<String, Object> runit() {
    HashMap<String, Object> responseMap = new HashMap<String, Object>();

    // Every option has a default, and an option set to an empty string is left out of the query;
    // preview defaults to empty, so it is sent only when a test supplies it.
    String workbookName = m_inputParams.get("workbookName", "");
    String viewName = m_inputParams.get("viewName", "");
    String previewFlag = m_inputParams.get("preview", "");
    String embedFlag = m_inputParams.get("embed", "y");
    String apiId = m_inputParams.get("apiID", "handler0");
    String showVizHome = m_inputParams.get("showVizHome", "n");
    String bootstrapWhenNotified = m_inputParams.get("bootstrapWhenNotified", "y");
    String toolbar = m_inputParams.get("toolbar", "top");
    String openAuthoringInTopWindow = m_inputParams.get("openAuthoringInTopWindow", "true");

    String url = "/views";
    // With all defaults and names wb and v, the path becomes
    // /views/wb/v?:apiID=handler0&:embed=y&:showVizHome=n&:bootstrapWhenNotified=y&:toolbar=top&:openAuthoringInTopWindow=true.
    String paramStr = String.format("?:apiID=%s", apiId);

    if (StringUtils.isNotEmpty(previewFlag)) {
      paramStr = paramStr + String.format("&:preview=%s", previewFlag);
    }
    if (StringUtils.isNotEmpty(embedFlag)) {
      paramStr = paramStr + String.format("&:embed=%s", embedFlag);
    }
    if (StringUtils.isNotEmpty(showVizHome)) {
      paramStr = paramStr + String.format("&:showVizHome=%s", showVizHome);
    }
    if (StringUtils.isNotEmpty(bootstrapWhenNotified)) {
      paramStr = paramStr + String.format("&:bootstrapWhenNotified=%s", bootstrapWhenNotified);
    }
    if (StringUtils.isNotEmpty(toolbar)) {
      paramStr = paramStr + String.format("&:toolbar=%s", toolbar);
    }
    if (StringUtils.isNotEmpty(openAuthoringInTopWindow)) {
      paramStr = paramStr + String.format("&:openAuthoringInTopWindow=%s", openAuthoringInTopWindow);
    }
    // Passing false means no clientxml prefix is added. The base warning is skipped whenever the
    // path contains auth in any case, which the openAuthoringInTopWindow option does, so the
    // warning is logged only when that option is empty.
    url = createMethodUrlString(String.format("%s/%s/%s%s", url, workbookName, viewName, paramStr), false);
    addPairToHttpParamsList(StringConstants.language, "en");
    TabHttpResponse tabHttpResponse = null;

    try {
      tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, null);
    } catch (IOException | URISyntaxException e) {
      s_logger.error(e.toString());
      // A transport failure yields null rather than a map, so none of the parsing below runs.
      return null;

    }

    try {
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);

      // A 401 or 404 leaves only the status code in the map, so html_page is absent in those
      // cases.
      if (responseCode != 401 && responseCode != 404 ) {
        String xml = tabHttpResponse.getContent();
        responseMap.put(StringConstants.xml, xml);
        // The group captures the text of the first title element that holds no angle bracket or
        // caret. For <title> Sales </title> the stored value is Sales, and with no match it is the
        // empty string.
        String regEx = "<title>([^>^<]*)</title>";
        Pattern patPage = Pattern.compile(regEx);
        Matcher matchPage = patPage.matcher(xml);
        String matchStr;
        if (matchPage.find()) {
          matchStr = matchPage.group(1);
        } else {
          matchStr = "";
        }
        responseMap.put(StringConstants.html_page, matchStr.trim());
      }
    } catch (Exception e) {
      // this is expected in the case of error tests
      s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    }
    return responseMap;
  }

  @Override
  protected void defaultVerification() {
    Assert.assertEquals(HttpStatus.SC_OK, m_response.get(StringConstants.responseCode));
  }

  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.responseCode);
    verifyValueIfNeeded(StringConstants.html_page);
  }
}

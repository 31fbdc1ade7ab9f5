/*
 * Requests a workbook page with a GET outside any site prefix and records only the status code and
 * body. Redirects are left unfollowed and verification hooks are empty.
 */
package com.elverel.vizportal.test.apiMethods.trusted;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class RequestWorkbookMethod extends TrustedTicketMethodBase {


    @Override
    protected void defaultVerification() {

    }

    @Override
    protected void customVerification() {

    }

    @Override
    protected Map<String, Object> runit() {
        String targetSite = m_inputParams.get(StringConstants.target_site, "");
        String workbookUrl = m_inputParams.get(StringConstants.workbookRepositoryUrl);

        // E.g. site "sales" and workbook "Book" give /t/sales/Book; with no site the path is
        // /Book.
        String urlPart = targetSite.isEmpty() ?
                "/" + workbookUrl :
                "/t/" + targetSite + "/" + workbookUrl;

        String url = createMethodUrlStringWithoutSitePrefix(urlPart);
        Map<String, String> queryParams = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        // Empty header and query maps mean this method adds nothing to the request beyond the
        // path.
        Optional<TabHttpResponse> tabHttpResponse = getResponseWithGet(url, headers, queryParams);

        Map<String, Object> responseMap = new HashMap<String, Object>();
        if (tabHttpResponse.isPresent()) {
            try {
                responseMap.put(StringConstants.responseCode, tabHttpResponse.get().getResponse().getStatusLine().getStatusCode());
                responseMap.put(StringConstants.responseBody, tabHttpResponse.get().getContent());
            } catch (Exception e) {
                // If reading the body fails, the status code already stored is still returned.
                s_logger.error("Failed to extract all expected values from response. ", e);
            }
        }

        return responseMap;

    }
}

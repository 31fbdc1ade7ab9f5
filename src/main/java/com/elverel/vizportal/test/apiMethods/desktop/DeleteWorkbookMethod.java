/*
 * Deletes a workbook by name on the server and records the HTTP status code in a response map.
 * runit posts a multipart form carrying the workbook name, the project name and an authenticity
 * token. defaultVerification expects status 200, while customVerification checks the status only
 * against whatever expected values the test case supplies.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Assert;

public class DeleteWorkbookMethod extends VerifiableDesktopApiMethodBase {

    @Override
    protected void addRequiredCallParameters() {
        // putIfAbsent adds each placeholder only when the test case gave no value, so existing
        // inputs are never overwritten.
        m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.projectName, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
    }
    
    @Override
    protected Map<String, Object> runit()  {
        HashMap<String, Object> responseMap = new HashMap<>();
        String url = createMethodUrlString("/delete_by_name/workbooks", true);
        // Each value is read from the input parameters by passing the key, a global key and an
        // empty-string default; for the name field the global key is workbookName, not name.
        String workbookUrl = m_inputParams.get(StringConstants.name, 
                StringConstants.globalKey(StringConstants.workbookName), "");
        String projectName = m_inputParams.get(StringConstants.projectName, 
                StringConstants.globalKey(StringConstants.projectName), "");     
        String authenkey = m_inputParams.get(StringConstants.authenticity_token,
                StringConstants.globalKey(StringConstants.authenticity_token), "");      

        Map<String, ContentBody> bodyParts = new HashMap<>();  
        try {        
            bodyParts.put(StringConstants.name, new StringBody(workbookUrl, Charset.forName("UTF-8")));
            // The input parameter is called projectName but the form field it fills is project, so
            // renaming either constant changes what the server receives.
            bodyParts.put(StringConstants.project, new StringBody(projectName, Charset.forName("UTF-8")));
            bodyParts.put(StringConstants.authenticity_token, new StringBody(authenkey));
        } catch (UnsupportedEncodingException e) {
            // An encoding failure logs and returns null instead of a map, so the caller gets no
            // response code at all.
            s_logger.error(e.toString());
            return null;
        }
        TabHttpResponse tabHttpResponse;
        try {
            tabHttpResponse = TabHttpRequest.postMultipart(url, null, null, bodyParts, Charset.forName("UTF-8"));
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }
        try {
            // The status is stored as an Integer because defaultVerification compares it with
            // Integer.valueOf(200); a failure reading it is only logged at info level, leaving an
            // empty but non-null map.
            responseMap.put(StringConstants.responseCode, tabHttpResponse.getResponse().getStatusLine().getStatusCode());
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. "
                    + "This might be expected based on test case");
        }
        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
    }
}

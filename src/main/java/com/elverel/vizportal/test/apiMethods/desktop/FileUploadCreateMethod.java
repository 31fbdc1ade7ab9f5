/*
 * Opens a new upload session on the server with a bodiless POST and reports the session's GUID
 * along with its data and total counters. On status 200, runit parses the reply's result element
 * attributes into the response map. defaultVerification then requires the GUID to exist and both
 * counters to equal the string "0". FileUploadAppendMethod reads a GUID under the same uploadGuid
 * key for its writes.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.junit.Assert;
import org.w3c.dom.Document;

public class FileUploadCreateMethod extends VerifiableDesktopApiMethodBase {

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        verifyValueExists(StringConstants.uploadGuid);
      // These should always be "0" initially
      Assert.assertEquals("FileUploadCreate should always have uploaded data value of 0",
          m_response.get(StringConstants.uploadData), "0");
      Assert.assertEquals("FileUploadCreate should always have total data value of 0",
          m_response.get(StringConstants.uploadTotal), "0");
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.uploadGuid);
        verifyValueIfNeeded(StringConstants.uploadData);
        verifyValueIfNeeded(StringConstants.uploadTotal);
    }

    @Override
    protected Map<String, Object> runit() {
       String url =  createMethodUrlString("/file_uploads/create.xml", true);
       TabHttpResponse tabHttpResponse;
       try {
           // Both trailing arguments are null, so only the URL and the accumulated HTTP parameters
           // list shape the request.
           tabHttpResponse = TabHttpRequest.post(url, m_httpParamslist, null, null);
       } catch (IOException | URISyntaxException e) {
           s_logger.error(e.toString());
           return null;
       }
       HashMap<String, Object> responseMap = new HashMap<>();
       try {
           int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
           responseMap.put(StringConstants.responseCode, responseCode);
           // Only a 200 reply is parsed; any other status leaves just the response code for
           // verification.
           if (responseCode == HttpStatus.SC_OK) {
               String xml = tabHttpResponse.getContent();
               responseMap.put(StringConstants.xml,  xml);
               Document xmlDoc;

               xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(),  xml);


               responseMap.put(StringConstants.xmlDoc, xmlDoc);
               // The attribute values are stored as strings, which is why defaultVerification
               // compares the counters with "0" rather than an integer.
               responseMap.put(StringConstants.uploadGuid,  XmlHelper.evaluateXPathExpr(xmlDoc, "result/@guid"));
               responseMap.put(StringConstants.uploadData,  XmlHelper.evaluateXPathExpr(xmlDoc, "result/@data"));
               responseMap.put(StringConstants.uploadTotal,  XmlHelper.evaluateXPathExpr(xmlDoc, "result/@total"));
           }            
       } catch (Exception e) {
           // Failures while reading or parsing are logged at info level only, keeping whatever
           // entries were already stored.
           s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
       }
       return responseMap;
    }

}

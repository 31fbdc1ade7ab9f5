/*
 * Sends one HTTP GET to an XML endpoint on the configured server and returns the status code in a
 * map under StringConstants.responseCode. callXmlApi asks getResponseFromXmlApi for the response,
 * and that method gets its URL from createXmlApiUrl. The verification hooks inherited from the
 * base class do nothing here, and runit returns null.
 */
package com.elverel.vizportal.test.apiMethods.xmlApis;

import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.VerifiableHttpAPIWrapperMethodBase;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class XmlMethodApis extends VerifiableHttpAPIWrapperMethodBase {

    private static Logger s_logger = Logger.getLogger(XmlMethodApis.class);

    @Override
    protected void defaultVerification() {

    }

    @Override
    protected void customVerification() {

    }

    @Override
    protected Map<String, Object> runit() {
        return null;
    }

    /**
     * The map is empty when no response came back: getResponseFromXmlApi then returns null, the
     * chained call throws, and the exception is logged instead of passed on.
     */
    public Map<String, Object> callXmlApi(String siteID, String methodName) {
        HashMap<String, Object> responseMap = new HashMap<>();

        TabHttpResponse tabHttpResponse = getResponseFromXmlApi(siteID, methodName);

        int responseCode = 0;
        try {
            responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
        } catch (Exception e) {
            s_logger.info("Failed to extract response code This might be expected based on test " +
                    "case");
        }

        return responseMap;
    }

    /**
     * Returns null after logging when the GET throws IOException or URISyntaxException; callers
     * must handle that null.
     */
    private TabHttpResponse getResponseFromXmlApi(String siteID, String methodName) {
        String methodUrlString = createXmlApiUrl(siteID, methodName);
        s_logger.info("Get: " + methodUrlString);

        try {
            TabHttpResponse tabHttpResponse = TabHttpRequest.get(methodUrlString, null);
            s_logger.info("Response: " +
                    tabHttpResponse.getResponse().getStatusLine().getStatusCode());
            return tabHttpResponse;
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }

    }

    /**
     * For host H, siteID "s1" and "users.xml" this gives H/t/s1/users.xml; a null or empty siteID
     * gives H/users.xml, which StringUtils.isEmpty checks without failing on null.
     */
    private String createXmlApiUrl(String siteID, String methodName) {
        if (StringUtils.isEmpty(siteID)) {
            return String.format("%s/%s", ServerTestConfig.getInstance().getHostUri(), methodName);
        } else {
            return String.format("%s/t/%s/%s", ServerTestConfig.getInstance().getHostUri(), siteID,
                    methodName);
        }
    }

}

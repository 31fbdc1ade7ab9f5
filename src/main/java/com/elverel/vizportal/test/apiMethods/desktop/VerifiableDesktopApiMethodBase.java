package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.vizportal.test.apiMethods.common.VerifiableHttpAPIWrapperMethodBase;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.helpers.XmlHelper;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.StringUtils;
import org.junit.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Generic base class for any api call that is used by Tableau Desktop
 */
public abstract class VerifiableDesktopApiMethodBase extends VerifiableHttpAPIWrapperMethodBase {

  /**
   * Read once when the class is first loaded, so later changes to the config setting do not affect
   * calls already made through this class.
   */
  protected static boolean s_useWGServerApis = false;
  static{
    if (VizportalApiLibConfig.getInstance().getUseWGServerAPIs()){
      s_useWGServerApis = true;
    }
  }

  /**
   * For desktop api calls. Creates the url for the http call
   *
   * Desktop apis - if we are not using the WGServer setting, ALL api call should
   * be prefixed with addtional '/vizportal/api/clientxml'. If we are using WGServer
   * API setting, we use the regular route
   */
  protected String createMethodUrlString(String defaultMethodUrl, boolean isPortedToVizportal) {
    warnOnWgserverApiCall(defaultMethodUrl, isPortedToVizportal);
    return super.createMethodUrlString(getApiUrlPrefix(isPortedToVizportal) + defaultMethodUrl);
  }

  /**create a default url string without add the site url namespace prefix.
   * The same api prefix rules as in createMethodUrlString apply.
   * */
  protected String createMethodUrlStringWithoutSitePrefix(String defaultMethodUrl, boolean isPortedToVizportal) {
    warnOnWgserverApiCall(defaultMethodUrl, isPortedToVizportal);
    return super.createMethodUrlStringWithoutSitePrefix(getApiUrlPrefix(isPortedToVizportal) + defaultMethodUrl);
  }


  /**
   * Logs a warning for calls not ported to Vizportal, unless the URL contains "auth" in any letter
   * case. For example, "/auth/login" stays quiet.
   */
  private void warnOnWgserverApiCall(String defaultMethodUrl, boolean isPortedToVizportal){
    if (!isPortedToVizportal && !StringUtils.containsIgnoreCase(defaultMethodUrl, "auth")){
      s_logger.warn("A WGServer Api is being called. url: " + defaultMethodUrl);
    }
  }

  /**
   * Only ported calls get a prefix, and only when the WGServer setting is off. For example,
   * "/byname/workbooks" becomes "/vizportal/api/clientxml/byname/workbooks". In every other case
   * the URL is left unchanged.
   */
  private String getApiUrlPrefix(boolean isPortedToVizportal) {
    String apiPrefix = "";
    if (isPortedToVizportal && !s_useWGServerApis) {
      apiPrefix = "/vizportal/api/clientxml";
    }
    return  apiPrefix;
  }

  /**
   * Uses xpath to verify the existence of a value.
   * Similar to generic verifyValueExists, but uses xpath instead
   * @param path the xpath to look up in the response xml
   * @return the matched node as an xml string
   */
  protected String verifyXPathValueExists(String path){
    // Expects runit to have stored a parsed Document under "xmlDoc". A missing entry passes null
    // on to the node lookup.
    Document xmlDoc = (Document)m_response.get("xmlDoc");
    Node node = XmlHelper.getSingleNode(xmlDoc, path);
    if (node != null) {
      String xml = null;
      try {
        xml = XmlHelper.nodeToString(node);
      } catch (TransformerException e) {
        Assert.fail("Failed to find XPath: " + path + " in m_response XML");
      }
      return xml;
    }else{
      Assert.fail("Failed to find XPath: " + path + " in m_response XML");
      return null; // NOTE: fail throws an exception, so we won't really get here
    }
  }

  /**
   * Does nothing unless the test lists verifyKey. When it does, the matched node serialised as XML
   * text is compared with the expected value.
   */
  protected void verifyXPathValueIfNeeded(String path, String verifyKey){
    if (m_verifyParams.containsKey(verifyKey)) {
      String actualValue = verifyXPathValueExists(path);
      String expectedValue = m_verifyParams.get(verifyKey);
      verifyValue(actualValue, expectedValue, verifyKey);
    }
  }

  /**
   * The subString must be contained (as the exact string) in the xml response
   */
  protected void verifySubstringExists(String subString){
    // The match is exact and case-sensitive against the raw XML string. If there is no "xml"
    // entry, this throws a NullPointerException instead of failing the assertion.
    String xml = (String) m_response.get("xml");
    Assert.assertTrue(xml.contains(subString));
  }
}

/*
 * Checks a lexicon XML document with JUnit assertions and copies selected values from it into a
 * map. verifyStructure runs verifyCapabilities, verifyRoles and verifyGroupsAndUsersPresent
 * according to its three flags, and verifyRoles calls verifyCapabilitiesInRole for each role.
 * fillResponseMap reads values by XPath through XmlHelper and stores them under fixed keys. A
 * failed check throws an AssertionError, and an id or display_order that is not an integer throws
 * NumberFormatException from Integer.parseInt.
 */
package com.elverel.vizportal.test.helpers;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.junit.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LexiconValidator {
  /**
   * Keys under which fillResponseMap stores the display_name of the first capability and of the
   * first role.
   */
  public static final String FIRST_CAPABILITY_DISPLAY_NAME = "firstCapabilityDisplayName";
  public static final String FIRST_ROLE_DISPLAY_NAME = "firstRoleDisplayName";
  /**
   * Key that verifyStructure reads from verifyParams and passes through Boolean.parseBoolean, so a
   * missing key or any value other than a case-insensitive "true" means groups and users are
   * expected to be empty.
   */
  public static final String GROUPS_AND_USERS_PRESENT = "groupsAndUsersPresent";
  public static final String VERIFY_ROLES = "verifyRoles";
  public static final String VERIFY_CAPABILITIES = "verifyCapabilities";

  /**
   * display_order must never decrease, and equal values are allowed. lastDisplayOrder starts at
   * -1, so any first value of 0 or more passes. For example, orders 1, 3, 3 pass, while 3 followed
   * by 2 fails on the second capability.
   */
  public static void verifyCapabilities(Document xmlDoc) {
    Node capabilitiesNode = XmlHelper.getSingleNode(xmlDoc, "//lexicon/capabilities");
    NodeList capabilityNodeList = capabilitiesNode.getChildNodes();
    int lastDisplayOrder = -1;
    // The child list also holds the whitespace text nodes between elements, which is why only
    // Element nodes are checked.
    for (int i = 0; i < capabilityNodeList.getLength(); i++) {
      Node node = capabilityNodeList.item(i);
      // Check if this node is an Element node, and not a text node
      if (node instanceof Element) {
        Element capabilityElement = (Element) node;
        Assert.assertEquals("All child nodes of the <capabilities> node should be <capability> nodes", "capability",
            capabilityElement.getNodeName());
        Assert.assertNotNull("<capability> nodes has null name", XmlHelper.getChildElementText(capabilityElement, "name"));
        Assert.assertNotNull("<capability> nodes has null display_name",
            XmlHelper.getChildElementText(capabilityElement, "display_name"));
        Assert.assertNotNull("<capability> nodes has null display_order",
            XmlHelper.getChildElementText(capabilityElement, "display_order"));
        Assert.assertNotNull("<capability> nodes has null id", XmlHelper.getChildElementText(capabilityElement, "id"));
        // Parsing comes after the null checks, so a missing display_order fails with the assertion
        // message rather than an exception. The id is parsed the same way just below, and a
        // non-numeric id throws NumberFormatException.
        int displayOrder = Integer.parseInt(XmlHelper.getChildElementText(capabilityElement, "display_order"));
        Assert.assertTrue("Capabilities are not in ascending display_order.", displayOrder >= lastDisplayOrder);
        lastDisplayOrder = displayOrder;

        // this shouldn't assert
        Integer.parseInt(XmlHelper.getChildElementText(capabilityElement, "id"));
      }
    }
  }

  public static void verifyRoles(Document xmlDoc) {
    NodeList roleNodes;
    try {
      roleNodes = XmlHelper.evaluateXPathExprToNodes(xmlDoc, "//lexicon/roles/role");
    } catch (XPathExpressionException e) {
      // Assert.fail throws, so the return is never reached; it only lets the compiler treat
      // roleNodes as assigned for the loop.
      Assert.fail("Failed to evaluate XPath: " + e.getMessage());
      return;
    }

    for (int i = 0; i < roleNodes.getLength(); i++) {
      Node node = roleNodes.item(i);
      // Check if this node is an Element node, and not a text node.
      if (node instanceof Element) {
        Element roleElement = (Element) node;
        Assert.assertNotNull("<role> nodes has null name", XmlHelper.getChildElementText(roleElement, "name"));
        Assert.assertNotNull("<role> nodes has null display_name",
            XmlHelper.getChildElementText(roleElement, "display_name"));
        Assert.assertNotNull("<role> nodes has null id", XmlHelper.getChildElementText(roleElement, "id"));
        // this shouldn't assert
        Integer.parseInt(XmlHelper.getChildElementText(roleElement, "id"));
        verifyCapabilitiesInRole(roleElement);
      }
    }
  }

  public static void verifyCapabilitiesInRole(Element roleElement) {
    // getElementsByTagName searches all descendants, not only direct children, so a capabilities
    // element nested deeper inside the role also counts toward the exactly-one check.
    NodeList capabilitiesNodeList = roleElement.getElementsByTagName("capabilities");
    Assert.assertEquals("Each <role> node should have exactly one <capabilities> child node.", 1, capabilitiesNodeList
        .getLength());
    // Unlike the top-level list, capabilities inside a role need only name and a numeric id;
    // display_name and display_order are not checked.
    NodeList capabilityNodeList = capabilitiesNodeList.item(0).getChildNodes();
    for (int i = 0; i < capabilityNodeList.getLength(); i++) {
      Node node = capabilityNodeList.item(i);
      // Check if this node is an Element node, and not a text node.
      if (node instanceof Element) {
        Element capabilityElement = (Element) node;
        Assert.assertEquals("All child nodes of the <capabilities> node should be <capability> nodes", "capability",
            capabilityElement.getNodeName());
        Assert.assertNotNull("<capability> nodes has null name", XmlHelper.getChildElementText(capabilityElement, "name"));
        Assert.assertNotNull("<capability> nodes has null id", XmlHelper.getChildElementText(capabilityElement, "id"));
        // this shouldn't assert
        Integer.parseInt(XmlHelper.getChildElementText(capabilityElement, "id"));
      }
    }
  }

  public static void verifyGroupsAndUsersPresent(Document xmlDoc, boolean isGroupsAndUsersPresent) {
    Node groupsNode = XmlHelper.getSingleNode(xmlDoc, "//lexicon/groups");
    Node usersNode = XmlHelper.getSingleNode(xmlDoc, "//lexicon/users");
    if (isGroupsAndUsersPresent) {
      // hasChildNodes is true for any child, including whitespace-only text, so an element holding
      // just whitespace counts as non-empty here.
      Assert.assertTrue("<groups> node should not be empty.", groupsNode.hasChildNodes());
      Assert.assertTrue("<users> node should not be empty.", usersNode.hasChildNodes());
    } else {
      Assert.assertFalse("<groups> node should be empty.", groupsNode.hasChildNodes());
      Assert.assertFalse("<users> node should be empty.", usersNode.hasChildNodes());
    }
  }

  /**
   * Add different metrics to responseMap. Group values are stored under keys built as
   * "groups" + separator + index + separator + field name, where the separator is
   * StringConstants.globalCalledAsChar and the field is name, friendly_name or id.
   * @param xmlDoc xml format document will be parsed
   * @param responseMap metrics map
   */
  public static void fillResponseMap(Document xmlDoc, Map<String, Object> responseMap) throws XPathExpressionException {
    responseMap.put(StringConstants.defaultDomain,
        XmlHelper.evaluateXPathExpr(xmlDoc, "//lexicon/default_domain"));
    responseMap.put(StringConstants.groupsAndUsersCount ,
        XmlHelper.evaluateXPathExpr(xmlDoc, "//lexicon/groups_and_users_domain/@size"));
    responseMap.put(FIRST_CAPABILITY_DISPLAY_NAME,
        XmlHelper.evaluateXPathExpr(xmlDoc, "//lexicon/capabilities/capability[1]/display_name"));
    responseMap.put(FIRST_ROLE_DISPLAY_NAME,
        XmlHelper.evaluateXPathExpr(xmlDoc, "//lexicon/roles/role[1]/display_name"));
    // XPath count() yields the number of group elements, which is parsed into the loop bound.
    String groupsCount = XmlHelper.evaluateXPathExpr(xmlDoc, "count(//lexicon/groups/group)");
    responseMap.put("groupCount", groupsCount);
    int countInt = Integer.parseInt(groupsCount);
    for (int i = 0; i < countInt; i++) {
      // XPath positions start at 1 while the map keys start at 0. With two groups, the second one
      // (i = 1) is read from group[2] and stored under "groups", separator, "1", separator, then
      // the field name.
      String xPathPrefix = "//lexicon/groups/group[" + Integer.toString(i + 1) + "]/";
      String keyNamePrefix = "groups" + StringConstants.globalCalledAsChar + Integer.toString(i) + StringConstants.globalCalledAsChar;
      responseMap.put(keyNamePrefix + StringConstants.name,
          XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "name"));
      responseMap.put(keyNamePrefix + StringConstants.friendly_name,
          XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "friendly_name"));
      responseMap.put(keyNamePrefix + StringConstants.id,
          XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "id"));
    }
  }

  /**
   * Each flag runs its check independently. verifyParams is read only when
   * shouldVerifyGroupsAndUsers is true, so the other checks do not touch it.
   */
  public static void verifyStructure(Document xmlDoc, Map<String, String> verifyParams,
                                     boolean shouldVerifyCapbabilities, boolean shouldVerifyRoles,
                                     boolean shouldVerifyGroupsAndUsers) {
    if (shouldVerifyCapbabilities) {
      verifyCapabilities(xmlDoc);
    }
    if (shouldVerifyRoles) {
      verifyRoles(xmlDoc);
    }
    if (shouldVerifyGroupsAndUsers) {
      String paramValue = verifyParams.get(GROUPS_AND_USERS_PRESENT);
      boolean expected = Boolean.parseBoolean(paramValue);
      verifyGroupsAndUsersPresent(xmlDoc, expected);
    }
  }
}

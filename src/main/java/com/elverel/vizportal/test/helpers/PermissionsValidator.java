/*
 * Checks with JUnit assertions the shape of a permissions XML response under
 * top/permissions/plural. verifyPermissionsModel checks that the number of model elements equals
 * the count value and that each model has a name and repository-url, then passes each model to
 * verifyGrantees. That method matches the grantee elements against the model's own count and
 * checks their fields, and for each grantee verifyCapabilitiesInGrantee requires exactly one
 * capabilities element whose element children are capability entries. Each capability needs a
 * non-empty name, a numeric id and an is_allowed child.
 */
package com.elverel.vizportal.test.helpers;

import javax.xml.xpath.XPathExpressionException;

import org.junit.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PermissionsValidator extends LexiconValidator {

  /**
   * For example, with top "top", model "workbook" and plural "workbooks", the nodes come from
   * "top/permissions/workbooks/workbook" and the count from "top/permissions/workbooks/count".
   */
  public static void verifyPermissionsModel(Document xmlDoc, String topNodeName, String modelName, String modelNamePlural){
    int count = -1;
    NodeList modelNodes;
    try {
      modelNodes = XmlHelper.evaluateXPathExprToNodes(xmlDoc,
          String.format("%s/permissions/%s/%s", topNodeName, modelNamePlural, modelName));
      // Count text that is missing or not a number makes parseInt throw NumberFormatException,
      // which this catch does not handle.
      count = Integer.parseInt(XmlHelper.evaluateXPathExpr(xmlDoc,
          String.format("%s/permissions/%s/count", topNodeName, modelNamePlural)));
    } catch (XPathExpressionException e){
      Assert.fail("Failed to evaluate XPath: " + e.getMessage());
      // Assert.fail throws, so this return is never reached; it lets the compiler treat modelNodes
      // as assigned below.
      return;
    }

    Assert.assertEquals(String.format("a number of <%s> node doesn't match with <count>", modelName), count, modelNodes.getLength());
    Assert.assertEquals("<datasource> node count doesn't match", count, modelNodes.getLength());

    for (int i=0; i<count; i++){
      Element modelElement = (Element) modelNodes.item(i);
      Assert.assertNotNull(XmlHelper.getChildElementText(modelElement, "name"));
      Assert.assertNotNull(XmlHelper.getChildElementText(modelElement, "repository-url"));

      // XPath positions start at 1, hence i+1: for i=0 this selects workbook[1], the same model
      // element as modelNodes.item(i).
      Element granteesNode = (Element) XmlHelper.getSingleNode(xmlDoc,
          String.format("%s/permissions/%s/%s[%d]", topNodeName, modelNamePlural, modelName, i+1));
      PermissionsValidator.verifyGrantees(granteesNode);
    }

  }

  public static void verifyGrantees(Element granteesElement){
    // getElementsByTagName searches all descendants, not just direct children, so grantee elements
    // at any depth under the model are counted.
    NodeList granteeNodeList = granteesElement.getElementsByTagName("grantee");
    int count = Integer.parseInt(XmlHelper.getChildElementText(granteesElement, "count"));
    Assert.assertEquals("a number of <grantee> doesn't match with <count>", count, granteeNodeList.getLength());
    for (int i=0; i<granteeNodeList.getLength(); i++){
      Element granteeElement = (Element) granteeNodeList.item(i);
      Assert.assertNotNull("<grantee> node has null name", XmlHelper.getChildElementText(granteeElement, "name"));
      Assert.assertNotNull("<grantee> node has null friendly_name", XmlHelper.getChildElementText(granteeElement, "friendly_name"));
      Assert.assertNotNull("<grantee> node has null id", XmlHelper.getChildElementText(granteeElement, "id"));
      Assert.assertNotNull("<grantee> node has null is_group", XmlHelper.getChildElementText(granteeElement, "is_group"));
      PermissionsValidator.verifyCapabilitiesInGrantee(granteeElement);
      
    }
  }

  public static void verifyCapabilitiesInGrantee(Element granteeElement){
    NodeList capabilitiesNodeList = granteeElement.getElementsByTagName("capabilities");
    Assert.assertEquals("Each <role> node should have exactly one <capabilities> child node.", 1, capabilitiesNodeList.getLength());

    // Child nodes include whitespace text and comments, which is why only Element nodes are
    // checked below.
    NodeList capabilityNodeList = capabilitiesNodeList.item(0).getChildNodes();
    for (int i=0; i<capabilityNodeList.getLength(); i++){
      Node node = capabilityNodeList.item(i);
      if (node instanceof Element){
        Element capabilityElement = (Element) node;
        Assert.assertEquals("All child nodes of the <capabilities> node should be <capability> nodes",
            "capability", capabilityElement.getNodeName());
        String name = XmlHelper.getChildElementText(capabilityElement, "name");
        String id = XmlHelper.getChildElementText(capabilityElement, "id");
        String isAllowed = XmlHelper.getChildElementText(capabilityElement, "is_allowed");
        // name and id must be present and non-empty, is_allowed must be present
        Assert.assertNotNull("<capability> node has null name", name);
        // The null check above must come first, since isEmpty on a null name would throw instead
        // of failing with a clear message.
        Assert.assertTrue("<name> node is empty", !name.isEmpty());
        Assert.assertNotNull("<capability> node has null id", id);
        Assert.assertTrue("<id> node is empty", !id.isEmpty());
        // is_allowed only has to exist; it may be empty.
        Assert.assertNotNull("<capability> node has null is_allowed", isAllowed);

        // id must be numeric
        Integer.parseInt(XmlHelper.getChildElementText(capabilityElement, "id"));
      }
    }
  }

}

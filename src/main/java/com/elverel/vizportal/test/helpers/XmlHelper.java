/*
 * Parses XML strings into DOM documents, reads element text, evaluates XPath expressions to
 * strings or node sets, and turns nodes back into strings. The three static factories are created
 * once when the class loads and are shared by every call. Each call builds its own
 * DocumentBuilder, XPath or Transformer from them. getSingleNode sits on top of
 * evaluateXPathExprToNodes and returns null instead of throwing.
 */
package com.elverel.vizportal.test.helpers;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlHelper {

	/**
	 * The getters below hand out this same instance, so a setting changed on it by a caller also
	 * applies to later parses that use it.
	 */
	private static DocumentBuilderFactory s_documentFactory  = DocumentBuilderFactory.newInstance();
	private static XPathFactory s_xPathFactory = XPathFactory.newInstance();
	private static TransformerFactory s_transformerFactory = TransformerFactory.newInstance();
	private static Logger s_logger = Logger.getLogger(XmlHelper.class);

	public static DocumentBuilderFactory getDefaultDocumentFactory() {

		return s_documentFactory;
	}

	public static XPathFactory getDefaultXPathFactory() {

		return s_xPathFactory;
	}

	/**
	 * Gets a fresh builder from the given factory on each call; malformed XML surfaces as a
	 * SAXException.
	 */
	public static Document createXmlDoc(
		DocumentBuilderFactory factory,
		String                 xml)

			throws ParserConfigurationException, SAXException, IOException {

		DocumentBuilder builder = factory.newDocumentBuilder();
		// Resolve external entities and DTDs to nothing so parsing never reads external resources
		builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		Document        doc     = builder.parse(new InputSource(new StringReader(xml)));
		return doc;
	}

	/**
	 * Uses the first match in document order and returns the concatenated text of all its
	 * descendants; when no element has that tag, item(0) is null and the call throws
	 * NullPointerException.
	 */
	public static String getElementText(Document xmlDoc, String tagName) {

		return xmlDoc.getElementsByTagName(tagName).item(0).getTextContent();
	}

	/**
	 * Same as getElementText but searches only below the given element.
	 */
	public static String getChildElementText(Element element, String tagName) {

		return element.getElementsByTagName(tagName).item(0).getTextContent();
	}

	/**
	 * Compiles the path on every call; a STRING result is the string value of the first matching
	 * node, or an empty string when nothing matches.
	 */
	public static String evaluateXPathExpr(
		Document xmlDoc,
		String   xPathString)

			throws XPathExpressionException {

		XPath           xPath      = XmlHelper.getDefaultXPathFactory().newXPath();
		XPathExpression expression = xPath.compile(xPathString);
		String          result = (String) expression.evaluate(xmlDoc, XPathConstants.STRING);

		// Return the result of the evaluation.
		return result;
	}

	public static NodeList evaluateXPathExprToNodes(
		Document xmlDoc,
		String   xPathString)

			throws XPathExpressionException {

		XPath           xPath      = XmlHelper.getDefaultXPathFactory().newXPath();
		XPathExpression expression = xPath.compile(xPathString);
		NodeList        result = (NodeList) expression.evaluate(xmlDoc, XPathConstants.NODESET);

		// Return the result of the evaluation.
		return result;
	}

	/**
	 * Overload that evaluates against any node, so relative paths such as "./child" resolve from
	 * that node rather than the document root.
	 */
	public static NodeList evaluateXPathExprToNodes(
		Node   node,
		String xPathString)

			throws XPathExpressionException {

		XPath           xPath      = XmlHelper.getDefaultXPathFactory().newXPath();
		XPathExpression expression = xPath.compile(xPathString);
		NodeList        result = (NodeList) expression.evaluate(node, XPathConstants.NODESET);

		// Return the result of the evaluation.
		return result;
	}

	/**
	 * Returns null both when the path fails to compile and when the match count is not exactly
	 * one; two matches or zero matches both give null, with the count logged at info level.
	 */
	public static Node getSingleNode(
		Document xmlDoc,
		String   xPathString) {

		NodeList nodeList;
		try {
			nodeList = XmlHelper.evaluateXPathExprToNodes(xmlDoc, xPathString);
		} catch (XPathExpressionException e) {
			XmlHelper.s_logger.info("Failed to evaluate XPath: " + xPathString);
			return null;
		}

		if (nodeList.getLength() != 1) {
			XmlHelper.s_logger.info(
				"XPath should have evaluated to exactly one node for path " + xPathString +
				" instead it evaluated to " + nodeList.getLength() + " nodes.");
			return null;
		}

		return nodeList.item(0);
	}

	public static String nodeToString(Node node)
		throws TransformerException {

		// Elements and attributes yield only their text, without tags; other node types, such as a
		// whole Document, are serialized as markup.
		if (node.getNodeType() == Node.ELEMENT_NODE || node.getNodeType() == Node.ATTRIBUTE_NODE) {
			return node.getTextContent();

		} else {
			// A transformer created without a stylesheet copies the DOM unchanged, so the output
			// is the node's own XML.
			Transformer  transformer = s_transformerFactory.newTransformer();
			StringWriter sw          = new StringWriter();

			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(node), new StreamResult(sw));

			return sw.toString();
		}
	}
}

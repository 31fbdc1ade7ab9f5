/*
 * Posts the test case's input parameters as a form-encoded body to the table-relevance
 * recommendations endpoint and turns a 200 XML reply into a response map. runit sends the request,
 * records the status code and, on success, stores the uuid, the algorithm and a list of ranked
 * tables. getRankedTables builds one map per ranked_table node through getRankedTable, which adds
 * the join description from getJoinInformation. Parse failures are logged and keep whatever
 * entries were stored before them. defaultVerification asserts only the 200 code, and
 * customVerification checks nothing.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.junit.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetTableRelevanceMethod extends VerifiableDesktopApiMethodBase {

	
	@Override
	protected Map<String, Object> runit() {
		HashMap<String, Object> responseMap = new HashMap<String, Object>();
		Map<String, String> headers = new HashMap<>();
		String url = createMethodUrlString("/recommendations/table-relevance", true);
		// A null or empty parameter map gives an empty body rather than failing.
		String formData = urlEncodeParameters(m_inputParams);

		headers.put("Content-Type", ContentType.APPLICATION_FORM_URLENCODED.getMimeType());
		TabHttpResponse tabHttpResponse;
		try {
			s_logger.info("Making a POST request to url: " + url);
			// Inputs travel only in the form body built above, so the parameter-list argument is
			// null.
			tabHttpResponse = TabHttpRequest.post(url, null, headers, formData);
		} catch (IOException | URISyntaxException e) {
			s_logger.error("POST request failed with : ", e);
			// A transport failure returns null, whereas a parse failure below still returns the
			// partly filled map.
			return null;
		}

		try {
			int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);
			// Any other status leaves the map holding only the response code.
			if (responseCode == 200) {
				responseMap.put(StringConstants.contentType, tabHttpResponse.getResponse().getEntity().getContentType().getValue());
				String xml = tabHttpResponse.getContent();
				Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
				Node uuidNode = XmlHelper.getSingleNode(xmlDoc, "//table_relevance_recommendations/uuid");
				// A missing uuid node is stored as a null value, so the key is present either way.
				String uuid = uuidNode != null ? XmlHelper.nodeToString(uuidNode) : null;
				responseMap.put(StringConstants.responseUuid, uuid);

				Node algorithmNode = XmlHelper.getSingleNode(xmlDoc, "//table_relevance_recommendations/algorithm");
				String algorithm = algorithmNode != null ? XmlHelper.nodeToString(algorithmNode) : null;
				responseMap.put(StringConstants.algorithm, algorithm);

				// The stored list is null when ranked_tables is absent, and empty when it has no
				// ranked_table children.
				responseMap.put(StringConstants.rankedTables, getRankedTables(xmlDoc));
			}
		} catch (Exception e) {
			// This catches any exception, such as a ranked_table without a rank attribute, so keys
			// put before the failure remain and later ones are absent.
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case", e);
		}


		return responseMap;
	}

	@Override
	protected void defaultVerification() {
		Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
	}

	@Override
	protected void customVerification() {
		// do nothing for now, the only verification we want are the defaults
	}

	private static String urlEncodeParameters(ParamsMap paramsMap) {
		if (paramsMap == null || paramsMap.size() == 0) {
			return new String("");
		}

		// A builder with no scheme, host or path renders only the query, so parameters a=1 and b=2
		// give "?a=1&b=2", and the caller receives "a=1&b=2". Key order follows the map's key set.
		URIBuilder builder = new URIBuilder();
		for (String key : paramsMap.keySet()) {
			builder.addParameter(key, paramsMap.get(key));
		}
		// removing the first character for string before returning
		// because it is the query's leading question mark (?)
		return builder.toString().substring(1);
	}

	private static String evaluateXPathExpr(Node xmlNode, String xPathString) throws XPathExpressionException {
		// A fresh XPath is compiled on every call, and a path that matches nothing yields an empty
		// string under XPath string conversion.
		XPath xPath = XmlHelper.getDefaultXPathFactory().newXPath();
		XPathExpression expression = xPath.compile(xPathString);
		return (String) expression.evaluate(xmlNode, XPathConstants.STRING);
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> getRankedTables(Document xmlDoc) throws XPathExpressionException {
		// This check keeps "no ranked_tables element" (null) apart from "no ranked tables" (empty
		// list).
		Node rootNode = XmlHelper.getSingleNode(xmlDoc, "//table_relevance_recommendations/ranked_tables");
		if (rootNode == null) {
			s_logger.info("ranked_tables XML node not found in response. This may be expected depending on the test case");
			return null;
		}
		// The search runs from the document root, not from rootNode, and the nodes come back in
		// document order.
		NodeList tableNodes = XmlHelper.evaluateXPathExprToNodes(xmlDoc, "//table_relevance_recommendations/ranked_tables/ranked_table");
		List<Map<String, Object>> tables = new ArrayList<>();
		for (int nodeCtr = 0; nodeCtr < tableNodes.getLength(); nodeCtr++) {
			Node tableNode = tableNodes.item(nodeCtr);
			tables.add(getRankedTable(tableNode));
		}
		return tables;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getRankedTable(Node tableNode) throws XPathExpressionException {
		// Details are key/value entry pairs looked up by key text, and an absent entry gives an
		// empty string.
		String fullName = evaluateXPathExpr(tableNode, "./details/entry[key='fullyQualifiedTableName']/value");
		String score = evaluateXPathExpr(tableNode, "./details/entry[key='score']/value");
		NamedNodeMap attr = tableNode.getAttributes();
		// If rank or name is missing, getNamedItem returns null, and the exception reaches runit's
		// catch before rankedTables is stored.
		String rank = attr.getNamedItem("rank").getNodeValue();
		String shortName = attr.getNamedItem("name").getNodeValue();
		Map<String, Object> table = new HashMap<>();
		table.put(StringConstants.fullTableName, fullName);
		table.put(StringConstants.shortTableName, shortName);
		// Rank and score stay as the strings read from the XML.
		table.put(StringConstants.rank, rank);
		table.put(StringConstants.score, score);
		table.put(StringConstants.join, getJoinInformation(tableNode));
		return table;

	}

	@SuppressWarnings({ "unchecked" })
	private Map<String, Object> getJoinInformation(Node tableNode) throws XPathExpressionException {
		String joinType = evaluateXPathExpr(tableNode, "./join/relation/@join");
		// Both tables are read from the nested relation elements named LEFT_TABLE and RIGHT_TABLE,
		// and each is empty when the join is absent.
		String leftTableName = evaluateXPathExpr(tableNode, "./join/relation/relation[@name='LEFT_TABLE']/@table");
		String rightTableName = evaluateXPathExpr(tableNode, "./join/relation/relation[@name='RIGHT_TABLE']/@table");

		List<Map<String, String>> expressions = new ArrayList<>();
		NodeList expNodes = XmlHelper.evaluateXPathExprToNodes(tableNode, "./join/relation/clause/expression");
		for (int i = 0; i < expNodes.getLength(); i++) {
			Node expNode = expNodes.item(i);
			String expOperation = evaluateXPathExpr(expNode, "./@op");
			NodeList columnNodes = XmlHelper.evaluateXPathExprToNodes(expNode, "./expression");
			// Each clause expression is expected to hold two child expressions whose op attributes
			// name the columns.
			String firstColName = evaluateXPathExpr(columnNodes.item(0), "./@op");
			String lastColName = evaluateXPathExpr(columnNodes.item(1), "./@op");
			String leftColName = null;
			String rightColName = null;
			// Columns are sorted by prefix, not by position: with children "[RIGHT_TABLE].[id]"
			// then "[LEFT_TABLE].[cust_id]", the first lacks the prefix, so leftCol becomes
			// "[LEFT_TABLE].[cust_id]" and rightCol becomes "[RIGHT_TABLE].[id]".
			if (firstColName.startsWith("[LEFT_TABLE].")) {
				leftColName = firstColName;
				rightColName = lastColName;
			} else {
				leftColName = lastColName;
				rightColName = firstColName;
			}
			Map<String, String> expMap = new HashMap<>();
			expMap.put("operation", expOperation);
			expMap.put("leftCol", leftColName);
			expMap.put("rightCol", rightColName);
			expressions.add(expMap);
		}

		Map<String, Object> joinInfoMap = new HashMap<>();
		joinInfoMap.put("joinType", joinType);
		joinInfoMap.put("leftTableName", leftTableName);
		joinInfoMap.put("rightTableName", rightTableName);
		joinInfoMap.put("expressions", expressions);

		return joinInfoMap;

	}
}

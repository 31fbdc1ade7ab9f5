/*
 * Publishes a data source through a multipart POST and maps the XML reply to data source, owner
 * and project fields for verification. runit resolves each form value from the inputs with a
 * fallback: the global authenticity token and project name, or a random data source name. It then
 * adds the upload GUID to the shared HTTP parameter list, builds the body parts, posts them and
 * parses the reply. defaultVerification expects status 201, and customVerification passes the
 * status code to verifyValueIfNeeded. Encoding or transport errors return null, while parse errors
 * return a partial map.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.Randomness;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Assert;
import org.w3c.dom.Document;

public class CreateDSPublishMethod extends VerifiableDesktopApiMethodBase {

    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.format, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.all, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.uploadGuid, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.projectId, "DEFAULT_VALUE");
    }

    @Override
    protected  Map<String, Object> runit() {

        String authenkey;
        String language;
        String datasourceName;
        String projectName;
        String projectId;
        String format;
        String all;

        // projectId below is read without a fallback, and the StringUtils.isNotBlank check later
        // handles both null and empty values for it.
        authenkey = m_inputParams.get(StringConstants.authenticity_token, StringConstants.globalKey(StringConstants.authenticity_token));
        language = m_inputParams.get(StringConstants.language, "en");
        datasourceName = m_inputParams.get(StringConstants.name, Randomness.random.nextAlphanumeric());

        projectName = m_inputParams.get(StringConstants.project_name, StringConstants.globalKey(StringConstants.projectName));
        projectId = m_inputParams.get(StringConstants.projectId);

        format = m_inputParams.get(StringConstants.format, "xml");
        all = m_inputParams.get(StringConstants.all, "true");


        String url = createMethodUrlString("/create/datasources", true);

        // The upload GUID goes into m_httpParamslist, which the post below sends separately from
        // the multipart body parts.
        addPairToHttpParamsList(StringConstants.uploadGuid, StringConstants.tds_upload_id, StringConstants.globalKey(StringConstants.uploadGuid));

        Map<String, ContentBody> bodyParts = new HashMap<String, ContentBody>();

        try {

            // Only the name, project, tags, description and useRemoteQueryAgent parts set UTF-8
            // explicitly; language, token, format and all use StringBody's default charset.
            bodyParts.put(StringConstants.name, new StringBody(datasourceName, Charset.forName("UTF-8")));
            bodyParts.put(StringConstants.language, new StringBody(language));
            bodyParts.put(StringConstants.authenticity_token, new StringBody(authenkey));
            bodyParts.put(StringConstants.format, new StringBody(format));
            bodyParts.put(StringConstants.all, new StringBody(all));

            // A non-blank projectId wins: projectId "12" sends project=12 and ignores any name.
            // With a blank id and a non-null name, project_name is sent together with
            // compute_metadata=true. With neither, no project part is sent.
            if (StringUtils.isNotBlank(projectId)) {
                bodyParts.put(StringConstants.project, new StringBody(projectId, Charset.forName("UTF-8")));
            } else if (projectName != null) {
                bodyParts.put(StringConstants.project_name, new StringBody(projectName, Charset.forName("UTF-8")));
                bodyParts.put(StringConstants.compute_metadata, new StringBody("true"));
            }

            // Each optional part is added when its key exists in the inputs; the key's presence,
            // not its value, decides this.
            if (m_inputParams.containsKey(StringConstants.tags)) {
                String tags = m_inputParams.get(StringConstants.tags);
                bodyParts.put(StringConstants.tags, new StringBody(tags, Charset.forName("UTF-8")));
            }
            if (m_inputParams.containsKey(StringConstants.description)) {
                String description = m_inputParams.get(StringConstants.description);
                bodyParts.put(StringConstants.description, new StringBody(description, Charset.forName("UTF-8")));
            }

            if (m_inputParams.containsKey(StringConstants.useRemoteQueryAgent)) {
                String useRemoteQueryAgent = m_inputParams.get(StringConstants.useRemoteQueryAgent);
                bodyParts.put(StringConstants.useRemoteQueryAgent, new StringBody(useRemoteQueryAgent, Charset.forName("UTF-8")));
            }

        } catch (UnsupportedEncodingException ex) {
            // A charset failure while building the parts returns null instead of a map.
            s_logger.error(ex.toString());
            return null;
        }

        TabHttpResponse tabHttpResponse;

        try {

            // IO or URI errors are logged and return null, so callers of runit receive either null
            // or a map.
            tabHttpResponse = TabHttpRequest.postMultipart(url, m_httpParamslist, null, bodyParts, Charset.forName("UTF-8"));

        } catch (IOException | URISyntaxException ex) {
            s_logger.error(ex.toString());
            return null;
        }

        Map<String, Object> responseMap = new HashMap<String, Object>();

        try {

            // The raw XML and the parsed document are stored before the status code, so a body
            // that fails to parse leaves responseCode out of the map.
            String xml = tabHttpResponse.getContent();
            responseMap.put(StringConstants.xml, xml);

            // Save the xml doc
            Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
            responseMap.put(StringConstants.xmlDoc, xmlDoc);

            responseMap.put(StringConstants.responseCode, tabHttpResponse.getResponse().getStatusLine().getStatusCode());

            // Each XPath is relative to the document node and reads a child of a root datasource
            // element; an exception on any of them skips all the puts after it.
            responseMap.put(StringConstants.datasourceId, XmlHelper.evaluateXPathExpr(xmlDoc,"datasource/id"));
            responseMap.put(StringConstants.repositoryUrl, XmlHelper.evaluateXPathExpr(xmlDoc,"datasource/repository-url"));
            responseMap.put(StringConstants.size, XmlHelper.evaluateXPathExpr(xmlDoc,"datasource/size"));
            responseMap.put(StringConstants.path, XmlHelper.evaluateXPathExpr(xmlDoc,"datasource/path"));
            responseMap.put(StringConstants.datasourceName, XmlHelper.evaluateXPathExpr(xmlDoc,"datasource/name"));
            responseMap.put(StringConstants.updatedAt, XmlHelper.evaluateXPathExpr(xmlDoc,"datasource/updated-at"));
            responseMap.put(StringConstants.createdAt, XmlHelper.evaluateXPathExpr(xmlDoc,"datasource/created-at"));

            // owner info
            responseMap.put(StringConstants.ownerId, XmlHelper.evaluateXPathExpr(xmlDoc,"datasource/owner/id"));
            responseMap.put(StringConstants.ownerLuid, XmlHelper.evaluateXPathExpr(xmlDoc,"datasource/owner/luid"));

            responseMap.put(StringConstants.revision, XmlHelper.evaluateXPathExpr(xmlDoc,"datasource/revision"));

            // project info
            responseMap.put(StringConstants.projectName, XmlHelper.evaluateXPathExpr(xmlDoc,"datasource/project/name"));
            responseMap.put(StringConstants.projectId, XmlHelper.evaluateXPathExpr(xmlDoc,"datasource/project/id"));
            responseMap.put(StringConstants.projectCreatedAt, XmlHelper.evaluateXPathExpr(xmlDoc,"datasource/project/created-at"));
            responseMap.put(StringConstants.projectUpdatedAt, XmlHelper.evaluateXPathExpr(xmlDoc,"datasource/project/updated-at"));
            responseMap.put(StringConstants.projectOwnerId, XmlHelper.evaluateXPathExpr(xmlDoc,"datasource/project/owner/id"));
            responseMap.put(StringConstants.projectOwnerLuid, XmlHelper.evaluateXPathExpr(xmlDoc,"datasource/project/owner/luid"));

        } catch (Exception ex) {
            // Return the current contents of the response map to caller.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification () {
        // The expected value is boxed as Integer.valueOf(201) to match the Integer stored under
        // responseCode; a missing key fails the assertion.
        Assert.assertEquals(Integer.valueOf(201), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        // Only the status code is handed to verifyValueIfNeeded; none of the extracted data source
        // fields is checked here.
        verifyValueIfNeeded(StringConstants.responseCode);
    }
}

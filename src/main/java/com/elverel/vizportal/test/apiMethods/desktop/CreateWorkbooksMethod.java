/*
 * Publishes a workbook with a multipart POST to /create/workbooks, using an upload id passed as a
 * query parameter. Query parameters fix the format to xml and set overwrite, tabs, raw data access
 * and schedule options. The body carries the workbook name, project, language, token, tags and
 * description. It also carries either a flag asking the server to compute metadata or per-sheet
 * parts built by addViewsBodyparts from indexed inputs. runit parses the XML reply into a Document
 * and copies each workbook field into the response map with an XPath expression.
 * defaultVerification and customVerification then check those entries.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.Randomness;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Assert;
import org.w3c.dom.Document;

/**
 *CreateWorkbooks method driver
 */
public class CreateWorkbooksMethod extends VerifiableDesktopApiMethodBase {

    /**
     * Marks the keys this call needs with a placeholder, keeping any caller value.
     */
    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.format,           "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.uploadGuid,       "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.authenticity_token,      "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
        // check if we don't have project_id
        if (!m_inputParams.containsKey(StringConstants.projectId)) {
            m_inputParams.putIfAbsent(StringConstants.projectId, "DEFAULT_VALUE");
        }
    }

    @Override
    protected Map<String, Object> runit() {
        // Most values are read with the global-key form of the same name passed alongside the
        // literal fallback.
        String authenkey    = m_inputParams.get(StringConstants.authenticity_token, StringConstants.globalKey(StringConstants.authenticity_token), "");
        String language     = m_inputParams.get(StringConstants.language, "en");
        // With no name given, each run publishes under a fresh random alphanumeric name.
        String workbookName     = m_inputParams.get(StringConstants.name, Randomness.random.nextAlphanumeric());
        String projectName  = m_inputParams.get(StringConstants.projectName, StringConstants.globalKey(StringConstants.projectName), "Default");
        String projectId = m_inputParams.get(StringConstants.projectId, StringConstants.globalKey(StringConstants.projectId), "");
        String tags       = m_inputParams.get(StringConstants.tags, "");
        String description       = m_inputParams.get(StringConstants.description, "");

        // The default value asks the server to compute metadata; any other value is used as the
        // prefix for the per-view global keys read in addViewsBodyparts.
        String metadata       = m_inputParams.get(StringConstants.metadata, "use_compute_metadata");

        final String url             = createMethodUrlString("/create/workbooks", true);
        // required parameters
        addPairToHttpParamsList(StringConstants.format, "xml");
        addPairToHttpParamsList(StringConstants.uploadGuid, StringConstants.twb_upload_id, StringConstants.globalKey(StringConstants.uploadGuid));
        addPairToHttpParamsList(StringConstants.include_files, "true");
        // Empty impersonation fields, and no_overwrite set to false, so publishing under an
        // existing name is not refused by this flag.
        addPairToHttpParamsList(StringConstants.impersonate_username, "");
        addPairToHttpParamsList(StringConstants.impersonate_groupname, "");
        addPairToHttpParamsList(StringConstants.no_overwrite, "false");
        addPairToHttpParamsList(StringConstants.tabs_allowed, "false");
        addPairToHttpParamsList(StringConstants.deny_raw_data_access, "false");

        // Schedule related parameters
        addPairToHttpParamsList(StringConstants.schedule_ids, "");
        addPairToHttpParamsList(StringConstants.incremental_schedule_ids, "");

        // Body parts
        Map<String, ContentBody> bodyParts = new HashMap<String, ContentBody>();
        try { // workbook name can have non-ascii chars for international. so set charset
            bodyParts.put(StringConstants.name, new StringBody(workbookName, Charset.forName("UTF-8")));
            // A blank project name or id is left out of the body; the project name falls back to
            // "Default" and is normally sent, while the id defaults to "" and is sent only when
            // one is found.
            if (!StringUtils.isBlank(projectName)) {
                bodyParts.put(StringConstants.project_name, new StringBody(projectName, Charset.forName("UTF-8")));
            }
            if (!StringUtils.isBlank(projectId)) {
                bodyParts.put(StringConstants.project, new StringBody(projectId, Charset.forName("UTF-8")));
            }
            bodyParts.put(StringConstants.language, new StringBody(language));
            bodyParts.put(StringConstants.authenticity_token, new StringBody(authenkey));
            bodyParts.put(StringConstants.tags, new StringBody(tags, Charset.forName("UTF-8")));
            bodyParts.put(StringConstants.description, new StringBody(description, Charset.forName("UTF-8")));

            // Case-insensitive equality test, so "USE_COMPUTE_METADATA" also picks the
            // compute_metadata flag instead of the sheet parts.
            if (metadata.compareToIgnoreCase("use_compute_metadata") == 0) {
                bodyParts.put(StringConstants.compute_metadata, new StringBody("true"));
            } else {
                addViewsBodyparts(metadata, bodyParts);
            }
        } catch (UnsupportedEncodingException e) {
            s_logger.error("Error when publishing workbook " + workbookName, e);
            // The checked encoding exception is rethrown unchecked, which stops the test instead
            // of returning a map.
            throw new RuntimeException(e);
        }

        TabHttpResponse tabHttpResponse = null;
        try {
            // Unlike the body setup, any failure here is wrapped and rethrown rather than returned
            // as null.
            tabHttpResponse = TabHttpRequest.postMultipart(url, m_httpParamslist, null, bodyParts, Charset.forName("UTF-8"));
        } catch (Exception e) {
            s_logger.error("Error when publishing workbook " + workbookName, e);
            throw new RuntimeException(e);
        }

        Map<String, Object>  responseMap = new HashMap<String, Object>();
        // Fields are filled in order, and the first exception stops the rest; if parsing the XML
        // fails, the map holds only responseCode and xml.
        try {
            responseMap.put(StringConstants.responseCode, tabHttpResponse.getResponse().getStatusLine().getStatusCode());
            String xml = tabHttpResponse.getContent();
            responseMap.put(StringConstants.xml, xml);
            Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
            responseMap.put(StringConstants.xmlDoc, xmlDoc);
            // Each XPath starts at a root workbook element, so a reply with a different root
            // yields none of these fields.
            responseMap.put(StringConstants.workbookId, XmlHelper.evaluateXPathExpr(xmlDoc, "workbook/id"));
            responseMap.put(StringConstants.repositoryUrl, XmlHelper.evaluateXPathExpr(xmlDoc, "workbook/repository-url"));
            responseMap.put(StringConstants.size, XmlHelper.evaluateXPathExpr(xmlDoc, "workbook/size"));
            responseMap.put(StringConstants.path, XmlHelper.evaluateXPathExpr(xmlDoc, "workbook/path"));
            responseMap.put(StringConstants.workbookName, XmlHelper.evaluateXPathExpr(xmlDoc, "workbook/name"));
            responseMap.put(StringConstants.updatedAt, XmlHelper.evaluateXPathExpr(xmlDoc, "workbook/updated-at"));
            responseMap.put(StringConstants.createdAt, XmlHelper.evaluateXPathExpr(xmlDoc, "workbook/created-at"));
            responseMap.put(StringConstants.ownerId, XmlHelper.evaluateXPathExpr(xmlDoc, "workbook/owner/id"));
            responseMap.put(StringConstants.ownerLuid, XmlHelper.evaluateXPathExpr(xmlDoc, "workbook/owner/luid"));
            responseMap.put(StringConstants.revision, XmlHelper.evaluateXPathExpr(xmlDoc, "workbook/revision"));

        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        // The map goes back even when extraction failed part way, so the verification methods see
        // whatever keys were stored.
        return responseMap;
    }

    /**
     * Adds one group of body parts per sheet, indexed from 0 up to viewsCount minus 1.
     */
    private void addViewsBodyparts(String metadata, Map<String, ContentBody> bodyParts) throws UnsupportedEncodingException {
        String calledAsprefix = metadata + ".";
        // The count defaults to "0", which adds no sheet parts; a non-numeric value makes parseInt
        // throw a NumberFormatException that escapes runit.
        String viewsCountString = m_inputParams.get(StringConstants.viewsCount, StringConstants.globalKey(StringConstants.viewsCount), "0");
        int viewsCount = Integer.parseInt(viewsCountString);
        for (int i = 0; i < viewsCount; i++) {
            // Sheet _0 - get metadata parameters - metadata.views.0.
            String viewPrefix = "views."+ Integer.toString(i) + ".";
            // Input keys look like "views.0.name", while the global fallback adds the metadata
            // prefix: with metadata "wb1" and i = 0 it uses globalKey("wb1.views.0.name").
            String name = m_inputParams.get(viewPrefix+StringConstants.name, StringConstants.globalKey(calledAsprefix + viewPrefix+StringConstants.name), Randomness.random.nextAlphanumeric());
            String fields = m_inputParams.get(viewPrefix+StringConstants.fields, StringConstants.globalKey(calledAsprefix + viewPrefix+StringConstants.fields), "");
            String title = m_inputParams.get(viewPrefix+StringConstants.title, StringConstants.globalKey(calledAsprefix + viewPrefix+StringConstants.title), "");
            String caption = m_inputParams.get(viewPrefix+StringConstants.caption, StringConstants.globalKey(calledAsprefix + viewPrefix+StringConstants.caption), "");
            String sheettype = m_inputParams.get(viewPrefix+StringConstants.sheettype, StringConstants.globalKey(calledAsprefix + viewPrefix+StringConstants.sheettype), "view");
            // Hidden has no global-key fallback and is read only from the inputs, defaulting to
            // false.
            String hidden = m_inputParams.get(viewPrefix+StringConstants.hidden, "false");
            String thumbnailString = m_inputParams.get(viewPrefix+StringConstants.thumbnail, StringConstants.globalKey(calledAsprefix + viewPrefix+StringConstants.thumbnail), "");
            // Base64.decodeBase64 of an empty string returns an empty array rather than null, so a
            // thumbnail part is still added when no thumbnail is given.
            byte[] thumbnail = Base64.decodeBase64(thumbnailString);

            // Each part name is "sheet" + index + "_" followed by the field key, so sheet 1's
            // title goes under "sheet1_" plus the title key.
            String bodypartPrefix = "sheet" + Integer.toString(i) + "_";
            if (name!=null)
                bodyParts.put(bodypartPrefix+StringConstants.name, new StringBody(name));
            if (fields != null)
                bodyParts.put(bodypartPrefix + StringConstants.fields, new StringBody(fields));
            if (title!=null)
                bodyParts.put(bodypartPrefix+StringConstants.title, new StringBody(title));
            if (caption!=null)
                bodyParts.put(bodypartPrefix+StringConstants.caption, new StringBody(caption));
            if (sheettype!=null)
                bodyParts.put(bodypartPrefix+StringConstants.sheettype, new StringBody(sheettype));
            if (hidden!=null)
                bodyParts.put(bodypartPrefix+StringConstants.hidden, new StringBody(hidden));
            if (thumbnail!=null)
                bodyParts.put(bodypartPrefix+StringConstants.thumbnail, new ByteArrayBody(thumbnail, "image/png", "foo"));
        }
    }

    @Override
    protected void defaultVerification() {
        // Publishing is expected to answer 201; id, size and owner id must parse as integers, and
        // the other fields only need to be present.
        Assert.assertEquals(Integer.valueOf(201), m_response.get(StringConstants.responseCode));
        verifyValueIsInt(StringConstants.workbookId);
        verifyValueExists(StringConstants.repositoryUrl);
        verifyValueIsInt(StringConstants.size);
        verifyValueExists(StringConstants.path);
        verifyValueExists(StringConstants.workbookName);
        verifyValueIsInt(StringConstants.ownerId);
        verifyValueExists(StringConstants.ownerLuid);
    }

    @Override
    protected void customVerification() {
        // Each field is compared only when the test case asks for it; the two timestamps go
        // through verifyTimeIfNeeded with the argument 13.
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.workbookId);
        verifyValueIfNeeded(StringConstants.repositoryUrl);
        verifyValueIfNeeded(StringConstants.size);
        verifyValueIfNeeded(StringConstants.path);
        verifyValueIfNeeded(StringConstants.workbookName);
        verifyTimeIfNeeded(StringConstants.updatedAt, 13);
        verifyTimeIfNeeded(StringConstants.createdAt, 13);
        verifyValueIfNeeded(StringConstants.ownerId);
        verifyValueIfNeeded(StringConstants.ownerLuid);
        verifyValueIfNeeded(StringConstants.revision);
    }
}

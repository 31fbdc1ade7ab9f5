/*
 * Appends bytes to an existing upload session on the server, identified by its upload GUID, and
 * reads back the session's state. runit picks the bytes from the resourceType input: the inline
 * XML datasource template, a fixed sample file from the configured datasource or workbook folder,
 * or any file named by resourceFilename inside resourcesFolder. It posts the bytes as an
 * octet-stream body, with their MD5 hex digest and an offset of 0 as query parameters. On status
 * 200 it parses the XML reply's guid, data and total attributes into the response map for the two
 * verification methods.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.adapters.HexBinaryAdapter;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.junit.Assert;
import org.w3c.dom.Document;

public class FileUploadAppendMethod extends VerifiableDesktopApiMethodBase {

    // This should never be invoked directly, but rather, is a template this class
    // can use if called to do "default" upload.
    private static String s_fileToUploadForDS = "" +
            "<?xml version='1.0' encoding='utf-8' ?>\n" +
            "\n" +
            "<datasource formatted-name='sqlserver.41096.438848206017' inline='true' version='8.1' xmlns:user='http://www.elverel.com/xml/user'>\n" +
            "  <!-- build Kraken.0.0000.0000               -->\n" +
            "  <connection authentication='sqlserver' class='sqlserver' dbname='TestV1' server='sqlserver-host.example' username='test' workgroup-auth-mode='prompt'>\n" +
            "    <relation name='Starbucks' table='[dbo].[Starbucks]' type='table' />\n" +
            "  </connection>\n" +
            "  <column datatype='integer' name='[Number of Records]' role='measure' type='quantitative' user:auto-column='numrec'>\n" +
            "    <calculation class='tableau' formula='1' />\n" +
            "  </column>\n" +
            "  <column datatype='string' name='[State]' role='dimension' semantic-role='[State].[Name]' type='nominal'>\n" +
            "  </column>\n" +
            "  <layout dim-ordering='alphabetic' dim-percentage='0.5' measure-ordering='alphabetic' measure-percentage='0.4' show-structure='true' />\n" +
            "  <semantic-values>\n" +
            "    <semantic-value key='[Country].[Name]' value='&quot;United States&quot;' />\n" +
            "  </semantic-values>\n" +
            "</datasource>\n";
    //This enum holds all the possible resource types that can be uploaded
    public enum FileUploadResourceType { datasource, workbook, tds, tdsx, tde, twbx, file }

    @Override
    protected void addRequiredCallParameters() {
        // The md5 and offset values actually sent are computed in runit, not taken from these
        // entries.
        m_inputParams.putIfAbsent(StringConstants.md5, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.offset, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.resourceType, "DEFAULT_VALUE");
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        // After a successful append the GUID must be present and both data and total must parse as
        // integers.
        verifyValueExists(StringConstants.uploadGuid);
        verifyValueIsInt(StringConstants.uploadData);
        verifyValueIsInt(StringConstants.uploadTotal);
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.uploadGuid);
        verifyValueIfNeeded(StringConstants.uploadData);
        verifyValueIfNeeded(StringConstants.uploadTotal);
    }

  //Load .twbx files from the workbook folder
    private byte[] loadWorkbookFromFile(String resourceName) {
        // Sample files are found by joining the configured folder and the file name with a slash.
        return loadResourceFromFile(VizportalApiLibConfig.getInstance().
                getTestWorkbooksLocation() + "/" + resourceName);
    }
 
  //Load the other types of datasource files from the datasource folder
    private byte[] loadDatasourceFromFile(String resourceName) {
        return loadResourceFromFile(VizportalApiLibConfig.getInstance().
                getTestDatasourcesLocation() + "/" + resourceName);
    }
 
  //Load all the datasource and workbook files from the location passed
    private byte[] loadResourceFromFile(String resourcePath) {
        // The buffer is sized from available() on a freshly opened FileInputStream, which reports
        // the file's remaining length, so a 2048-byte file gives a 2048-byte buffer.
        byte[] buffer = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(resourcePath);
            int availableBytes = inputStream.available();
            buffer = new byte[availableBytes];
            inputStream.read(buffer);
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, so unlike request failures in runit they leave
            // runit as an exception instead of a null result.
            String errorMessage = String.format("IOException trying to loadResourceFromFile(%s)", resourcePath);
            s_logger.error(errorMessage, e);
            throw new RuntimeException(errorMessage, e);
        } finally {
            // The stream is closed in finally whether or not the read succeeded; a failure while
            // closing is ignored because the buffer is already filled or an exception is already
            // on its way out.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignore) { }
            }
        }
        return buffer;
    }
 
    @Override
    protected Map<String, Object> runit() {
        // The GUID goes straight into the URL path; FileUploadCreateMethod stores such a GUID
        // under the same uploadGuid key.
        String uploadGuid = m_inputParams.get(StringConstants.uploadGuid, StringConstants.globalKey(StringConstants.uploadGuid));
     // No default resourceFilename, so pass null as the default value
        String resourceFilename = m_inputParams.get(StringConstants.resourceFilename, (String) null);
        // resourcesFolder matters only for the file resource type and defaults to the configured
        // datasource folder.
        String resourcesFolder = m_inputParams.get(StringConstants.resourcesFolder,
                VizportalApiLibConfig.getInstance().getTestDatasourcesLocation());
     // Don't need to escape guid value since it won't include any "special" characters (no special characters in pattern \w-)
        String url =  createMethodUrlString("/file_uploads/" + uploadGuid + "/write.xml", true);
        HttpEntity entity = null;
        byte[] buffer = null;
        String digest = null;
        // resourceType defaults to datasource; valueOf is case-sensitive and throws
        // IllegalArgumentException for any name that is not an enum constant, such as Datasource
        // or twb.
        String resourceTypeString = m_inputParams.get(StringConstants.resourceType, "datasource");
        FileUploadResourceType resourceType = FileUploadResourceType.valueOf(resourceTypeString);
        switch (resourceType) {
            case datasource:
                // The template is plain ASCII, so its bytes are the same under the entity's
                // default charset and under UTF-8, which keeps the digest in step with the body
                // actually sent.
                entity = new StringEntity(s_fileToUploadForDS, ContentType.APPLICATION_OCTET_STREAM);
                try {
                    digest = createDigest(s_fileToUploadForDS.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    s_logger.error(e.toString());
                    return null;
                }
                break;
            case tds:
                buffer = loadDatasourceFromFile("simple-data.tds");
                digest = createDigest(buffer);
                entity = new ByteArrayEntity(buffer, ContentType.APPLICATION_OCTET_STREAM);
                break;
            case tdsx:
                buffer = loadDatasourceFromFile("simple-data.tdsx");
                digest = createDigest(buffer);
                entity = new ByteArrayEntity(buffer, ContentType.APPLICATION_OCTET_STREAM);
                break;
            case tde:
                buffer = loadDatasourceFromFile("simple-data.tde");
                digest = createDigest(buffer);
                entity = new ByteArrayEntity(buffer, ContentType.APPLICATION_OCTET_STREAM);
                break;
            // workbook and twbx fall through to the same case and upload the same packaged
            // workbook sample.
            case workbook:
            case twbx:
                buffer = loadWorkbookFromFile("simple-data.twbx");
                digest = createDigest(buffer);
                entity = new ByteArrayEntity(buffer, ContentType.APPLICATION_OCTET_STREAM);
                break;
            case file:
                // The path is resourcesFolder, a slash and resourceFilename; because
                // resourceFilename has no default, a test case using the file type must supply it.
                buffer = loadResourceFromFile(resourcesFolder + "/" + resourceFilename);
                digest = createDigest(buffer);
                entity = new ByteArrayEntity(buffer, ContentType.APPLICATION_OCTET_STREAM);
                break;
            default:
                s_logger.error("Invalid resource type value given while calling FileUploadAppend Method.");
                return null;
        }
 
        // The digest is taken over exactly the bytes placed in the body, and both pairs are later
        // folded into the URL query string by buildURL.
        addPairToHttpParamsList(StringConstants.md5, digest);
        addPairToHttpParamsList(StringConstants.offset, "0");
        TabHttpResponse tabHttpResponse;
        try {
            tabHttpResponse = TabHttpRequest.post(TabHttpRequest.buildURL(url, m_httpParamslist), null, entity);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }
        HashMap<String, Object> responseMap = new HashMap<>();
        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            // Only a 200 reply is parsed; any other status leaves just the response code in the
            // map for the verifications to compare.
            if (responseCode == HttpStatus.SC_OK) {
                String xml = tabHttpResponse.getContent();
                responseMap.put(StringConstants.xml,  xml);
                Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(),  xml);
                responseMap.put(StringConstants.xmlDoc, xmlDoc);
              
                // The XPath expressions read attributes of the root result element and return them
                // as strings, which is why the verifications test data and total with
                // verifyValueIsInt.
                responseMap.put(StringConstants.uploadGuid,  XmlHelper.evaluateXPathExpr(xmlDoc, "result/@guid"));
                responseMap.put(StringConstants.uploadData,  XmlHelper.evaluateXPathExpr(xmlDoc, "result/@data"));
                responseMap.put(StringConstants.uploadTotal,  XmlHelper.evaluateXPathExpr(xmlDoc, "result/@total"));
            }            
        } catch (Exception e) {
            // A parsing or XPath failure is logged at info level, and entries stored before it
            // stay in the map.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }

    private String createDigest(byte[] buffer) {
        // DigestUtils.md5 yields 16 raw bytes, which HexBinaryAdapter.marshal turns into 32
        // uppercase hexadecimal characters.
        return new HexBinaryAdapter().marshal(DigestUtils.md5(buffer));
    }

}

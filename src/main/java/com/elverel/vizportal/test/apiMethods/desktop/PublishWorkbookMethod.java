/*
 * Publishes a workbook by chaining sub-calls in a fixed order. It creates an upload session,
 * appends the file to it, checks the project by name when no projectId is given, loads metadata
 * from a sibling YAML file when one exists, and then creates the workbook from the upload. Every
 * sub-response is merged into one shared map, which is pushed to GlobalResponseMap after each
 * call, so a later step overwrites any earlier key of the same name. The upload GUID from the
 * first call feeds both the append and the final create. A successful create records the workbook
 * id that getPollInfo turns into polling info.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.vizportal.test.apiMethods.common.IPollable;
import com.elverel.vizportal.test.apiMethods.common.PollInfo;
import com.elverel.vizportal.test.helpers.Randomness;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PublishWorkbookMethod extends VerifiableDesktopApiMethodBase implements IPollable {
    /**
     * The sub-call objects are built once and reused on every run, so each verify call checks the
     * response of that object's latest run.
     */
    private final FileUploadCreateMethod m_fileUploadCreateMethod;
    private final FileUploadAppendMethod m_fileUploadAppendMethod;
    private final LoadWorkbookMetadataMethod m_loadWorkbookMetadata;
    private final ProjectExistsMethod m_projectExistsMethod;
    private final CreateWorkbooksMethod m_createWorkbooksMethod;
    /**
     * Holds the workbook id from the last successful create. It is null before any run and after a
     * failed one, and getPollInfo then returns null.
     */
    private String m_id;

    public PublishWorkbookMethod() {
        m_id = null;
        m_fileUploadCreateMethod = new FileUploadCreateMethod();
        m_fileUploadAppendMethod = new FileUploadAppendMethod();
        m_loadWorkbookMetadata = new LoadWorkbookMetadataMethod();
        m_projectExistsMethod = new ProjectExistsMethod();
        m_createWorkbooksMethod = new CreateWorkbooksMethod();
    }

    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
        // The project name placeholder is required only when no projectId is given. This matches
        // runit, which skips the ProjectExists call whenever projectId is present.
        if (!m_inputParams.containsKey(StringConstants.projectId))
            m_inputParams.putIfAbsent(StringConstants.projectName, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.target_site, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.resourceType, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.tags, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        // Reset first so a failed publish never leaves the id from a previous run behind.
        m_id = null;
        ParamsMap inputParams = new ParamsMap();
        Map<String, Object> responseMap = new HashMap<>();

        String authenkey = m_inputParams.get(StringConstants.authenticity_token, StringConstants.globalKey(StringConstants.authenticity_token));
        String language = m_inputParams.get(StringConstants.language, "en");
        String workbookName = m_inputParams.get(StringConstants.name, Randomness.random.nextAlphanumeric());
        String projectName = m_inputParams.get(StringConstants.projectName, StringConstants.globalKey(StringConstants.projectName), "Default");
        String projectId = m_inputParams.get(StringConstants.projectId);
        String resourceType = m_inputParams.get(StringConstants.resourceType, "twbx");
        String siteUrlNamespace = m_inputParams.get(StringConstants.target_site, "");
        String resourcesFolder = m_inputParams.get(StringConstants.resourcesFolder, VizportalApiLibConfig.getInstance().getTestWorkbooksLocation());
        String resourceFilename = m_inputParams.get(StringConstants.resourceFilename);

        s_logger.info(String.format("Publishing workbook \"%s\" to project \"%s\" on site \"%s\"", workbookName, (projectId == null ? projectName : projectId), siteUrlNamespace));

        //FileUploadCreate call
        inputParams.put(StringConstants.add_required_params, null);
        inputParams.put(StringConstants.target_site, siteUrlNamespace);
        responseMap.putAll(m_fileUploadCreateMethod.run(inputParams));
        GlobalResponseMap.addNewResponse(responseMap);
        m_fileUploadCreateMethod.verify();
        // The GUID must come back from the create call; if the key is missing, toString throws
        // NullPointerException here.
        String uploadGuid = responseMap.get(StringConstants.uploadGuid).toString();

        //FileUploadAppend call
        inputParams.put(StringConstants.resourceType, resourceType);
        // valueOf matches enum constant names exactly, so resourceType must be spelled as a
        // FileUploadResourceType constant such as "file". Any other value throws
        // IllegalArgumentException before the append call.
        FileUploadAppendMethod.FileUploadResourceType resourceTypeEnum = FileUploadAppendMethod.FileUploadResourceType.valueOf(resourceType);
        // Only the file type passes a folder and file name. The other types send no resource
        // location to the append call.
        if(resourceTypeEnum == FileUploadAppendMethod.FileUploadResourceType.file)
        {
            inputParams.putIfValueNotNull(StringConstants.resourcesFolder, resourcesFolder);
            inputParams.putIfValueNotNull(StringConstants.resourceFilename, resourceFilename);
        }
        // inputParams still holds the required-params flag and target site from the create call,
        // so the append call receives them as well.
        inputParams.put(StringConstants.uploadGuid, uploadGuid);
        responseMap.putAll(m_fileUploadAppendMethod.run(inputParams));
        GlobalResponseMap.addNewResponse(responseMap);
        m_fileUploadAppendMethod.verify();
        // Cleared so the upload-specific keys do not leak into the ProjectExists call.
        inputParams.clear();

        //ProjectExists call when no projectId is given
        if (!m_inputParams.containsKey(StringConstants.projectId)) {
            inputParams.put(StringConstants.add_required_params, null);
            inputParams.put(StringConstants.target_site, siteUrlNamespace);
            inputParams.put(StringConstants.name, projectName);
            inputParams.put(StringConstants.language, language);
            responseMap.putAll(m_projectExistsMethod.run(inputParams));
            GlobalResponseMap.addNewResponse(responseMap);
            m_projectExistsMethod.verify();
            inputParams.clear();
        }

        // Load workbook metadata by using the same resource file name, only changing the file extension to .yml
        // e.g. complex_workbook.twbx -> complex_workbook.yml
        inputParams.put(StringConstants.add_required_params, null);
        // "file" looks for metadata next to the caller's file, while "twbx" always looks next to
        // the fixed "simple-data.twbx". Any other type adds no metadata param.
        if (resourceType.compareToIgnoreCase("file") == 0) {
            setWBMetadataParam(inputParams, resourcesFolder, resourceFilename, responseMap);
        }
        else if (resourceType.compareToIgnoreCase("twbx") == 0){
            setWBMetadataParam(inputParams, resourcesFolder, "simple-data.twbx", responseMap);
        }
        inputParams.put(StringConstants.target_site, siteUrlNamespace);
        inputParams.put(StringConstants.authenticity_token, authenkey);
        inputParams.put(StringConstants.name, workbookName);
        inputParams.put(StringConstants.uploadGuid, uploadGuid);
        // projectName is always sent, falling back when absent, and projectId is added only when
        // the caller gave one.
        inputParams.put(StringConstants.projectName, projectName);
        if (projectId != null)
            inputParams.put(StringConstants.projectId, projectId);

        // Each optional setting is copied from the caller's params through putIfValueNotNull with
        // the same key.
        putOptionalParam(inputParams, StringConstants.tags);
        putOptionalParam(inputParams, StringConstants.description);
        putOptionalParam(inputParams, StringConstants.include_files);
        putOptionalParam(inputParams, StringConstants.impersonate_username);
        putOptionalParam(inputParams, StringConstants.impersonate_groupname);
        putOptionalParam(inputParams, StringConstants.no_overwrite);
        putOptionalParam(inputParams, StringConstants.tabs_allowed);
        putOptionalParam(inputParams, StringConstants.deny_raw_data_access);
        putOptionalParam(inputParams, StringConstants.schedule_ids);
        putOptionalParam(inputParams, StringConstants.incremental_schedule_ids);

        responseMap.putAll(m_createWorkbooksMethod.run(inputParams));
        GlobalResponseMap.addNewResponse(responseMap);
        // toString lets the check work whether the code was stored as a number or as text. A
        // missing code throws NullPointerException.
        String responseCode = responseMap.get(StringConstants.responseCode).toString();
        s_logger.debug("Publish workbook method response code: " + responseCode);
        // Any status other than 200 or 201 is only logged as a warning with the raw XML and leaves
        // m_id null. Nothing is thrown here, so the failure shows up at verification.
        if(!responseCode.equals("200") && !responseCode.equals("201")) {
            s_logger.warn(String.format("Problem publishing workbook \"%s\": %s", workbookName, responseMap.get("xml")));
        }
        else {
            // The cast requires workbookId to be stored as a String.
            m_id = (String)responseMap.get(StringConstants.workbookId);
            s_logger.info(String.format("Published workbook \"%s\" with workbookID \"%s\"", workbookName, m_id));
        }
        return responseMap;
    }

    private void putOptionalParam(ParamsMap inputParams, String key) {
        inputParams.putIfValueNotNull(key, m_inputParams.get(key));
    }

    private void setWBMetadataParam(ParamsMap createWorkbooksInputParams, String resourcesFolder, String resourceFilePath, Map<String, Object> responseMap) {
        // For example, resourcesFolder "wb" and "sales/q1.twbx" give "sales/q1.yml", which is
        // checked at "wb/sales/q1.yml". A name without a dot makes lastIndexOf return -1, and
        // substring then throws.
        String filePathWithoutExtension = resourceFilePath.substring(0, resourceFilePath.lastIndexOf("."));
        String yamlFilePath = filePathWithoutExtension + ".yml";
        File yamlFile = new File(resourcesFolder + "/" + yamlFilePath);
        // If the YAML file exists, it is loaded and registered under "wbmeta", and that same name
        // becomes the metadata param. Otherwise the literal "use_compute_metadata" is passed.
        if(yamlFile.isFile()) {
            String calledAs = "wbmeta";
            loadWBMetadata(resourcesFolder, yamlFilePath, calledAs, responseMap);
            createWorkbooksInputParams.put(StringConstants.metadata, calledAs);
        }
        else
            createWorkbooksInputParams.put(StringConstants.metadata, "use_compute_metadata");
    }

    private void loadWBMetadata(String resourcesFolder, String yamlFilePath, String calledAs, Map<String, Object> responseMap) {
        ParamsMap inputParams = new ParamsMap();
        inputParams.put(StringConstants.add_required_params, null);
        inputParams.put(StringConstants.resourcesFolder, resourcesFolder);
        inputParams.put(StringConstants.filePath, yamlFilePath);
        responseMap.putAll(m_loadWorkbookMetadata.run(inputParams));
        // Registered under the name that setWBMetadataParam also puts into the create params as
        // the metadata value.
        GlobalResponseMap.addNewResponse(calledAs, responseMap);
        m_loadWorkbookMetadata.verify();
    }

    @Override
    protected void defaultVerification() {
        // Only the final create call is checked here; each earlier sub-call was already verified
        // inline during runit.
        m_createWorkbooksMethod.verify();
    }

    @Override
    protected void customVerification() {
        m_createWorkbooksMethod.verify(m_verifyParams);
    }

    @Override
    public PollInfo getPollInfo() {
        // Null means there is nothing to poll: either no run has happened yet or the last publish
        // failed.
        if(m_id == null)
            return null;
        return PollInfo.forWorkbookPublishId(m_id);
    }
}

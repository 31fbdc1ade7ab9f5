package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.vizportal.test.apiMethods.common.IPollable;
import com.elverel.vizportal.test.apiMethods.common.PollInfo;
import com.elverel.vizportal.test.apiMethods.webClient.GetDatasourcesMethod;
import com.elverel.vizportal.test.helpers.Randomness;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.webClientApi.ApiFilterParamBuilder;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.PagingParams;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Publishes in three calls: create an upload, append the resource to it, then create the
 * datasource from the upload guid. As IPollable it lets a caller wait until the datasource is
 * listed.
 */
public class PublishDatasourceMethod extends VerifiableDesktopApiMethodBase implements IPollable {
  private final FileUploadCreateMethod m_fileUploadCreateMethod = new FileUploadCreateMethod();
  private final FileUploadAppendMethod m_fileUploadAppendMethod = new FileUploadAppendMethod();
  private final CreateDSPublishMethod m_createDSPublishMethod = new CreateDSPublishMethod();
  private String m_name = null;
  private String m_datasourceId;

  @Override
  protected void addRequiredCallParameters() {
    m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
    // A project name is only required when no project id is given.
    if (!m_inputParams.containsKey(StringConstants.projectId)) {
      m_inputParams.putIfAbsent(StringConstants.projectName, "DEFAULT_VALUE");
    }
    m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.resourceType, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.target_site, "DEFAULT_VALUE");
  }

  @Override
  protected Map<String, Object> runit() {
    // Reset so a failed rerun leaves no name from an earlier publish for getPollInfo to poll on.
    m_name = null;
    ParamsMap inputParams = new ParamsMap();
    Map<String, Object> responseMap = new HashMap<>();

    // Get our parameters
    String authenkey = m_inputParams.get(StringConstants.authenticity_token, StringConstants.globalKey(StringConstants.authenticity_token));
    String language = m_inputParams.get(StringConstants.language, "en");
    String datasourceName = m_inputParams.get(StringConstants.name, Randomness.random.nextAlphanumeric());
    String projectName = m_inputParams.get(StringConstants.projectName, "Default");
    String projectId = m_inputParams.get(StringConstants.projectId);
    String resourceType = m_inputParams.get(StringConstants.resourceType, "datasource");
    String siteUrlNamespace = m_inputParams.get(StringConstants.target_site, "");
    String resourcesFolder = m_inputParams.get(StringConstants.resourcesFolder, VizportalApiLibConfig.getInstance().getTestDatasourcesLocation());
    String resourceFilename = m_inputParams.get(StringConstants.resourceFilename);
    String tags = m_inputParams.get(StringConstants.tags);
    String description = m_inputParams.get(StringConstants.description);
    String useRemoteQueryAgent = m_inputParams.get(StringConstants.useRemoteQueryAgent);

    s_logger.info(String.format("Publishing datasource \"%s\" to project \"%s\" on site \"%s\"", datasourceName, projectName, siteUrlNamespace));

    // Step 1: Create the file upload
    inputParams.put(StringConstants.add_required_params, null);
    inputParams.put(StringConstants.target_site, siteUrlNamespace);
    responseMap.putAll(m_fileUploadCreateMethod.run(inputParams));

    // Save the global data
    GlobalResponseMap.addNewResponse(responseMap);

    m_fileUploadCreateMethod.verify();
    // Throws NullPointerException if the create response holds no uploadGuid.
    String uploadGuid = responseMap.get(StringConstants.uploadGuid).toString();

    // Step 2: Append the resource to the upload
    // parameters: The file and the upload guid returned from step 1
    inputParams.put(StringConstants.resourceType, resourceType);
    // valueOf throws IllegalArgumentException unless resourceType matches a constant name exactly,
    // case included.
    FileUploadAppendMethod.FileUploadResourceType resourceTypeEnum = FileUploadAppendMethod.FileUploadResourceType.valueOf(resourceType);
    if (resourceTypeEnum == FileUploadAppendMethod.FileUploadResourceType.file) {
      // Folder and filename are only sent for file uploads, and only when not null.
      inputParams.putIfValueNotNull(StringConstants.resourcesFolder, resourcesFolder);
      inputParams.putIfValueNotNull(StringConstants.resourceFilename, resourceFilename);
    }
    inputParams.put(StringConstants.uploadGuid, uploadGuid);

    responseMap.putAll(m_fileUploadAppendMethod.run(inputParams));

    // Save the global data
    GlobalResponseMap.addNewResponse(responseMap);

    m_fileUploadAppendMethod.verify();

    // Step 3: Use all the data we collected to create a data source
    // parameters: upload guid returned from step 1 and the name of the datasource
    inputParams.clear();
    inputParams.put(StringConstants.add_required_params, null);
    inputParams.put(StringConstants.target_site, siteUrlNamespace);
    if (StringUtils.isNotBlank(projectId)) {
      inputParams.put(StringConstants.projectId, projectId);
    }
    // Step 3 takes the name under project_name, and it is sent even when a project id is given.
    inputParams.put(StringConstants.project_name, projectName);
    inputParams.put(StringConstants.language, language);
    inputParams.put(StringConstants.authenticity_token, authenkey);
    inputParams.put(StringConstants.name, datasourceName);
    inputParams.put(StringConstants.uploadGuid, uploadGuid);
    if (tags != null) {
      inputParams.put(StringConstants.tags, tags);
    }
    if (description != null) {
      inputParams.put(StringConstants.description, description);
    }
    if (useRemoteQueryAgent != null) {
      inputParams.put(StringConstants.useRemoteQueryAgent, useRemoteQueryAgent);
    }

    responseMap.putAll(m_createDSPublishMethod.run(inputParams));

    // Save the global data
    GlobalResponseMap.addNewResponse(responseMap);

    // Store our datasourceId
    if (responseMap.containsKey(StringConstants.datasourceId)) {
      m_name = datasourceName;
      m_datasourceId = (String)responseMap.get(StringConstants.datasourceId);

      s_logger.info(String.format("Published datasource \"%s\" with datasourceID \"%s\"", datasourceName, m_datasourceId));
    }

    return responseMap;
  }

  /**
   * Only step 3 is checked here; steps 1 and 2 are verified inline during runit.
   */
  @Override
  protected void defaultVerification() {
    // Delegates to the publish step's default verification
    m_createDSPublishMethod.verify();
  }

  @Override
  protected void customVerification() {
    // This will verify whatever is in m_verifyParams
    m_createDSPublishMethod.verify(m_verifyParams);
  }

  /**
   * Returns null when the last run recorded no datasource id. Otherwise the poll lists datasources
   * filtered to that exact name and expects the first result's datasourceId to match.
   */
  @Override
  public PollInfo getPollInfo() {
    // Create our return data
    PollInfo pollData = null;
    Map<String, String> inputParams = new HashMap<>();
    Map<String, Object> verifyParams = new HashMap<>();

    // If m_name hasn't been initialized it means that the request failed so we should just return
    if (m_name == null) {
      return pollData;
    }

    // Create the method we'll use
    GetDatasourcesMethod getDatasource = new GetDatasourcesMethod();

    // Create paging and filter params to filter on the published datasource's name
    PagingParams pagingParams = new PagingParams(0, 1);
    FilterParams filter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructSingleValueClause(StringConstants.name, m_name, FilterClause.Operator.EQUALS));

    // Fill the poll data with the information we need
    inputParams.put("page", pagingParams.toString());
    inputParams.put("filter", filter.toString());
    inputParams.put("isDBCallNeeded", "false");
    inputParams.put(StringConstants.solr_wait_time, "0");

    // We want to verify that the datasource shows up
    verifyParams.put("0.datasourceId", m_datasourceId);

    // Create and return a new PollInfo with the data we created
    pollData = new PollInfo(getDatasource, inputParams, verifyParams);
    return pollData;
  }
}

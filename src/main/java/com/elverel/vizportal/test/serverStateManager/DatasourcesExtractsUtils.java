/*
 * Drives data source extract refreshes and connection password setup against the server through
 * WebClientApi, checking results with thrown exceptions or JUnit asserts. The instance methods
 * form one pipeline: refreshDataSource looks up a published data source by name, submits an
 * extract refresh, then polls until the last refresh time passes the submission time. That
 * pipeline depends on shared fields, so getDataSourceId must store the filter and submitJob the
 * timestamp before checkExtractRefreshStatus polls. The static helpers use the singleton client to
 * list data sources or connections, encrypt a password with a server-issued RSA key and embed it,
 * and check that embedded passwords are present.
 */
package com.elverel.vizportal.test.serverStateManager;

import com.google.common.base.Functions;
import com.google.common.collect.Lists;
import com.elverel.vizportal.test.apiMethods.webClient.RefreshType;
import com.elverel.vizportal.test.webClientApi.ApiFilterParamBuilder;
import com.elverel.vizportal.test.webClientApi.WebClientApi;
import com.elverel.vizportal.test.webClientApi.WebClientResponse;
import com.elverel.vizportal.test.webClientApi.viewmodels.DataConnection;
import com.elverel.vizportal.test.webClientApi.viewmodels.DataConnectionListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.Datasource;
import com.elverel.vizportal.test.webClientApi.viewmodels.DatasourceListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.KeyInfoViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.PagingParams;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.binary.StringUtils;
import org.junit.Assert;

public class DatasourcesExtractsUtils {
    
    /**
     * Singleton client shared by every static helper; the instance methods use m_webClientApi from
     * the constructor instead.
     */
    private static WebClientApi s_webClientApi = WebClientApi.getSingletonInstance();

    /**
     * Paging sent with each instance-method data source query, both the name lookup and every
     * poll.
     */
    protected PagingParams m_pagingParams = new PagingParams(0, 100);
    /**
     * Filter built by getDataSourceId and reused by each poll in checkExtractRefreshStatus; it
     * stays null until a lookup runs.
     */
    protected FilterParams m_dsParams = null;

    protected WebClientApi m_webClientApi = null;
    /**
     * Set by submitJob just before the refresh request; the poll treats only a refresh stamped
     * strictly after it as finished.
     */
    protected Date m_submittedDateTime = null;
    /**
     * Id the poll searches for; kept in a field so the anonymous condition can read it.
     */
    private String m_dsId = "";

    public DatasourcesExtractsUtils(WebClientApi webClientApi) {
        m_webClientApi = webClientApi;
    }

    /**
     * Runs the steps in the order the shared fields require: the lookup stores the filter, the
     * submit stores the timestamp, and the wait reads both.
     */
    public void refreshDataSource(String dataSourceName) throws Exception {
        String id = getDataSourceId(dataSourceName);
        submitJob(id);
        checkExtractRefreshStatus(id);
    }

    /**
     * Filters on isPublished equal to true and an exact name match; both clauses form one filter,
     * which is also kept for later polling.
     */
    public String getDataSourceId(String dataSourceName) throws Exception {

        ArrayList<FilterClause> clauses = new ArrayList<>();
        FilterClause c1 = ApiFilterParamBuilder.constructSingleValueClause("isPublished", "true",
                FilterClause.Operator.EQUALS);
        FilterClause c2 = ApiFilterParamBuilder.constructSingleValueClause("name", dataSourceName,
                FilterClause.Operator.EQUALS);
        clauses.add(c1);
        clauses.add(c2);
        m_dsParams = ApiFilterParamBuilder.constructFilter(clauses);
        WebClientResponse<DatasourceListViewModel> dsResponse = m_webClientApi.getDatasources(m_dsParams,
                m_pagingParams, null, 0);
        // Server-reported errors are checked before the count, and only the first error message
        // goes into the exception.
        if (dsResponse.viewModel.errors != null && dsResponse.viewModel.errors.size() > 0) {
            throw new Exception(String.format("getDataSources call failed. Error message:%s ",
                    dsResponse.viewModel.errors.get(0).message));
        }
        if (dsResponse.viewModel.totalCount < 1) {
            throw new Exception(String.format("Can't find the datasource with the name:%s ", dataSourceName));
        }

        // With several matches only the first in the returned page is used; its numeric id is
        // returned as a string.
        return dsResponse.viewModel.datasources.get(0).id.toString();

    }

    public void submitJob(String id) throws Exception {

        WebClientResponse<ErrorListViewModel> extractResponse = null;
        // Recorded before the request is sent, so a refresh that finishes quickly still lands
        // after this time.
        m_submittedDateTime = new Date();

        extractResponse = m_webClientApi.runExtractRefreshesOnDatasources(RefreshType.RefreshExtract,
                (id));

        // A non-empty error list aborts with the first message; a null list counts as success.
        if (extractResponse.viewModel.errors != null && extractResponse.viewModel.errors.size() > 0) {
            throw new Exception("Submit extract refresh failed " + extractResponse.viewModel.errors.get(0).message);
        }

    }
    /**
     * Blocks until the data source's last refresh is later than the submit time, re-querying with
     * the filter stored by getDataSourceId.
     */
    public void checkExtractRefreshStatus(String id) throws Exception {
        m_dsId = id;
        
        IExpectedCondition condition = new IExpectedCondition() {

            @Override
            public Boolean apply() {
                try {
                    try {
                        // Each check first sleeps 30000 ms, so even the first evaluation takes at
                        // least 30 seconds; an interrupt only cuts the sleep short.
                        Thread.sleep(30000);
                    } catch (InterruptedException e) {
                    }
                    WebClientResponse<DatasourceListViewModel> dsResponse = m_webClientApi
                            .getDatasources(m_dsParams, m_pagingParams, null, 0);
                    // Scans the returned page for the id, comparing case-insensitively as strings.
                    for (int j = 0; j < dsResponse.viewModel.totalCount; j++) {
                        if (dsResponse.viewModel.datasources.get(j).id.toString().equalsIgnoreCase(m_dsId)) {                            
                            // True only when lastRefreshAt is strictly after m_submittedDateTime;
                            // a refresh stamped at or before submission reads as false and the
                            // wait continues.
                            return dsResponse.viewModel.datasources.get(j).lastRefreshAt.after(m_submittedDateTime);
                        }
                    }
                } catch (Exception e) {
                    // Any failure during a check, including a failed query, counts as not finished
                    // rather than ending the wait.
                    return false;
                }
                return false;
            }

            @Override
            public String toString() {
                return String.format("Either extract refresh to finished or timedout. datasource Id:%s ", m_dsId);
            }

        };
        
        // Hands the condition to ConditionalWait with the values 900 and 30000; on top of that,
        // each evaluation sleeps 30 seconds before querying.
        ConditionalWait.until(condition, 900, 30000);
        
    }
    
    /**
     * Queries with a workbookId filter in a single request; a non-200 code or any error list fails
     * the test through JUnit.
     */
    public static List<Datasource> getDatasourcesByWorkbookID(int workbookId) {
        FilterParams filter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructSingleValueClause(
                "workbookId", String.valueOf(workbookId), FilterClause.Operator.EQUALS));

        WebClientResponse<DatasourceListViewModel> datasourcesViewModel = s_webClientApi.getDatasources(filter,
                new PagingParams(0, 1000), null, 0);
        Assert.assertEquals("Bad response code:", 200, datasourcesViewModel.responseCode);
        Assert.assertNull("API returned errors:", datasourcesViewModel.viewModel.errors);

        // A zero total count returns a new empty list instead of reading the datasources field.
        if (datasourcesViewModel.viewModel.totalCount == 0) { // no datasources were returned
            return new ArrayList<>();
        }

        return datasourcesViewModel.viewModel.datasources;
    }

    /**
     * Maps each data source from getDatasourcesByWorkbookID to its id, keeping order.
     */
    public static List<Integer> getDatasourceIdsByWorkbookID(int workbookId) {
        return getDatasourcesByWorkbookID(workbookId).stream()
                .map(ds -> ds.id)
                .collect(Collectors.toList());      
    }

    /**
     * Same query as getDatasourcesByWorkbookID, but yields the connectionDetails id of each data
     * source, one per data source.
     */
    public static List<Integer> getConnectionsByWorkbookID(int workbookId) {
        FilterParams filter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructSingleValueClause(
                "workbookId", String.valueOf(workbookId), FilterClause.Operator.EQUALS));

        WebClientResponse<DatasourceListViewModel> datasourcesViewModel = s_webClientApi.getDatasources(filter,
                new PagingParams(0, 1000), null, 0);
        Assert.assertEquals("Bad response code:", 200, datasourcesViewModel.responseCode);
        Assert.assertNull("API returned errors:", datasourcesViewModel.viewModel.errors);

        if (datasourcesViewModel.viewModel.totalCount == 0) { // no datasources were returned
            return new ArrayList<>();
        }
        return datasourcesViewModel.viewModel.datasources.stream()
                .map(ds -> ds.connectionDetails.id)
                .collect(Collectors.toList());
    }

    /**
     * Lists connection ids of a data source via getDataConnections with a datasourceId filter,
     * asserting a 200 code and a null error list.
     */
    public static List<Integer> getDataConnectionsByDatasourceID(int datasourceId) {
        FilterParams filter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructSingleValueClause(
                "datasourceId", String.valueOf(datasourceId), FilterClause.Operator.EQUALS));

        WebClientResponse<DataConnectionListViewModel> dataConnViewModel = s_webClientApi.getDataConnections(filter,
                new PagingParams(0, 1000), null, 0);
        Assert.assertEquals("Bad response code:", 200, dataConnViewModel.responseCode);
        Assert.assertNull("API returned errors:", dataConnViewModel.viewModel.errors);

        if (dataConnViewModel.viewModel.totalCount == 0) { // no dataconnections were returned
            return new ArrayList<>();
        }

        // Each connection id passes through Integer.valueOf so the result is a list of Integer.
        return dataConnViewModel.viewModel.dataConnections.stream()
                .map(dataConnection -> Integer.valueOf(dataConnection.id))
                .collect(Collectors.toList());
    }

    /**
     * Encrypts the password once and applies it with the username to every listed id in a single
     * updateConnections call; each response must carry code 200 and no errors.
     */
    public static void setPasswordsOnDatasources(List<Integer> datasourceIds, String username, String password)
            throws Exception {

        // Guava view turning ids into their decimal strings, for example 12 and 7 become "12" and
        // "7".
        List<String> idStrings = Lists.transform(datasourceIds, Functions.toStringFunction());

        // A fresh public key is requested on each call; its keyId is sent with the ciphertext so
        // both come from the same response.
        WebClientResponse<KeyInfoViewModel> keyResponse = s_webClientApi.generatePublicKey();
        Assert.assertEquals("Bad response code:", 200, keyResponse.responseCode);
        Assert.assertNull("API returned errors:", keyResponse.viewModel.errors);

        String encryptedPassword = encryptPassword(password, keyResponse.viewModel);

        WebClientResponse<ErrorListViewModel> updateResponse = s_webClientApi.updateConnections(idStrings, null, null,
                username, true, encryptedPassword, keyResponse.viewModel.keyId);

        Assert.assertEquals("Bad response code:", 200, updateResponse.responseCode);
        Assert.assertNull("API returned errors:", updateResponse.viewModel.errors);

    }

    /**
     * Validates whether the connections associated with the passed in workbook have passwords set
     * 
     * @param workbookId
     * @return true if the passwords are set for all datasources
     */
    public static boolean validatePasswordSetOnWorkbook(int workbookId) {
        // Asserts 200 and no errors, then checks connectionDetails.hasEmbeddedPassword on each
        // data source of the workbook.
        FilterParams filter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructSingleValueClause(
                "workbookId", String.valueOf(workbookId), FilterClause.Operator.EQUALS));
        WebClientResponse<DatasourceListViewModel> datasourcesViewModel = s_webClientApi.getDatasources(filter,
                new PagingParams(0, 1000), null, 0);
        Assert.assertEquals("Bad response code:", 200, datasourcesViewModel.responseCode);
        Assert.assertNull("API returned errors:", datasourcesViewModel.viewModel.errors);

        List<Datasource> dataSources = datasourcesViewModel.viewModel.datasources;
        for (Datasource datasource : dataSources) {
            // Stops at the first data source without an embedded password; an empty list reaches
            // the final true.
            if (!datasource.connectionDetails.hasEmbeddedPassword)
                return false;
        }
        return true;
    }

    /**
     * Validates whether the connections associated with the passed in datasource have passwords set
     * 
     * @param datasourceId
     * @return true if the passwords are set for all connections
     */
    public static boolean validatePasswordSetOnDataSource(int datasourceId) {
        // Same check as the workbook version, but over data connections filtered by datasourceId.
        FilterParams filter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructSingleValueClause(
                "datasourceId", String.valueOf(datasourceId), FilterClause.Operator.EQUALS));

        WebClientResponse<DataConnectionListViewModel> dataConnViewModel = s_webClientApi.getDataConnections(filter,
                new PagingParams(0, 1000), null, 0);
        Assert.assertEquals("Bad response code:", 200, dataConnViewModel.responseCode);
        Assert.assertNull("API returned errors:", dataConnViewModel.viewModel.errors);

        List<DataConnection> dataConns = dataConnViewModel.viewModel.dataConnections;
        for (DataConnection dataconn : dataConns) {
            // The first connection lacking an embedded password gives false; no connections give
            // true.
            if (!dataconn.connectionDetails.hasEmbeddedPassword)
                return false;
        }
        return true;
    }

    /**
     * Rebuilds an RSA public key from the modulus n and exponent e and encrypts the UTF-8 password
     * with PKCS#1 v1.5 padding, returning hex text.
     */
    private static String encryptPassword(String password, KeyInfoViewModel keyResponse)
            throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException {
        // Both key parts arrive as hexadecimal text, so they are parsed in radix 16; "ff" would
        // become 255.
        BigInteger mod = new BigInteger(keyResponse.key.n, 16);
        BigInteger exp = new BigInteger(keyResponse.key.e, 16);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(mod, exp);
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        // PKCS1Padding caps the plaintext at the modulus length minus 11 bytes, so with a 2048-bit
        // key a password over 245 UTF-8 bytes makes doFinal throw IllegalBlockSizeException.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        byte[] passwordBytes = StringUtils.getBytesUtf8(password);
        byte[] encryptedPasswordBytes = cipher.doFinal(passwordBytes);
        // The ciphertext is as long as the modulus, so a 2048-bit key yields 256 bytes and 512 hex
        // characters.
        String encryptedPassword = Hex.encodeHexString(encryptedPasswordBytes);
        return encryptedPassword;
    }
}

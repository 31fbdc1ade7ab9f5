package com.elverel.vizportal.test.serverStateManager;

import com.elverel.test.restapi.TabRestException;
import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.configuration.User;
import com.elverel.test.server.serverRestApi.ServerRestApiHost;
import com.elverel.test.server.serverRestApi.ServerRestApiSite;
import com.elverel.test.server.serverRestApiUtils.ServerRestApiHelpers;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.webClientApi.ApiFilterParamBuilder;
import com.elverel.vizportal.test.webClientApi.WebClientResponse;
import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.PagingParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteAdminSettingsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SitePersonalSpaceSettingsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteSettings;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SubscriptionListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SubscriptionSettings;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.http.entity.ContentType;
import org.joda.time.DateTime;
import org.junit.Assert;
import org.xml.sax.SAXException;

/**
 * Class for managing Tableau Server Sites.
 */
public class SitesManager extends ManagerBase {

    /**
     * Uploads a site.
     */
    public static WebClientResponse<SiteViewModel> createSite() {
        // The suffix counts down as time passes, so a newer site's name sorts before an older
        // one's. At 1000 ms the suffix is 9223372036854774807, and at 2000 ms it is
        // 9223372036854773807. Names are unique only to the millisecond.
        return createSite("0000site" + (Long.MAX_VALUE - DateTime.now().getMillis()));
    }

    /**
     * Uploads a site.
     */
    public static WebClientResponse<SiteViewModel> createSite(User user) {
        return createSite("0000site" + (Long.MAX_VALUE - DateTime.now().getMillis()), user);
    }

    /**
     * Uploads a site with a specific name, while using default SiteProperties.
     *
     * @param siteName
     * @return
     */
    public static WebClientResponse<SiteViewModel> createSite(String siteName) {
        SiteProperties defaultProperties = new SiteProperties.Builder().build();
        return createSite(siteName, defaultProperties);
    }

    /**
     * Uploads a site with a specific name, while using default SiteProperties.
     *
     * @param siteName
     * @return
     */
    public static WebClientResponse<SiteViewModel> createSite(String siteName, User user) {
        SiteProperties defaultProperties = new SiteProperties.Builder().build();
        return createSite(siteName, defaultProperties, user);
    }

    /**
     * Uploads a site with a specific name and SiteProperties.
     *
     * @param siteName
     * @param properties SiteProperties
     * @return
     */
    public static WebClientResponse<SiteViewModel> createSite(final String siteName, SiteProperties properties) {
        return createSite(siteName, properties, UserPool.DEFAULT.getUserConfig());
    }

    /**
     * Uploads a site with a specific name and SiteProperties.
     *
     * @param user       The user to create site with Api
     * @param siteName
     * @param properties SiteProperties
     * @return the response, or null if the site already exists
     */
    public static WebClientResponse<SiteViewModel> createSite(final String siteName,
            SiteProperties properties,
            final User user) {
        // Logging in first makes the create run as this user.
        loginViaApi(user);

        s_logger.info("Creating Site...");

        WebClientResponse<SiteViewModel> response = null;
        try {

            // A null properties argument throws here, and the catch turns that into a test
            // failure.
            SiteSettings siteSettings = properties.createSiteSettings(siteName);
            SubscriptionSettings subscriptionSettings = properties.createSubscriptionSettings();
            SiteAdminSettingsViewModel siteAdminSettings = properties.createSiteAdminSettings();

            response = s_webClientApi.createNewSite(siteSettings, siteAdminSettings, subscriptionSettings);
            if (response.viewModel.errors != null) {
                // Only the first error is examined. Code "70005" means the name is taken, and that
                // case returns null instead of failing. An empty errors list throws
                // IndexOutOfBoundsException at get(0), which the catch below turns into a failure.
                if (response.viewModel.errors.get(0).code.equals("70005")) {
                    s_logger.info("Site already exist: " + siteName);
                } else {
                    String message = String.format("Failed to create site: %s. First error code: %s", siteName, response.viewModel.errors.get(0).code);
                    // Assert.fail throws an AssertionError, which is not an Exception, so the
                    // catch below does not swallow it.
                    Assert.fail(message);
                }
                // Returning here skips the wait and the s_uploadedSites registration, so a site
                // that already existed is never recorded as uploaded.
                return null;
            }
        } catch (Exception ex) {
            String message = String.format("Failed to create site: %s", siteName);
            s_logger.error(message, ex);
            // Assert.fail throws, so past this block response is never null.
            Assert.fail(message);
        }

        // The server can accept the create before the site is listed in the search index. This
        // condition reports true only once a lookup by name succeeds. Lookup exceptions are logged
        // and reported as false, so the wait keeps retrying instead of aborting.
        IExpectedCondition condition = new IExpectedCondition() {
            @Override
            public Boolean apply() {
                boolean gotSiteInfo = false;
                try {
                    SitesManager.getSiteInfo(siteName, user);
                    gotSiteInfo = true;
                } catch (Exception ex) {
                    s_logger.info(String.format("Could not get site info for '%s': %s", siteName, ex.getMessage()));
                }
                return gotSiteInfo;
            }

            @Override
            public String toString() {
                // This text describes what the wait is for.
                return String.format("Waiting for site '%s' to be in sync with solr.", siteName);
            }
        };
        // The wait is bounded by 180 in ConditionalWait's own unit.
        ConditionalWait.until(condition, 180);

        s_logger.info(String.format("Site %s created", response.viewModel.settings.name));

        // Only sites created by this call are recorded here.
        s_uploadedSites.add(response);

        s_logger.info(String.format("Added site %s to list of uploaded sites", response.viewModel.settings.name));

        return response;
    }

    /**
     * Create Rest Api site
     *
     * @param name
     * @return
     * @throws TabRestException
     * @throws SAXException
     * @throws TransformerException
     * @throws UnsupportedCharsetException
     * @throws IOException
     * @throws URISyntaxException
     */
    public static ServerRestApiSite createRestApiSite(String name) throws TabRestException, SAXException, TransformerException, UnsupportedCharsetException, IOException, URISyntaxException {

        SiteProperties defaultProperties = new SiteProperties.Builder().build();
        final User user = UserPool.DEFAULT.getUserConfig();
        return createRestApiSite(name, defaultProperties, user);
    }

    /**
     * Create Rest Api site
     *
     * @param name
     * @param properties
     * @return
     * @throws TabRestException
     * @throws SAXException
     * @throws TransformerException
     * @throws UnsupportedCharsetException
     * @throws IOException
     * @throws URISyntaxException
     */
    public static ServerRestApiSite createRestApiSite(final String name,
            SiteProperties properties) throws TabRestException, SAXException, TransformerException, UnsupportedCharsetException, IOException, URISyntaxException {
        return createRestApiSite(name, properties, UserPool.DEFAULT.getUserConfig());
    }

    public static ServerRestApiSite createRestApiSite(String name, SiteProperties properties, User user) throws TabRestException, SAXException, TransformerException, UnsupportedCharsetException, IOException, URISyntaxException {

        // The REST API version is pinned to 3.13 for both the sign-in host and the post below.
        String restApiVersionBaseURL = String.format("api/%s", "3.13");

        // The content URL is the site name unchanged.
        String contentUrl = name;
        //set some defaults
        String revisionHistoryEnabled = "true";
        String revisionLimit = "10";

        ServerTestConfig _serverTestConfig = ServerTestConfig.getInstance();
        ServerRestApiHost host = new ServerRestApiHost(_serverTestConfig.getScheme(), _serverTestConfig.getHost(), _serverTestConfig.getPort(), restApiVersionBaseURL, ContentType.APPLICATION_XML);
        host.signIn(user.getName(), user.getPassword(), null, null);
        ServerRestApiSite sitePayload = new ServerRestApiSite();
        sitePayload.setName(name);
        sitePayload.setContentUrl(contentUrl);
        sitePayload.setRevisionHistoryEnabled("true");
        sitePayload.setRevisionLimit("10");

        if (properties.userQuota != null) {
            sitePayload.setUserQuota(properties.userQuota.toString());
        }
        if (properties.tierCreatorCapacity != null) {
            sitePayload.setTierCreatorCapacity(properties.tierCreatorCapacity.toString());
        }
        if (properties.tierExplorerCapacity != null) {
            sitePayload.setTierExplorerCapacity(properties.tierExplorerCapacity.toString());
        }
        if (properties.tierViewerCapacity != null) {
            sitePayload.setTierViewerCapacity(properties.tierViewerCapacity.toString());
        }

        sitePayload.setDataAlertsEnabled(Boolean.toString(properties.dataAlertsEnabled));
        sitePayload.setCommentingEnabled(Boolean.toString(properties.commentingEnabled));
        sitePayload.setSubscribeOthersEnabled(Boolean.toString(properties.subscribeOthersEnabled));

        sitePayload.setAllowSubscriptionAttachments(Boolean.toString(properties.allowSubscriptionAttachments));

        //Flips "subscriptions enabled" option into "disabledSubscriptions"
        if (!properties.subscriptionEnabled) {
            // This is always true inside this branch. It is the inverse of subscriptionEnabled.
            Boolean subscriptionEnabled = !properties.subscriptionEnabled;
            sitePayload.setDisableSubscriptions(subscriptionEnabled.toString());
        }

        sitePayload.setMetricsContentTypeEnabled(Boolean.toString(properties.metricsEnabled));
        sitePayload.setCacheWarmupEnabled(Boolean.toString(properties.cacheWarmupEnabled));
        sitePayload.setGuestAccessEnabled(Boolean.toString(properties.guestAccessEnabled));

        sitePayload.setUserVisibilityMode(properties.userVisibility);

        sitePayload.setRequestAccessEnabled(Boolean.toString(properties.requestAccessEnabled));

        // siteAdminCanAddUser chooses between the two admin modes, "ContentAndUsers" and
        // "ContentOnly".
        if (properties.siteAdminCanAddUser) {
            sitePayload.setAdminMode("ContentAndUsers");
        } else {
            sitePayload.setAdminMode("ContentOnly");
        }

        if (properties.storageQuotaBytes != null) {
            // The value sent is in thousands of bytes, and integer division truncates it. For
            // example, 5,000,000 bytes is sent as "5000", and 1,999 bytes as "1".
            Long storageQuota = properties.storageQuotaBytes / 1000L;
            sitePayload.setStorageQuota(storageQuota.toString());
        }
        s_logger.info(String.format("Creating site with name %s, url %s", name, contentUrl));

        String requestPayload = ServerRestApiHelpers.wrapTsRequestToRequestEntity(sitePayload);
        s_logger.info(requestPayload);

        String prefixedPayload = ServerRestApiHelpers.addNamespacePrefixToXmlString(requestPayload);
        s_logger.info(prefixedPayload);

        // The current handler's base URL is switched to the versioned API path only for this post.
        // The finally block restores it even when the post throws, so later calls on the same
        // handler keep their previous base.
        String oldBaseUrl = ServerRestApiHost.getCurrentUserHandler().getBaseUrlPart();
        try {
            ServerRestApiHost.getCurrentUserHandler().setBaseUrlPart(restApiVersionBaseURL);
            // The server's reply replaces the local payload, so the returned object reflects what
            // the server created.
            sitePayload = (ServerRestApiSite) ServerRestApiHost.getCurrentUserHandler().post(sitePayload);
        } finally {
            s_logger.info("Setting base part back to " + oldBaseUrl);
            ServerRestApiHost.getCurrentUserHandler().setBaseUrlPart(oldBaseUrl);
        }

        return sitePayload;
    }

    /**
     * Uploads a site using the given user and validates the response
     *
     * @param user
     * @return The uploaded SiteViewModel
     */
    public static SiteViewModel createSiteWithValidation(User user) {
        WebClientResponse<SiteViewModel> siteResponse = SitesManager.createSite(user);
        Assert.assertEquals("Error creating site - Received non 200 response code",
                200L,
                siteResponse.responseCode);

        Assert.assertNotNull("Error creating site - Received null viewmodel", siteResponse.viewModel);

        // A null errors list counts as success. A non-null list must be empty.
        if (siteResponse.viewModel.errors != null) {
            Assert.assertTrue("Error(s) creating site", siteResponse.viewModel.errors.isEmpty());
        }

        return siteResponse.viewModel;
    }

    /**
     * Delete a site.
     *
     * @param siteIds IDs of sites to delete
     */
    public static void deleteSite(List<String> siteIds) {
        s_webClientApi.deleteSitesSynchronized(siteIds);
    }

    /**
     * This function attempts to delete a site by name. If the site does not exist in the system, then it
     * will not throw an exception, just log a message. If there is an error deleting site, such as no gateway
     * it will throw an error.
     */
    public static boolean deleteSiteByNameIfExists(String siteName) {
        return deleteSiteByNameIfExists(siteName, UserPool.DEFAULT.getUserConfig());
    }

    /**
     * This function attempts to delete a site by name. If the site does not exist in the system, then it
     * will not throw an exception, just log a message. If there is an error deleting site, such as no gateway
     * it will throw an error.
     */
    public static boolean deleteSiteByNameIfExists(String siteName, User user) {
        try {
            // getSiteID throws IndexOutOfBoundsException when no site matches the name filter.
            // That exception is the only one read as "site does not exist"; any other exception
            // propagates. The first match of the filter is the one deleted.
            deleteSite(Collections.singletonList(getSiteID(siteName, user).toString()));
            return true;
        } catch (IndexOutOfBoundsException e) {
            s_logger.debug("Site didn't exist. Ignoring IndexOutOfBoundsException.");
            return false;
        }
    }

    public static SiteSettings getSiteInfo(String siteName) {
        return getSiteInfo(siteName, UserPool.DEFAULT.getUserConfig());
    }

    /**
     * Returns site settings from server admin page for given site.
     *
     * @param siteName
     * @return
     */
    public static SiteSettings getSiteInfo(String siteName, User user) {
        Integer siteID = getSiteID(siteName, user);

        // A wait time of 0 is passed, so this reads whatever the server returns at once.
        return s_webClientApi.getSiteSettingsForServerAdmin(siteID.toString(), 0).viewModel.settings;
    }

    /**
     * Returns site settings for server admin for given site ID.
     *
     * @param siteId
     * @return
     */
    public static SiteSettings getSiteInfo(Integer siteId) {
        return s_webClientApi.getSiteSettingsForServerAdmin(siteId.toString(), 0).viewModel.settings;
    }

    public static SiteAdminSettingsViewModel getSiteAdminInfo(String siteName) {
        return getSiteAdminInfo(siteName, UserPool.DEFAULT.getUserConfig());
    }

    public static SiteAdminSettingsViewModel getSiteAdminInfo(String siteName, User user) {
        Integer siteID = getSiteID(siteName, user);
        // The site-admin settings call needs an authenticity token from a login scoped to this
        // site.
        String token = loginViaApi(siteName, user).authenticity_token;
        return s_webClientApi.getSiteSettingsForSiteAdmin(siteID.toString(), false, token).viewModel.siteAdminSettings;
    }

    public static SiteAdminSettingsViewModel getSiteAdminInfo(Integer siteId, String token) {
        return s_webClientApi.getSiteSettingsForSiteAdmin(siteId.toString(), false, token).viewModel.siteAdminSettings;
    }

    /**
     * Gets remaining user quota of server.
     *
     * @returns user quota of server.
     */
    public static int getRemainingUserQuota() {
        return s_webClientApi.getRemainingUserQuota().viewModel.usersRemaining;
    }

    /**
     * Set a site's start page.
     *
     * @param startPage
     */
    public static void setSiteStartPage(Integer site, String startPage) {
        WebClientResponse<ErrorListViewModel> response = s_webClientApi.setSiteStartPage(site, startPage);
        // A null view model, a null errors list and an empty errors list all count as success.
        if (response.viewModel != null && response.viewModel.errors != null && !response.viewModel.errors.isEmpty()) {
            Assert.fail(String.format("The server returned an error to start page update: %s.", response.viewModel.errors));
        }
    }

    /**
     * Gets the siteStatus of the given site.
     */
    public static List<String> getSitesAvailability(List<String> sites) {
        // Results are returned in the same order as the input names, one status per name.
        List<String> siteStatus = new ArrayList<String>();
        for (int i = 0; i < sites.size(); i++) {
            // Each name is queried separately, and the availability of the first match is used. A
            // name with no match throws IndexOutOfBoundsException.
            FilterParams filter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructSingleValueClause("name", sites.get(i), FilterClause.Operator.MATCHES));
            WebClientResponse<SiteListViewModel> allRelevantSitesResponse = s_webClientApi.getSites(filter, null, null, 0);
            siteStatus.add(allRelevantSitesResponse.viewModel.sites.get(0).availability);
        }
        return siteStatus;
    }

    /**
     * Set sites to ONLINE or OFFLINE.
     *
     * @param sites
     * @param availability
     */
    public static void setSitesAvailability(List<String> sites, String availability) {
        List<String> site = getSiteIDs(sites);
        s_webClientApi.updateSiteAvailability(site, availability);
    }

    /**
     * Set sites to ONLINE or OFFLINE.
     *
     * @param sites
     * @param availability
     * @param user         admin user to login.
     */
    public static void setSitesAvailability(List<String> sites, String availability, User user) {
        List<String> site = getSiteIDs(sites, user);
        s_webClientApi.updateSiteAvailability(site, availability);
    }

    /**
     * Updates a site.
     *
     * @param siteName
     * @param siteSettings
     */
    public static void updateSite(String siteName, SiteSettings siteSettings,
                                  SiteAdminSettingsViewModel siteAdminSettings,
                                  SubscriptionSettings subscriptionSettings,
                                  String token) {


        // The site ID is looked up as the default pool user, whatever user the token belongs to.
        Integer siteID = getSiteID(siteName);
        updateSiteAPI(siteID, siteName, siteSettings, subscriptionSettings, siteAdminSettings, token);
    }

    /**
     * Updates a site.
     *
     * @param siteName
     * @param siteSettings
     */
    public static void updateSite(String siteName, Integer siteId, SiteSettings siteSettings,
                                  SiteAdminSettingsViewModel siteAdminSettings,
                                  SubscriptionSettings subscriptionSettings,
                                  String token) {
        updateSiteAPI(siteId, siteName, siteSettings, subscriptionSettings, siteAdminSettings, token);
    }

    /**
     * Updates a site.
     *
     * @param siteName
     * @param url
     * @param siteProperties
     */
    public static void updateSite(String siteName, String url, SiteProperties siteProperties, String token) {

        Integer siteID = getSiteID(siteName);
        updateSiteAPI(siteID, siteName, url, siteProperties, token);
    }

    /**
     * Enables version history for the given site.
     *
     * @param siteId
     */
    public static void enableVersionHistory(Integer siteId) {
        setVersionHistory(siteId, true);
    }

    /**
     * Disables version history for the given site.
     *
     * @param siteId
     */
    public static void disableVersionHistory(Integer siteId) {
        setVersionHistory(siteId, false);
    }

    /**
     * Gets the versionHistoryEnabled for the given site ID.
     *
     * @param siteId the site Id.
     * @returns the versionHistoryEnabled .
     */
    public static boolean isVersionHistoryEnabled(Integer siteId) {
        SiteSettings siteSettings = getSiteInfo(siteId);
        Assert.assertNotNull("getSiteInfo returned null", siteSettings);
        return (boolean) siteSettings.versionHistoryEnabled;
    }

    /**
     * Gets the DataAlertsEnabled for the given site .
     *
     * @param siteName the site Name.
     * @returns the dataAlertsEnabled .
     */
    public static boolean isDataAlertsEnabled(String siteName, String token) {
        SiteAdminSettingsViewModel siteSettings = getSiteAdminInfo(siteName);
        Assert.assertNotNull("getSiteInfo returned null", siteSettings);
        return siteSettings.dataAlertsEnabled;
    }

    /**
     * Checks if Named Sharing is enabled for the given site .
     *
     * @returns the namedSharingEnabled .
     */
    public static boolean isNamedSharingEnabled(String siteName, String token) {
        SiteAdminSettingsViewModel siteSettings = getSiteAdminInfo(siteName);
        Assert.assertNotNull("getSiteInfo returned null", siteSettings);
        return siteSettings.siteNamedSharingSettings.namedSharingEnabled;
    }

    /**
     * Set version history for the given site to desired state.
     *
     * @param siteId       the site Id.
     * @param desiredState the desired state for version history.
     */
    private static void setVersionHistory(Integer siteId, boolean desiredState) {
        Assert.assertNotNull("siteId cannot be null", siteId);

        SiteSettings siteSettings = getSiteInfo(siteId);
        Assert.assertNotNull("getSiteInfo returned null", siteSettings);

        // The update and its check run only when the state actually changes, so repeated calls
        // with the same state make no update request.
        if (siteSettings.versionHistoryEnabled != desiredState) {
            siteSettings.versionHistoryEnabled = desiredState;
            // With a null token, updateSiteAPI sends only the site settings and skips the
            // site-admin update.
            updateSiteSettings(siteId, siteSettings, null);
            Assert.assertEquals("Version history enabled is properly reflected in site settings",
                    desiredState,
                    isVersionHistoryEnabled(siteId));
        }
    }

    /**
     * Set the DataAlerts settings for the given site to desired state.
     */
    public static void setDataAlertsSetting(String siteName, boolean desiredState, String token) {
        Assert.assertNotNull("siteName cannot be null", siteName);

        SiteAdminSettingsViewModel siteSettings = getSiteAdminInfo(siteName);
        Assert.assertNotNull("getSiteInfo returned null", siteSettings);

        if (siteSettings.dataAlertsEnabled != desiredState) {
            siteSettings.dataAlertsEnabled = desiredState;
            // Only site-admin settings are passed, and updateSiteAPI sends them only when the
            // token is non-null. With a null token nothing is updated and the check below fails.
            updateSite(siteName, null, siteSettings, null, token);
            Assert.assertEquals("Data Alerts enabled is not properly reflected in site settings",
                    desiredState,
                    isDataAlertsEnabled(siteName, token));
        }
    }

    /**
     * set the subscription settings for specified site.
     *
     * @param desiredState true, if subscription need to be enabled otherwise disabled.
     */
    public static void setSubscriptionsSetting(String siteName, boolean desiredState, String token) {
        Assert.assertNotNull("siteName cannot be null", siteName);
        SiteAdminSettingsViewModel siteAdminSettings = getSiteAdminInfo(siteName);
        Assert.assertNotNull("getSiteAdminInfo returned null", siteAdminSettings);

        SubscriptionSettings subscriptionSettings = getSiteSubscriptionSettings(siteName);
        Assert.assertNotNull("SubscriptionSettings should be set!", subscriptionSettings);

        subscriptionSettings.subscriptionsEnabled = desiredState;
        // The subscription settings go out only with the site-admin update, so they also require a
        // non-null token.
        updateSite(siteName, null, siteAdminSettings, subscriptionSettings, token);
        checkSubscriptionsSetting(siteName, desiredState);
    }

    /**
     * check that subscription setting is matching expected state
     */
    public static void checkSubscriptionsSetting(String siteName, boolean expected) {
        Assert.assertNotNull("siteName cannot be null", siteName);
        SubscriptionSettings siteSubscriptionSettings = getSiteSubscriptionSettings(siteName);
        Assert.assertNotNull("SubscriptionSettings should be set!", siteSubscriptionSettings);
        Assert.assertEquals("Subscription Setting is not as expected in site settings!", expected, siteSubscriptionSettings.subscriptionsEnabled);
    }


    /**
     * Get the guest access setting for the given site.
     */
    public static boolean isGuestAccessEnabled(String siteName) {
        Assert.assertNotNull("siteName cannot be null", siteName);

        SiteSettings siteSettings = getSiteInfo(siteName);
        Assert.assertNotNull("getSiteInfo returned null", siteSettings);
        return (boolean) siteSettings.guestAccessEnabled;
    }

    /**
     * Set guest access setting for the given site to desired state.
     *
     * @param desiredState the desired state for guest access setting.
     */
    public static void setGuestAccess(String siteName, boolean desiredState) {
        Assert.assertNotNull("siteName cannot be null", siteName);

        SiteSettings siteSettings = getSiteInfo(siteName);
        Assert.assertNotNull("getSiteInfo returned null", siteSettings);
        siteSettings.guestAccessEnabled = desiredState;
        // updateSiteSettings passes a null token, so only the site settings part is sent.
        updateSiteSettings(siteName, siteSettings);
        Assert.assertEquals("Guest Access enabled is not properly reflected in site settings",
                desiredState,
                isGuestAccessEnabled(siteName));
    }

    /**
     * Update site settings.
     */
    private static void updateSiteSettings(String siteName, SiteSettings siteSettings) {
        Integer siteId = getSiteID(siteName);
        updateSiteSettings(siteId, siteSettings, null);
    }

    /**
     * Updates the site.
     */
    private static void updateSiteSettings(Integer siteId, SiteSettings siteSettings, String token) {
        // The wait time comes from configuration, and parseInt throws NumberFormatException if
        // that value is not an integer.
        WebClientResponse<SiteViewModel> serverAdminSettings = s_webClientApi.getSiteSettingsForServerAdmin(siteId.toString(),
                Integer.parseInt(VizportalApiLibConfig.getInstance().getSolrWaitTime()));
        Assert.assertNotNull("getSiteSettingsForServerAdmin(" + siteId + ") returned null", serverAdminSettings);
        // Make sure we got the site settings
        Assert.assertEquals(serverAdminSettings.responseCode, 200L);

        SubscriptionSettings subscriptionSettings = serverAdminSettings.viewModel.subscriptionSettings;

        // The site ID chooses which site is updated. siteSettings.name is used only in the log
        // line.
        updateSite(siteSettings.name, siteId, siteSettings, null, subscriptionSettings, token);
    }

    /**
     * Returns the site list from the gateway API.
     *
     * @param siteName any substring of the site name. set to empty string to get all of the sites
     * @return the SiteListViewModel for the site specified by the name.
     */
    public static SiteListViewModel getSites(String siteName) {
        // An empty name gives a MATCHES filter that the parameter notes describe as returning all
        // sites.
        FilterParams filter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructSingleValueClause("name",
                siteName, FilterClause.Operator.MATCHES));
        return s_webClientApi.getSites(filter, null, null, 0).viewModel;
    }

    /**
     * Returns all sites from the webclientApi
     *
     * @return the list of SiteViewModels of all sites <b>assuming the filter is null</b>
     */
    public static List<SiteViewModel> getAllSites() {
        return getAllSites(0);
    }

    /**
     * Returns all sites from the webclientApi
     *
     * @return the list of SiteViewModels of all sites <b>assuming the filter is null</b>
     */
    public static List<SiteViewModel> getAllSites(int solrWaitTime) {
        FilterParams filter = null;
        // A null filter applies no name restriction.
        return s_webClientApi.getSites(filter, null, null, solrWaitTime).viewModel.sites;
    }

    /**
     * Returns all sites from the webclientApi
     *
     * @return the total count of all sites
     */
    public static int getSiteCount() {
        return getSiteCount(0);
    }

    /**
     * Returns all sites from the webclientApi
     *
     * @return the total count of all sites
     */
    public static int getSiteCount(int solrWaitTime) {
        // Only totalCount is read from this response.
        return s_webClientApi.getSites(null, new PagingParams(0, 0), null, solrWaitTime).viewModel.totalCount;
    }

    /**
     * Get the site subscription settings.
     */
    public static SubscriptionSettings getSiteSubscriptionSettings(String siteName) {
        Integer siteID = getSiteID(siteName);

        WebClientResponse<SiteViewModel> siteSettingsForServerAdmin = s_webClientApi.getSiteSettingsForServerAdmin(siteID.toString(), 0);
        SiteViewModel viewModel = siteSettingsForServerAdmin.viewModel;
        return viewModel.subscriptionSettings;
    }

    /**
     * Returns the subscription list from the gateway API.
     *
     * @param siteName its name regexp
     * @return the SubscriptionListViewModel for the site specified by the nam regexp.
     */
    public static SubscriptionListViewModel getSubscriptions(String siteName) {
        FilterParams filter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructSingleValueClause("name",
                siteName, FilterClause.Operator.MATCHES));
        return s_webClientSubscriptionApi.getSubscriptions(filter, null, null, 0).viewModel;
    }

    /**
     * Removes subscriptions from server given their ids.
     */
    public static void deleteSubscriptions(List<String> ids) {
        s_webClientSubscriptionApi.deleteSubscriptions(ids);
    }

    /**
     * Delete workbooks from server given their ids.
     */
    public static void deleteWorkbooks(List<String> ids) {
        s_webClientApi.deleteWorkbooks(ids);
    }

    /**
     * Updates site given its id and SiteProperties.
     */
    private static void updateSiteAPI(Integer siteID, String siteName, String url, SiteProperties siteProperties, String token) {
        SiteSettings siteSettings = siteProperties.createSiteSettings(url, siteName);
        SubscriptionSettings subscriptionSettings = siteProperties.createSubscriptionSettings();
        SiteAdminSettingsViewModel siteAdminSettings = siteProperties.createSiteAdminSettings();
        updateSiteAPI(siteID, siteName, siteSettings, subscriptionSettings, siteAdminSettings, token);
    }

    /**
     * Updates site given its id and SiteViewModel.
     */
    private static void updateSiteAPI(Integer siteID, String siteName, SiteSettings siteSettings,
            SubscriptionSettings subscriptionSettings,
            SiteAdminSettingsViewModel siteAdminSettings,
            String token) {
        s_logger.info(String.format("Updating Site: '%s'...", siteName));

        // Each part is sent only when it is non-null, so callers can update site settings,
        // site-admin settings, or both.
        if (siteSettings != null) {
            WebClientResponse<SiteViewModel> siteViewModel = s_webClientApi.updateSite(siteID.toString(),
                    siteSettings);
            Assert.assertEquals("Update site did not return success", 200L, siteViewModel.responseCode);
        }

        // The site-admin update needs both settings and a token. The subscription settings travel
        // only inside this call, and never on their own.
        if (siteAdminSettings != null && token != null) {
            WebClientResponse<ErrorListViewModel> errorListViewModel =
                    s_webClientApi.updateSiteSettingsForSiteAdmin(siteID.toString(),
                            siteAdminSettings, false, token, subscriptionSettings);
            Assert.assertEquals("Update site admin settings did not return success", 200L, errorListViewModel.responseCode);
        }
    }

    /**
     * Returns the site ID for the given site name.
     */
    public static Integer getSiteID(String siteName) {
        return getSiteID(siteName, UserPool.DEFAULT.getUserConfig());
    }

    /**
     * Returns the site ID for the given site name.
     */
    public static Integer getSiteID(String siteName, User user) {
        return getSiteID(siteName, user, 0);
    }

    public static Integer getSiteID(String siteName, User user, int solrWaitTime) {
        // The login makes the lookup below run as this user.
        loginViaApi(user);
        FilterParams filter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructSingleValueClause(
                siteName, FilterClause.Operator.MATCHES));
        // The first match of the MATCHES filter wins. An empty result throws
        // IndexOutOfBoundsException, and deleteSiteByNameIfExists relies on that. The ID arrives
        // as a string and is parsed, so a non-numeric ID throws NumberFormatException.
        int siteID = Integer.parseInt(s_webClientApi.getSites(filter, null, null, solrWaitTime).viewModel.sites.get(0).id);
        return siteID;
    }

    /**
     * Enables a site setting for personal Space functionality
     */
    public static void enablePersonalSpaceSiteSetting(String siteName, String token) {
        Assert.assertNotNull("siteName cannot be null", siteName);

        SiteAdminSettingsViewModel siteAdminSettings = getSiteAdminInfo(siteName);
        Assert.assertNotNull("getSiteInfo returned null", siteAdminSettings);

        // check if the settings exist on this configuration
        if (siteAdminSettings.sitePersonalSpaceSettings != null) {
            if (!siteAdminSettings.sitePersonalSpaceSettings.personalSpaceEnabled) {
                s_logger.info(String.format("Personal Space site setting is disabled in site: %s, enabling it.", siteName));
                SitePersonalSpaceSettingsViewModel personalSpaceSiteSetting =
                        new SitePersonalSpaceSettingsViewModel(true, false, null);

                // The whole personal-space block is replaced, not just its enabled flag.
                siteAdminSettings.sitePersonalSpaceSettings = personalSpaceSiteSetting;

                // Only site-admin settings are sent, and only when the token is non-null.
                updateSite(siteName, null, siteAdminSettings, null, token);
                Assert.assertNotNull("Personal Space enabled is not properly reflected in site settings",
                        getPersonalSpaceSiteSetting(siteName));
                s_logger.info(String.format("Personal Space site setting was enabled successfully in site: %s", siteName));
            } else {
                s_logger.info(String.format("Personal Space site setting is already enabled in site: %s.", siteName));
            }
        } else {
            Assert.fail(String.format("Personal Space site setting is not presented failing the test: %s.", siteName));
        }
    }

    /**
     * Gets PersonalSpace Settings for this site.
     */
    public static SitePersonalSpaceSettingsViewModel getPersonalSpaceSiteSetting(String siteName) {
        // This may return null when the server reports no personal-space settings for the site.
        SiteAdminSettingsViewModel siteSettings = getSiteAdminInfo(siteName);
        Assert.assertNotNull("getSiteInfo returned null", siteSettings);
        return siteSettings.sitePersonalSpaceSettings;
    }
}

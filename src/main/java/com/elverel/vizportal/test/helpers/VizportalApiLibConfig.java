/*
 * Holds the process-wide settings for the portal API test library. The settings are loaded from a
 * YAML file into one lazily created shared instance, and some values are derived from them on
 * demand. Several getters fill in a default or resolve a value on first read and then cache it:
 * the random seed, the default password, the session and the stack-trace exclude list. The session
 * is obtained by logging in with the default credentials and feeds the feature-flag lookups, which
 * both the JUnit assume helpers and the implicit include tags use. YAML test-file and tag filters
 * are compiled into case-insensitive alternation patterns on first use and reused afterwards.
 */
package com.elverel.vizportal.test.helpers;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.spi.json.JacksonJsonProvider;
import com.jayway.jsonpath.spi.json.JsonProvider;
import com.jayway.jsonpath.spi.mapper.JacksonMappingProvider;
import com.jayway.jsonpath.spi.mapper.MappingProvider;
import com.elverel.test.server.configuration.AbstractConfig;
import com.elverel.test.server.configuration.ConfigurationException;
import com.elverel.test.server.utils.FilePathHelper;
import com.elverel.test.shared.passwordutils.PasswordStore;
import com.elverel.vizportal.test.apiMethods.webClient.GetServerSettingsUnauthenticatedMethod;
import com.elverel.vizportal.test.webClientApi.viewmodels.FeatureFlagsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SessionViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.Site;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.hamcrest.core.IsEqual;
import org.joda.time.DateTime;
import org.junit.Assume;
import org.junit.AssumptionViolatedException;

/**
 * The constructor is private, so instances come from the inherited loader called by
 * loadConfiguration, which fills the fields from the YAML file through this class's setters and
 * fields.
 */
public final class VizportalApiLibConfig extends AbstractConfig {
    /**
     * Replaced on each loadConfiguration call; getInstance loads the default file while this is
     * still null.
     */
    private static VizportalApiLibConfig s_vizportalApiLibConfig;
    private String m_defaultDesktopApiVersion;
    /**
     * Boxed so that null means no seed was configured; getRandomSeed fills it on first read.
     */
    private Long m_randomSeed;
    private String m_userAgent;
    private String m_defaultUsername;
    /**
     * Holds either a literal password or the marker SecureStore, which getDefaultUserPassword
     * swaps for the stored password on first read.
     */
    private String m_defaultUserPassword;
    private String m_yamlTestCaseFilesLocation;
    /**
     * File filters are regex fragments matched against test file names; the tag sets below may mix
     * plain regex fragments and key=value feature tags.
     */
    private Set<String> m_yamlIncludeTestFiles;
    private Set<String> m_yamlIncludeTestTags;
    private Set<String> m_yamlExcludeTestFiles;
    private Set<String> m_yamlExcludeTestTags;
    private String m_testWorkbooksLocation;
    private String m_testWorkbooksFederatedLocation;
    private String m_testDatasourcesLocation;
    private String m_testDatasourcesFederatedLocation;
    private String m_testKeyStoreLocation;
    private String m_testMetricsDataLocation;
    private String m_testConnectedAppsDataLocation;
    private String m_predefinedServerStates;
    private boolean m_useWGServerAPIs;
    private String m_solrWaitTime;
    private List<String> m_stackTraceIncludeFilters;
    private List<String> m_stackTraceExcludeFilters;
    private boolean m_enableYamlBoundaryValidation;
    private List<String> m_allowListForYamlBoundaryCleanup;
    /**
     * Cached login result, created on the first getSessionViewModel call and reused for the life
     * of this instance.
     */
    private SessionViewModel m_sessionViewModel;

    protected static Logger s_logger = Logger.getLogger(VizportalApiLibConfig.class);
    private static final String VIZPORTAL_API_LIB_CONFIG = "VizportalApiLibConfig.yaml";

    /**
     * Fallback results location, used when the product-tests directory cannot be resolved.
     */
    private static final String PERFORMANCE_RESULTS_PATH_LEGACY = "//perf-share.example/Logs/api_performance_test";
    public static final String RESULTS_PATH_VIZPORTALAPITEST =  "PerfResults" + File.separator + "VizportalApiTests";

    private VizportalApiLibConfig() {
        // Installs JsonPath defaults for the whole process, so any JsonPath call using the default
        // configuration returns null for a missing leaf instead of throwing.
        setJsonPathDefaultOption(Option.DEFAULT_PATH_LEAF_TO_NULL);
    }

	/**
	 * A blank path, including the null passed by getInstance, selects the default YAML file name.
	 * A missing file surfaces as the unchecked ConfigurationException rather than
	 * FileNotFoundException.
	 */
	public static synchronized void loadConfiguration(String filePath) {
		if(StringUtils.isBlank(filePath)) {
			filePath = VIZPORTAL_API_LIB_CONFIG;
		}

        try {
            s_vizportalApiLibConfig = loadConfiguration(filePath, VizportalApiLibConfig.class);
        } catch (FileNotFoundException ex) {
            throw new ConfigurationException(ex);
        }
	}

    public String getPerfResultsPath() {
        // Resolves product-tests against this class's code location; a null or empty result
        // selects the legacy path, otherwise the results subpath is appended to it as returned.
        String productTestsDirPath = getAbsPath("product-tests");
        if (productTestsDirPath == null || productTestsDirPath.isEmpty())
        {
            return PERFORMANCE_RESULTS_PATH_LEGACY;
        }

        return productTestsDirPath + RESULTS_PATH_VIZPORTALAPITEST;
    }

    /**
     * After an explicit loadConfiguration call this returns that loaded instance; otherwise the
     * first call loads the default file.
     */
    public static VizportalApiLibConfig getInstance() {
        if(s_vizportalApiLibConfig == null) {
        	loadConfiguration(null);
        }
        return s_vizportalApiLibConfig;
    }

    public String getDefaultDesktopApiVersion() {
        return m_defaultDesktopApiVersion;
    }

    public void setDefaultDesktopApiVersion(String defaultDesktopApiVersion) {
        m_defaultDesktopApiVersion = defaultDesktopApiVersion;
    }

    /**
     * Falls back to a fixed user-agent string when the YAML sets none.
     */
    public String getUserAgent() {
        if(m_userAgent == null) {
            return "Tableau vizportal";
        }
        return m_userAgent;
    }

    public void setUserAgent(String userAgent) {
        m_userAgent = userAgent;
    }

    public String getDefaultUsername() {
        return m_defaultUsername;
    }

    public void setDefaultUsername(String defaultUsername) {
        m_defaultUsername = defaultUsername;
    }

    public String getDefaultUserPassword() {
        // Null stays null. With the SecureStore marker, the password store is queried once and the
        // result overwrites the marker, so later calls return the cached password without another
        // lookup.
        if(m_defaultUserPassword == null) {
            return null;
        }else if (m_defaultUserPassword.equals("SecureStore")){
            // If the default user is overridden to be a perf user, prefix the username with "perf_"
            String defaultUserNamePrefix = "";
            // Under the perf-lab override the lookup key is perf_ plus the username, so user admin
            // is looked up as perf_admin.
            if (s_testConfigOverride != null && s_testConfigOverride.equals("perf-lab"))
            {
                defaultUserNamePrefix = "perf_";
            }
            m_defaultUserPassword = PasswordStore.getUserPassword(defaultUserNamePrefix + m_defaultUsername);
        }
        return m_defaultUserPassword;
    }

    public void setDefaultUserPassword(String defaultUserPassword) {
        m_defaultUserPassword = defaultUserPassword;
    }

    public String getYamlTestCaseFilesLocation() {
        return m_yamlTestCaseFilesLocation;
    }

    public void setYamlTestCaseFilesLocation(String yamlTestCaseFilesLocation) {
        // Stored as an absolute path resolved against this class's code location; the other
        // location setters that call getAbsPath do the same.
        m_yamlTestCaseFilesLocation = getAbsPath(yamlTestCaseFilesLocation);
    }

    public String getTestWorkbooksLocation() {
        return m_testWorkbooksLocation;
    }

    public void setTestWorkbooksLocation(String testWorkbooksLocation) {
        m_testWorkbooksLocation = getAbsPath(testWorkbooksLocation);
    }

    public String gettestWorkbooksFederatedLocation() {
        return m_testWorkbooksFederatedLocation;
    }

    public void settestWorkbooksFederatedLocation(String testWorkbooksFederatedLocation) {
        // Kept exactly as supplied, with no absolute-path resolution, as is the federated
        // datasources location.
        m_testWorkbooksFederatedLocation = testWorkbooksFederatedLocation;
    }

    public String getTestDatasourcesLocation() {
        return m_testDatasourcesLocation;
    }

    public void setTestKeyStoreLocation(String testKeyStoreLocation)
    {
        m_testKeyStoreLocation = getAbsPath(testKeyStoreLocation);
    }

    public String getTestKeyStoreLocation()
    {
        return m_testKeyStoreLocation;
    }

    public void setTestDatasourcesLocation(String testDatasourcesLocation) {
        m_testDatasourcesLocation = getAbsPath(testDatasourcesLocation);
    }

    public String gettestDatasourcesFederatedLocation() {
        return m_testDatasourcesFederatedLocation;
    }

    public void settestDatasourcesFederatedLocation(String testDatasourcesFederatedLocation) {
        m_testDatasourcesFederatedLocation = testDatasourcesFederatedLocation;
    }

    public String getTestMetricsDataLocation() {
        return m_testMetricsDataLocation;
    }

    public void setTestMetricsDataLocation(String testMetricsDataLocation) {
        m_testMetricsDataLocation = getAbsPath(testMetricsDataLocation);
    }

    public String getTestConnectedAppsDataLocation() {
        return m_testConnectedAppsDataLocation;
    }

    public void setTestConnectedAppsDataLocation(String testConnectedAppsDataLocation) {
        m_testConnectedAppsDataLocation = getAbsPath(testConnectedAppsDataLocation);
    }

    public String getPredefinedServerStates() {
        return m_predefinedServerStates;
    }

    public void setPredefinedServerStates(String predefinedServerStates) { m_predefinedServerStates = getAbsPath(predefinedServerStates); };

    public boolean getUseWGServerAPIs() {
        return m_useWGServerAPIs;
    };

    public void setUseWGServerAPIs(boolean useWGServerAPIs) { m_useWGServerAPIs = useWGServerAPIs; };

    public String getSolrWaitTime()  {
        return m_solrWaitTime;
    };

    public void setSolrWaitTime(String solrWaitTime) { m_solrWaitTime = solrWaitTime; };

    public Long getRandomSeed() {
        // The first read without a configured seed uses the current time in milliseconds and logs
        // it, so the value used appears in the run log; later reads return that same seed.
        if(m_randomSeed == null) {
            m_randomSeed = DateTime.now().getMillis();
            s_logger.info("No random number generator seed has previously been set. Using the current time as seed: " + m_randomSeed);
        }
        return m_randomSeed;
    }

    public void setRandomSeed(Long randomSeed) {
        m_randomSeed = randomSeed;
    }

	private int getDirectoryDepth(String filePath) {
        int directoryDepth = 1;

        for(int i = 0; i < filePath.length(); i++) {
            if(filePath.charAt(i) == '\\') {
                directoryDepth++;
            }
        }

        return directoryDepth;
    }

    public String getAbsPath(String relativePath){
		// Path of the jar or classes directory this class was loaded from; FilePathHelper resolves
		// relativePath against it.
		String codeSourcePath = this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
		return FilePathHelper.getAbsPath(relativePath, codeSourcePath);
	}

    public void setStackTraceIncludeFilters(List<String> filters) {
        m_stackTraceIncludeFilters = filters;
    }

    public List<String> getStackTraceIncludeFilters() {
        return m_stackTraceIncludeFilters;
    }

    public void setStackTraceExcludeFilters(List<String> filters) {
        m_stackTraceExcludeFilters = filters;
    }

    public List<String> getStackTraceExcludeFilters() {
        // Never returns null: a missing list is replaced by a stored empty list, so additions made
        // through the returned list persist.
        if(m_stackTraceExcludeFilters == null) {
            m_stackTraceExcludeFilters = new ArrayList<String>();
        }
        return m_stackTraceExcludeFilters;
    }

    public FeatureFlagsViewModel getFeatureFlags() {
        // Uses the cached session, so the first call may trigger a login with the default
        // credentials.
        return FeatureFlags.getFeatureFlags(getSessionViewModel());
    }

    public Site getSiteSettings() {
        return getSessionViewModel().site;
    }

    public SessionViewModel getSessionViewModel() {
        if(m_sessionViewModel == null) {
            // Logs in with the default username and the resolved password. Because the result is
            // cached, later changes to the credentials do not produce a new session.
            m_sessionViewModel = SessionInfo.getSessionInfo(getDefaultUsername(),getDefaultUserPassword());
        }
        return m_sessionViewModel;
    }

    /**
     * If the flag is false, or reading it throws, the failed assumption makes JUnit report the
     * current test as skipped rather than failed.
     */
    public void assumeGrantLicenseModeEnabled()
            throws AssumptionViolatedException {
        boolean featureFlagEnabled = false;
        try {
            // Any exception, such as a failed login inside getFeatureFlags, leaves
            // featureFlagEnabled false.
            featureFlagEnabled = getFeatureFlags().isLicenseUponLoginEnabled;
            if (!featureFlagEnabled) {
                s_logger.error("The feature flag licenseUponLoginEnabled=false");
            }
        } catch (Exception ex) {
            s_logger.error("Exception reading FeatureFlags.licenseUponLoginEnabled");
            s_logger.error(ex.toString());
            s_logger.error("Will continue with licenseUponLoginEnabled=false");
        }
        Assume.assumeThat(featureFlagEnabled, IsEqual.equalTo(true));
    }

    /**
     * Same pattern as the other assume helpers; here the exception itself goes to the logger
     * together with the message.
     */
    public void assumeShowDatasourceFieldsEnabled() throws AssumptionViolatedException {
        boolean featureFlagEnabled = false;
        try {
            featureFlagEnabled = getFeatureFlags().isShowDatasourceFieldsEnabled;
            if (!featureFlagEnabled) {
                s_logger.error("The feature flag ShowDatasourceFieldsEnabled=false");
            }
        } catch (Exception ex) {
            s_logger.error("Exception reading FeatureFlags.isShowDatasourceFieldsEnabled. Will continue with isShowDatasourceFieldsEnabled=false", ex);
        }
        Assume.assumeThat(featureFlagEnabled, IsEqual.equalTo(true));
    }

    /**
     * Skips the current test unless the datasource certification flag reads true; read errors
     * count as false.
     */
    public void assumeDatasourceCertificationEnabled()
            throws AssumptionViolatedException {
        boolean featureFlagEnabled = false;
        try {
            featureFlagEnabled = getFeatureFlags().isDatasourceCertificationEnabled;
            if (!featureFlagEnabled) {
                s_logger.error("The feature flag DatasourceCertificationEnabled=false");
            }
        } catch (Exception ex) {
            s_logger.error("Exception reading FeatureFlags.DatasourceCertificationEnabled");
            s_logger.error(ex.toString());
            s_logger.error("Will continue with DatasourceCertificationEnabled=false");
        }
        Assume.assumeThat(featureFlagEnabled, IsEqual.equalTo(true));
    }

    /**
     * Skips the current test unless the monolith gRPC access flag reads true; read errors count as
     * false.
     */
    public void assumeMonolithGrpcAccessEnabled() throws AssumptionViolatedException {
        boolean featureFlagEnabled = false;
        try {
            featureFlagEnabled = getFeatureFlags().isMonolithGrpcAccessEnabled;
            if (!featureFlagEnabled) {
                s_logger.error("The feature flag MonolithGrpcAccess=false");
            }
        } catch (Exception ex) {
            s_logger.error("Exception reading FeatureFlags.MonolithGrpcAccess");
            s_logger.error(ex.toString());
            s_logger.error("Will continue with MonolithGrpcAccess=false");
        }
        Assume.assumeThat(featureFlagEnabled, IsEqual.equalTo(true));
    }


    public void setYamlIncludeTestFiles(Set<String> filters) {
        m_yamlIncludeTestFiles = filters;
    }

    public Set<String> getYamlIncludeTestFiles() {
        // Creates and stores an empty set when none is configured, so callers receive the live set
        // held by this object.
        if(m_yamlIncludeTestFiles == null) {
            m_yamlIncludeTestFiles = new HashSet<>();
        }
        return m_yamlIncludeTestFiles;
    }

	/**
	 * Returns true when no include file filters exist; otherwise returns whether any filter regex
	 * occurs anywhere in fileName, ignoring case.
	 */
	public boolean matchesIncludeFilters(String fileName)
	{
		if (fileName == null)
		{
			throw new IllegalArgumentException("fileName parameter may not be null");
		}
		if (m_yamlIncludeFilesRegex == null)
		{
			// An empty set is not cached as a pattern, so filters added later through the live set
			// still take effect on the next call.
			if ( (m_yamlIncludeTestFiles == null) || (m_yamlIncludeTestFiles.size() == 0) )
			{
				//no filters defined
				return true;
			}
			// Filters smoke and auth compile to (smoke)|(auth), so Auth_tests.yaml matches through
			// find. The pattern is kept for every later call, even if the filter set is replaced
			// afterwards.
			m_yamlIncludeFilesRegex = Pattern.compile("(" + StringUtils.join(m_yamlIncludeTestFiles, ")|(") + ")", Pattern.CASE_INSENSITIVE);
		}

		Matcher m = m_yamlIncludeFilesRegex.matcher(fileName);
		return m.find();
	}

    public void setYamlExcludeTestFiles(Set<String> filters) {
        m_yamlExcludeTestFiles = filters;
    }

    public Set<String> getYamlExcludeTestFiles() {
        if(m_yamlExcludeTestFiles == null) {
            m_yamlExcludeTestFiles = new HashSet<>();
        }
        return m_yamlExcludeTestFiles;
    }

	/**
	 * Mirrors matchesIncludeFilters with the opposite result when no filters exist: with no
	 * exclude filters, nothing is excluded.
	 */
	public boolean matchesExcludeFilters(String fileName)
	{
		if (fileName == null)
		{
			throw new IllegalArgumentException("fileName parameter may not be null");
		}

		if (m_yamlExcludeFilesRegex == null)
		{
			if ( (m_yamlExcludeTestFiles == null) || (m_yamlExcludeTestFiles.size() == 0) )
			{
				//no filters defined
				return false;
			}
			// Built from the first non-empty filter set and reused on every later call, as for the
			// include pattern.
			m_yamlExcludeFilesRegex = Pattern.compile("(" + StringUtils.join(m_yamlExcludeTestFiles, ")|(") + ")", Pattern.CASE_INSENSITIVE);
		}

		Matcher m = m_yamlExcludeFilesRegex.matcher(fileName);
		return m.find();
	}

    public void setYamlIncludeTestTags(Set<String> filters) {
        m_yamlIncludeTestTags = filters;
        // Clearing the flag makes the next regex or map read rebuild both from the new tags.
        m_yamlIncludeTagsProcessed = false;
    }

    public Set<String> getYamlIncludeTestTags() {
        return m_yamlIncludeTestTags;
    }

    public Pattern getYamlIncludeRegex() {
        // The rebuild also queries server settings and feature flags, so the first read after a
        // tag change may contact the server.
        if(!m_yamlIncludeTagsProcessed) {
            processIncludeTestTags();
        }
        return m_yamlIncludeTagsRegex;
    }

    public Map<String, String> getYamlIncludeFeatureTagsMap() {
        if(!m_yamlIncludeTagsProcessed) {
            processIncludeTestTags();
        }
        return m_yamlIncludeFeatureTagsMap;
    }

    /**
     * Tags of the form "key=value" go into the feature-tag map with both sides trimmed, so
     * "browser = chrome" maps browser to chrome. All other tags form a case-insensitive
     * alternation pattern. "a=b=c" keeps only a→b, and "a=" maps a to an empty value.
     */
    private void processIncludeTestTags() {
        // A fresh map on each run, kept non-null even with no tags so the implicit server tags
        // below can be added.
        m_yamlIncludeFeatureTagsMap = new HashMap<>();
        String tag;
        String[] tagParts;
        if ((m_yamlIncludeTestTags == null) || (m_yamlIncludeTestTags.size() == 0)) {
            //no filters defined
            m_yamlIncludeTagsRegex = null;
        } else {
            // Works on a copy so key=value tags can be removed without altering the set being
            // iterated.
            Set<String> simpleTags = new HashSet<>(m_yamlIncludeTestTags);
            for(Iterator<String> it = m_yamlIncludeTestTags.iterator(); it.hasNext(); ) {
                tag = it.next();
                if(tag.contains("=")) {
                    tagParts = StringUtils.splitPreserveAllTokens(tag, '=');
                    m_yamlIncludeFeatureTagsMap.put(tagParts[0].trim(), tagParts[1].trim());
                    // Removing the tag keeps key=value tags out of the regex alternation.
                    simpleTags.remove(tag);
                }
            }
            // If every tag was key=value the regex stays null, which means no plain-tag filtering.
            if(simpleTags.size() == 0) {
                m_yamlIncludeTagsRegex = null;
            } else {
                // Plain tags smoke and nightly become (smoke)|(nightly), in HashSet order, matched
                // case-insensitively.
                m_yamlIncludeTagsRegex = Pattern.compile("(" + StringUtils.join(simpleTags, ")|(") + ")", Pattern.CASE_INSENSITIVE);
            }
        }
        // Implicitly populate feature tags for server features, domain info, language and locale
        addImplicitServerFeatureTags(m_yamlIncludeFeatureTagsMap);

        // Set only after the server tags are added, so an exception while querying the server
        // leaves the flag false and the next read retries the whole build.
        m_yamlIncludeTagsProcessed = true;
    }

    public void setYamlExcludeTestTags(Set<String> filters) {
        m_yamlExcludeTestTags = filters;
        m_yamlExcludeTagsProcessed = false;
    }

    public Set<String> getYamlExcludeTestTags() {
        return m_yamlExcludeTestTags;
    }

    public Pattern getYamlExcludeRegex() {
        if(!m_yamlExcludeTagsProcessed) {
            processExcludeTestTags();
        }
        return m_yamlExcludeTagsRegex;
    }

    public Map<String, String> getYamlExcludeFeatureTagsMap() {
        if (!m_yamlExcludeTagsProcessed) {
            processExcludeTestTags();
        }
        return m_yamlExcludeFeatureTagsMap;
    }

    /**
     * This differs from the include processing in two ways: the map is null when no tags are
     * set, and no server tags are added.
     */
    private void processExcludeTestTags() {
        String tag;
        String[] tagParts;
        if((m_yamlExcludeTestTags == null) || (m_yamlExcludeTestTags.size() == 0)) {
            //no filters defined
            m_yamlExcludeTagsRegex = null;
            m_yamlExcludeFeatureTagsMap = null;
        } else {
            Set<String> simpleTags = new HashSet<>(m_yamlExcludeTestTags);
            // The map is created only when tags exist; callers must handle the null left by the
            // empty case.
            m_yamlExcludeFeatureTagsMap = new HashMap<>();
            for(Iterator<String> it = m_yamlExcludeTestTags.iterator(); it.hasNext(); ) {
                tag = it.next();
                if(tag.contains("=")){
                    tagParts = StringUtils.splitPreserveAllTokens(tag,'=');
                    m_yamlExcludeFeatureTagsMap.put(tagParts[0].trim(), tagParts[1].trim());
                    simpleTags.remove(tag);
                }
            }
            if(simpleTags.size() == 0) {
                m_yamlExcludeTagsRegex = null;
            } else {
                m_yamlExcludeTagsRegex = Pattern.compile("(" + StringUtils.join(simpleTags, ")|(") + ")", Pattern.CASE_INSENSITIVE);
            }
        }
        m_yamlExcludeTagsProcessed = true;
    }

    // Implicitly populates the feature tags map with the server authentication type, domain family,
    // default language and locale, and the values of all annotated feature flags
    private void addImplicitServerFeatureTags (Map<String, String> yamlIncludeFeatureTagsMap) {

        // Add Server authentication type info
       yamlIncludeFeatureTagsMap.put("authenticationType", GetServerSettingsUnauthenticatedMethod.getServerAuthType());

        // Add Domain type information
        yamlIncludeFeatureTagsMap.put("domainFamily", GetServerSettingsUnauthenticatedMethod.getDomainFamily());

        // Add language and locale information
        yamlIncludeFeatureTagsMap.put("defaultLanguage", GetServerSettingsUnauthenticatedMethod.getDefaultLanguage());
        // These puts run after the configured key=value tags were parsed, so a configured tag such
        // as defaultLanguage=fr is replaced by the server's reported value.
        yamlIncludeFeatureTagsMap.put("defaultLocale", GetServerSettingsUnauthenticatedMethod.getDefaultLocale());

        // Now add all of feature flags variables and flag values
        FeatureFlagsViewModel featureFlagsViewModel = getFeatureFlags();
        // Reads only fields declared directly on the runtime class of the flags object, not
        // inherited ones.
        for(Class<?> aClass : new Class<?>[]{featureFlagsViewModel.getClass()}) {
            for (Field field : aClass.getDeclaredFields()) {
                JsonProperty jsonProperty = field.getAnnotation(JsonProperty.class);
                if(jsonProperty == null) {
                    continue;
                }
                // The tag key is the JSON property name, not the Java field name.
                String flagName = jsonProperty.value();
                try {
                    // Accessibility is not changed, so a non-public field throws
                    // IllegalAccessException here; that flag is logged and left out of the map.
                    Object flagValue = field.get(featureFlagsViewModel);
                    // Null flag values are skipped; others are stored as their toString, so a
                    // Boolean becomes true or false.
                    if(flagValue != null) {
                        String flagValueString = flagValue.toString();
                        yamlIncludeFeatureTagsMap.put(flagName, flagValueString);
                    }
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    s_logger.warn("Failed to get feature flag value for " + flagName);
                }
            }
        }

    }

    private static void setJsonPathDefaultOption(final Option option) {
        // Registers global defaults: one shared Jackson JSON provider, a new Jackson mapping
        // provider on each request, and only the given option enabled.
        Configuration.setDefaults(new Configuration.Defaults() {

            private final JsonProvider m_jsonProvider = new JacksonJsonProvider();

            @Override
            public JsonProvider jsonProvider() {
                return m_jsonProvider;
            }

            @Override
            public MappingProvider mappingProvider() {
                return new JacksonMappingProvider();
            }

            @Override
            public Set<Option> options() {
                return EnumSet.of(option);
            }
        });
    }

    public boolean getEnableYamlBoundaryValidation() {
        return m_enableYamlBoundaryValidation;
    }

    public void setEnableYamlBoundaryValidation(boolean enableYamlBoundaryValidation) {
        m_enableYamlBoundaryValidation = enableYamlBoundaryValidation;
    }

    public List<String> getAllowListForYamlBoundaryCleanup() {
        return m_allowListForYamlBoundaryCleanup;
    }

    public void setAllowListForYamlBoundaryCleanup(List<String> allowListForYamlBoundaryCleanup) {
        m_allowListForYamlBoundaryCleanup = allowListForYamlBoundaryCleanup;
    }

    // Private members
    private Pattern m_yamlIncludeFilesRegex;
    /**
     * Compiled file-name patterns; null until the first match call with a non-empty filter set.
     */
    private Pattern m_yamlExcludeFilesRegex;

    /**
     * Null when no plain tags are configured, which means no plain-tag filtering.
     */
    private Pattern m_yamlIncludeTagsRegex;
    private Pattern m_yamlExcludeTagsRegex;

    /**
     * Holds the configured key=value include tags plus the server-derived tags.
     */
    private Map<String, String> m_yamlIncludeFeatureTagsMap;

    private Map<String, String> m_yamlExcludeFeatureTagsMap;

    /**
     * False before the first read and after a tag setter runs; a getter that sees false rebuilds
     * the regex and map.
     */
    private boolean m_yamlIncludeTagsProcessed;

    private boolean m_yamlExcludeTagsProcessed;

}

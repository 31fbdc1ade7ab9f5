package com.elverel.vizportal.test.helpers;

import com.google.common.collect.Lists;
import com.elverel.test.online.model.TestSite;
import com.elverel.test.online.onlineLib.configuration.OnlineTestConfig;
import com.elverel.test.online.onlineLib.configuration.Pod;
import com.elverel.test.online.site.client.OnlineAutomationSiteManagementClient;
import com.elverel.vizportal.test.serverStateManager.OnlineAutomationSiteName;

import java.util.List;

import org.apache.log4j.Logger;
import org.junit.Assert;

/**
 * An OnlineSitesAndUserHelper is RESPONSIBLE for creating sites and users through the creation API
 * for use in OARS tests we run online at a given pod.
 */
public class OnlineSitesAndUsersHelper {

    protected static Logger s_logger = Logger.getLogger(OnlineSitesAndUsersHelper.class);

    // Environments whose sites and users have already been validated
    private static List<String> s_validatedTemplates = null;

    /**
     * Holds the last site set up or looked up. It is returned unchanged whenever setup is skipped,
     * so it stays null until an OARS environment has been handled.
     */
    private static TestSite s_testSite = null;

    /**
     * Vnext is in every universe, special case that.
     * @param environment
     * @return
     */
    private static String getUniverseForEnvironment(String environment){
    	// indexOf(...) == 0 means the lower-cased name starts with "vnext". For example, "VNext-a"
    	// matches but "my-vnext" does not.
    	if(environment.toLowerCase().indexOf("vnext") == 0){
    		return "vnext";
    	}

    	// Fall back to the universe of the first configured pod
    	return OnlineTestConfig.getInstance().getPods().get(0).getUniverse();
    }

    /**
     * Every environment maps to the first configured pod; the argument is not read.
     */
    protected static String getPodForEnvironment(String environment){
    	return OnlineTestConfig.getInstance().getPods().get(0).getName();
    }

    /**
     * Validates if the expected sites and users have been created or creates them on the fly for our OARS test environments if they have not been created.
     * @param  environment - the OARS environment we're testing against.
     * @param  siteName - simplistically an 'streamlined' site name, used to create things on the fly
     * @return - a TestSite object for this OARS environment.
     */
    public static TestSite validateExpectedSitesAndUsers(String environment, OnlineAutomationSiteName siteName){

        // Non-OARS environments, and ones already validated, skip setup and get back whatever site
        // is already held, which may still be null.
        if(isAnOarsEnvironment(environment) && !environmentAlreadyValidated(environment)){

            // Based on the OARS environment, find the OARS universe and create a site on that universe only
            String universe = getUniverseForEnvironment(environment);

            String pod = getPodForEnvironment(environment);

            // Build the client for the creation API
            s_logger.info(String.format("Building OnlineAutomationSiteManagementClient for (universe='%s', pod='%s')", universe, pod));
            OnlineAutomationSiteManagementClient siteMgmtClient = new OnlineAutomationSiteManagementClient.Builder(universe, pod).build();
            s_logger.info(String.format("Successfully built OnlineAutomationSiteManagementClient for ('%s', '%s')", universe, pod));


            // Try to create the site; if that fails, assume it exists and look it up through the site list API
            String siteSpecifier = String.format("tabid-PODINFO-%s", siteName.toString());
            s_logger.info(String.format("Using OnlineAutomationSiteManagementClient to create sites and users for '%s'", siteSpecifier));
            try {
                // Only the first site in the returned list is kept.
                s_testSite = siteMgmtClient.createSitesAndUsers(siteSpecifier).get(0);
            } catch (Exception ex){
                s_logger.info("Failed to create site. Going to assume the site exists and proceed with the tests.", ex);
                // The lookup uses the same specifier, so a fresh site and an existing one resolve
                // alike. An exception here is not caught.
                s_testSite = siteMgmtClient.getTemplatedSiteList(Lists.newArrayList(siteSpecifier)).get(0);
            }

            // These asserts fail the calling test instead of returning null.
            Assert.assertNotNull("Could not create test site", s_testSite);
            Assert.assertNotNull("Could not get test site name", s_testSite.getName());

            s_logger.info(String.format("Now running with test site '%s'", s_testSite.getName()));
        }
        return s_testSite;
    }

    /**
     * Simple check to validate if the environment has already had the site and users verified for it. If the env was validated, return true, otherwise return false
     * @param environment
     * @return
     */
    private static boolean environmentAlreadyValidated(String environment){
        if(s_validatedTemplates != null){
            for(String validatedTemplate : s_validatedTemplates){
                if(environment.equalsIgnoreCase(validatedTemplate)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This is an OARS environment if it has at least one dash and its first part starts with
     * dev, vnext, cd, qa or prod.
     * @param environment - environment to check
     * @return - whether or not this is an OARS environment
     */
    protected static boolean isAnOarsEnvironment(String environment){
        if(environment == null || environment.length() == 0){
            s_logger.info(String.format("Environment is null or empty"));
            return false;
        }

        // For example, "qa-east" splits into ["qa", "east"] and counts. "qa" alone gives one part
        // and does not, and neither does "qa-", because split drops trailing empty parts. The
        // first part only needs the prefix, so "cdn-x" counts too.
        String[] nameParts = environment.toLowerCase().split("-");
        if(nameParts == null || nameParts.length < 2){
            s_logger.info(String.format("Environment '%s' not have at least 1 dash", environment));
            return false;
        }

        else if(nameParts[0].startsWith("dev") || nameParts[0].startsWith("vnext") 
                || nameParts[0].startsWith("cd") || nameParts[0].startsWith("qa")
                || nameParts[0].startsWith("prod")){
            return true;
        }

        s_logger.info(String.format("Environment '%s' does not start with 'dev', 'vnext', 'cd', 'prod' or 'qa'", environment));
        return false;
    }

}

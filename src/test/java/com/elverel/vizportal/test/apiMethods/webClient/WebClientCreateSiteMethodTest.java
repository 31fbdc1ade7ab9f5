/*
 * Exercises WebClientCreateSiteMethod, first directly and then as a YAML MethodCall, after signing
 * in as admin through the WebClientApi singleton. The direct run checks the site's name, urlName
 * and id in the response map and that poll info was recorded. Running it a second time with the
 * same settings must give error code 70005 under "0.errorCode". The step test gives only a name
 * and url_namespace and leaves the comparison to verify.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.elverel.vizportal.test.webClientApi.WebClientApi;
import com.elverel.vizportal.test.yamlTestCaseHelpers.MethodCall;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInSupport;

/** createSite reads the new site into its response map and waits until the site is listed. */
public class WebClientCreateSiteMethodTest {

    /**
     * The server is started once for the whole class.
     */
    @BeforeClass
    public static void startStandIn() throws IOException {
        StandInSupport.start();
    }

    @Test
    public void readsTheSiteAndReportsATakenName() {
        WebClientApi.getSingletonInstance().signIn("admin", "admin", "");
        Map<String, String> params = new HashMap<>();
        // settings is JSON text holding the site's name and URL name.
        params.put(StringConstants.settings, "{\"name\":\"Site Method\",\"urlName\":\"sitemethod\"}");
        WebClientCreateSiteMethod method = new WebClientCreateSiteMethod();
        Map<String, Object> response = method.run(params);
        assertEquals("Site Method", response.get(StringConstants.name));
        assertEquals("sitemethod", response.get(StringConstants.urlName));
        assertNotNull(response.get(StringConstants.id));
        assertNotNull(method.getPollInfo());

        // The code the client reads as "the name is taken".
        assertEquals(70005, new WebClientCreateSiteMethod().run(params).get("0." + StringConstants.errorCode));
    }

    @Test
    public void yamlStepWithOnlyANameBuildsTheSettings() throws Exception {
        WebClientApi.getSingletonInstance().signIn("admin", "admin", "");
        // Copied into a HashMap so the params can be changed, which the map from Map.of does not
        // allow.
        Map<String, String> params = new HashMap<>(Map.of(StringConstants.name, "Named Site",
                StringConstants.url_namespace, "namedsite"));
        // The arguments are the method name, its inputs, the values verify expects and null.
        MethodCall step = new MethodCall("WebClientCreateSite", params,
                Map.of(StringConstants.name, "Named Site", StringConstants.urlName, "namedsite"), null);
        step.makeCall();
        step.verify();
    }
}

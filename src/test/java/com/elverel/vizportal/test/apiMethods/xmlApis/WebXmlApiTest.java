/*
 * Checks the response codes of WebXmlApi's per-site XML lists. With cleared cookies the answer is
 * 401, and once user1 signs in to the default site every list answers 200. user1 gets 403 for the
 * "sales" site, which answers 200 once admin signs in to it.
 */
package com.elverel.vizportal.test.apiMethods.xmlApis;

import static org.junit.Assert.assertEquals;

import com.elverel.test.server.utils.TabHttpRequest;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInSupport;

/** The per-site XML lists answer a signed-in member of the site only. */
public class WebXmlApiTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandInSupport.start();
    }

    @Test
    public void listsNeedASignedInMemberOfTheSite() {
        WebXmlApi api = WebXmlApi.getNewInstance();
        // Clearing the shared cookie store drops any session left by earlier tests, so the first
        // call is made signed out.
        TabHttpRequest.clearCookieStore();
        assertEquals(401, api.getUsersXml(""));

        assertEquals(200, api.signIn("user1", "user1", "").responseCode);
        int[] codes = {api.getUsersXml(""), api.getWorkbooksXml(""), api.getDatasourcesXml(""), api.getProjectsXml(""),
                api.getTasksXml(""), api.getViewsXml(""), api.getSchedulesXml(""), api.getGroupsXml(""), api.getSitesXml("")};
        for (int code : codes) {
            assertEquals(200, code);
        }
        // user1 is signed in to the default site, so another site's list is refused.
        assertEquals(403, api.getProjectsXml("sales"));

        assertEquals(200, api.signIn("admin", "admin", "sales").responseCode);
        assertEquals(200, api.getProjectsXml("sales"));
    }
}

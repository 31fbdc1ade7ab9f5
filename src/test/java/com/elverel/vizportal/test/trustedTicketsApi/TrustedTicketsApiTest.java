/*
 * Exercises trusted-ticket sign-in against the server that StandInSupport.start() brings up once
 * for the class. Each test opens a fresh ticket session on m_api in setUp and closes it in
 * tearDown, so the tests share only that class-wide server. The first test checks three things:
 * failed ticket requests answer "-1", a ticket redeemed for site sales opens both a view and its
 * workbook, and a second redemption is refused. The second test does the same through the redirect
 * URL issued to a user already signed in with the web client.
 */
package com.elverel.vizportal.test.trustedTicketsApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.vizportal.test.webClientApi.WebClientApi;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInSupport;

/** Trusted tickets against the stand-in's ticket-trusting server. */
public class TrustedTicketsApiTest {

    private final TrustedTicketsApi m_api = new TrustedTicketsApi();

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandInSupport.start();
    }

    @Before
    public void setUp() {
        m_api.startUsingApiForNewTicketSession();
    }

    @After
    public void tearDown() {
        m_api.stopUsingApi();
    }

    @Test
    public void ticketIsRedeemedOnceForASessionThatOpensViewsAndWorkbooks() {
        // Unknown users and wrong passwords get the ticket string "-1" instead of a failure, and
        // with no ticket redeemed yet the view still answers 401.
        assertEquals("-1", m_api.getTicketByUsername("nobody"));
        assertEquals("-1", m_api.getTicketByUsernamePassword("user1", "wrong"));
        assertEquals(401, m_api.requestView("views/Superstore/Overview", "sales").get(StringConstants.responseCode));

        String ticket = m_api.getTicketByUsernameForSite("admin", "sales");
        // Set before redeeming so that the redemption's response carries the workgroup session id
        // and its persistence flag, which are checked on the next lines.
        m_api.setIncludeWorkgroupSessionIdInfoInResponse(true);
        Map<String, Object> redeemed = m_api.redeemTicketByTicket(ticket, "views/Superstore/Overview", "sales");
        assertEquals(200, redeemed.get(StringConstants.responseCode));
        assertNotNull(redeemed.get(StringConstants.workgroup_session_id));
        assertEquals("false", redeemed.get(StringConstants.workgroup_session_id_ispersistent));

        assertEquals(200, m_api.requestView("views/Superstore/Overview", "sales").get(StringConstants.responseCode));
        assertEquals(200, m_api.requestWorkbook("views/Superstore", "sales").get(StringConstants.responseCode));
        // Presenting the same ticket again after its session is open gives 401, so a ticket works
        // for one redemption only.
        assertEquals(401, m_api.redeemTicketByTicket(ticket, "views/Superstore/Overview", "sales").get(StringConstants.responseCode));
    }

    @Test
    public void redirectUrlOfASignedInUserIsRedeemedWithoutFollowing() {
        assertEquals(200, WebClientApi.getNewInstance().signIn("user1", "user1", "").responseCode);
        String redirectUrl = m_api.getTrustedTicketRedirectUrlByAuthenticatedUser("views/Superstore/Overview");
        assertTrue(redirectUrl, redirectUrl.matches("http://.*/trusted/\\w+/views/Superstore/Overview"));

        // Clearing cookies makes the redemption rest on the ticket in the URL alone, not on
        // user1's web session. With redirects not followed, the 302 and its target path stay
        // visible in the response.
        TabHttpRequest.clearCookieStore();
        m_api.setFollowRedirectsAutomatically(false);
        Map<String, Object> redeemed = m_api.redeemTicketByRedirectUrl(redirectUrl);
        assertEquals(302, redeemed.get(StringConstants.responseCode));
        assertEquals("/views/Superstore/Overview", redeemed.get(StringConstants.redirect));
        assertEquals(200, m_api.requestView("views/Superstore/Overview").get(StringConstants.responseCode));
        assertEquals(401, m_api.redeemTicketByRedirectUrl(redirectUrl).get(StringConstants.responseCode));
    }
}

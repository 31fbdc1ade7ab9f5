package com.elverel.vizportal.test.apiMethods.common;

import static org.junit.Assert.assertThrows;

import com.elverel.vizportal.test.serverStateManager.ManagerBase;
import com.elverel.vizportal.test.yamlTestCaseHelpers.MethodCall;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import standin.StandInRepository;
import standin.StandInSupport;

/**
 * The audits of a YAML step: a DeleteSites step against the stand-in server, whose historical
 * events are then checked in the repository database. The stand-in writes no audits, so the test
 * records the events the server writes for the deletion, after the step ran.
 */
public class AuditInfoTest {

    private String m_siteId;

    @Before
    public void setUp() throws Exception {
        StandInRepository.load();
        StandInRepository.update("INSERT INTO historical_event_types (type_id) VALUES (1), (71)");
        // An older deletion, from before the step.
        recordSiteEvent(71, 9, "Old");
        m_siteId = StandInSupport.start().getStore().addSite("Doomed", "doomed").get("id").asText();
        ManagerBase.loginViaApi();
    }

    @Test
    public void theEventsOfTheStepMatch() throws Exception {
        MethodCall step = deleteSiteStep(Map.of("name", "Doomed", "site_id", m_siteId));
        step.makeCall();
        recordSiteEvent(1, Integer.parseInt(m_siteId), "Doomed");
        recordSiteEvent(71, Integer.parseInt(m_siteId), "Doomed");
        step.verifyAudits();
    }

    @Test
    public void anEventFromBeforeTheStepDoesNotMatch() throws Exception {
        MethodCall step = deleteSiteStep(Map.of("name", "Old"));
        step.makeCall();
        recordSiteEvent(71, Integer.parseInt(m_siteId), "Doomed");
        assertThrows(AssertionError.class, step::verifyAudits);
    }

    private MethodCall deleteSiteStep(Map<String, String> expectedAudit) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("ids", "[\"" + m_siteId + "\"]");
        params.put("async", "true");
        return new MethodCall("DeleteSites", params, null, null, List.of(new HashMap<>(expectedAudit)));
    }

    private static void recordSiteEvent(int eventType, int siteId, String siteName) throws Exception {
        String histId = StandInRepository.scalar("INSERT INTO hist_sites (site_id, name) VALUES (?, ?) RETURNING id", siteId, siteName);
        StandInRepository.update("INSERT INTO historical_events (historical_event_type_id, hist_target_site_id) VALUES (?, ?)",
                eventType, Integer.parseInt(histId));
    }
}

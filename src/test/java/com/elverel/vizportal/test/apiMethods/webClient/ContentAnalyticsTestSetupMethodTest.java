/*
 * Checks that ContentAnalyticsTestSetupMethod, given a workbook, writes usage rows for it into the
 * database that StandInRepository loads. It writes per-view hit counts in views_stats, one dated
 * row per hit in view_metrics_aggregations, favorites in asset_list_items and a subscription.
 * setUp seeds one user, one workbook and its two views. The test passes every parameter as a
 * string, runs the method once and then queries each table. countHitsOn turns a minusDays offset
 * into the calendar day whose rows are counted.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import static org.junit.Assert.assertEquals;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import standin.StandInRepository;

public class ContentAnalyticsTestSetupMethodTest {

    @Before
    public void setUp() throws Exception {
        // load() comes first so the inserts land in a freshly loaded database. The rows form one
        // chain: system user 1, then user 1 on site 1, then workbook 7 on site 1, then its views
        // 70 and 71.
        StandInRepository.load();
        StandInRepository.update("INSERT INTO system_users (id, name) VALUES (1, 'admin')");
        StandInRepository.update("INSERT INTO users (id, system_user_id, site_id) VALUES (1, 1, 1)");
        StandInRepository.update("INSERT INTO workbooks (id, name, repository_url, view_count, site_id) VALUES (7, 'Sales', 'Sales', 2, 1)");
        StandInRepository.update("INSERT INTO views (id, workbook_id, name, repository_url) VALUES "
                + "(70, 7, 'Overview', 'Sales/sheets/Overview'), (71, 7, 'Detail', 'Sales/sheets/Detail')");
    }

    @Test
    public void seedsHitsFavoritesAndSubscriptionsForAWorkbook() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("id", "7");
        params.put("objectType", "workbook");
        params.put("siteId", "1");
        // minusDays and hitsTotal are parallel list texts: 3 hits 10 days back and 2 hits 3 days
        // back, 5 hits in all.
        params.put("minusDays", "[10, 3]");
        params.put("hitsTotal", "[3, 2]");
        params.put("favoritesTotal", "2");
        params.put("subscriptionsTotal", "1");
        // With random distribution off, the assertion below can expect one fixed split of the 5
        // hits over the two views.
        params.put("randomlyDistributedHits", "false");
        params.put("rebuildSearchIndex", "false");

        new ContentAnalyticsTestSetupMethod().run(params);

        // 5 hits on 2 views: the first view takes the excess.
        assertEquals("70:4,71:1", StandInRepository.scalar(
                "SELECT string_agg(view_id || ':' || nviews, ',' ORDER BY view_id) FROM views_stats WHERE user_id = 1 AND site_id = 1"));
        // One dated hit per hit, on the day minusDays before now.
        assertEquals("3", countHitsOn(10));
        // Both days together give 3 + 2 = 5 rows, matching the 4 + 1 counted per view above.
        assertEquals("2", countHitsOn(3));
        // favoritesTotal 2 must yield two items in the list named 'favorites', each naming the
        // workbook by its name 'Sales'.
        assertEquals("2", StandInRepository.scalar("SELECT count(*) FROM asset_list_items i JOIN asset_lists l ON l.id = i.asset_list_id "
                + "WHERE l.name = 'favorites' AND i.useable_type = 'workbook' AND i.useable_id = 7 AND i.usedobj_name = 'Sales' AND i.site_id = 1"));
        // The single subscription is tied to the workbook through subscriptions_workbooks, which
        // stores the workbook's repository_url.
        assertEquals("Sales", StandInRepository.scalar("SELECT w.repository_url FROM subscriptions s "
                + "JOIN subscriptions_workbooks w ON w.subscription_id = s.id WHERE s.user_id = 1 AND s.site_id = 1"));
    }

    private static String countHitsOn(int minusDays) throws Exception {
        // Subtracts the offset from the current instant and takes the local date in the system
        // zone. For example, if today is the 15th of a month, 10 gives the 5th of that month. The
        // query then matches that year, month and day on rows whose view_count is 1.
        LocalDate day = Instant.now().minus(Duration.ofDays(minusDays)).atZone(ZoneId.systemDefault()).toLocalDate();
        return StandInRepository.scalar("SELECT count(*) FROM view_metrics_aggregations "
                + "WHERE view_count = 1 AND site_id = 1 AND year_index = ? AND month_index = ? AND day_index = ?",
                day.getYear(), day.getMonthValue(), day.getDayOfMonth());
    }
}

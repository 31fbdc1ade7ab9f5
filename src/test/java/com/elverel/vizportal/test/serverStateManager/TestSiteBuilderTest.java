/*
 * Builds a throw-away site with a name prefix, two pooled users with roles, and version history
 * on. The user given the site-administrator role is the site admin. A publisher for the other user
 * publishes two data sources, one named and one without a name. cleanUp removes them, destroySite
 * removes the site, and then no site matches the prefix search.
 */
package com.elverel.vizportal.test.serverStateManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elverel.vizportal.test.serverStateManager.ServerStateManager.DataSourceFile;
import com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInSupport;

/** A throw-away site with pooled users, a publisher on it, and the tear-down. */
public class TestSiteBuilderTest {

    @BeforeClass
    public static void startStandIn() throws IOException {
        StandInSupport.start();
    }

    @Test
    public void createPublishAndDestroy() {
        TestSite site = new TestSiteBuilder()
                .addUser(UserPool.USER2, SiteRole.SiteAdministratorExplorer)
                .addUser(UserPool.USER3, SiteRole.ExplorerCanPublish)
                .withSiteProperties(new SiteProperties.Builder().withVersionHistoryEnabled(true).build())
                .withSitePrefix("builder")
                .createTestSite();
        assertEquals(UserPool.USER2, site.getSiteAdmin());

        SitePublisher publisher = site.getPublisher(UserPool.USER3);
        // The named publish returns the new data source's id as a string, which is compared with
        // the id found by name below.
        String named = publisher.publishDatasource("Orders", DataSourceFile.MYSQL);
        assertNotNull(publisher.publishDatasource(DataSourceFile.MYSQL));
        ServerStateManager state = new ServerStateManager();
        assertEquals(named, String.valueOf(state.getDatasourcesByName("Orders").get(0).id));

        publisher.cleanUp();
        // Once cleanUp has run, a lookup by name returns null rather than an empty list.
        assertNull(state.getDatasourcesByName("Orders"));
        site.destroySite();
        // Searches with the prefix followed by a hyphen, and must find no sites after destroySite.
        assertTrue(SitesManager.getSites("builder-").sites.isEmpty());
    }
}

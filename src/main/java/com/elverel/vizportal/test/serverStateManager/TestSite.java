/*
 * Creates a site on construction and adds each given user to it with the paired site role, then
 * serves logins and publishers bound to that site. Each instance owns one ServerStateManager,
 * which every SitePublisher it hands out shares and through which destroySite cleans up.
 */
package com.elverel.vizportal.test.serverStateManager;

import com.elverel.vizportal.test.webClientApi.viewmodels.User;

import java.util.Collection;

import org.apache.commons.lang3.tuple.Pair;

public class TestSite {

  private final Collection<Pair<UserPool, User.SiteRole>> m_users;
  private final ServerStateManager m_stateMgr;
  private final String m_siteName;
  private final String m_projectName;

  TestSite(Collection<Pair<UserPool, User.SiteRole>> users, SiteProperties siteProperties,
           String baseSiteName) {
    m_users = users;
    // The millisecond suffix separates sites built from one base name: "perf" becomes "perf-" plus
    // the current millis, and a null base gives "null-" plus millis.
    m_siteName = baseSiteName + "-" + System.currentTimeMillis();
    m_stateMgr = new ServerStateManager();
    m_projectName = "Default";
    SitesManager.createSite(m_siteName, siteProperties);
    for (Pair<UserPool, User.SiteRole> userSiteRolePair : users) {
      new UserBuilderBase()
          .fromUserPool(userSiteRolePair.getLeft())
          .inSites(m_siteName)
          .withSiteRole(userSiteRolePair.getRight())
          .build();
    }
  }

  public UserPool getSiteAdmin() {
    // Picks a user paired with SiteAdministratorExplorer; with several, any one may come back, and
    // with none, get() throws NoSuchElementException.
    return m_users.stream()
                  .filter(pair -> pair.getRight().equals(User.SiteRole.SiteAdministratorExplorer))
                  .findAny()
                  .map(Pair::getLeft)
                  .get();
  }

  public SitePublisher getPublisher(UserPool user) {
    // Logs the user in first, then returns a publisher for the Default project on this site's
    // state manager.
    login(user);
    return new SitePublisher(m_projectName, m_stateMgr);
  }

  /**
   * Removes the content tracked by the state manager and deletes the sites SitesManager.createSite
   * made in this JVM, this one included.
   */
  public void destroySite() {
    m_stateMgr.cleanUpUploadedContent();
  }

  public void login(UserPool user) {
    ServerStateManager.loginViaApi(m_siteName, user);
  }
}

/*
 * Collects user/role pairs, site properties and a name prefix, from which createTestSite builds a
 * site; the properties default to an unmodified SiteProperties.Builder.
 */
package com.elverel.vizportal.test.serverStateManager;

import com.elverel.vizportal.test.webClientApi.viewmodels.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class TestSiteBuilder {
  private final List<Pair<UserPool, User.SiteRole>> m_users = new ArrayList<>();
  private SiteProperties m_siteProperties = new SiteProperties.Builder().build();
  private String m_sitePrefix;

  public TestSiteBuilder addUser(UserPool user, User.SiteRole role) {
    m_users.add(new ImmutablePair<>(user, role));
    return this;
  }

  public TestSiteBuilder withSiteProperties(SiteProperties siteProperties) {
    m_siteProperties = siteProperties;
    return this;
  }

  public TestSiteBuilder withSitePrefix(String sitePrefix) {
    m_sitePrefix = sitePrefix;
    return this;
  }

  public TestSite createTestSite() {
    // Passes its own user list by reference, so users added later show up in getSiteAdmin even
    // though they are never created on the server. An unset prefix reaches TestSite as null.
    return new TestSite(m_users, m_siteProperties, m_sitePrefix);
  }
}

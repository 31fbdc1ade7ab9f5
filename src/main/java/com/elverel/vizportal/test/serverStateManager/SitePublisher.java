/*
 * Publishes datasources into one project through a shared ServerStateManager and remembers each
 * name used, so cleanUp can later delete them from that project.
 */
package com.elverel.vizportal.test.serverStateManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class SitePublisher {
  private final String m_projectName;
  private final ServerStateManager m_stateMgr;
  private final Set<String> m_datasourceNames = new HashSet<>();

  SitePublisher(String projectName, ServerStateManager stateMgr) {
    m_projectName = projectName;
    m_stateMgr = stateMgr;
  }

  public String publishDatasource(ServerStateManager.DataSourceFile file) {
    // A random UUID suffix keeps repeated publishes of one file from sharing a name.
    return publishDatasource(file.name() + "-" + UUID.randomUUID().toString(), file);
  }

  public String publishDatasource(final String name, ServerStateManager.DataSourceFile file) {
    String id = m_stateMgr.publishDatasource(m_projectName, name, file, null).datasourceId;
    // Recorded only after publishing returns, and the Set holds each name once.
    m_datasourceNames.add(name);
    return id;
  }

  public void cleanUp() {
    m_datasourceNames.stream().forEach(name -> m_stateMgr.deleteDatasource(m_projectName, name));
  }
}

// Replacement for the maker's outside test library, which is not available here:
// address of one search-index (Solr) node, as configured in ServerTestConfig.yaml.
package com.elverel.test.server.configuration;

public class SolrInstance {
    private String host;
    private Integer port;

    public SolrInstance() {
    }

    public String gethost() { return host; }
    public void setHost(String host) { this.host = host; }

    public Integer getPort() { return port; }
    public void setPort(Integer port) { this.port = port; }
}

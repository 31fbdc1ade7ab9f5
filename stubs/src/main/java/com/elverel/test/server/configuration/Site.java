// Replacement for the maker's outside test library, which is not available here:
// a site as configured in ServerTestConfig.yaml.
package com.elverel.test.server.configuration;

public class Site {
    private String name;
    private String contentUrl;

    public Site() {
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /** URL name of the site; "" for the default site. */
    public String getContentUrl() { return contentUrl; }
    public void setContentUrl(String contentUrl) { this.contentUrl = contentUrl; }
}

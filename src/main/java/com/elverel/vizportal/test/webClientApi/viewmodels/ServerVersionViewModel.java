/*
 * Describes the server build: bitness, build, platform and a nested external version, bound
 * through Jackson with error-list fields inherited.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ServerVersionViewModel extends ErrorListViewModel
{
    @JsonProperty(JsonFieldNames.BITNESS) public String bitness;
    @JsonProperty(JsonFieldNames.EXTERNAL_VERSION) public ExternalVersionViewModel externalVersion;
    @JsonProperty(JsonFieldNames.BUILD) public String build;
    @JsonProperty(JsonFieldNames.PLATFORM) public String platform;

    public static class JsonFieldNames
    {
        public static final String BITNESS = "bitness";
        public static final String EXTERNAL_VERSION = "externalVersion";
        public static final String BUILD = "build";
        public static final String PLATFORM = "platform";
    }

    /**
     * Left empty so Jackson can create an instance and then fill the public fields from JSON.
     */
    public ServerVersionViewModel()
    {

    }

    /**
     * The parameter order (version, bitness, build, platform) does not match the field declaration
     * order, so callers must pass arguments positionally as listed here.
     */
    public ServerVersionViewModel(ExternalVersionViewModel externalVersion, String bitness, String build, String platform)
    {
        this.externalVersion = externalVersion;
        this.build = build;
        this.bitness = bitness;
        this.platform = platform;
    }
}

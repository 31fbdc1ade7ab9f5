/*
 * A published connection entry with string ids, a name, a description and a list of tag strings,
 * keyed by literal JSON names.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PublishedConnectionViewModel {
	@JsonProperty("id") public String id;
	@JsonProperty("luid") public String luid;
	@JsonProperty("name") public String name;
	@JsonProperty("ownerId") public String ownerId;
	@JsonProperty("projectId") public String projectId;
	@JsonProperty("tags") public List<String> tags;
	@JsonProperty("description") public String description;
}

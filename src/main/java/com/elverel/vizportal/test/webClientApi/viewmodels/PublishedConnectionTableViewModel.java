/*
 * A published connection table entry in which the ids, including ownerId and projectId, are kept
 * as strings.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PublishedConnectionTableViewModel {
	@JsonProperty("id") public String id;
	@JsonProperty("luid") public String luid;
	@JsonProperty("name") public String name;
	@JsonProperty("ownerId") public String ownerId;
	@JsonProperty("projectId") public String projectId;
}

/*
 * Holds seat counts and a guest flag read through Jackson; every field is a wrapper type, so any
 * property absent from the payload stays null instead of becoming zero or false.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SeatLicensingInfo {
  @JsonProperty("numLicensedUsers")
  public Integer numLicensedUsers;

  @JsonProperty("numRemainingSeats")
  public Integer numRemainingSeats;

  @JsonProperty("numUnlicensedUsers")
  public Integer numUnlicensedUsers;

  @JsonProperty("isGuest")
  public Boolean isGuest;

  /**
   * These constants repeat the annotation strings and must be kept in step with them.
   */
  public static class JsonFieldNames {
    public static final String NUM_LICENSED_USERS = "numLicensedUsers";
    public static final String NUM_REMAINING_SEATS = "numRemainingSeats";
    public static final String NUM_UNLICENSED_USERS = "numUnlicensedUsers";
    public static final String IS_GUEST = "isGuest";
  }
}

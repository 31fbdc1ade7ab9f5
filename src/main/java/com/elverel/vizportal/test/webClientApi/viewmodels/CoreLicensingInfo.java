/*
 * Reports one machine's core licensing: a machine id, the number of cores on the machine and the
 * number licensed, each count null when its key is absent.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CoreLicensingInfo
{
  @JsonProperty("machineId")
  public String machineId;
  @JsonProperty("numMachineCores")
  public Integer numMachineCores;
  @JsonProperty("numLicensedCores")
  public Integer numLicensedCores;

  public static class JsonFieldNames
  {
    public static final String MACHINE_ID = "machineId";
    public static final String NUM_MACHINE_CORES = "numMachineCores";
    public static final String NUM_LICENSED_CORES = "numLicensedCores";
  }
}

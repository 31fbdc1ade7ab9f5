/*
 * Pairs an authorizable item and a grantee, each given as a TypedId, with the list of Capability
 * entries that state the grantee's permissions.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AuthorizableGranteePermissionViewModel extends ViewModel
{
  @JsonProperty("authorizable")
  public TypedId authorizable;
  @JsonProperty("grantee")
  public TypedId grantee;
  @JsonProperty("permissions")
  public List<Capability> permissions;

  public static class JsonFieldNames
  {
    public static final String AUTHORIZABLE = "authorizable";
    public static final String GRANTEE = "grantee";
    public static final String PERMISSIONS = "permissions";
  }
}

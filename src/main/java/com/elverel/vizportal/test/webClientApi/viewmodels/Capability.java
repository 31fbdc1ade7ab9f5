/*
 * Models one permission entry: a capability name, a value of allowed, denied or unspecified, and
 * an optional reason. Both enums bind by constant name, so the lowercase constants match lowercase
 * JSON text.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Capability extends ViewModel
{
  @JsonProperty("capability")
  public CapabilityType capability;
  @JsonProperty("value")
  public CapabilityValueType value;
  @JsonProperty("reason")
  public String reason;

  public enum CapabilityType
  {
    read, write, filter, @Deprecated
    exclude, @Deprecated
    keep_only,
    add_comment, view_comments, @Deprecated
    administrator, @Deprecated
    create_groups, delete,
    change_permissions, @Deprecated
    rename, @Deprecated
    transfer_ownership, change_hierarchy, project_leader, inherited_project_leader, @Deprecated
    publish, share_view, @Deprecated
    draw,
    add_tag, @Deprecated
    add_favorite, select, tooltip, highlight, url_link, @Deprecated
    content_admin, stateful_url, connect, export_data, export_image, export_xml, vud, web_authoring,
    add_new_datasource, create_data_alert, execute, web_authoring_for_flows, ask_data, create,
    edit_published_connection, personal_space, write_personal_space, xml_save_as,
    create_refresh_metrics, explain_data
  }

  public enum CapabilityValueType
  {
    allowed, denied, unspecified
  }

  public static class JsonFieldNames
  {
    public static final String CAPABILITY = "capability";
    public static final String VALUE = "value";
    public static final String REASON = "reason";
  }
}

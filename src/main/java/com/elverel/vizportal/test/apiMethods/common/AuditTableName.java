/*
 * Names each history table that AuditInfo can join with historical_events, with the
 * historical_events column that points into it. The AuditInfo constructor that takes only a table
 * uses getForeignKey() and joins it to the table's id, giving for Projects
 * historical_events.hist_project_id = hist_projects.id.
 */
package com.elverel.vizportal.test.apiMethods.common;

public enum  AuditTableName {
    Capabilities("hist_capabilities", "hist_capability_id"),
    Comments("hist_comments", "hist_comment_id"),
    Configs("hist_configs","hist_config_id"),
    DataConnections("hist_data_connections", "hist_data_connection_id"),
    DataSources("hist_datasources", "hist_datasource_id"),
    Groups("hist_groups", "hist_group_id"),
    LicensingRoles("hist_licensing_roles","hist_licensing_role_id"),
    Projects("hist_projects", "hist_project_id"),
    Schedules("hist_schedules", "hist_schedule_id"),
    /**
     * Sites and Users use target-named columns rather than the plain hist_<name>_id pattern.
     */
    Sites("hist_sites", "hist_target_site_id"),
    Tags("hist_tags", "hist_tag_id"),
    Tasks("hist_tasks", "hist_task_id"),
    Users("hist_users", "hist_target_user_id"),
    Views("hist_views", "hist_view_id"),
    Workbooks("hist_workbooks", "hist_workbook_id");

    private final String m_tableName;
    private final String m_foreignKey;

    AuditTableName(String tableName, String foreignKey) {
        m_tableName = tableName;
        m_foreignKey = foreignKey;
    }

    public String getTableName() {
        return m_tableName;
    }

    public String getForeignKey() {
        return m_foreignKey;
    }
}

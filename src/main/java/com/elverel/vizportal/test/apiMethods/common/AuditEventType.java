/*
 * Lists the audit event kinds a test can expect, each paired with the numeric id, kept as a
 * string, that historical_events stores in historical_event_type_id. AuditInfo puts a constant's
 * getId() into its audit query, so picking a constant filters the fetched rows to that event kind.
 * The id comes from the string argument, not from declaration order, and the numbers run in bands
 * with gaps between them.
 */
package com.elverel.vizportal.test.apiMethods.common;

public enum AuditEventType {

    // Siteless Events
    Login("1"),
    Logout("2"),
    CreateSiteUser("3"),
    DeleteSiteUser("4"),
    ActivateSystemUser("5"),
    DeactivateSystemUser("6"),
    CreateSystemUser("7"),
    DeleteSystemUser("8"),
    UpdateSystemUser("9"),
    UpdateSystemUserPassword("10"),
    UpdateSystemUserFullName("11"),
    UpdateSystemUserEmail("12"),
    RequestPasswordReset("13"),
    CompletePasswordReset("14"),
    UpdateUserLicensingRole("15"),
    UpdateUserPublisherState("16"),
    UpdateUserAdminLevel("17"),

    /**
     * Ids 18 through 24 have no constant, so the band for site membership starts at 25.
     */
    AddUsertoSite("25"),
    RemoveUserfromSite("26"),

    CreateProject("30"),
    DeleteProject("31"),
    ActivateProject("32"),
    DeactivateProject("33"),
    UpdateProject("34"),
    ChangeProjectOwnershipFrom("35"),
    ChangeProjectOwnershipTo("36"),

    UpdateGroupName("39"),
    CreateGroup("40"),
    DeleteGroup("41"),
    AddUserToGroup("42"),
    DeleteUserFromGroup("43"),

    CreateSchedule("50"),
    DeleteSchedule("51"),
    EnableSchedule("52"),
    DisableSchedule("53"),
    UpdateSchedule("54"),

    CreateWorkbookTask("60"),
    CreateDataSourceTask("61"),
    DeleteWorkbookTask("62"),
    DeleteDataSourceTask("63"),
    UpdateWorkbookTask("64"),
    UpdateDataSourceTask("65"),
    MoveWorkbookTaskfromSchedule("66"),
    MoveWorkbookTasktoSchedule("67"),
    MoveDataSourceTaskfromSchedule("68"),
    MoveDataSourceTasktoSchedule("69"),

    // Site Events
    CreateSite("70"),
    DeleteSite("71"),
    ActivateSite("72"),
    SuspendSite("73"),
    LockSite("74"),
    UpdateSite("75"),
    SwitchSiteFrom("76"),
    SwitchSiteTo("77"),

    ActivateView("80"),
    DeactivateView("81"),
    DeleteView("82"),

    PublishView("83"),
    AccessView("84"),

    UpdateWorkbook("89"),

    ActivateWorkbook("90"),
    DeactivateWorkbook("91"),
    DeleteWorkbook("92"),
    PublishWorkbook("93"),
    ShowWorkbookTabs("94"),
    HideWorkbookTabs("95"),
    ShowWorkbookToolbar("96"),
    HideWorkbookToolbar("97"),
    UpdateWorkbookStatefulSharingSetting("98"),
    DownloadWorkbook("99"),
    ChangeWorkbookOwnershipFrom("100"),

    ChangeWorkbookOwnerhsipTo("101"),
    MoveWorkbookFrom("102"),
    MoveWorkbookTo("103"),

    UpdateDataSource("109"),
    PublishDataSource("110"),
    DeleteDataSource("111"),
    AccessDataSource("112"),
    DownloadDataSource("113"),
    ChangeDatasourceOwnershipFrom("114"),
    ChangeDatasourceOwnershipTo("115"),
    MoveDatasourceFrom("116"),
    MoveDatasourceTo("117"),

    AddComment("120"),
    UpdateComment("121"),
    DeleteComment("122"),

    RefreshWorkbookExtract("130"),
    RefreshDataSourceExtract("131"),
    IncrementWorkbookExtract("132"),
    IncrementDataSourceExtract("133"),

    ReplaceDataSourceExtract("134"),
    AppendtoDataSourceExtract("135"),

    SendSubscriptionEMailForWorkbook("140"),
    SendSubscriptionEMailForView("141"),

    /**
     * Ids are not checked for uniqueness, so a new constant must take a number no other constant
     * uses.
     */
    ImpersonateUser("150");


    /**
     * Kept as text because AuditInfo formats it unquoted into the SQL as %4$s and compares it to
     * historical_event_type_id, so it must stay a bare number or the query text breaks.
     */
    private final String m_id;

    AuditEventType(String id) {
        m_id = id;
    }

    public String getId() {
        return m_id;
    }
}

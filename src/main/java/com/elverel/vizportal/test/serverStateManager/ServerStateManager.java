/*
 * Test helper that creates, inspects and removes server content for automated tests through
 * web-client and desktop API clients. Two static pools map each WorkbookFile or DataSourceFile
 * constant to a Workbook or Datasource record, and the publish methods read those records for the
 * source file name and expected size and view count. Every successful publish or create appends to
 * a per-instance record list, and deletes remove the matching record. getServerState then builds
 * search filters from those lists, polls until the server's search results catch up, asserts exact
 * counts and copies locally known sizes and tags onto the result. Cleanup needs a login first,
 * then deletes the recorded projects and groups and the uploaded sites.
 */
package com.elverel.vizportal.test.serverStateManager;

import com.google.common.collect.Sets;
import com.elverel.test.server.configuration.User;
import com.elverel.test.server.utils.Waiter;
import com.elverel.test.server.utils.WorkbookFileHelper;
import com.elverel.vizportal.test.apiMethods.webClient.ContentAnalyticsTestSetupMethod;
import com.elverel.vizportal.test.desktopapi.publicApi.DesktopApiResponse;
import com.elverel.vizportal.test.desktopapi.publicApi.PublishDatasourceResponse;
import com.elverel.vizportal.test.desktopapi.publicApi.PublishWorkbookResponse;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.webClientApi.ApiFilterParamBuilder;
import com.elverel.vizportal.test.webClientApi.ContentItem;
import com.elverel.vizportal.test.webClientApi.WebClientApi;
import com.elverel.vizportal.test.webClientApi.WebClientResponse;
import com.elverel.vizportal.test.webClientApi.WebClientUserApi;
import com.elverel.vizportal.test.webClientApi.utils.ContainerType;
import com.elverel.vizportal.test.webClientApi.viewmodels.CommentViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.Container;
import com.elverel.vizportal.test.webClientApi.viewmodels.CreateResultViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.DataConnectionListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.Datasource;
import com.elverel.vizportal.test.webClientApi.viewmodels.DatasourceConnectionDetails;
import com.elverel.vizportal.test.webClientApi.viewmodels.DatasourceListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.DatasourceUsageInfoViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.DatasourcesVersionListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.DetailedRecentsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.FavoriteViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.Group;
import com.elverel.vizportal.test.webClientApi.viewmodels.GroupListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.MentionViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.MetricViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.PagingParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.Project;
import com.elverel.vizportal.test.webClientApi.viewmodels.ProjectListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.Resource;
import com.elverel.vizportal.test.webClientApi.viewmodels.ServerSettingsInfo;
import com.elverel.vizportal.test.webClientApi.viewmodels.ServerSettingsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SingleDatasourceViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SingleWorkbookViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteNamesListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SortOrderClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.TypedId;
import com.elverel.vizportal.test.webClientApi.viewmodels.UserListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.View;
import com.elverel.vizportal.test.webClientApi.viewmodels.ViewListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ViewUsageInfoViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.VizSnapshotRequestViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.Workbook;
import com.elverel.vizportal.test.webClientApi.viewmodels.WorkbookListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.WorkbookUsageInfoViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.WorkbooksVersionListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.WorkerProcessInfoListViewModel;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.DateTime;
import org.junit.Assert;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds per-instance lists of content this instance created and static state shared by all
 * instances, namely the last server snapshot and the cached authentication method. It calls the
 * s_-prefixed API clients, the logger and the uploaded-site list, which are not declared in this
 * class.
 */
public class ServerStateManager extends ManagerBase {

    /**
     * Built in the static block with only its name set to "default". getCurrentProjectName falls
     * back to this name when no project has been recorded, so content published without an
     * explicit project lands there.
     */
    public static final Project DEFAULT_PROJECT;
    /**
     * Passed as the third list to updateUsersGroupMembership, so only the listed users and groups
     * are sent. It is one static ArrayList shared by every call that uses it.
     */
    private static final List<String> EMPTY_STRING_LIST = new ArrayList<>();
    /**
     * Keyed by WorkbookFile. publishWorkbook reads the entry's name as the source file name and
     * copies its formatedSize and viewCount into the published record. Constants without an entry
     * here, such as STORED_PROCEDURE_DIRECT, cannot go through publishWorkbook, because
     * WORKBOOK_POOL.get returns null and reading .name then throws a NullPointerException.
     */
    public static final Map<WorkbookFile, Workbook> WORKBOOK_POOL;
    /**
     * Keyed by DataSourceFile. The publishDatasource overloads read only the entry's name, which
     * is the file name handed to the desktop API. Constants without an entry, such as the live and
     * OM files further down the enum, cannot be published through those overloads.
     */
    public static final Map<DataSourceFile, Datasource> DATASOURCE_POOL;
    /**
     * Static, so every instance shares the most recent snapshot. getServerState and
     * getServerStateFilteredByUploadedContent overwrite it on each call, and clearState sets it to
     * null. getExistingServerState builds its own state and leaves this field unchanged.
     */
    private static ServerState s_serverState;
    /**
     * Records appear in creation order. getCurrentProjectName treats the last element as the
     * current project, and cleanup deletes every entry by name.
     */
    private final List<Project> m_uploadedProjects = new ArrayList<>();
    /**
     * Filled by publishDatasourceFromEnlistment. getServerState copies tags from these records
     * onto the server's published datasources by list position, so the order here must match the
     * order the server returns.
     */
    private final List<Datasource> m_uploadedDatasources = new ArrayList<>();
    /**
     * Filled by publishWorkbook, which replaces an entry with the same project and name in place
     * rather than appending. getServerState reads viewCount from these records for its expected
     * total and copies formatedSize back by position.
     */
    private final List<Workbook> m_uploadedWorkbooks = new ArrayList<>();
    /**
     * Only groupId is set on these entries. It is filled by createLocalGroup and read by
     * deleteCreatedGroups. Groups synced from Active Directory are not added.
     */
    private final List<Group> m_createdGroups = new ArrayList<>();
    /**
     * Lazily set by getServerConfigurationType. It stays null if the server reports a type that
     * matches no ServerAuthMethod constant, and in that case each call queries the server again.
     */
    private static ServerAuthMethod s_serverAuthMethod = null;
    
    static {
        // Runs once when the class loads, so both pools exist before any test uses them. Entries
        // are plain expectation records and nothing here contacts the server.
        WORKBOOK_POOL = new HashMap<>();
        // The setters return the record, so each entry is built in one expression. The size string
        // and view count travel into the record publishWorkbook keeps and into the expected view
        // total in getServerState.
        WORKBOOK_POOL.put(WorkbookFile.ONE_SHEETS_WORKBOOK, new Workbook().setName(WorkbookFile.ONE_SHEETS_WORKBOOK.filename).setViewCount(1).setFormatedSize("15.1 KB"));
        WORKBOOK_POOL.put(WorkbookFile.TWO_SHEETS_WORKBOOK, new Workbook().setName(WorkbookFile.TWO_SHEETS_WORKBOOK.filename).setViewCount(2).setFormatedSize("16.4 KB"));
        WORKBOOK_POOL.put(WorkbookFile.FIFTY_SHEETS_WORKBOOK, new Workbook().setName(WorkbookFile.FIFTY_SHEETS_WORKBOOK.filename).setViewCount(50).setFormatedSize("117.7 KB"));
        WORKBOOK_POOL.put(WorkbookFile.EXTRACT_WORKBOOK, new Workbook().setName(WorkbookFile.EXTRACT_WORKBOOK.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.EXTRACT_WORKBOOK_HYPER, new Workbook().setName(WorkbookFile.EXTRACT_WORKBOOK_HYPER.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.INCREMENTAL_EXTRACT_CSV_WORKBOOK_WINDOWS, new Workbook().setName(WorkbookFile.INCREMENTAL_EXTRACT_CSV_WORKBOOK_WINDOWS.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.INCREMENTAL_EXTRACT_CSV_WORKBOOK_LINUX, new Workbook().setName(WorkbookFile.INCREMENTAL_EXTRACT_CSV_WORKBOOK_LINUX.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.MULTIPLE_EXTRACT_WORKBOOK, new Workbook().setName(WorkbookFile.MULTIPLE_EXTRACT_WORKBOOK.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.MULTIPLE_DATASOURCES, new Workbook().setName(WorkbookFile.MULTIPLE_DATASOURCES.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.DASHBOARD_WORKBOOK, new Workbook().setName(WorkbookFile.DASHBOARD_WORKBOOK.filename).setViewCount(6));
        WORKBOOK_POOL.put(WorkbookFile.WDC_DATASTOCK_WORKBOOK, new Workbook().setName(WorkbookFile.WDC_DATASTOCK_WORKBOOK.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.WDC_WHITELIST_DATASTOCK_WORKBOOK, new Workbook().setName(WorkbookFile.WDC_WHITELIST_DATASTOCK_WORKBOOK.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.WDC_AUTH_REQUIRED_WORKBOOK, new Workbook().setName(WorkbookFile.WDC_AUTH_REQUIRED_WORKBOOK.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.WDC_WHITELIST_AUTH_REQUIRED_WORKBOOK, new Workbook().setName(WorkbookFile.WDC_WHITELIST_AUTH_REQUIRED_WORKBOOK.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.DENY_LIST_EXTRACT_WORKBOOK, new Workbook().setName(WorkbookFile.DENY_LIST_EXTRACT_WORKBOOK.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.DENY_LIST_EXTRACT_WORKBOOK_LINUX, new Workbook().setName(WorkbookFile.DENY_LIST_EXTRACT_WORKBOOK_LINUX.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.DENY_LIST_ORIGINAL_WORKBOOK, new Workbook().setName(WorkbookFile.DENY_LIST_ORIGINAL_WORKBOOK.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.UNC_DS_INVALID_WORKBOOK, new Workbook().setName(WorkbookFile.UNC_DS_INVALID_WORKBOOK.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.UNC_DS_VAILID_WORKBOOK, new Workbook().setName(WorkbookFile.UNC_DS_VAILID_WORKBOOK.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.WDC_INCREMENTAL_REFRESH, new Workbook().setName(WorkbookFile.WDC_INCREMENTAL_REFRESH.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.WDC_WHITELIST_INCREMENTAL_REFRESH, new Workbook().setName(WorkbookFile.WDC_WHITELIST_INCREMENTAL_REFRESH.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.CUSTOM_VIEWS_WORKBOOK, new Workbook().setName(WorkbookFile.CUSTOM_VIEWS_WORKBOOK.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.DENY_LIST_WORKBOOK, new Workbook().setName(WorkbookFile.DENY_LIST_WORKBOOK.filename).setViewCount(1));
        // These revert-test entries set hasExtracts and a size string but no view count. Whatever
        // viewCount the Workbook class defaults to is what publishWorkbook copies into its record.
        WORKBOOK_POOL.put(WorkbookFile.WITH_EXTRACT_V1, new Workbook().setName(WorkbookFile.WITH_EXTRACT_V1.filename).setHasExtracts(true).setFormatedSize("15.8 KB"));
        WORKBOOK_POOL.put(WorkbookFile.WITH_EXTRACT_V2, new Workbook().setName(WorkbookFile.WITH_EXTRACT_V2.filename).setHasExtracts(true).setFormatedSize("37.2 KB"));
        WORKBOOK_POOL.put(WorkbookFile.WITH_INCOMPATIBLE_EXTRACT, new Workbook().setName(WorkbookFile.WITH_INCOMPATIBLE_EXTRACT.filename).setHasExtracts(true).setExtractSize(168938L).setFormatedSize("77.5 KB"));
        WORKBOOK_POOL.put(WorkbookFile.WITH_IDENTICAL_BUT_NOW_INCOMPATIBLE_EXTRACT, new Workbook().setName(WorkbookFile.WITH_IDENTICAL_BUT_NOW_INCOMPATIBLE_EXTRACT.filename).setHasExtracts(true).setExtractSize(168938L).setFormatedSize("15.3 KB"));
        WORKBOOK_POOL.put(WorkbookFile.DSD_WORKBOOK, new Workbook().setViewCount(5).setName(WorkbookFile.DSD_WORKBOOK.filename).setHasExtracts(true));
        WORKBOOK_POOL.put(WorkbookFile.WITH_TDE_CONNECTION, new Workbook().setName(WorkbookFile.WITH_TDE_CONNECTION.filename).setHasExtracts(true));
        WORKBOOK_POOL.put(WorkbookFile.WITH_TDE_CONNECTION_V1, new Workbook().setName(WorkbookFile.WITH_TDE_CONNECTION_V1.filename).setHasExtracts(true));
        WORKBOOK_POOL.put(WorkbookFile.WITH_TDE_CONNECTION_V2, new Workbook().setName(WorkbookFile.WITH_TDE_CONNECTION_V2.filename).setHasExtracts(true));
        WORKBOOK_POOL.put(WorkbookFile.ONE_DASHBOARD_TWO_HIDDEN_SHEETS, new Workbook().setName(WorkbookFile.ONE_DASHBOARD_TWO_HIDDEN_SHEETS.filename).setHasExtracts(true));
        WORKBOOK_POOL.put(WorkbookFile.FEDERATED_MYSQLMSSQL_WORKBOOK, new Workbook().setName(WorkbookFile.FEDERATED_MYSQLMSSQL_WORKBOOK.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.FEDERATED_TWOMSSQL_WORKBOOK, new Workbook().setName(WorkbookFile.FEDERATED_TWOMSSQL_WORKBOOK.filename).setViewCount(1));

        WORKBOOK_POOL.put(WorkbookFile.MAP_STATES_WORKBOOK, new Workbook().setName(WorkbookFile.MAP_STATES_WORKBOOK.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.SERVER_INTERACTIONS_WORKBOOK, new Workbook().setName(WorkbookFile.SERVER_INTERACTIONS_WORKBOOK.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.USER_FILTER_WORKBOOK, new Workbook().setName(WorkbookFile.USER_FILTER_WORKBOOK.filename).setViewCount(1));
        // From here on most entries carry only the file name, so a workbook published from them
        // contributes only its name to the expectations.
        WORKBOOK_POOL.put(WorkbookFile.HIDE_MARKS_LABELS, new Workbook().setName(WorkbookFile.HIDE_MARKS_LABELS.filename));
        WORKBOOK_POOL.put(WorkbookFile.RESPONSIVE2, new Workbook().setName(WorkbookFile.RESPONSIVE2.filename));
        WORKBOOK_POOL.put(WorkbookFile.PROGLOAD, new Workbook().setName(WorkbookFile.PROGLOAD.filename));
        WORKBOOK_POOL.put(WorkbookFile.HREXECUTIVEDASHBOARD_STORYADDED, new Workbook().setName(WorkbookFile.HREXECUTIVEDASHBOARD_STORYADDED.filename));
        WORKBOOK_POOL.put(WorkbookFile.WEB_AUTH_MENU_BAR_FORMATTING_WORKBOOK, new Workbook().setName(WorkbookFile.WEB_AUTH_MENU_BAR_FORMATTING_WORKBOOK.filename));
        WORKBOOK_POOL.put(WorkbookFile.SUPERSTORE_TEST, new Workbook().setName(WorkbookFile.SUPERSTORE_TEST.filename));
        WORKBOOK_POOL.put(WorkbookFile.MARKS_CARD, new Workbook().setName(WorkbookFile.MARKS_CARD.filename));
        WORKBOOK_POOL.put(WorkbookFile.ALL_TOOLTIP_TYPES,new  Workbook().setName(WorkbookFile.ALL_TOOLTIP_TYPES.filename));
        WORKBOOK_POOL.put(WorkbookFile.TOOLTIP_URL_ACTIONS,new  Workbook().setName(WorkbookFile.TOOLTIP_URL_ACTIONS.filename));
        WORKBOOK_POOL.put(WorkbookFile.CALCDIALOG,new  Workbook().setName(WorkbookFile.CALCDIALOG.filename));
        WORKBOOK_POOL.put(WorkbookFile.DATA_HIGHLIGHTER_AUTOMATED_TESTS,new  Workbook().setName(WorkbookFile.DATA_HIGHLIGHTER_AUTOMATED_TESTS.filename));
        WORKBOOK_POOL.put(WorkbookFile.REF_LINE_EDITING,new  Workbook().setName(WorkbookFile.REF_LINE_EDITING.filename));
        WORKBOOK_POOL.put(WorkbookFile.QF_AUTOMATED_TESTS,new  Workbook().setName(WorkbookFile.QF_AUTOMATED_TESTS.filename));
        WORKBOOK_POOL.put(WorkbookFile.ANALYTICS_PANE,new  Workbook().setName(WorkbookFile.ANALYTICS_PANE.filename));
        WORKBOOK_POOL.put(WorkbookFile.GEOGRAPHIC_ROLE_MENU_TESTS,new  Workbook().setName(WorkbookFile.GEOGRAPHIC_ROLE_MENU_TESTS.filename));        
        WORKBOOK_POOL.put(WorkbookFile.TRENDLINE_FOGGING_AUTOMATED_TESTS,new  Workbook().setName(WorkbookFile.TRENDLINE_FOGGING_AUTOMATED_TESTS.filename));
        WORKBOOK_POOL.put(WorkbookFile.XDSF,new  Workbook().setName(WorkbookFile.XDSF.filename));        
        WORKBOOK_POOL.put(WorkbookFile.ALIASES_TESTS_WEB,new  Workbook().setName(WorkbookFile.ALIASES_TESTS_WEB.filename));
        WORKBOOK_POOL.put(WorkbookFile.SALES,new  Workbook().setName(WorkbookFile.SALES.filename));
        WORKBOOK_POOL.put(WorkbookFile.CUBE_DATASOURCE,new  Workbook().setName(WorkbookFile.CUBE_DATASOURCE.filename));
        WORKBOOK_POOL.put(WorkbookFile.BEVERAGES_BY_STATE_BAR_CHART, new Workbook().setName(WorkbookFile.BEVERAGES_BY_STATE_BAR_CHART.filename));
        WORKBOOK_POOL.put(WorkbookFile.DEFAULT_HEIGHTS, new Workbook().setName(WorkbookFile.DEFAULT_HEIGHTS.filename));
        WORKBOOK_POOL.put(WorkbookFile.WEB_AUTH_RESIZE_AXIS_TEST_WORKBOOK, new Workbook().setName(WorkbookFile.WEB_AUTH_RESIZE_AXIS_TEST_WORKBOOK.filename));
        WORKBOOK_POOL.put(WorkbookFile.HEADERS_FEEDBACK_EXRACTS, new Workbook().setName(WorkbookFile.HEADERS_FEEDBACK_EXRACTS.filename));
        WORKBOOK_POOL.put(WorkbookFile.DATA_TAB_UNSUPPORTED_DATA_SOURCES_WORKBOOK, new Workbook().setName(WorkbookFile.DATA_TAB_UNSUPPORTED_DATA_SOURCES_WORKBOOK.filename));
        WORKBOOK_POOL.put(WorkbookFile.LIVE_EXCEL_CONNECTION, new Workbook().setName(WorkbookFile.LIVE_EXCEL_CONNECTION.filename));
        WORKBOOK_POOL.put(WorkbookFile.NON_INTERPRETED_LIVE_EXCEL_CONNECTION, new Workbook().setName(WorkbookFile.NON_INTERPRETED_LIVE_EXCEL_CONNECTION.filename));
        WORKBOOK_POOL.put(WorkbookFile.HYPER_EXTRACT_INCREMENTAL_WORKBOOK, new Workbook().setName(WorkbookFile.HYPER_EXTRACT_INCREMENTAL_WORKBOOK.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.HYPER_EXTRACT_WORKBOOK, new Workbook().setName(WorkbookFile.HYPER_EXTRACT_WORKBOOK.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.DAILY_RESOURCES, new Workbook().setName(WorkbookFile.DAILY_RESOURCES.filename));
        WORKBOOK_POOL.put(WorkbookFile.STALENESS, new Workbook().setName(WorkbookFile.STALENESS.filename));
        WORKBOOK_POOL.put(WorkbookFile.WORKBOOK_WITH_EMBEDDED_ODATA_CONNECTION_HAVING_EXTRACT, new Workbook().setName(WorkbookFile.WORKBOOK_WITH_EMBEDDED_ODATA_CONNECTION_HAVING_EXTRACT.filename));
        WORKBOOK_POOL.put(WorkbookFile.STATS_SERVICE_SMOKE_TEST, new Workbook().setName(WorkbookFile.STATS_SERVICE_SMOKE_TEST.filename));
        WORKBOOK_POOL.put(WorkbookFile.MULTIPLE_TABLES, new Workbook().setName(WorkbookFile.MULTIPLE_TABLES.filename));
        WORKBOOK_POOL.put(WorkbookFile.USER_FILTER_DATASOURCE_FILTER, new Workbook().setName(WorkbookFile.USER_FILTER_DATASOURCE_FILTER.filename));
        WORKBOOK_POOL.put(WorkbookFile.EXTRACT_FILTER_USERDATASOURCE_FILTER, new Workbook().setName(WorkbookFile.EXTRACT_FILTER_USERDATASOURCE_FILTER.filename));
        WORKBOOK_POOL.put(WorkbookFile.USERFILTER_EDITDSFILTER_EXTRACT, new Workbook().setName(WorkbookFile.USERFILTER_EDITDSFILTER_EXTRACT.filename));
        WORKBOOK_POOL.put(WorkbookFile.ACCESSIBILITY, new Workbook().setName(WorkbookFile.ACCESSIBILITY.filename));
        WORKBOOK_POOL.put(WorkbookFile.MULTIOBJECT_CALCS_WB, new Workbook().setName(WorkbookFile.MULTIOBJECT_CALCS_WB.filename).setViewCount(1));
        WORKBOOK_POOL.put(WorkbookFile.SIMPLE_METRIC_WORKBOOK, new Workbook().setName(WorkbookFile.SIMPLE_METRIC_WORKBOOK.filename));
        WORKBOOK_POOL.put(WorkbookFile.MULTIOBJECT_SET_TWBX, new Workbook().setName(WorkbookFile.MULTIOBJECT_SET_TWBX.filename));
        WORKBOOK_POOL.put(WorkbookFile.MULTIOBJECT_INCREMENTAL_TWBX, new Workbook().setName(WorkbookFile.MULTIOBJECT_INCREMENTAL_TWBX.filename));
        WORKBOOK_POOL.put(WorkbookFile.MOLOKAI_HISTORICAL_EVENTS, new Workbook().setName(WorkbookFile.MOLOKAI_HISTORICAL_EVENTS.filename));
        // The three-sheet workbook is built by direct field assignment because it also carries an
        // explicit view list. It has three views indexed 1, 2 and 3, and its viewCount of 3 agrees
        // with that list.
        Workbook wb = new Workbook();
        wb.name =  WorkbookFile.THREE_SHEETS_WORKBOOK.filename;
        wb.views = new ArrayList<>();
        View v = new View();
        v.name = "3sheets1";
        v.index = 1;
        wb.views.add(v);

        v = new View();
        v.name = "3sheets2";
        v.index = 2;
        wb.views.add(v);

        v = new View();
        v.name = "3sheets3";
        v.index = 3;
        wb.views.add(v);

        wb.viewCount = 3;
        // The description, size string and both flags are set explicitly here, while the chained
        // entries above leave them at the class defaults.
        wb.description = "";
        wb.formatedSize = "20.6 KB";
        wb.hasExtracts = false;
        wb.hasAlert = false;

        WORKBOOK_POOL.put(WorkbookFile.THREE_SHEETS_WORKBOOK,wb); 
        
        // Assigned inside the static block because the field is static final with no initializer,
        // so it must be set exactly once here.
        DEFAULT_PROJECT = new Project();
        DEFAULT_PROJECT.name = "default";

        // Datasource expectations, keyed by DataSourceFile. A later put for the same key replaces
        // the earlier entry: MSSQL is put again further down, so it ends up mapped to the "1.3 KB"
        // record, and MYSQL is put once at the end with a fully built record.
        DATASOURCE_POOL = new HashMap<>();
        DATASOURCE_POOL.put(DataSourceFile.SUPERSTORE, new Datasource().setName(DataSourceFile.SUPERSTORE.filename).setFormatedSize("68 KB"));
        DATASOURCE_POOL.put(DataSourceFile.SUPERSTORE_MINI, new Datasource().setName(DataSourceFile.SUPERSTORE_MINI.filename).setFormatedSize("68 KB"));
        DATASOURCE_POOL.put(DataSourceFile.SUPERSTORE_MICRO_MINI, new Datasource().setName(DataSourceFile.SUPERSTORE_MICRO_MINI.filename).setFormatedSize("68 KB"));
        DATASOURCE_POOL.put(DataSourceFile.SUPERSTORE_MICRO_MINI_OM, new Datasource().setName(DataSourceFile.SUPERSTORE_MICRO_MINI_OM.filename));
        DATASOURCE_POOL.put(DataSourceFile.MSSQL, new Datasource().setName(DataSourceFile.MSSQL.filename).setFormatedSize("1 KB"));
        DATASOURCE_POOL.put(DataSourceFile.MSSQL_EXTRACT, new Datasource().setName(DataSourceFile.MSSQL_EXTRACT.filename).setFormatedSize("2.2 MB"));
        DATASOURCE_POOL.put(DataSourceFile.EXCEL_EXTRACT, new Datasource().setName(DataSourceFile.EXCEL_EXTRACT.filename).setFormatedSize("363.3 KB"));
        DATASOURCE_POOL.put(DataSourceFile.EXCEL_ALL_ROWS, new Datasource().setName(DataSourceFile.EXCEL_ALL_ROWS.filename));
        DATASOURCE_POOL.put(DataSourceFile.EXCEL_ALL_ROWS_NEW_FIELD, new Datasource().setName(DataSourceFile.EXCEL_ALL_ROWS_NEW_FIELD.filename));
        DATASOURCE_POOL.put(DataSourceFile.GOOGLE_EXTRACT, new Datasource().setName(DataSourceFile.GOOGLE_EXTRACT.filename).setFormatedSize("25 KB"));
        // This second put for MSSQL replaces the entry made earlier in the block.
        DATASOURCE_POOL.put(DataSourceFile.MSSQL, new Datasource().setName(DataSourceFile.MSSQL.filename).setFormatedSize("1.3 KB"));
        DATASOURCE_POOL.put(DataSourceFile.INCREMENTAL_EXTRACT, new Datasource().setName(DataSourceFile.INCREMENTAL_EXTRACT.filename).setFormatedSize("1.4 KB"));
        DATASOURCE_POOL.put(DataSourceFile.WDC_DATASTOCK_EXTRACT, new Datasource().setName(DataSourceFile.WDC_DATASTOCK_EXTRACT.filename).setFormatedSize("1.2 KB"));
        DATASOURCE_POOL.put(DataSourceFile.DENY_LIST, new Datasource().setName(DataSourceFile.DENY_LIST.filename));
        DATASOURCE_POOL.put(DataSourceFile.SQLPROXY, new Datasource().setName(DataSourceFile.SQLPROXY.filename));
        DATASOURCE_POOL.put(DataSourceFile.FEDERATED_MYSQLMSSQL_EXTRACT, new Datasource().setName(DataSourceFile.FEDERATED_MYSQLMSSQL_EXTRACT.filename));
        DATASOURCE_POOL.put(DataSourceFile.FEDERATED_TWOMYSQL_EXTRACT, new Datasource().setName(DataSourceFile.FEDERATED_TWOMYSQL_EXTRACT.filename));
        DATASOURCE_POOL.put(DataSourceFile.MYSQL_EMBEDDED_CREDENTIALS, new Datasource().setName(DataSourceFile.MYSQL_EMBEDDED_CREDENTIALS.filename).setFormatedSize("42 KB"));
        DATASOURCE_POOL.put(DataSourceFile.MYSQL_HYPER_EXTRACT, new Datasource().setName(DataSourceFile.MYSQL_HYPER_EXTRACT.filename));        
        DATASOURCE_POOL.put(DataSourceFile.INCREMENTAL_HYPER_EXTRACT, new Datasource().setName(DataSourceFile.INCREMENTAL_HYPER_EXTRACT.filename));
        DATASOURCE_POOL.put(DataSourceFile.HISTORICAL_EVENTS_EXTRACT, new Datasource().setName(DataSourceFile.HISTORICAL_EVENTS_EXTRACT.filename));
        DATASOURCE_POOL.put(DataSourceFile.SUBSCRIPTIONS_EXTRACT, new Datasource().setName(DataSourceFile.SUBSCRIPTIONS_EXTRACT.filename));
        DATASOURCE_POOL.put(DataSourceFile.TABLEAU_WORKGROUP_EXTRACT, new Datasource().setName(DataSourceFile.TABLEAU_WORKGROUP_EXTRACT.filename));
        DATASOURCE_POOL.put(DataSourceFile.VIEWS_EXTRACT, new Datasource().setName(DataSourceFile.VIEWS_EXTRACT.filename));
        DATASOURCE_POOL.put(DataSourceFile.VIEWS_STATS_EXTRACT, new Datasource().setName(DataSourceFile.VIEWS_STATS_EXTRACT.filename));
        DATASOURCE_POOL.put(DataSourceFile.VIEWS_STATS_PLUS_EXTRACT, new Datasource().setName(DataSourceFile.VIEWS_STATS_PLUS_EXTRACT.filename));
        DATASOURCE_POOL.put(DataSourceFile.WORKBOOKS_EXTRACT, new Datasource().setName(DataSourceFile.WORKBOOKS_EXTRACT.filename));
        DATASOURCE_POOL.put(DataSourceFile.MULTIPLE_TABLES, new Datasource().setName(DataSourceFile.MULTIPLE_TABLES.filename));

        DATASOURCE_POOL.put(DataSourceFile.HYPER_FEDERATED_NOTOPTIMIZED, new Datasource().setName(DataSourceFile.HYPER_FEDERATED_NOTOPTIMIZED.filename));
        DATASOURCE_POOL.put(DataSourceFile.HYPER_FEDERATED_OPTIMIZED, new Datasource().setName(DataSourceFile.HYPER_FEDERATED_OPTIMIZED.filename));
        DATASOURCE_POOL.put(DataSourceFile.HYPER_MYSQL_SELFJOIN_NOTOPTIMIZED, new Datasource().setName(DataSourceFile.HYPER_MYSQL_SELFJOIN_NOTOPTIMIZED.filename));
        DATASOURCE_POOL.put(DataSourceFile.HYPER_MYSQL_SELFJOIN_OPTIMIZED, new Datasource().setName(DataSourceFile.HYPER_MYSQL_SELFJOIN_OPTIMIZED.filename));
        DATASOURCE_POOL.put(DataSourceFile.HYPER_MYSQL_SINGLETABLE_NOTOPTIMIZED, new Datasource().setName(DataSourceFile.HYPER_MYSQL_SINGLETABLE_NOTOPTIMIZED.filename));
        DATASOURCE_POOL.put(DataSourceFile.HYPER_MYSQL_SINGLETABLE_OPTIMIZED, new Datasource().setName(DataSourceFile.HYPER_MYSQL_SINGLETABLE_OPTIMIZED.filename));
        DATASOURCE_POOL.put(DataSourceFile.REDSHIFT_FULL_CALS_FILTERS, new Datasource().setName(DataSourceFile.REDSHIFT_FULL_CALS_FILTERS.filename));
        DATASOURCE_POOL.put(DataSourceFile.REDSHIFT_FULL_CALS_NOFILTERS, new Datasource().setName(DataSourceFile.REDSHIFT_FULL_CALS_NOFILTERS.filename));
        DATASOURCE_POOL.put(DataSourceFile.REDSHIFT_FULL_NOCALS_FILTERS, new Datasource().setName(DataSourceFile.REDSHIFT_FULL_NOCALS_FILTERS.filename));
        DATASOURCE_POOL.put(DataSourceFile.REDSHIFT_FULL_NOCALS_NOFILTERS, new Datasource().setName(DataSourceFile.REDSHIFT_FULL_NOCALS_NOFILTERS.filename));
        DATASOURCE_POOL.put(DataSourceFile.REDSHIFT_INCREMENTAL_CALS_FILTERS, new Datasource().setName(DataSourceFile.REDSHIFT_INCREMENTAL_CALS_FILTERS.filename));
        DATASOURCE_POOL.put(DataSourceFile.REDSHIFT_INCREMENTAL_CALS_NOFILTERS, new Datasource().setName(DataSourceFile.REDSHIFT_INCREMENTAL_CALS_NOFILTERS.filename));
        DATASOURCE_POOL.put(DataSourceFile.REDSHIFT_INCREMENTAL_NOCALS_FILTERS, new Datasource().setName(DataSourceFile.REDSHIFT_INCREMENTAL_NOCALS_FILTERS.filename));
        DATASOURCE_POOL.put(DataSourceFile.REDSHIFT_INCREMENTAL_NOCALS_NOFILTERS, new Datasource().setName(DataSourceFile.REDSHIFT_INCREMENTAL_NOCALS_NOFILTERS.filename));
        DATASOURCE_POOL.put(DataSourceFile.MULTIOBJECT_CALCS_DS, new Datasource().setName(DataSourceFile.MULTIOBJECT_CALCS_DS.filename));
        DATASOURCE_POOL.put(DataSourceFile.MULTIOBJECT_INCREMENTAL_REDSHIFT, new Datasource().setName(DataSourceFile.MULTIOBJECT_INCREMENTAL_REDSHIFT.filename));
        DATASOURCE_POOL.put(DataSourceFile.MULTIOBJECT_FEDERATED_DS, new Datasource().setName(DataSourceFile.MULTIOBJECT_FEDERATED_DS.filename));
        DATASOURCE_POOL.put(DataSourceFile.PREOM_STARBUCKS_DS, new Datasource().setName(DataSourceFile.PREOM_STARBUCKS_DS.filename));

        // The MySQL entry is assigned field by field because it also carries connection type flags
        // and a nested connection-details object, which the chained setters above do not set.
        Datasource ds = new Datasource();
        ds.name = DataSourceFile.MYSQL.filename;
        ds.formatedSize = "1.4 KB";
        ds.connectionOAuth = false;
        ds.connectionType = "mysql";
        ds.connectionTypeDisplayName = "MySQL";
        ds.connectionTypeEditable = true;
        // The connection details are attached to the record. printServerState reads serverName and
        // databaseUserName from this kind of object when it logs published datasources.
        DatasourceConnectionDetails dcd = new DatasourceConnectionDetails();
        dcd.serverName = "db-server.example";
        dcd.serverPort = 3306;
        dcd.hasEmbeddedPassword = false;
        dcd.databaseUserName = "test";
        dcd.type = "database";
        ds.connectionDetails = dcd;
        ds.hasExtracts = false;
        ds.hasAlert = false;
        DATASOURCE_POOL.put(DataSourceFile.MYSQL, ds);
    }

    /**
     * Each constant pairs a path root, relative to the configured test-workbooks directory, with
     * an extension. The filename field joins them. Several roots contain subdirectories written
     * with literal backslashes, while STATS_SERVICE_SMOKE_TEST builds its path with
     * File.separator.
     */
    public enum WorkbookFile{
        ONE_SHEETS_WORKBOOK("1sheetsWorkbook", ".twbx"),
        TWO_SHEETS_WORKBOOK("2sheetsWorkbook", ".twbx"),
        THREE_SHEETS_WORKBOOK("3sheetsWorkbook", ".twbx"),
        FIFTY_SHEETS_WORKBOOK("50sheetsWorkbook", ".twbx"),
        EXTRACT_WORKBOOK("IncrementalExtractAccess", ".twbx"),
        EXTRACT_WORKBOOK_HYPER("IncrementalExtractAccessHyper", ".twbx"),

        INCREMENTAL_EXTRACT_CSV_WORKBOOK_WINDOWS("IncrementalExtractCsvWindows", ".twbx"),
        INCREMENTAL_EXTRACT_CSV_WORKBOOK_LINUX("IncrementalExtractCsvLinux", ".twbx"),

        MULTIPLE_EXTRACT_WORKBOOK("multiple_extract", ".twbx"),
        MULTIPLE_DATASOURCES("MultipleDatasourceOneWorksheet", ".twbx"),
        DASHBOARD_WORKBOOK("Multiple_Size_Dashboards_Workbook", ".twbx"),
        WDC_DATASTOCK_WORKBOOK("DATAstockWDC", ".twbx"),
        WDC_WHITELIST_DATASTOCK_WORKBOOK("DATAstockWDCWhitelist", ".twbx"),
        WDC_AUTH_REQUIRED_WORKBOOK("AuthRequiredTest", ".twbx"),
        WDC_WHITELIST_AUTH_REQUIRED_WORKBOOK("AuthRequiredTestWhitelist", ".twbx"),
        DENY_LIST_WORKBOOK("DenyList", ".twb"),
        DENY_LIST_ORIGINAL_WORKBOOK("DenyListOriginal", ".twb"),
        DENY_LIST_EXTRACT_WORKBOOK("DenyListExtract", ".twbx"),
        DENY_LIST_EXTRACT_WORKBOOK_LINUX("DenyListExtractOnLinux", ".twbx"),
        UNC_DS_VAILID_WORKBOOK("unc_ds", ".twb"),
        UNC_DS_INVALID_WORKBOOK("InvalidUNCWorkbook", ".twb"),
        WDC_INCREMENTAL_REFRESH("IncrementalRefreshTest", ".twbx"),
        WDC_WHITELIST_INCREMENTAL_REFRESH("IncrementalRefreshTestWhitelist", ".twbx"),
        CUSTOM_VIEWS_WORKBOOK("CustomViewsWorkbook", ".twbx"),
        WITH_EXTRACT_V1("Revert_with_Extract_1", ".twbx"),
        WITH_EXTRACT_V2("Revert_with_Extract_2", ".twbx"),
        WITH_INCOMPATIBLE_EXTRACT("Revert_with_Incompatible_Extract", ".twbx"),
        WITH_IDENTICAL_BUT_NOW_INCOMPATIBLE_EXTRACT("Revert_with_Extract_Made_Incompatible_by_twb_hacks", ".twbx"),
        DSD_WORKBOOK("DSD", ".twbx"),
        WITH_TDE_CONNECTION("Superstore(tde)-single", ".twbx"),
        WITH_TDE_CONNECTION_V1("Superstore(tde)-single_v1", ".twbx"),
        WITH_TDE_CONNECTION_V2("Superstore(tde)-single_v2", ".twbx"),
        ONE_DASHBOARD_TWO_HIDDEN_SHEETS("1DashboardAnd2HiddenSheets", ".twbx"),
        FEDERATED_MYSQLMSSQL_WORKBOOK("federated-mysqlmssql", ".twbx"),
        FEDERATED_TWOMSSQL_WORKBOOK("federated-twomysql", ".twbx"),
        /**
         * In Java source "\\maps\\States" is the string \maps\States, so filename becomes
         * \maps\States.twbx, which getFile resolves under the workbooks directory.
         */
        MAP_STATES_WORKBOOK("\\maps\\States", ".twbx"),
        SERVER_INTERACTIONS_WORKBOOK("\\storytelling\\ServerInteractions", ".twbx"),
        USER_FILTER_WORKBOOK("user_filter", ".twbx"),
        HIDE_MARKS_LABELS("HidingMarksLabel", ".twbx"),
        RESPONSIVE2("responsive2", ".twbx"),
        PROGLOAD("ProgLoad", ".twbx"),
        HREXECUTIVEDASHBOARD_STORYADDED("HR Executive Dashboard-StoryAdded", ".twbx"),
        WEB_AUTH_MENU_BAR_FORMATTING_WORKBOOK("format_context_menu_test", ".twbx"),
        WEB_AUTH_RESIZE_AXIS_TEST_WORKBOOK("ResizeAxisTestWorkbook", ".twbx"), 
        SUPERSTORE_TEST("SuperstoreTest", ".twbx"), 
        MARKS_CARD("MarksCard", ".twbx"),
        ALL_TOOLTIP_TYPES("\\uxi\\AllTooltipTypes", ".twbx"),
        TOOLTIP_URL_ACTIONS("\\Tooltip-Url-Actions", ".twbx"),
        CALCDIALOG("\\StatsCalcs\\CalcDialog", ".twbx"),
        DATA_HIGHLIGHTER_AUTOMATED_TESTS("DataHighlighter_Automated_Tests", ".twbx"),
        REF_LINE_EDITING("\\StatsCalcs\\RefLineEditing", ".twbx"),
        QF_AUTOMATED_TESTS("QF_Automated_Tests", ".twbx"),
        ANALYTICS_PANE("\\visual_analysis\\AnalyticsPane", ".twbx"),
        GEOGRAPHIC_ROLE_MENU_TESTS("\\maps\\geographic_role_menu_tests", ".twbx"),
        TRENDLINE_FOGGING_AUTOMATED_TESTS("Trendline_Fogging_Automated_Tests", ".twbx"),
        XDSF("XDSF", ".twbx"),
        SALES("Sales", ".twbx"),
        ALIASES_TESTS_WEB("aliases_tests_web", ".twbx"),
        CUBE_DATASOURCE("CubeDatasource", ".twbx"),
        BEVERAGES_BY_STATE_BAR_CHART("BeveragesByStateBarChart", ".twbx"),
        DEFAULT_HEIGHTS("DefaultHeights", ".twbx"),
        HEADERS_FEEDBACK_EXRACTS("Headers_feedback_extracts", ".twbx"),
        NON_INTERPRETED_LIVE_EXCEL_CONNECTION("NonInterpretedLiveExcelDatasource", ".twbx"),
        LIVE_EXCEL_CONNECTION("LiveExcelDatasource", ".twbx"),
        DATA_TAB_UNSUPPORTED_DATA_SOURCES_WORKBOOK("UnsupportedDataSourcesWorkbook", ".twbx"),
        HYPER_EXTRACT_WORKBOOK("hyper_extract_workbook", ".twbx"),
        HYPER_EXTRACT_INCREMENTAL_WORKBOOK("hyperextract-incremental", ".twbx"),
        DAILY_RESOURCES("\\Recommendations\\Daily Resources", ".twbx"),
        STALENESS("\\Recommendations\\Staleness", ".twbx"),
        WORKBOOK_WITH_EMBEDDED_ODATA_CONNECTION_HAVING_EXTRACT("\\Recommendations\\Workbook_with_Embedded_OData_Connection_having_Extract", ".twbx"),
        /**
         * Built with File.separator, so the subdirectory uses the running platform's separator.
         * For example, it becomes /StatsService/StatsServiceSmokeTest on a system whose separator
         * is a slash.
         */
        STATS_SERVICE_SMOKE_TEST(File.separator + "StatsService" + File.separator + "StatsServiceSmokeTest", ".twbx"),
        STORED_PROCEDURE_DIRECT("Stored-Procedure_direct", ".twb"), 
        NUMERICAL_BINS_DIRECT("numerical_bins_direct", ".twb"), 
        QUERY_GROUP_RELATIONAL_DIRECT("query_group_relational_direct", ".twb"), 
        QUERY_DATA_BLENDING("query_data_blending_basic", ".twb"), 
        QUERY_GROUPS_OF_GROUPS("query_groups_of_groups_direct", ".twb"), 
        QUERY_MULTITABLE_BVT("query_multi_table_bvt_direct", ".twb"),
        QUERY_CUSTOM_SQL_JOIN_CULLING("query_joinculling_customquery_innerjoin_dataserver", ".twb"),
        MATCHING_KEYCHAINS("matchingKeychain", ".twb"),
        MATCHING_KEYCHAINS_ONLINE("matchingKeychain_online", ".twb"),
        CONNECTS_TO_SAME_PUBLISHED_DS("connectionToSamePublishedDS", ".twb"),
        CONNECTS_TO_SAME_PUBLISHED_DS_ONLINE("connectionToSamePublishedDS_online", ".twb"),
        WITH_PARAMETER_DATA_SOURCE("parameterDataSource", ".twb"),
        CLOUDERA_PUBLISHED_LIVE("cloudera_published_live", ".twb"),
        AMAZON_REDSHIFT_PUBLISHED_LIVE("amazon_redshift_published_live", ".twb"),
        AMAZON_REDSHIFT_PUBLISHED_LIVE_ONLINE("amazon_redshift_published_live_online", ".twb"),
        TERADATA_PUBLISHED_LIVE("Teradata_published_live",".twb"),
        VERTICA_PUBLISHED_LIVE("Vertica_published_live", ".twb"),
        GENERIC_ODBC_MSSQL_PUBLISHED_LIVE("generic_odbc_mssql_publishedLive", ".twb"),
        GREENPLUM_CONNECTION_PUBLISHED_LIVE("greenplum_published_live", ".twb"),
        OBJECT_MODEL_FILE_CONNECTION("BasicOMFileWorkbook", ".twb"),
        TWO_MYSQL_FEDERATED("TwoMysqlOMFederatedWorbook", ".twb"),
        OM_PUBLISH_EXTRACT("PublishedExtractOMWorkbook", ".twb"),
        OM_AMAZON_REDSHIFT("AmazonRedshiftOMWorkbook", ".twb"),
        GROUPS_PUBLISHED_OM("GroupsPublishedOMWorkbook", ".twb"), 
        SETS_PUBLISHED("amazon_redshift_published_live_sets", ".twb"),
        SETS_PUBLISHED_ONLINE("amazon_redshift_published_live_sets_online", ".twb"),
        DSFILTER_PUBLISHED("mysql_dsfilter_dspublished", ".twb"),
        MULTIPLE_TABLES("multiple_tables", ".twbx"),
        STATIC_USER_FILTER("staticUserFilter_asSet_addedFilterToWorkbook", ".twb"),
        DYNAMIC_USER_FILTER_IN_DS_FILTER("dynamicUserFilter_asCalculationUSERNAME()_addedtoDatasourcefilter", ".twb"),
        DYNAMIC_USER_FILTER_IN_WORKBOOK("dynamicUserFilter_asCalculationUSERNAME()_addedtoWorkbook", ".twb"),
        USER_FILTER_DATASOURCE_FILTER("userfilter_datasourcefilter", ".twbx"),
        EXTRACT_FILTER_USERDATASOURCE_FILTER("extractfilter_datasource_userfilter", ".twbx"),
        USERFILTER_EDITDSFILTER_EXTRACT("userfilter_editdsfilter_extract", ".twbx"),
        ACCESSIBILITY("AccessibilityWorkbook", ".twbx"),
        MULTIOBJECT_CALCS_WB("multiObject_calcs_WB", ".twb"),
        MULTIOBJECT_CALCS_WB_ONLINE("multiObject_calcs_WB_ONLINE", ".twb"),
        SIMPLE_METRIC_WORKBOOK("\\metrics\\simple-metric-workbook", ".twbx"),
        MULTIOBJECT_SET_TWBX("MultipleObjectSets", ".twbx"),
        MULTIOBJECT_INCREMENTAL_TWBX("multiple_objects_incremental", ".twbx"),
        MOLOKAI_HISTORICAL_EVENTS("Molokai - HistoricalEvents", ".twb");
        

        /**
         * Path without extension, for example "1sheetsWorkbook".
         */
        public final String fileroot;
        public final String extension;
        /**
         * Root plus extension, computed once in the constructor. The pools use it as the expected
         * workbook name, and getFile uses it as the relative path.
         */
        public final String filename;

        /**
         * The filename is derived here so callers never concatenate the two parts themselves. For
         * example, ("DenyList", ".twb") gives "DenyList.twb".
         */
        WorkbookFile(final String root, final String ext) {
            this.fileroot = root;
            this.extension = ext;
            this.filename = fileroot + extension;
        }

        /**
         * Resolves the filename against the configured workbooks directory and returns the
         * canonical form. getCanonicalFile may throw IOException, which is rethrown unchecked so
         * callers need no throws clause.
         */
        public File getFile(){
            String testWorkbooksDir = VizportalApiLibConfig.getInstance().getTestWorkbooksLocation();
            final File unresolved = new File(testWorkbooksDir, this.filename);
            try{
                return unresolved.getCanonicalFile();
            }
            catch(IOException e){
                throw new RuntimeException(e);
            }
        }

        /**
         * Wraps the resolved file in a WorkbookFileHelper. The helper's IOException is rethrown as
         * a RuntimeException, the same as in getFile.
         */
        public WorkbookFileHelper getHelper(){
            try{
                return new WorkbookFileHelper(getFile());
            }
            catch (IOException e){
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Unlike WorkbookFile, each constant stores one filename that already includes its .tds or
     * .tdsx extension. Roots under Recommendations use literal backslashes in the same way as the
     * workbook enum.
     */
    public enum DataSourceFile{
        SUPERSTORE("Superstore.tdsx"),
        SUPERSTORE_MINI("Superstore-mini.tdsx"),
        SUPERSTORE_MICRO_MINI("Superstore-micro-mini.tdsx"),
        SUPERSTORE_MICRO_MINI_OM("Superstore-micro-mini-OM.tdsx"),
        EXCEL_EXTRACT("excel_extract.tdsx"),
        EXCEL_ALL_ROWS("excel_all_rows.tdsx"),
        EXCEL_ALL_ROWS_NEW_FIELD("excel_all_rows_new_field.tdsx"),
        MSSQL("mssql.tdsx"),
        MSSQL_EXTRACT("mssql_extract.tdsx"),
        GOOGLE_EXTRACT("GBQExtractSeattleCrime.tdsx"),
        MYSQL("mysql.tds"),
        MYSQL_EMBEDDED_CREDENTIALS("mysqlCheckDatasourceFieldsForEmbeddedCredentials.tds"),
        INCREMENTAL_EXTRACT("incremental_extract_ds.tdsx"),
        WDC_DATASTOCK_EXTRACT("DataStockWDC.tdsx"),
        DENY_LIST("DenyList.tds"),
        SQLPROXY("sql-proxy.tds"),
        FEDERATED_MYSQLMSSQL_EXTRACT("federated-mysqlmssql.tdsx"),
        FEDERATED_TWOMYSQL_EXTRACT("federated-twoMysql.tdsx"),
        MYSQL_HYPER_EXTRACT("mysql-hyper-extract.tdsx"),
        INCREMENTAL_HYPER_EXTRACT("incremental-hyper-extract.tdsx"),
        HISTORICAL_EVENTS_EXTRACT("\\Recommendations\\historical_events.tdsx"),
        SUBSCRIPTIONS_EXTRACT("\\Recommendations\\subscriptions.tdsx"),
        TABLEAU_WORKGROUP_EXTRACT("\\Recommendations\\tableau_workgroup.tdsx"),
        VIEWS_EXTRACT("\\Recommendations\\views.tdsx"),
        VIEWS_STATS_EXTRACT("\\Recommendations\\views_stats.tdsx"),
        VIEWS_STATS_PLUS_EXTRACT("\\Recommendations\\views_stats_plus.tdsx"),
        WORKBOOKS_EXTRACT("\\Recommendations\\workbooks.tdsx"),
        LARGERESULTSET_MSSQL_LIVE("LargeResultSet (TestV1).tdsx"),
        STARBUCKS_MSSQL2012_LIVE("Starbucks (TestV1)mssql2012.tdsx"),
        BATTERS_POSTGRES_LIVE("Batters (TestV1).tdsx"),
        CALCS_MSSQL_LIVE("Calcs (TestV1).tdsx"),
        STARBUCKS_LIVE("datablending_bvt_Starbucks.tdsx"),
        SEATTLECRIME_MSSQL_LIVE("SeattleCrime (TestV1).tdsx"),
        STAPLES_MYSQL_LIVE("Staples (TestV1)-mysql.tdsx"),
        BATTERS_MSSQL_LIVE("Batters (TestV1)mssql.tdsx"),
        ORDERS_MULTITABLE_MSSQL_LIVE("Orders+ (Northwind).tdsx"),
        CUSTOM_SQL_JOIN_CULLING("join culling_custom SQL.tdsx"),
        STAPLES_MSSQL_LIVE("datablending_bvt_staples.tdsx"),
        LANDFALL_MYSQL_LIVE("landfall (hurricanes) mysql.tdsx"),
        LANDFALL_MYSQL_LIVE_ONLINE("landfall_mysql_online.tds"),
        BATTERS_MYSQL_LIVE("Batters (TestV1) mysql.tdsx"),
        BATTERS_MYSQL_LIVE_ONLINE("Batters_mysql_online.tds"),
        CLOUDERA_LIVE("ClouderaHive.tdsx"),
        AMAZONREDSHIFT_LIVE("amazon_redshift_live.tdsx"),
        AMAZONREDSHIFT_LIVE_ONLINE("amazon_redshift_live_online.tds"),
        TERADATA_LIVE("teradata_live.tdsx"),
        VERTICA_CONNECTION_LIVE("verticaConnection_live.tdsx"),
        GENERIC_ODBC_MSSQL_LIVE("generic_odbc_mssql_live.tds"),
        GREENPLUM_CONNECTION_LIVE("greenplumConnection_live.tdsx"),
        STARBUCKS_MYSQL_LIVE("Starbucks (TestV1) mysql.tdsx"),
        BASIC_OBJECT_MODLE_TEXT_TWO("BasicOMFileText2.tdsx"),
        BASIC_OBJECT_MODLE_TEXT_ONE("BasicOMFileText1.tdsx"),
        TWO_MYSQL_FEDERATED_OM("twomysqlOMFederated.tdsx"),
        SINGLE_TABLE_EXTRACT_OM("singleTableHyperExtract.tdsx"),
        AMAZON_REDSHIFT_OM("AmazonRedshiftOM.tdsx"),
        DSFILTER_MYSQL("mysql-filter.tdsx"),
        DSNOFILTER_MYSQL("mysql-nofilter.tdsx"),
        DSFILTERS_OMSUPERSTORE("DSFilters_OMSuperstore.tdsx"),
        DSFILTERS_OMSUPERSTORE_V2("DSFilters_OMSuperstore_v2.tdsx"),
        GROUPS_OMMOVIES("groups_OMMovies.tdsx"),
        MULTIPLE_TABLES("multiple_tables.tdsx"),
        HYPER_MYSQL_SELFJOIN_NOTOPTIMIZED("hyper-refresh-mysql-selfJoin-not-optimized.tdsx"),
        HYPER_MYSQL_SELFJOIN_OPTIMIZED("hyper-refresh-mysql-selfJoin-optimized.tdsx"),
        HYPER_MYSQL_SINGLETABLE_NOTOPTIMIZED("hyper-refresh-mysql-singleTable-not-optimized.tdsx"),
        HYPER_MYSQL_SINGLETABLE_OPTIMIZED("hyper-refresh-mysql-singleTable-optimized.tdsx"),
        HYPER_FEDERATED_NOTOPTIMIZED("hyper_federated_non-optimized.tdsx"),
        HYPER_FEDERATED_OPTIMIZED("hyper_federated_optimized.tdsx"),
        REDSHIFT_FULL_CALS_FILTERS("Redshift-FulRefresh-calcs-and-filters.tdsx"),
        REDSHIFT_FULL_NOCALS_NOFILTERS("Redshift-FullRefresh-nocalcs-nofilter.tdsx"),
        REDSHIFT_FULL_NOCALS_FILTERS("Redshift-FullRefresh-nocalcs-withfilters.tdsx"),
        REDSHIFT_FULL_CALS_NOFILTERS("Redshift-FullRefresh-withcalcs-nofilter.tdsx"),
        REDSHIFT_INCREMENTAL_NOCALS_FILTERS("Redshift-IncrRefresh-nocalcs-withfilters.tdsx"),
        REDSHIFT_INCREMENTAL_CALS_NOFILTERS("Redshift-IncrRefresh-calcs-nofilters.tdsx"),
        REDSHIFT_INCREMENTAL_CALS_FILTERS("Redshift-IncrRefresh-calcs-withfilters.tdsx"),
        REDSHIFT_INCREMENTAL_NOCALS_NOFILTERS("Redshift-IncrRefresh-nocalcs-nofilters.tdsx"),
        STATIC_USER_FILTER("staticUserFilter.tdsx"),
        DYNAMIC_USER_FILTER_IN_DSFILTER("dynamicUserFilterAsDSFilter.tdsx"),
        DYNAMIC_UEER_FILTER_CALC("dynamicUserFilterCalc.tdsx"),
        MULTIOBJECT_CALCS_DS("multiObject_calcs_DS.tds"),
        MULTIOBJECT_CALCS_DS_ONLINE("multiObject_calcs_DS_ONLINE.tds"),
        PREOM_STARBUCKS_DS("preOM_starbucks_ds.tds"),
        PREOM_STARBUCKS_DS_ONLINE("preOM_starbucks_ds_online.tds"),
        MULTIOBJECT_INCREMENTAL_REDSHIFT("multiple_objects_redshift.tdsx"),
        MULTIOBJECT_FEDERATED_DS("multiple_objects_federated.tdsx");
        

        public final String filename;

        DataSourceFile(final String filename){
            this.filename = filename;
        }

        /**
         * Same resolution as WorkbookFile.getFile, but against the configured datasources
         * directory. IOException is rethrown unchecked.
         */
        public File getFile(){
            String testDatasourcesDir = VizportalApiLibConfig.getInstance().getTestDatasourcesLocation();
            final File unresolved = new File(testDatasourcesDir, this.filename);
            try{
                return unresolved.getCanonicalFile();
            }
            catch(IOException e){
                throw new RuntimeException(e);
            }
        }

        /**
         * Returns every constant in declaration order except the two whose filenames are in the
         * excluded set. The comparison uses filenames, so another constant sharing one of those
         * filenames would be excluded too.
         */
        public static List<DataSourceFile> getPublishableFiles(){            
            // Guava's Sets.newHashSet builds a HashSet of the two excluded filenames, so each
            // lookup in the filter is a hash check.
            HashSet<String> unpublishableFiles = Sets.newHashSet(
                    ServerStateManager.DataSourceFile.DENY_LIST.filename,
                    ServerStateManager.DataSourceFile.SQLPROXY.filename);

            return Arrays.stream(ServerStateManager.DataSourceFile.values())
                    .filter(c -> !unpublishableFiles.contains(c.filename))
                    .collect(Collectors.toList());
        }
    }

    public enum LicenseLevel {
        interactor,
        viewer,
        unlicensed
    }

    public enum Administrator {        
        system,
        content,
        none
    }
    
    
    // Clean up any content that was created as a part of this test execution
    public void cleanUpUploadedContent(){
        // Cleans up as the default pool user. The overload chain ends in the User version, which
        // also deletes uploaded sites.
        cleanUpUploadedContent(UserPool.DEFAULT);
    }

    /**
     * Resolves the pool entry to its User configuration and delegates.
     */
    public void cleanUpUploadedContent(UserPool user){
        cleanUpUploadedContent(user.getUserConfig());
    }
    
    /**
     * Logs in as the given user first, because the deletions below run under that session. Each
     * record list is cleared only after its deletion pass, so a failed deletion is logged and not
     * retried on a later call. The workbook and datasource records are not touched here;
     * clearState resets those.
     */
    public void cleanUpUploadedContent(User user){
        s_logger.info("Cleaning up uploaded content...");

        // login
        loginViaApi(user);
        // Each project is deleted by name through the desktop API. Failures are logged per
        // project, so one bad project does not stop the rest.
        deleteUploadedProjects();
        m_uploadedProjects.clear();

        deleteCreatedGroups();
        m_createdGroups.clear();

        // delete content
        List<String> sites = new ArrayList<>();
        s_logger.info(String.format("Found %d sites to clean up.", s_uploadedSites.size()));
        try {
            for (WebClientResponse<SiteViewModel> site : s_uploadedSites) {
                s_logger.info("deleting site : " + site.viewModel.settings.name);
                sites.add(site.viewModel.id);
            }
            // The delete call is skipped when no sites were uploaded, so an empty id list is never
            // sent.
            if(sites.size() > 0) {
                SitesManager.deleteSite(sites);
            }
        }
        catch(Exception ex) {
            s_logger.error("Failed to clean up sites: " + sites.toString(), ex);
        }

        // Cleared even when deletion failed, so the same sites are not attempted again by a later
        // cleanup.
        s_uploadedSites.clear();
    }

    // Overloaded version with site name; logs in to the server as the default user
    public void cleanUpUploadedContent(final String siteName, final  com.elverel.vizportal.test.webClientApi.viewmodels.User user)
    {
        // Logs in with the default pool user's email and password for the named site. The user
        // argument plays no part in the login.
        cleanUpUploadedContent(siteName, UserPool.DEFAULT.getUserConfig().getEmail(),UserPool.DEFAULT.getUserConfig().getPassword());
    }

    // Overloaded version with site name and email/password need to use  to login to the server
    public void cleanUpUploadedContent(final String siteName, final String email, final String password)
    {
        // login
        loginViaApi(siteName,email,password);
        deleteUploadedProjects();
        deleteCreatedGroups();
    }

    // Overloaded version with site name and user need to use  to login to the server
    public void cleanUpUploadedContent(final String siteName, User user)
    {
        // login
        loginViaApi(siteName, user);
        deleteUploadedProjects();
        deleteCreatedGroups();
    }

    /**
     * Deletes by project name only. A recorded project that was renamed or already removed
     * produces a logged error, not an exception.
     */
    private void deleteUploadedProjects(){
        for(Project project : m_uploadedProjects){
            try {
                s_desktopApi.deleteProject(project.name);
            } catch (Exception ex) {
                s_logger.error("Failed to clean up project:" + project.name, ex);
            }
        }
    }

    // Delete groups created by api
    private void deleteCreatedGroups() {
        // Group ids are stored as Integer and converted to strings for the delete call. Each
        // failure is logged so the loop continues.
        for (Group group : m_createdGroups) {
            try {
                deleteGroup(group.groupId.toString());
            } catch (Exception ex) {
                s_logger.error("Failed to clean up group:" + group.groupId, ex);
            }
        }
    }

    // Convert a string Id into a typed Id
    public static TypedId createTypedId(final TypedId.TypedIdType type, final String idString) {
        // Integer.parseInt throws NumberFormatException for non-numeric input. For example, "42"
        // with a given type yields a TypedId with id 42 and that type.
        TypedId typedId = new TypedId();
        typedId.type = type;
        typedId.id = Integer.parseInt(idString);                       
        return typedId;
    }

    // Create a local group
    public String createLocalGroup(String groupName) {
        // Creates the group without a site role or license mode, because both are passed as null.
        return createLocalGroup(groupName,null, null);
    }

    public String createLocalGroup(String groupName, com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole siteRole,
            String grantLicenseMode) {
        s_logger.debug("Creating group with name: " + groupName);
        // A null role is passed on as null instead of calling name() on it, which keeps the short
        // overload working.
        String siteRoleName = (siteRole == null) ? null : siteRole.name();
        WebClientResponse<CreateResultViewModel> createGroupResponse = s_webClientUserApi.createGroup(groupName, siteRoleName, grantLicenseMode);
        // A non-200 response fails the test right away, so nothing is recorded for cleanup.
        Assert.assertEquals("Group is not created!", 200, createGroupResponse.responseCode);
        Assert.assertNotNull(createGroupResponse.viewModel);
        Group group = new Group();
        // The id parsed from the create response is what cleanup later deletes. It is recorded
        // before the lookup below, so the group is cleaned up even if that lookup times out.
        group.groupId = Integer.parseInt(createGroupResponse.viewModel.id);
        m_createdGroups.add(group);
         //return the group id
        return getGroupID(groupName);
    }
    
    // Create an AD group
    public String syncADGroup(String domainName, String groupName) {
        // Defaults the site role to Unlicensed and then the license mode to StringConstants.onSync
        // through the next overload.
        return syncADGroup(domainName, groupName, com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole.Unlicensed);        
    }

    public String syncADGroup(String domainName, String groupName, com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole siteRole) {
        return syncADGroup(domainName, groupName, siteRole, StringConstants.onSync);
    }

    public String syncADGroup(String domainName, String groupName, com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole siteRole,
            String grantLicenseMode) {
        s_logger.debug(String.format("synching group with name: %s in domain: %s", groupName, domainName));
        // siteRole.name() is called directly, so the role must not be null here, unlike in
        // createLocalGroup. The synced group is not added to m_createdGroups, so cleanup does not
        // delete it.
        s_webClientUserApi.importActiveDirectoryGroup(domainName, groupName, siteRole.name(), grantLicenseMode);
        return getGroupID(groupName);
    }

    public Group getGroupDetails(String groupID) {
        // Fetches a single group by id and asserts a non-null response, a non-null view model and
        // status 200 before returning the view model.
        WebClientResponse<Group> getGroupResponse = s_webClientUserApi.getGroup(groupID, 0);
        Assert.assertNotNull(getGroupResponse);
        Assert.assertNotNull(getGroupResponse.viewModel);
        Assert.assertEquals("Group doesn't exist!", 200, getGroupResponse.responseCode);
        return getGroupResponse.viewModel;
    }
    
    // Get group by given Id
    public Group getGroup(String groupId) {

        // Uses the same wide paging window as the other single-item lookups in this class, with
        // the id filter narrowing the result.
        PagingParams pagingParams = new PagingParams(0, Integer.MAX_VALUE - 1);
        FilterParams filter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructSingleValueClause("id", groupId, FilterClause.Operator.EQUALS));

        // Get the group
        WebClientResponse<GroupListViewModel> getGroupsResponse = s_webClientUserApi.getGroups(filter, pagingParams, null, 0);
        Assert.assertNotNull(getGroupsResponse);
        Assert.assertNotNull(getGroupsResponse.viewModel);
        Assert.assertNotNull(getGroupsResponse.viewModel.groups);
        // The first group in the filtered list is returned, which relies on the id filter matching
        // at most one group.
        Assert.assertNotNull(getGroupsResponse.viewModel.groups.get(0));
        Assert.assertEquals("Group doesn't exist!", 200, getGroupsResponse.responseCode);
        return getGroupsResponse.viewModel.groups.get(0);
    }

    /**
     * Lists every group with no filter and leaves out the all-users group. The response is not
     * checked, so a failed request surfaces as an exception from reading the view model.
     */
    public List<String> getGroupIDs() {
        List<String> groupIDs = new ArrayList<>();
        PagingParams pagingParams = new PagingParams(0, Integer.MAX_VALUE - 1);
        // Get the group
        WebClientResponse<GroupListViewModel> groupsResponse = s_webClientUserApi.getGroups(null, pagingParams, null, 0);
        for(Group group:groupsResponse.viewModel.groups){
            if(group.isAllUsersGroup==false){
                groupIDs.add(group.groupId.toString());
            }
        }
        return groupIDs;
    }

    // Get a group's ID for a give group name
    public static String getGroupID(final String groupName) {

        // The two-argument clause carries only the group name and the MATCHES operator with no
        // field name, so the match is done by the search behind getGroups.
        PagingParams pagingParams = new PagingParams(0, Integer.MAX_VALUE - 1);
        FilterParams filter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructSingleValueClause(groupName, FilterClause.Operator.MATCHES));

        // wait for the group create to be in sync with solr
        new Waiter().withTimeout(Duration.ofSeconds(30)).withMessage(String.format("waiting for group (%s) to be in sync with solr.", groupName))
                .until(() -> {
                    try {
                        // Get the group
                        WebClientResponse<GroupListViewModel> groupsCheck = s_webClientUserApi.getGroups(filter, pagingParams, null, 0);
                        Assert.assertNotNull("getGroups response can't be null", groupsCheck);
                        Assert.assertNotNull("Group object can't be null", groupsCheck.viewModel.groups.get(0));
                        return true;
                    }
                    catch (Exception e) {
                        s_logger.info("Failed to get group. Exception Message: " + e.getMessage());
                        return false;
                    }
                });

        // Get the group
        WebClientResponse<GroupListViewModel> groupsResponse = s_webClientUserApi.getGroups(filter, pagingParams, null, 0);
        return groupsResponse.viewModel.groups.get(0).groupId.toString();
    }

    // Get all the revisions of an extract datasource
    public DatasourcesVersionListViewModel getDatasourceVersions(String datasourceId) {
        // Caps a single request at 1000 revisions.
        int revisionPageItemCount = 1000;
        return getDatasourceVersions(datasourceId, revisionPageItemCount);
    }

    // Delete one or more versions of an extract datasource
    public  WebClientResponse<ErrorListViewModel> deleteDatasourceVersions(List<String> versionIds) {
        return s_webClientApi.deleteDatasourceVersions(versionIds);
    }

    // Get all the connections of an extract datasource
    public  WebClientResponse<DataConnectionListViewModel> getDataConnections(int datasourceId, boolean waitForSolr) {
        // Filters data connections by the datasource's numeric id, converted to a string for the
        // clause.
        FilterParams filter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructSingleValueClause("datasourceId",
                Integer.toString(datasourceId), FilterClause.Operator.EQUALS));
        PagingParams pagingParams = new PagingParams(0, 1000);
        // When waitForSolr is true, the configured wait time string is parsed as an int and passed
        // to the client; otherwise -1 is passed. A non-numeric config value throws
        // NumberFormatException here.
        int solrWeight = waitForSolr ? Integer.parseInt(VizportalApiLibConfig.getInstance().getSolrWaitTime()) : -1;
        return s_webClientApi.getDataConnections(filter, pagingParams, Collections.<SortOrderClause>emptyList(), solrWeight);
    }

    public DatasourcesVersionListViewModel getDatasourceVersions(String datasourceId, int pageCount) {
        // Returns only the view model, so callers cannot see the response code. pageCount sets how
        // many versions one request returns.
        FilterParams filter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructSingleValueClause("datasourceId", datasourceId,
                FilterClause.Operator.EQUALS));
        return s_webClientApi.getDatasourceVersions(filter, new PagingParams(0, pageCount)).viewModel;
    }

    public WorkbooksVersionListViewModel getWorkbookVersions(String workbookId) {
        int revisionPageItemCount = 1000;
        return getWorkbookVersions(workbookId, revisionPageItemCount);
    }

    public WorkbooksVersionListViewModel getWorkbookVersions(String workbookId, int pageCount) {
        // Same pattern as getDatasourceVersions, filtered by workbookId.
        FilterParams filter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructSingleValueClause("workbookId", workbookId,
                FilterClause.Operator.EQUALS));
        return s_webClientApi.getWorkbookVersions(filter, new PagingParams(0, pageCount)).viewModel;
    }

    public SingleWorkbookViewModel getWorkbookById(String workbookId){
        // Returns only the view model of the single-workbook response.
        WebClientResponse<SingleWorkbookViewModel> workbook = s_webClientApi.getWorkbook(workbookId, 1);
        return workbook.viewModel;
    }

    public Workbook getWorkbookByName(String workbookName){
        return s_webClientApi.getWorkbook(workbookName);
    }
    
    /**
     * Returns null when the datasource list is null or empty. Otherwise it prefers an exact,
     * case-sensitive name match, logging each non-matching entry. If nothing matches, it falls
     * back to the first datasource returned.
     */
    public Datasource getDatasourceByName(String datasourceName){
        // Builds an AND filter with one EQUALS clause on name and sends it without paging or sort
        // order.
        List<FilterClause> filterClauses = Arrays.asList(new FilterClause("name", FilterClause.Operator.EQUALS, datasourceName));
        FilterParams filter = new FilterParams(FilterParams.OperatorAndOr.AND, filterClauses);
        WebClientResponse<DatasourceListViewModel> datasourceResponse = getDataSources(filter, null, null);
        if (datasourceResponse.viewModel.datasources == null){
            s_logger.info(String.format("Unable to retrieve datasource: '%s':", datasourceName));
            return null;
        }
        else if( datasourceResponse.viewModel.datasources.size() > 0 ) {
            for (Datasource datasource: datasourceResponse.viewModel.datasources) {
                if (datasourceName.equals(datasource.name)) {
                    return datasource;
                }
                else {
                    s_logger.info(String.format("Returned Datasource Name: %s, Actual Datasource Name: %s", datasource.name, datasourceName));
                }
            }
        }
        return datasourceResponse.viewModel.datasources.isEmpty() ? null : datasourceResponse.viewModel.datasources.get(0);
    }

    /**
     * Returns null only when the response, its view model or either list is null. Otherwise it
     * pairs the first datasource with the id of the first container, which relies on both lists
     * being non-empty and in matching order.
     */
    public Pair<Datasource, Integer> getDatasourceWithProjectByName(String datasourceName){
        List<FilterClause> filterClauses = Arrays.asList(new FilterClause("name", FilterClause.Operator.EQUALS, datasourceName));
        FilterParams filter = new FilterParams(FilterParams.OperatorAndOr.AND, filterClauses);
        WebClientResponse<DatasourceListViewModel> datasourceResponse = getDataSources(filter, null, null);
        if (datasourceResponse == null || datasourceResponse.viewModel == null || datasourceResponse.viewModel.datasources == null || datasourceResponse.viewModel.containers == null){
            s_logger.info(String.format("Unable to retrieve datasource: '%s':", datasourceName));
            return null;
        }
        return Pair.of(datasourceResponse.viewModel.datasources.get(0), datasourceResponse.viewModel.containers.get(0).id);
    }

    public Datasource getDatasourceByName(String datasourceName, String repositoryUrl){
        return s_webClientApi.getDatasource(datasourceName, repositoryUrl);
    }

    public SingleDatasourceViewModel getDatasourceByUnifiedId(String unifiedId){
        // Passes false and -1 in the slots that getDataConnections fills with -1 for its no-wait
        // case.
        WebClientResponse<SingleDatasourceViewModel> datasource = s_webClientApi.getDataSource(unifiedId, false, -1 );
        return datasource.viewModel;
    }

    public List<Datasource> getDatasourcesByName(String datasourceName){
        return s_webClientApi.getDatasources(datasourceName);
    }

    public WebClientResponse<ErrorListViewModel> addFavorite(String objectId, FavoriteViewModel.ObjectType objectType){
        return s_webClientApi.addFavorite(objectId, objectType);
    }

    /**
     * Requests up to 1000 views of the workbook and passes the configured wait time so that
     * recently published views can appear. It returns only the view model.
     */
    public ViewListViewModel getViewsByWorkbookId(String workbookId) {
        List<FilterClause> filterClauses = Arrays.asList(new FilterClause("workbookId", FilterClause.Operator.EQUALS, workbookId));
        FilterParams filter = new FilterParams(FilterParams.OperatorAndOr.AND, filterClauses);
        PagingParams pagingParams = new PagingParams(0, 1000);
        WebClientResponse<ViewListViewModel> r = s_webClientApi.getViews(filter, pagingParams, Collections.<SortOrderClause>emptyList(), Integer.parseInt(VizportalApiLibConfig.getInstance().getSolrWaitTime()));
        return r.viewModel;
    }

    /**
     * Runs the same query as getViewsByWorkbookId but returns the whole response, including the
     * response code.
     */
    public WebClientResponse<ViewListViewModel> getViewsInWorkbook(String workbookId){
        List<FilterClause> filterClauses = Arrays.asList(new FilterClause("workbookId", FilterClause.Operator.EQUALS, workbookId));
        FilterParams filter = new FilterParams(FilterParams.OperatorAndOr.AND, filterClauses);
        PagingParams pagingParams = new PagingParams(0, 1000);
        WebClientResponse<ViewListViewModel> views = s_webClientApi.getViews(filter, pagingParams,
                Collections.<SortOrderClause>emptyList(), Integer.parseInt(VizportalApiLibConfig.getInstance().getSolrWaitTime()));
        return views;
    }

    /**
     * workbook.id must be set. The first view in the server's returned order is taken, and an
     * empty view list makes get(0) throw.
     */
    public View getFirstViewInWorkbook(Workbook workbook) {
        //use webclient api to get all views in the workbook
        ViewListViewModel viewsModel = getViewsByWorkbookId(workbook.id.toString());
        return viewsModel.views.get(0);
    }

     public byte[] downloadWorkbookFromUrl(String url){
        return s_webClientApi.downloadRawWorkbook(url);
    }

    // Download a datasource version
    public Map<String, Object> downloadDatasourceVersion(String url) {
        return s_webClientApi.downloadDatasourceVersion(url);
    }

    // Download a workbook version
    public Map<String, Object> downloadWorkbookVersion(String url, Boolean noExtract) {
        return s_webClientApi.downloadWorkbookVersion(url, noExtract);
    }

    public WebClientResponse<ErrorListViewModel> revertWorkbook(String workbookId, int version) {
        return s_webClientApi.revertWorkbookToPreviousVersion(workbookId, version);
    }

    public WebClientResponse<ErrorListViewModel> deleteWorkbookVersions(List<String> versionIds) {
        return s_webClientApi.deleteWorkbookVersions(versionIds);
    }

    public WebClientResponse<ErrorListViewModel> deleteAllVersionContentOnSite() {
        return s_webClientApi.deleteAllVersionContentOnSite();
    }

    // Delete a group
    public void deleteGroup(String groupId) {
        // Wraps the single id in a list because the client deletes groups in bulk.
        s_webClientUserApi.deleteGroups(Arrays.asList(groupId));
    }

    //add a user to a group
    public void addUserToGroup(String userId, String groupId) {
        // Adds one user to one group. The shared empty list is passed as the third argument.
        s_webClientUserApi.updateUsersGroupMembership(Arrays.asList(userId), Arrays.asList(groupId), EMPTY_STRING_LIST);
    }

    //add users to groups
    public void addUsersToGroups(List<String> userIds, List<String> groupIds) {
        // Sends both id lists in one membership update, with the shared empty list as the third
        // argument.
        s_webClientUserApi.updateUsersGroupMembership(userIds, groupIds, EMPTY_STRING_LIST);
    }

    public WebClientResponse<SiteNamesListViewModel> getSiteNamesAcrossAllPods(){
        // Passes 0 as the client's extra argument, the same value most lookups here use when they
        // do not wait.
        return s_webClientApi.getSiteNamesAcrossAllPods(0);
    }

    // Get a project by project name
    public Project getProject(String name){
        // Looks projects up by name with a list-value clause and waits for the configured time. It
        // returns the first match, or null when the response or list is missing or empty, which
        // createProjectIfNotExist relies on.
        FilterParams projectFilter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructListValueClause("name", Arrays.asList(name)));
        Integer solrWaitTime = Integer.parseInt(VizportalApiLibConfig.getInstance().getSolrWaitTime());
        WebClientResponse<ProjectListViewModel> response = ServerStateManager.getProjects(projectFilter, null, null, solrWaitTime);
        if (response != null && response.viewModel != null && response.viewModel.projects != null && !response.viewModel.projects.isEmpty()) {
            return response.viewModel.projects.get(0);
        }
        return null;
    }

    /**
     * Unlike getProject, it does not wait and does not check for null. A missing project fails on
     * reading the first element.
     */
    public static Integer getProjectId(String name){
        FilterParams projectFilter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructListValueClause("name", Arrays.asList(name)));
        ProjectListViewModel projects = ServerStateManager.getProjects(projectFilter, null, null).viewModel;
        return projects.projects.get(0).id;
    }

    // get or create a project by project name
    public Project createProjectIfNotExist(final String projectName, String projectDescription) {
        // If the project is found by name it is returned without being recorded, so cleanup
        // deletes only projects this helper actually created.
        Project project = getProject(projectName);
        if (project == null) {
            s_logger.info(String.format("Project (%s) not exists yet, creating now.", projectName));
            project = createProject(projectName, projectDescription);
        } else {
            s_logger.info(String.format("Project (%s) already exists, skipping creating.", projectName));
        }
        return project;
    }

    public Project createProject(final String projectName, String projectDescription) {
        // Creates the project at the top level, because the parent id is null.
        return createProject(projectName, projectDescription, null);
    }

    // Create a project under the specified parent id with given name and description
    public Project createProject(final String projectName, String projectDescription, Integer parentProjectId) {
        // Creates through the web client and then asserts both status 200 and an empty error list
        // before waiting for the project to become searchable.
        WebClientResponse<CreateResultViewModel> response = s_webClientApi.createProject(projectName, projectDescription, parentProjectId);
        Assert.assertTrue("Failed to create project", (200 == response.responseCode));
        Assert.assertTrue("Failed to create project: " + response.viewModel.errors, (response.viewModel.errors == null));

        FilterParams projectFilter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder
                .constructSingleValueClause("name", projectName, FilterClause.Operator.EQUALS));

        // The timeout in seconds comes from the configured search wait time. The check passes once
        // a name search returns a project that has an id, and any exception is logged and counted
        // as not ready yet.
        new Waiter()
                .withTimeout(Duration.ofSeconds(Integer.valueOf(VizportalApiLibConfig.getInstance().getSolrWaitTime())))
                .withMessage(String.format("waiting for project (%s) to be in sync with solr.", projectName)).until(() -> {
                    try {
                        WebClientResponse<ProjectListViewModel> projectResponse = s_webClientApi.getProjects(projectFilter, null, null, 0);
                        if (projectResponse.viewModel.projects != null && projectResponse.viewModel.projects.size() > 0
                                && projectResponse.viewModel.projects.get(0).id != null) {

                            return true;
                        } else {
                            return false;
                        }
                    }
                    catch (Exception e) {
                        s_logger.info("Failed to get project. Exception Message: " + e.getMessage());
                        return false;
                    }
                });

        // The recorded Project is a local stub with only a name and id, not the server's copy. The
        // description is not kept.
        Project project = new Project();
        project.name = projectName;

        //parse the project id from created project
        project.id = Integer.parseInt(response.viewModel.id);

        // Recording it makes the project current for getCurrentProjectName and a target for
        // cleanup.
        m_uploadedProjects.add(project);
        return project;
    }

    // Create a project with default name and description
    public Project createProject(){
        // The suffix falls as time passes. With 1700000000000 ms it is 9223370336854775807; a
        // later call gives a smaller value with the same 19 digits, so newer names sort ahead of
        // older ones in ascending string order.
        String projectName = ("0000Project" + (Long.MAX_VALUE - DateTime.now().getMillis()));
        String projectDescription = projectName + " description";
        return createProject(projectName, projectDescription);
    }

    // Delete a project by given project name
    public static void deleteProject(String projectName) {
        // Deletes by name through the desktop API without updating m_uploadedProjects, so a
        // recorded project removed this way is still deleted by name during cleanup.
        s_desktopApi.deleteProject(projectName);
    }

    public static void deleteProjectIfExists(String projectName) {
        // Looks the project up by name and deletes every match by id through the web client.
        // Nothing is sent when totalCount is 0, and the record list is left as it is.
        FilterParams projectFilter = ApiFilterParamBuilder
                .constructFilter(ApiFilterParamBuilder.constructListValueClause("name", Arrays.asList(projectName)));
        WebClientResponse<ProjectListViewModel> projects = getProjects(projectFilter, null, null);
        if (projects.viewModel.totalCount > 0) {
            List<String> projectIds = projects.viewModel.projects.stream().map(p -> p.id.toString()).collect(Collectors.toList());
            s_webClientApi.deleteProjects(projectIds);
        }
    }

    public WebClientResponse<ErrorListViewModel> moveContentToContainer(List<ContentItem> contentItems, String containerId, ContainerType containerType){
        // Forwards the arguments in the client's own order: container id, then type, then items.
        return s_webClientApi.moveContentToContainer(containerId, containerType, contentItems);
    }

    public  PublishWorkbookResponse publishWorkbook(String projectName, String workbookName, WorkbookFile fileName, String tags){
        // allowTabs defaults to true.
        return publishWorkbook(projectName, workbookName, fileName, tags, true);
    }

    public PublishWorkbookResponse publishWorkbook(String projectName, String workbookName, WorkbookFile fileName, String tags, boolean allowTabs) {
        // No full or incremental schedule ids are attached.
        return publishWorkbook(projectName, workbookName, fileName, tags, allowTabs, null, null);
    }

    public PublishWorkbookResponse publishWorkbook(String projectName, String workbookName, WorkbookFile fileName, String tags, boolean allowTabs, List<String> scheduleIds, List<String> incrementalScheduleIds) {
        ProjectIdentifier projectIdentifier = new ProjectIdentifier(projectName);
        // includeFiles is fixed to true in this chain.
        return publishWorkbook(projectIdentifier, workbookName, fileName, tags, true, allowTabs, scheduleIds, incrementalScheduleIds);
    }

    // Publish a workbook, choosing whether its files are included
    public PublishWorkbookResponse publishWorkbook(String projectName, String workbookName, WorkbookFile fileName, String tags, boolean includeFiles, boolean allowTabs){
        // Lets the caller choose includeFiles and attaches no schedules.
        ProjectIdentifier projectIdentifier = new ProjectIdentifier(projectName);
        return publishWorkbook(projectIdentifier, workbookName, fileName, tags, includeFiles, allowTabs, null, null);
    }

    // Publish a workbook: can apply to project in subfolder
    public PublishWorkbookResponse publishWorkbook(final ProjectIdentifier projectIdentifier, final String workbookName, final WorkbookFile fileName,
            final String tags, boolean includeFiles, boolean allowTabs, List<String> scheduleIds, List<String> incrementalScheduleIds) {
        // Sends the pool entry's name, which is the workbook file name, as the source file. The
        // workbook is then verified by the name echoed back in the response.
        PublishWorkbookResponse r = s_desktopApi.publishWorkbook(projectIdentifier, workbookName, "file", null, WORKBOOK_POOL.get(fileName).name,
                tags, includeFiles, allowTabs, scheduleIds, incrementalScheduleIds);

        // verify the workbook is in server now
        Assert.assertEquals("Workbook is not created. Error Message:" + r.xml, workbookName, r.workbookName);

        // record the published workbook; an entry with the same name under the same project is replaced
        Workbook wb = new Workbook();
        // The project id is taken from the identifier when it carries one, otherwise parsed from
        // the response when the response has one. When neither has an id, it stays unset and
        // alreadyPublished compares by project name.
        wb.projectName = r.projectName;
        if (projectIdentifier.hasId()) {
            wb.projectId = projectIdentifier.getProjectId();
        }else if (r.projectId !=null){
            wb.projectId = Integer.parseInt(r.projectId);
        }
        wb.name = workbookName;
        // Size and view count come from the pool's expectations, not from the server, and
        // getServerState later uses them as expected values.
        wb.formatedSize = WORKBOOK_POOL.get(fileName).formatedSize;
        wb.viewCount = WORKBOOK_POOL.get(fileName).viewCount;
        // parseInt fails with NumberFormatException if the response has no numeric workbook id.
        wb.id = Integer.parseInt(r.workbookId);

        // A republish replaces the existing record at its position instead of adding a second one.
        // For example, publishing "wb" twice to the same project leaves one record, which keeps
        // the expected workbook count right.
        boolean alreadyPublished = false;
        for(int i=0; i<m_uploadedWorkbooks.size(); i++) {
            if (alreadyPublished(m_uploadedWorkbooks.get(i), projectIdentifier, workbookName)) {
                alreadyPublished = true;
                m_uploadedWorkbooks.set(i, wb);
                break;
            }
        }
        if (!alreadyPublished) {
            m_uploadedWorkbooks.add(wb);
        }
        return r;
    }

    // return true if wb published to a project id or a project name
    private boolean alreadyPublished(Workbook wb, ProjectIdentifier projectIdentifier, String workbookName) {
        // With a project id, ids are compared with Objects.equals, which tolerates null. Otherwise
        // the top-level project name is compared. Both branches compare the workbook name ignoring
        // case.
        if (projectIdentifier.hasId()) {
            return Objects.equals(wb.projectId, projectIdentifier.getProjectId()) && wb.name.equalsIgnoreCase(workbookName);
        }else{
            return wb.projectName.equalsIgnoreCase(projectIdentifier.getTopLevelProjectName()) && wb.name.equalsIgnoreCase(workbookName);
        }
    }

    public String publishWorkbookExpectError(String projectName, String workbookName, WorkbookFile fileName, String tags){
        // Includes files, allows tabs and attaches no schedules.
        return publishWorkbookExpectError(projectName, workbookName, fileName, tags, true, true, null, null);
    }

    // Expect error trying to publish a workbook
    public String publishWorkbookExpectError(final String projectName, final String workbookName,  final WorkbookFile fileName,
            final String tags, boolean includeFiles, boolean allowTabs, List<String> scheduleIds, List<String> incrementalScheduleIds) {

        ProjectIdentifier projectIdentifier = new ProjectIdentifier(projectName);
        // Publishes the same way as publishWorkbook, but the result is not recorded because the
        // publish is expected to fail.
        PublishWorkbookResponse r = s_desktopApi.publishWorkbook(projectIdentifier, workbookName,"file", null,
                WORKBOOK_POOL.get(fileName).name, tags, includeFiles,allowTabs, scheduleIds, incrementalScheduleIds);
        // Verify API response
        NodeList errorCodeList = r.xmlDoc.getDocumentElement().getElementsByTagName("code");
        Assert.assertNotNull(errorCodeList);
        Assert.assertEquals(1, errorCodeList.getLength());
        Node errorNode = errorCodeList.item(0).getFirstChild();
        Assert.assertNotNull(errorNode);
        return errorNode.getNodeValue();
    }

    // rename a datasource
    public WebClientResponse<ErrorListViewModel> renameDatasource(String unifiedId, String newName) {
        return s_webClientApi.renameDatasource(unifiedId, newName);
    }

    // rename a workbook
    public void renameWorkbook(String workbookId, String newName){
        s_webClientApi.renameWorkbook(workbookId, newName);
    }

    // rename a view
    public void renameView(String viewId, String newName){
        s_webClientApi.renameView(viewId, newName);
    }

    // Delete a workbook
    public void deleteWorkbook(WorkbookFile wb) {
        // Uses the file name, including its extension, as the workbook name. For example,
        // ONE_SHEETS_WORKBOOK targets "1sheetsWorkbook.twbx", so this matches only workbooks
        // published under that exact name.
        deleteWorkbook(wb.filename);
    }

    public void deleteWorkbook(String wbName) {
        // Targets the current project, which is the last recorded one or "default".
        deleteWorkbook(getCurrentProjectName(), wbName);
    }

    public void deleteWorkbook(String projectName, String wbName) {

        // The record is removed only after a 200 response. Only the first record whose project
        // name and workbook name both match, ignoring case, is removed, and the records'
        // projectName values come from the publish response.
        DesktopApiResponse response = s_desktopApi.deleteWorkbook(wbName, projectName);
        if(response.responseCode == 200) {
            for (int i = 0; i < m_uploadedWorkbooks.size(); i++) {
                //TODO: smarter logic to pick the right workbook if two workbooks duplicating name
                //if top level project name doesn't match, continue
                if (m_uploadedWorkbooks.get(i).projectName.equalsIgnoreCase(projectName)) {
                    if (m_uploadedWorkbooks.get(i).name.equalsIgnoreCase(wbName)) {
                        m_uploadedWorkbooks.remove(i);
                        break;
                    }
                }
            }
        }
    }

    public  PublishWorkbookResponse publishWorkbook(WorkbookFile fileName, boolean allowTabs){
        // Generates a unique, descending-sorting name in the same way as createProject(), plus a
        // tag from the current milliseconds.
        String workbookName = "0000Workbook" + (Long.MAX_VALUE - DateTime.now().getMillis());
        String tags = "testTag" + DateTime.now().getMillis();
        return publishWorkbook(getCurrentProjectName(), workbookName, fileName, tags, allowTabs);
    }

    public PublishWorkbookResponse publishWorkbook(String projectName, WorkbookFile workbook, boolean allowTabs){
        String workbookName = "0000Workbook" + (Long.MAX_VALUE - DateTime.now().getMillis());
        String tags = "testTag" + DateTime.now().getMillis();
        return publishWorkbook(projectName, workbookName, workbook, tags, allowTabs);
    }

    // Publish a workbook to the current project
    public  PublishWorkbookResponse publishWorkbook(WorkbookFile fileName){
        // Publishes to the current project with tabs allowed and generated name and tags.
        return publishWorkbook(fileName, true);
    }

    public Workbook publishWorkbookAndReturnServerWorkbook(WorkbookFile filename){
        // Publishes, fetches the workbook by id, then rebuilds the filtered server state, which
        // runs all its waits and exact-count assertions. It returns the first workbook whose name
        // matches exactly, or null if none does.
        PublishWorkbookResponse publishedWorkbook = publishWorkbook(filename);
        getWorkbookById(publishedWorkbook.workbookId);
        for (Workbook workbook : getServerStateFilteredByUploadedContent().Workbooks){
            if (workbook.name.equals(publishedWorkbook.workbookName)){
                return workbook;
            }
        }
        return null;
    }

    public void setDisplayTab(List<String> workbookId, String status){
        s_webClientApi.setDisplayTabs(workbookId, status);
    }

    public PublishDatasourceResponse publishDatasource(DataSourceFile filename){
        // Publishes to "Default" under the enum constant's own name. For example, EXCEL_EXTRACT is
        // published as "EXCEL_EXTRACT", not under its file name.
        return publishDatasource("Default", filename.name(), filename, "");
    }

    public PublishDatasourceResponse publishDatasource(DataSourceFile filename, String publishName){
        return publishDatasource("Default", publishName, filename, "");
    }

    public PublishDatasourceResponse publishDatasource(String projectName, String datasourceName, DataSourceFile fileName, String tags){
        // Includes files by default.
        return publishDatasource(projectName, datasourceName, fileName, tags, true);
    }

    public PublishDatasourceResponse publishDatasource(String projectName, String datasourceName, DataSourceFile fileName, String tags, Boolean includeFiles) {
        ProjectIdentifier projectIdentifier = new ProjectIdentifier(projectName);
        // Fails with a NullPointerException if the constant has no DATASOURCE_POOL entry.
        return publishDatasourceFromEnlistment(projectIdentifier, datasourceName, DATASOURCE_POOL.get(fileName).name, tags, includeFiles);
    }

    public PublishDatasourceResponse publishDatasource(ProjectIdentifier projectIdentifier, String datasourceName, DataSourceFile fileName) {
        // Passes null tags, so the recorded datasource gets no tag list.
        return publishDatasourceFromEnlistment(projectIdentifier, datasourceName, DATASOURCE_POOL.get(fileName).name, null, true);
    }

    //publish a datasource to the current project
    public PublishDatasourceResponse publishDatasource(){
        // Generates a unique name and tag and publishes EXCEL_EXTRACT to the current project.
        String datasourceName = "0000Datasource" + (Long.MAX_VALUE - DateTime.now().getMillis());
        String tags = "testTag" + (DateTime.now().getMillis());
        return publishDatasource(getCurrentProjectName(), datasourceName, DataSourceFile.EXCEL_EXTRACT, tags);
    }

    // Publish a datasource from a file
    private PublishDatasourceResponse publishDatasourceFromEnlistment(ProjectIdentifier projectIdentifier, String datasourceName, String fileName, String tags, Boolean includeFiles) {
        // Delegates with a null description.
        return publishDatasourceFromEnlistment(projectIdentifier, datasourceName, null, fileName, tags, includeFiles);
    }

    // Publish a datasource from a file
    private PublishDatasourceResponse publishDatasourceFromEnlistment(ProjectIdentifier projectIdentifier, String datasourceName, String datasourceDescription, String fileName, String tags, Boolean includeFiles) {
        // Publishes the file, asserts the echoed name and records the datasource for
        // getServerState. The project name is taken from the response, so deleteDatasource later
        // matches on what the server reported.
        PublishDatasourceResponse r = s_desktopApi.publishDatasource(projectIdentifier, datasourceName, datasourceDescription, "file", null, fileName, tags, includeFiles);
        // This is to verify the datasource was created
        Assert.assertEquals("Datasource is not created" + r.xml, datasourceName, r.datasourceName);
        Datasource ds = new Datasource();
        ds.name = datasourceName;
        // take the project name from the publish response
        ds.projectName = r.projectName;
        // Tags are stored only when not blank; otherwise tags stays unset. For example, "a, b"
        // becomes ["a", "b"] because each comma-separated piece is trimmed.
        if (StringUtils.isNotBlank(tags)){
            ArrayList<String> tagsList = new ArrayList<>();
            for (String tag:tags.split(",")){
                tagsList.add(tag.trim());
            }
            ds.tags = tagsList;
        }
        m_uploadedDatasources.add(ds);
        return r;
    }

    // Publish a datasource from a file to the default project
    public PublishDatasourceResponse publishDatasourceFromEnlistment(String datasourceName, String datasourceDescription, String fileName) {
        // Publishes to "Default" with empty tags and without including files.
        ProjectIdentifier projectIdentifier = new ProjectIdentifier("Default");
        return publishDatasourceFromEnlistment(projectIdentifier, datasourceName, datasourceDescription, fileName, "", false);
    }

    // Delete a datasource
    public void deleteDatasource(String datasourceName) {
        // Targets the current project's name.
        deleteDatasource(getCurrentProjectName(), datasourceName);
    }

    // Delete a datasource
    public DesktopApiResponse deleteDatasource(String projectName, String datasourceName) {
        // The record list changes only after a 200 response, and then only the first record
        // matching both project name and datasource name, ignoring case, is removed. The response
        // is returned so callers can check failures.
        DesktopApiResponse response = s_desktopApi.deleteDatasource(datasourceName, projectName);
        if(response.responseCode == 200) {
            for(int i=0; i<m_uploadedDatasources.size();i++){
                //TODO: smarter logic to pick the right workbook if two workbooks duplicating name
                //if top level project name doesn't match, continue
                if (m_uploadedDatasources.get(i).projectName.equalsIgnoreCase(projectName)) {
                    if (m_uploadedDatasources.get(i).name.equalsIgnoreCase(datasourceName)) {
                        m_uploadedDatasources.remove(i);
                        break;
                    }
                }
            }
        }
        return response;
    }

    // Get the current server state from REST using previous publishing records
    public ServerState getServerStateFilteredByUploadedContent(){
        // Uses the variant that filters by recorded content.
        return getServerStateFilteredByUploadedContent(false);
    }

    // Get the current server state filtered by the uploaded projects, workbooks and datasources
    public ServerState getServerStateFilteredByUploadedContent(boolean includeDataConnection) {
        // Builds name and id lists from the records and turns them into filters. Projects,
        // workbooks and published datasources are filtered by name, and views and embedded
        // datasources by workbook id. The result is also stored as the shared snapshot.
        List<String> projectNames = new ArrayList<>();
        List<String> workbookNames = new ArrayList<>();
        List<String> workbookIDs = new ArrayList<>();
        List<String> datasourceNames = new ArrayList<>();
        List<String> parentNames = new ArrayList<>();
        for (Project project : m_uploadedProjects) {
                projectNames.add(project.name);
        }
        for (Workbook workbook :  m_uploadedWorkbooks) {
            workbookNames.add(workbook.name);
            // workbook.id must be set, which publishWorkbook always does.
            workbookIDs.add(workbook.id.toString());
        }
        for (Datasource datasource :  m_uploadedDatasources) {
            datasourceNames.add(datasource.name);
        }

        parentNames.addAll(workbookNames);
        parentNames.addAll(datasourceNames);

        FilterParams projectFilter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructListValueClause("name", projectNames));
        FilterParams workbookFilter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructListValueClause("name", workbookNames));
        FilterParams publishedDsFilter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructListValueClause("name", datasourceNames));
        FilterParams embeddedDsFilter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructListValueClause("workbookId", workbookIDs));
        FilterParams viewFilter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructListValueClause("workbookId", workbookIDs));

        s_serverState = getServerState(projectFilter, workbookFilter, viewFilter, publishedDsFilter, embeddedDsFilter);
        return s_serverState;
    }
       
    // Get the current server state without filters
    public ServerState getServerState() {
        // With null filters getServerState expects one project more than recorded, and it still
        // asserts exact counts, so extra content on the server makes it fail.
        s_serverState = getServerState(null, null, null, null, null);
        return s_serverState;
    }
    
    // Get the current server state without filters
    public ServerState getServerState(boolean includeDataConnection) {
        // Runs the same unfiltered query as the no-argument version.
        s_serverState = getServerState(null, null, null, null, null);
        return s_serverState;
    }
    
    // Get a  server state without filter by uploaded content --  Get back what's on server with max size
    public ServerState getExistingServerState() {                
        // Fetches up to 300 of each content type sorted by creation time. It does not wait or
        // assert counts, and it does not replace the shared snapshot.
        PagingParams paging = new PagingParams(0, 300);
        List<SortOrderClause> sortBy = ApiFilterParamBuilder.constructSortByField("createdAt");
        ServerState state = new ServerState();
        getProjectsAndUpdateState(null, paging, sortBy, state);
        getWorkbooksAndUpdateState(null, paging, sortBy, state); 
        getViewsAndUpdateState(null, paging, sortBy, state);
        getDataSourcesAndUpdateState(null, null, paging, sortBy, state); 
        return state;
    }   
    
    // clear the state information
    public void clearState() {
        // Resets the project, workbook and datasource records and the shared snapshot. Created
        // groups are kept, so they are still deleted by a later cleanup.
        m_uploadedProjects.clear();
        m_uploadedDatasources.clear();
        m_uploadedWorkbooks.clear();
        s_serverState = null;
    }
    
    // Set a boolean server setting
    public void toggleSetServerSettingsAPI(AdminSettingEnum setting, boolean value) {
        // Logs in first, then sends the setting by its enum name.
        loginViaApi();
        s_webClientApi.updateBooleanServerSetting(setting.toString(), value);
    } 
    
    public void toggleSetServerSettingsAPI(AdminSettingEnum setting, boolean value, String userName, String password) {
        // Logs in with an empty site name and the given credentials before changing the setting.
        loginViaApi("", userName, password);
        s_webClientApi.updateBooleanServerSetting(setting.toString(), value);
    }
    
    // Check whether the server uses a subscription license while a subscription licensing feature flag is enabled
    public static boolean isServerUsingSubscriptionLicense(){  
        // Needs one of the two subscription flags set and a license type equal to "Subscription",
        // ignoring case. Calling equalsIgnoreCase on the literal makes a null license type return
        // false.
        String licenseType = WebClientApi.getSingletonInstance().getServerLicenseType().viewModel.licenseType; 
        boolean isSubscriptionLicensingFeatureFlagEnabled = VizportalApiLibConfig.getInstance().getFeatureFlags().isServerSubscriptionLicensingAndAuthorUserEnabled
                || VizportalApiLibConfig.getInstance().getFeatureFlags().isServerSubscriptionLicensingAndBasicUserEnabled;
        return  isSubscriptionLicensingFeatureFlagEnabled && "Subscription".equalsIgnoreCase(licenseType);
    }  
    
    // Set the default language or default locale server setting
    public void toggleSetdefaultLangLocaleSettingAPI(AdminSettingEnum defaultoption, String defaultValue) {
        // Logs in, then sends the language or locale as a string setting.
        loginViaApi();        
        s_webClientApi.updateStringServerSetting(defaultoption.toString(), defaultValue);
    }
    
    // Get all the server settings
    private ServerSettingsInfo getServerSettingsInfo() {
        // Fetches all settings on every call. Callers read one field from the result.
        WebClientResponse<ServerSettingsViewModel> response = s_webClientApi.getServerSettings(0);
        ServerSettingsViewModel viewModel = response.viewModel;
        ServerSettingsInfo serverSettings =viewModel.serverSettings;
        return serverSettings;
    }    
    
    // Get a boolean server settng
    public boolean optionGetServerSettingAPI(AdminSettingEnum setting) {
        // Missing (null) boxed values count as false, and so does any setting without a case in
        // the switch.
        boolean settingValue = false;
        ServerSettingsInfo serverSettingsInfo  = getServerSettingsInfo();
        switch(setting) {
            case EMBEDDED_CREDENTIAL:
            	settingValue = (serverSettingsInfo.isEmbeddedCredentialsEnabled != null)? serverSettingsInfo.isEmbeddedCredentialsEnabled: false;
                break;
            case SCHEDULING:
            	settingValue = (serverSettingsInfo.isSchedulingEnabled != null)? serverSettingsInfo.isSchedulingEnabled: false;
                break;
            case SAVED_PASSWORD:
            	settingValue = (serverSettingsInfo.isSavedPasswordsEnabled != null)? serverSettingsInfo.isSavedPasswordsEnabled: false;
                break;
            case SAVED_ACCESS_TOKEN:
            	settingValue = (serverSettingsInfo.isSavedAccessTokensEnabled != null)? serverSettingsInfo.isSavedAccessTokensEnabled: false;
                break;
            case GUEST_ACCESS:
            	settingValue = (serverSettingsInfo.isGuestEnabled != null)? serverSettingsInfo.isGuestEnabled: false;
                break;
            case CONNECTED_DEVICE_ENABLED:
            	settingValue = (serverSettingsInfo.isRefreshTokenEnabled != null)? serverSettingsInfo.isRefreshTokenEnabled: false;
                break;
            case SCHEDULED_ACTIVE_DIRECTORY_SYNC_ENABLED:
            	settingValue = (serverSettingsInfo.isScheduledActiveDirectorySyncEnabled != null)? serverSettingsInfo.isScheduledActiveDirectorySyncEnabled: false;
                break;
        }
        return settingValue;
    }
    
    // Get the default language or default locale server setting
    public String getdefaultLangLocaleSettingAPI(AdminSettingEnum setting) {
        // Each branch fetches the settings afresh. Any other setting returns null.
        switch(setting) {
            case DEFAULT_LANGUAGE:
              return getServerSettingsInfo().defaultLanguage;
            case DEFAULT_LOCALE:
              return getServerSettingsInfo().defaultLocale;
        }
        return null;
    }

    public WorkerProcessInfoListViewModel getServerInfo() {
        return s_webClientApi.getServerInfo(0).viewModel;
    }

    // Switch display mode to list or thumbnail
    public static void updateDisplayMode(DisplayMode thumbnail) {
        // Sends the enum's string form in lower case.
        s_webClientApi.updateDisplayMode(thumbnail.toString().toLowerCase());
    }

    // Set one or more projects to a new owner by given ID
    public static WebClientResponse<ErrorListViewModel> setProjectOwner(int ownerId, int... projectIds){
        // Converts the varargs ids to strings for the client. With no ids, an empty list is sent.
        List<String> ids = new ArrayList<>();
        for(int projectId : projectIds){
            ids.add(String.valueOf(projectId));
        }
        return s_webClientApi.setProjectsOwner(ids, String.valueOf(ownerId));
    }

    // Get the current server state from REST
    private ServerState getServerState( final FilterParams projectFilter, final FilterParams workbookFilter, final FilterParams viewFilter, final FilterParams publishedDsFilter, final FilterParams embeddedDsFilter) {

        // Waits for projects, then workbooks, then datasources to appear in search results. Each
        // phase runs only if matching records exist and has a 25 second timeout. All three fill
        // the same state object, and the exact-count assertions after each wait fail the test when
        // extra or missing content is seen.
        PagingParams paging = new PagingParams(0, Integer.MAX_VALUE);
        List<SortOrderClause> sortBy = ApiFilterParamBuilder.constructSortByField("createdAt");
        ServerState state = new ServerState();

        // wait for the uploaded content to be in sync with solr
        int timeout = 25;
        if (m_uploadedProjects.size() > 0) {
            // With no filter, one project more than the records is expected; with a filter,
            // exactly the recorded count. For example, two recorded projects need at least 3
            // unfiltered results or 2 filtered.
            int expectedProjectCount = (projectFilter == null) ? m_uploadedProjects.size()+1 : m_uploadedProjects.size();
            BooleanSupplier condition = () -> {
                getProjectsAndUpdateState(projectFilter, paging, sortBy, state);
                Integer totalWorkbook = 0;
                Integer totalViews = 0;

                // The workbook and view totals come from each project's counters, summed across
                // the projects the query returned.
                for (Project project : state.Projects) {
                    totalWorkbook += project.workbookCount;
                    totalViews += project.viewCount;
                }
                int expectedTotalViews = 0;
                // The expected view total adds the pool view counts copied into each workbook
                // record. For example, a 2-sheet and a 3-sheet workbook give 5.
                for (Workbook wb : m_uploadedWorkbooks) {
                    expectedTotalViews += wb.viewCount;
                }

                // These are at-least checks, so the wait ends once search has caught up. The exact
                // project count is asserted after the wait.
                if (state.Projects.size() >= expectedProjectCount && totalWorkbook >= m_uploadedWorkbooks.size() && totalViews >= expectedTotalViews) {
                    return true;
                }
                else {
                    s_logger.info("Waiting projects to be in sync with solr. Current State:");
                    s_logger.info(String.format("Current Projects %s; Expected Projects: %s", state.Projects.size(), expectedProjectCount));
                    s_logger.info(String.format("Current Workbooks %s; Expected Workbooks: %s", totalWorkbook, m_uploadedWorkbooks.size()));
                    s_logger.info(String.format("Current Views %s; Expected Views: %s", totalViews, expectedTotalViews));
                    return false;
                }
            };

            try {
                // On timeout the partial state is logged and the exception rethrown, so the test
                // still fails.
                new Waiter().withTimeout(Duration.ofSeconds(timeout)).withMessage("waiting for projects to be in sync with solr.").until(condition);
            } catch (TimeoutException ex) {
                printServerStateWhenSolrTimeOut(state, "projects");
                throw ex;
            }

            // Verify uploaded projects are on the server
            Assert.assertEquals(expectedProjectCount, state.Projects.size());
        }

        if ( m_uploadedWorkbooks.size() > 0) {
            BooleanSupplier condition = () -> {
                getWorkbooksAndUpdateState(workbookFilter, paging, sortBy, state);
                if (state.Workbooks.size() >= m_uploadedWorkbooks.size()) {
                    return true;
                }
                else {
                    s_logger.info("Waiting workbooks to be in sync with solr. Current State:");
                    s_logger.info(String.format("Current Workbooks: %s; Expected Workbooks: %s", state.Workbooks.size(), m_uploadedWorkbooks.size()));
                    return false;
                }
            };

            Waiter wait = new Waiter().withTimeout(Duration.ofSeconds(timeout)).withMessage("waiting for workbooks to be in sync with solr.");
            try {
                wait.until(condition);
            }
            catch (TimeoutException ex) {
                printServerStateWhenSolrTimeOut(state, "workbooks");
                throw ex;
            }

            // Verify uploaded workbooks are on the server
            Assert.assertEquals(m_uploadedWorkbooks.size(), state.Workbooks.size());  
            // Sizes are copied from the records by list position, which relies on the server's
            // createdAt order matching the publish order. This overwrites the raw size strings
            // getWorkbooks set.
            for (int i=0; i< state.Workbooks.size(); i++){          
                state.Workbooks.get(i).formatedSize = m_uploadedWorkbooks.get(i).formatedSize;
            }
            // Views are fetched once, without a wait, after the workbook counts have settled.
            getViewsAndUpdateState(viewFilter, paging, sortBy, state);
        }

        if ( m_uploadedDatasources.size() > 0) {
            BooleanSupplier condition = () -> {
                getDataSourcesAndUpdateState(publishedDsFilter, embeddedDsFilter, paging, sortBy, state);

                // must add # published data source with # embeded datasources
                int expectedDataSourceSize = m_uploadedDatasources.size() + m_uploadedWorkbooks.size();

                if (state.AllDatasources.size() >= expectedDataSourceSize) {
                    return true;
                }
                else {
                    s_logger.info("Waiting datasources to be in sync with solr. Current State:");
                    s_logger.info(String.format("Current datasources: %s; Expected datasources: %s", state.PublishedDatasources.size(), expectedDataSourceSize));
                    return false;
                }
            };
            try {
                new Waiter().withTimeout(Duration.ofSeconds(timeout)).withMessage("waiting for datasources to be in sync with solr.").until(condition);
            } catch (TimeoutException ex) {
                printServerStateWhenSolrTimeOut(state, "datasource");
                throw ex;
            }

            // Verify uploaded datasources are on the server
            Assert.assertEquals(m_uploadedDatasources.size(), state.PublishedDatasources.size());
            for (int i=0; i< state.PublishedDatasources.size(); i++){
                state.PublishedDatasources.get(i).tags = m_uploadedDatasources.get(i).tags;
            }
        }
        printServerState(state, s_uploadedSites);
        return state;
    }

    // Print out current server state
    private static void printServerState(ServerState state, List<WebClientResponse<SiteViewModel>> sites) {
            // One row counter numbers the lines and is reset for each section.
            int row = 0;
            // Print out spwaned Sites in the server
            if ((sites != null) && sites.size() > 0) {
                // The header line is written once per site, before each site's name.
                for(WebClientResponse<SiteViewModel> site: sites) {
                    s_logger.info("Created sites in Server:");
                    s_logger.info(site.viewModel.settings.name);
                }
            }

            // Print out Projects in the server
            if ((state.Projects != null) && state.Projects.size() > 0) {
                s_logger.info("Populated Projects in Server:");
                s_logger.info("Name\tOwner\tCreated\t#DataSource\t#Workbook\t#Views");
                for (Project project : state.Projects) {
                    s_logger.info(row++ + "\t" + project.name + "\t" + project.ownerName + "\t" + project.createdAt + "\t" + project.datasourceCount + "\t"
                            + project.workbookCount + "\t" + project.viewCount);
                }
            }

            //Print out Workbooks in the server
            if ((state.Workbooks != null) && state.Workbooks.size() > 0) {
                row = 0;
                s_logger.info("Populated Workbooks in Server:");
                s_logger.info("Name\t#Sheets\tSize\t#Project\t#Owner\t#Modified");
                for (Workbook wb : state.Workbooks) {
                    s_logger.info(row++ + "\t" + wb.name + "\t" + wb.sheetCount + "\t" + wb.size + "\t" + wb.projectName + "\t" + wb.ownerName + "\t" + wb.updatedAt);
                }
            }

            //print out views in the server
            if (state.Views != null && state.Views.size() > 0) {
                row = 0;
                s_logger.info("Populated Views in Server:");
                s_logger.info("Name\tWorkbooks\tSheet#\tProject\tOwner\t#Modified");
                for (View view : state.Views) {
                    s_logger.info(row++ + "\t" + view.name + "\t" + view.workbookName + "\t" + view.index + "\t" + view.projectName + "\t" + view.ownerName  + "\t" + view.updatedAt);
                }
            }

            //Print out datasources in the server
            if ((state.PublishedDatasources != null) && state.PublishedDatasources.size() > 0) {
                row = 0;
                s_logger.info("Populated Data Sources in Server:");
                s_logger.info("Name\tType\tProject\tOwner\tExtract\tDataExtractRefresh\tModified\tServerName\tDBUserName");
                for (Datasource ds : state.PublishedDatasources) {
                    // Each published datasource must have connectionDetails set, because its
                    // server name and user name are read for the log line.
                    s_logger.info(row++ + "\t" + ds.name + "\t" + ds.type + "\t" + ds.projectName + "\t" + ds.ownerName + "\t" + ds.hasExtracts + "\t" + ds.lastRefreshAt + "\t"
                            + ds.updatedAt + "\t" + ds.connectionDetails.serverName + "\t" + ds.connectionDetails.databaseUserName);
                }
            }
        }

    // Get a owner's name by given owner id 
    private static String getOwnerName(Integer ownerId, List<com.elverel.vizportal.test.webClientApi.viewmodels.User> users) {
        // Matches by boxed Integer equals and returns the trimmed friendly name. An unknown owner
        // fails the test, and the return null is never reached because Assert.fail throws.
        for (com.elverel.vizportal.test.webClientApi.viewmodels.User user : users) {
            if (user.id.equals(ownerId)) {
                return user.systemUser.friendlyName.trim();
            }
        }
        Assert.fail("Cannot find user which has ownerid of " + ownerId);
        return null;
    }

    // Get a project's name by given project id 
    private static String getProjectName(Integer projectId, List<Project> projects) {
        // Fails the test when no project in the response has the id. It is used to fill project
        // names on workbooks and views.
        for (Project project : projects) {
            if (project.id.equals(projectId)) {
                return project.name;
            }
        }
        Assert.fail("Cannot find project which has id of " + projectId);
        return null;
    }

    // Populate the owner , project, and workbook name of a view object
    private static void populateViewOwnerProjectWorkbookName(View view, WebClientResponse<ViewListViewModel> viewResponse) {
        // Finds the view's workbook in the response's side list, then resolves its owner and
        // project from the users and projects lists in the same response. A view whose workbook is
        // missing fails the test.
        for (Workbook workbook : viewResponse.viewModel.workbooks) {
            if (workbook.id.equals(view.workbookId)) {
                view.workbookName = workbook.name;
                view.ownerName = getOwnerName(workbook.ownerId, viewResponse.viewModel.users);
                view.projectName = getProjectName(workbook.projectId, viewResponse.viewModel.projects);
                return;
            }
        }
        Assert.fail("Cannot find workbook which has id of " + view.workbookId);
    }

    /**
     * The current project is the last one created through this instance, otherwise "default".
     */
    private String getCurrentProjectName() {
        // Current project is the one on the last
        if(m_uploadedProjects.size() > 0) {
            return m_uploadedProjects.get(m_uploadedProjects.size() - 1).name;
        }
        return DEFAULT_PROJECT.name;
    }

    // Get projects from server using filter, paging, and sort information
    static WebClientResponse<ProjectListViewModel> getProjects(FilterParams projectFilter, PagingParams paging, List<SortOrderClause> sortBy, Integer solrWaitTime) {
        WebClientResponse<ProjectListViewModel> projectResponse;
        // Returns the raw response without checking it.
        projectResponse = s_webClientApi.getProjects(projectFilter, paging, sortBy, solrWaitTime);
        return projectResponse;
    }

    // Get projects from server using filter, paging, and sort information
    static WebClientResponse<ProjectListViewModel> getProjects(FilterParams projectFilter, PagingParams paging, List<SortOrderClause> sortBy) {
        // Passes 0 as the wait value.
        return getProjects(projectFilter, paging, sortBy, 0);
    }

    // Get workbooks from sever using filter, paging, and sort information
    static WebClientResponse<WorkbookListViewModel> getWorkbooks(FilterParams workbookFilter, PagingParams paging, List<SortOrderClause> sortBy) {
        // Enriches each workbook in place. formatedSize is set to the raw size as text, sheetCount
        // copies viewCount, owner and project names are resolved from the response's side lists,
        // and a null description becomes "". Any unresolved owner or project fails the test.
        WebClientResponse<WorkbookListViewModel> workbookResponse = s_webClientApi.getWorkbooks(workbookFilter, paging, sortBy, 0);
        List<Workbook> workbooks = workbookResponse.viewModel.workbooks;
        if (workbooks != null) {
            for (Workbook wb : workbooks) {
                wb.formatedSize = wb.size.toString();
                wb.ownerName = getOwnerName(wb.ownerId, workbookResponse.viewModel.users);
                wb.sheetCount = wb.viewCount;
                wb.projectName = getProjectName(wb.projectId, workbookResponse.viewModel.projects);
                wb.description = (wb.description == null) ? "" : wb.description;
            }
        }
        return workbookResponse;
    }

    // Get views from server using filter, paging and sort information
    public static WebClientResponse<ViewListViewModel> getViews(FilterParams viewFilter, PagingParams paging, List<SortOrderClause> sortBy) {
        // Fills workbook, owner and project names on every view before returning the response.
        WebClientResponse<ViewListViewModel> viewResponse = s_webClientApi.getViews(viewFilter, paging, sortBy, 0);
        List<View> views = viewResponse.viewModel.views;
        if (views != null) {
            for (View view : views) {
                populateViewOwnerProjectWorkbookName(view, viewResponse);
            }
        }
        return viewResponse;
    }

    // Get datasources from server using filter, paging, and sort information
    static WebClientResponse<DatasourceListViewModel> getDataSources(FilterParams dsFilter, PagingParams paging, List<SortOrderClause> sortBy) {
        // Resolves owner names for every datasource. The project name is set only when a project
        // container lists the datasource's id; otherwise projectName keeps whatever the response
        // held.
        WebClientResponse<DatasourceListViewModel> datasourceResponse = s_webClientApi.getDatasources(dsFilter, paging, sortBy, 0);
        List<Datasource> dataSources = datasourceResponse.viewModel.datasources;
        if (dataSources != null) {
            // The lookup is keyed by datasourceId, so it matches ids listed under the DATASOURCE
            // key of each project container.
            HashMap<Integer,Container> projectsLookup = generateContainerLookup(datasourceResponse.viewModel.containers, Resource.Type.PROJECT, Resource.Type.DATASOURCE);
            for (Datasource ds : dataSources) {
                ds.ownerName = getOwnerName(ds.ownerId, datasourceResponse.viewModel.users);
                Container project = projectsLookup.get(ds.datasourceId);
                if(Objects.nonNull(project)){
                    ds.projectName = project.name;
                }
            }
        }
        return datasourceResponse;
    }

    // Generate a container lookup dictionary.
    private static HashMap<Integer,Container> generateContainerLookup(List<Container> containers, Resource.Type containerType, Resource.Type contentType) {
        // Asserts that every container has the expected type. For example, container 7 with
        // contents {"DATASOURCE": [3, 4]} maps 3 and 4 to container 7. If two containers list the
        // same id, the later one wins. containers must not be null.
        HashMap<Integer, Container> hashMap = new HashMap<>();
        for(Container container : containers){
            Assert.assertTrue("Expected Container type should be of type " + containerType, container.type.equals(containerType));
            if(container.contents != null && container.contents.get(contentType.toString())!=null) {
                for (Integer contentId : container.contents.get(contentType.toString())) {
                    hashMap.put(contentId, container);
                }
            }
        }
        return hashMap;
    }

    private static void getProjectsAndUpdateState(FilterParams projectFilter, PagingParams paging, List<SortOrderClause> sortBy, ServerState state){
        WebClientResponse<ProjectListViewModel> projectResponse = getProjects(projectFilter, paging, sortBy);
        // Fails with the raw JSON in the message when the status is not 200.
        Assert.assertEquals("GetProjects request received unexpected server response: " + projectResponse.json, 200, projectResponse.responseCode);
        state.Projects = projectResponse.viewModel.projects;
        state.TotalProjects = projectResponse.viewModel.totalCount;

        // Owner names are taken untrimmed here, unlike in getOwnerName. A project whose owner is
        // missing from the user list keeps its existing ownerName instead of failing.
        for (Project project : state.Projects) {
            for (com.elverel.vizportal.test.webClientApi.viewmodels.User currentUser : projectResponse.viewModel.users) {
                if (project.ownerId.equals(currentUser.id)) {
                    project.ownerName = currentUser.systemUser.friendlyName;
                    break;
                }
            }
        }
    }

    private static void getWorkbooksAndUpdateState(FilterParams workbookFilter, PagingParams paging, List<SortOrderClause> sortBy, ServerState state){
        WebClientResponse<WorkbookListViewModel> workbookResponse = getWorkbooks(workbookFilter, paging, sortBy);
        // A null list becomes an empty one, so callers can read size without a null check.
        state.Workbooks = workbookResponse.viewModel.workbooks != null ? workbookResponse.viewModel.workbooks : new ArrayList<Workbook>();
        state.TotalWorkbooks = workbookResponse.viewModel.totalCount;
    }

    private void getViewsAndUpdateState(FilterParams viewFilter, PagingParams paging, List<SortOrderClause> sortBy, ServerState state){
        WebClientResponse<ViewListViewModel> viewResponse = getViews(viewFilter, paging, sortBy);
        // Same null-to-empty handling as for workbooks.
        state.Views = viewResponse.viewModel.views != null ? viewResponse.viewModel.views : new ArrayList<View>();
        state.TotalViews = viewResponse.viewModel.totalCount;
    }

    private void getDataSourcesAndUpdateState(FilterParams publishedDsFilter, FilterParams embeddedDsFilter, PagingParams paging, List<SortOrderClause> sortBy, ServerState state){
        // Reset on every call, because getServerState calls this repeatedly while polling and the
        // lists would otherwise pile up.
        state.AllDatasources = new ArrayList<Datasource>();

        // Without a name filter only published datasources are requested, using an isPublished
        // equals true clause.
        if (publishedDsFilter == null) {
            FilterClause clause = ApiFilterParamBuilder.constructSingleValueClause("isPublished", "true", FilterClause.Operator.EQUALS);
            publishedDsFilter = ApiFilterParamBuilder.constructFilter(clause);
        }
        WebClientResponse<DatasourceListViewModel> datasourceResponse = getDataSources(publishedDsFilter, paging, sortBy);
        state.PublishedDatasources = datasourceResponse.viewModel.datasources;
        state.TotalPublishedDatasources = datasourceResponse.viewModel.totalCount;
        // The published results count towards AllDatasources only when an embedded filter is
        // given. With a null embedded filter, the second query below is unfiltered and already
        // returns them.
        if (embeddedDsFilter != null) {
            state.AllDatasources.addAll(datasourceResponse.viewModel.datasources);
        }
        // The second query uses the embedded filter, which may be null and then lists every
        // datasource. Its results are added only when the list is not null.
        datasourceResponse = getDataSources(embeddedDsFilter, paging, sortBy);
        if (datasourceResponse.viewModel.datasources != null){
            state.AllDatasources.addAll(datasourceResponse.viewModel.datasources);
        }
    }

    private String printServerStateWhenSolrTimeOut(ServerState state, String entityName) {
        // Logs which entity timed out, then the partial state, and returns the same message.
        String msg = String.format("Timed out when waiting for %s to be in sync with solr.", entityName);
        s_logger.info(msg);
        s_logger.info("Printing server state!");
        printServerState(state, s_uploadedSites);
        return msg;
    }


    // Get users from server
    public static WebClientResponse<UserListViewModel> getUsers(String filterFieldName, String value, Integer solrWaitTime) {
        PagingParams pagingParams = new PagingParams(0, Integer.MAX_VALUE - 1);
        // Builds a MATCHES clause on the given field and passes the caller's wait value.
        FilterParams filter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructSingleValueClause(filterFieldName, value, FilterClause.Operator.MATCHES));
        // Get all users
        WebClientResponse<UserListViewModel> getUsersResponse = s_webClientUserApi.getUsers(filter, pagingParams, null, solrWaitTime);
        return getUsersResponse;
    }

    //get single user from server
    public static com.elverel.vizportal.test.webClientApi.viewmodels.User getSiteUser(String userId) {
        // Looks a user up by exact id with 2000 in the wait slot. It returns null when no user
        // matches, and reads users without a null check.
        PagingParams pagingParams = new PagingParams(0, Integer.MAX_VALUE - 1);
        FilterParams filter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructSingleValueClause("id", userId, FilterClause.Operator.EQUALS));
        //get  all site users
        WebClientResponse<UserListViewModel> getUsersResponse = s_webClientUserApi.getSiteUsers(filter, pagingParams, null, 2000);
        if (null != getUsersResponse && getUsersResponse.viewModel.users.size() > 0) {
            return getUsersResponse.viewModel.users.get(0);
        }
        return null;
    }
    
    // Get a user's ID by user pool 
    public static String getUserID(final UserPool user) {
        // Uses the pool entry's configured name as the username.
        return getUserID(user.getUserConfig().getName());
    }
    
    // Get a user's ID by given user name
    public static String getUserID(final String userName) {
        // getUser waits for and returns the user, and its id is converted to a string.
        return getUser(userName).id.toString();        
    }
    
    public static com.elverel.vizportal.test.webClientApi.viewmodels.User getUser(final String userName) {

        // toArray(...)[0] throws ArrayIndexOutOfBoundsException while no user matches yet. The
        // catch turns that into false, so the 15 second wait keeps polling.
        BooleanSupplier condition = () -> {
            try {

                String searchField = "username";
                // Get the user
                WebClientResponse<UserListViewModel> usersCheck = getUsers(searchField, userName, 0);
                Assert.assertNotNull("User response shouldn't be null", usersCheck);
                com.elverel.vizportal.test.webClientApi.viewmodels.User checkedUser = usersCheck.viewModel.users.toArray(new com.elverel.vizportal.test.webClientApi.viewmodels.User[] {})[0];
                Assert.assertNotNull("user object should not be null", checkedUser);
                return true;
            }
            catch (Exception e) {
                s_logger.info("Failed to get user. Exception Message: " + e.getMessage());
                return false;
            }
        };

        // wait for user to be in sync with solr 
        new Waiter().withTimeout(Duration.ofSeconds(15)).withMessage(String.format("waiting for user (%s) to be in sync with solr.", userName)).until(condition);

        // Get the user
        String searchField = "username";
        // Queries once more after the wait and returns the first result. With MATCHES, that may be
        // a user whose name only partly matches.
        WebClientResponse<UserListViewModel> getUsersResponse = getUsers(searchField, userName, 0);
        Assert.assertNotNull(getUsersResponse);
        com.elverel.vizportal.test.webClientApi.viewmodels.User user = getUsersResponse.viewModel.users.toArray(new com.elverel.vizportal.test.webClientApi.viewmodels.User[] {})[0];
        Assert.assertNotNull(user);
        return user;
    }

    // Get server authentication type (saml, tableau, etc); the result is cached after the first lookup
    public static ServerAuthMethod getServerConfigurationType() {
        // The first constant whose string form equals the reported type, ignoring case, is cached.
        // A type that matches none leaves the cache null and returns null.
        if (s_serverAuthMethod == null) {
            String serverType = s_webClientApi.getServerSettingsUnauthenticated().viewModel.authenticationType.type;
            for (ServerAuthMethod serverAuthMethod : ServerAuthMethod.values()) {
                if (serverType.equalsIgnoreCase(serverAuthMethod.toString())) {
                    s_serverAuthMethod = serverAuthMethod;
                    break;
                }
            }
        }
        return s_serverAuthMethod;
    }

    // Verify the test server is responding.  
    public static boolean isServerResponsive() {
        try {
            // Uses the unauthenticated settings request as a ping. Any exception is logged and
            // reported as false, not rethrown.
            s_webClientApi.getServerSettingsUnauthenticated();
            return true;
        }
        catch (Exception ex) {
            s_logger.info("Server might not be okay to test against", ex);
            return false;
        }
    }

    private WebClientResponse<UserListViewModel> createLocalUser(String username, String displayName, String email, String password, com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole siteRole, boolean isServerAdmin){

        // Creates the user, waits through UserManager until it can be seen, then sets its site
        // role by id. The server-admin flag is applied only when requested.
        WebClientResponse<UserListViewModel> response = s_webClientUserApi.createLocalUser(username, displayName, password, email);
        List<String> userIds = new ArrayList<>();
        UserManager userManager = new UserManager(username);
        com.elverel.vizportal.test.webClientApi.viewmodels.User user =userManager.getServerUserWithWait();
        userIds.add(user.id.toString());
        s_webClientUserApi.updateUsersSiteRole(userIds, siteRole);

        // add user to server admin role
        if (isServerAdmin) {
            List<String> serverUserIds = new ArrayList<>();
            // Waits for the server user again, then grants server admin status by that user's id.
            serverUserIds.add(userManager.getServerUserWithWait().id.toString());
            s_webClientUserApi.updateServerUsersAdminStatus(serverUserIds, true);
        }
        return response;
    }

    private WebClientResponse<UserListViewModel> createLocalUser(String username, com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole siteRole, boolean isServerAdmin){
        // Finds the pool entry whose configured name equals username exactly and creates the user
        // with its display name, email and password. An unknown name fails the test.
        for(UserPool userPool: UserPool.values()) {
            if(userPool.getUserConfig().getName().contentEquals(username)) {
                User user = userPool.getUserConfig();
                return createLocalUser(user.getName(), user.getFriendlyName(), user.getEmail(), user.getPassword(), siteRole, isServerAdmin);
            }
        }

        Assert.fail(String.format("UserPool with username %s wasn't found", username));
        return null;
    }

    // Wait until user matching certain criteria has the specific value
    private static <T> com.elverel.vizportal.test.webClientApi.viewmodels.User waitForUserToHaveFieldValue(final String searchField, final String searchValue, final Field pollField, final T pollValue){
        // Polls site users matching searchField equals searchValue for up to 5 seconds. The
        // condition returns null to keep waiting, and it returns the first user once the reflected
        // field equals pollValue. Reflection errors, and a null field value failing on equals, are
        // caught and treated as not ready yet.
        FilterParams userFilter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructSingleValueClause(searchField, searchValue, FilterClause.Operator.EQUALS));
        Function<Object, com.elverel.vizportal.test.webClientApi.viewmodels.User> condition = dummy -> {
            try {
                WebClientResponse<UserListViewModel> userResponse = s_webClientUserApi.getSiteUsers(userFilter, null, null, 50);
                if(userResponse.viewModel.users.size() == 0){
                    return null;
                }
                else if(!pollField.get(userResponse.viewModel.users.get(0)).equals(pollValue)){
                    return null;
                }
                else{
                    return userResponse.viewModel.users.get(0);
                }
            }
            catch (Exception e) {
                s_logger.info("Failed to get user. Exception Message: " + e.getMessage());
                return null;
            }
        };

        return new Waiter().withTimeout(Duration.ofSeconds(5)).withMessage(String.format("waiting for user with %s = %s to be in sync with solr.", searchField, searchValue)).until(null, condition);
    }
    
    // Add statistics information (favorite, hits, etc) to a workbook at certain date
    public static void addStatisticsToWorkbook(int siteId, Workbook wb, int minusDay, int hitCount, int favoritesTotal, int subscriptionsTotal,
            boolean rebuildSearchIndex) {

        // Runs the analytics setup for one day offset and one hit count. The local workbook's
        // expected totals are then updated to match, so later comparisons see the same numbers.
        ContentAnalyticsTestSetupMethod contentAnalyticsTestSetupMethod = new ContentAnalyticsTestSetupMethod();
        contentAnalyticsTestSetupMethod.run(wb.id.toString(), "Workbook", siteId, Arrays.asList(minusDay), Arrays.asList(hitCount), false, favoritesTotal,
                subscriptionsTotal, rebuildSearchIndex);

        // update the label info
        wb.usageInfo.favoritesTotal += favoritesTotal;
        wb.usageInfo.hitsTotal += hitCount;
        updateDurationMetrics(minusDay, hitCount, wb, null, null);

        // The local series holds 12 daily slots indexed by days ago, created as zeros on first
        // use. For example, minusDay 3 with 5 hits adds 5 to slot 3, and offsets of 12 or more
        // leave the series unchanged.
        int hitsTimeSeriesSize = 12;
        if (minusDay < hitsTimeSeriesSize) {
            if (wb.hitsTimeSeries == null) {
                wb.hitsTimeSeries = new ArrayList<>();
                for (int i=0; i<hitsTimeSeriesSize; i++) {
                    wb.hitsTimeSeries.add(0);
                }
            }
            if (minusDay < wb.hitsTimeSeries.size()) {
                wb.hitsTimeSeries.set(minusDay, (wb.hitsTimeSeries.get(minusDay) + hitCount));
            }
        }

    }

    /**
     * Adds hits to the one-month, three-month and twelve-month totals whose window contains the
     * hit date. A workbook takes precedence, a view is updated only together with a workbook, and
     * a datasource is updated only when no workbook is given.
     */
    private static void updateDurationMetrics(int minusDay, int hitCount, Workbook wb, View view, Datasource ds) {
        Calendar dateOfHits = Calendar.getInstance();
        dateOfHits.add(Calendar.DAY_OF_YEAR, -minusDay);
        Date hitsDate = dateOfHits.getTime();

        // compare hits against last month
        Calendar calendarDate = Calendar.getInstance();      
        calendarDate.add(Calendar.MONTH, -1);    
        // The comparison is inclusive, so hits at exactly the window start count. Because the hit
        // date and the bound are computed moments apart, an offset equal to the window length can
        // fall on either side.
        if (hitsDate.compareTo(calendarDate.getTime()) >= 0) {
            if (wb != null){
                wb.usageInfo.hitsLastOneMonthTotal += hitCount;
                if (view != null){
                    view.usageInfo.hitsLastOneMonthTotal += hitCount;
                }
            }
            else if (ds != null){
                ds.usageInfo.hitsLastOneMonthTotal += hitCount;
            }
        }

        // compare hits against last 3 months
        calendarDate = Calendar.getInstance();
        calendarDate.add(Calendar.MONTH, -3);   
        if (hitsDate.compareTo(calendarDate.getTime()) >= 0) {  
            if (wb != null){
                wb.usageInfo.hitsLastThreeMonthsTotal += hitCount;
                if (view != null){
                    view.usageInfo.hitsLastThreeMonthsTotal += hitCount;
                }
            }
            else if (ds != null){
                ds.usageInfo.hitsLastThreeMonthsTotal += hitCount;
            }
        }
		
        // compare hits against last 12 months
        //first calculate how much days has passed in the current month
        calendarDate = Calendar.getInstance();
        // The twelve-month window starts on the first day of the same month one year back. For
        // example, on the 15th of a month daysOfMonth is 14, so the date moves back a year and
        // then 14 days, landing on the 1st; the time of day is kept.
        int daysOfMonth = calendarDate.get(Calendar.DAY_OF_MONTH) - 1;
        //then subtract a year and the days already passed in the current month
        calendarDate.add(Calendar.YEAR, -1);
        calendarDate.add(Calendar.DAY_OF_MONTH, -daysOfMonth);
        System.out.println(calendarDate.getTime());
        if (hitsDate.compareTo(calendarDate.getTime()) >= 0) {  
            if (wb != null){
                wb.usageInfo.hitsLastTwelveMonthsTotal += hitCount;
                if (view != null){
                    view.usageInfo.hitsLastTwelveMonthsTotal += hitCount;
                }
            }
            else if (ds != null){
                ds.usageInfo.hitsLastTwelveMonthsTotal += hitCount;
            }
        }
    }

    // Create a comment
    public CommentViewModel createComment(int commentableId, String commentableType, String text, VizSnapshotRequestViewModel vizSnapshotRequest,
            List<MentionViewModel> mentionsRequest) {
        // Creates the comment and returns only the view model.
        return s_webClientCommentingApi.newCreateComment(commentableId, commentableType, text, vizSnapshotRequest, mentionsRequest).viewModel;
    }

    // Mark a content object as recently viewed
    public void markAsRecentlyViewed(String objectId, String objectType) {
        s_webClientApi.markRecentlyViewed(objectId, objectType);
    }

    // Get details of recently viewed contents
    public DetailedRecentsViewModel getDetailedRecents(FilterParams filter, List<SortOrderClause> sortOrderClauseList, List<String> objectTypes){
        return s_webClientApi.getDetailedRecents(filter, sortOrderClauseList, objectTypes).viewModel;
    }

    // for AD, get the domain name for an AD user
    public static String getDomainNameForUser(String username){
        // Returns the domain only when exactly one site user matches; zero or several matches give
        // null.
        FilterParams filter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructSingleValueClause(username, FilterClause.Operator.MATCHES));
        WebClientResponse<UserListViewModel> userResponse = WebClientUserApi.getSingletonInstance().getSiteUsers(filter,null,null,null );
        if (userResponse.viewModel.users !=null && userResponse.viewModel.users.size() == 1){
            return userResponse.viewModel.users.get(0).domain;
        }
        return null;
    }

    public static String getSiteUserID(final UserPool user) {
        // Uses the same one-match rule as getDomainNameForUser, returning the user's id as a
        // string or null.
        FilterParams filter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructSingleValueClause(user.getUserConfig().getName(), FilterClause.Operator.MATCHES));
        WebClientResponse<UserListViewModel> userResponse = WebClientUserApi.getSingletonInstance().getSiteUsers(filter,null,null,null );
        if (userResponse.viewModel.users !=null && userResponse.viewModel.users.size() == 1){
            return userResponse.viewModel.users.get(0).id.toString();
        }
        return null;
    }

     public static void createProject(final String name, final String format, final String description, final Integer parentId) {
        // Creates the project through the desktop API without recording it, so cleanup does not
        // delete it.
        s_desktopApi.createProject(name, format, description, parentId);
    }

    public static void createSite(final String siteName, final String urlNamespace) {
        // Creates the site through the desktop API. The site is not added to s_uploadedSites here,
        // so cleanup does not delete it.
        s_desktopApi.createSite(siteName, urlNamespace, null, "10");
    }

    public WebClientResponse<MetricViewModel> createMetricFromView(String connectedViewId, String metricName, String metricDefinition, String metricData, String projectId, String metricDescription){
        // Forwards all arguments to the metric client and returns its response.
        return s_webClientMetricApi.createMetricFromView(connectedViewId, metricName, metricDefinition, metricData, projectId, metricDescription);
    }

}

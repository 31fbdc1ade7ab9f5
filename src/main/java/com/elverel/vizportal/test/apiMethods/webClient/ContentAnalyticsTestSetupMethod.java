/*
 * Seeds content-usage test data straight into the server database for a view, workbook or
 * datasource: per-day hit rows, cumulative view counts, favorites and subscriptions. runit turns
 * the string input parameters, including JSON arrays for minusDays and hitsTotal, into typed
 * values and passes them to run. run either targets one object or walks every workbook on a site
 * with random hit and favorite counts. Dates come from generateDates, and workbook hits are fanned
 * out over the workbook's views in turn. All SQL uses the one DatabaseHelper connection opened in
 * the constructor, either as raw text through the helper or through the local prepareStatement,
 * queryDatabase and updateDatabase wrappers.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.fasterxml.jackson.databind.JsonNode;
import com.elverel.test.server.utils.DatabaseHelper;
import com.elverel.test.server.utils.HostedUtilsException;
import com.elverel.vizportal.test.helpers.Randomness;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Content Analytics Test Setup 
 * This api method populate the necessary tables in the database
 * It adds hits, favorites and subscriptions to a view, workbook or datasource,
 * or spreads random hits and favorites among all workbooks of a site
 * The hit dates can/cannot be distributed randomly
 *
 */
public class ContentAnalyticsTestSetupMethod extends WebClientAPIMethodBase {
    // creating a database helper
    private DatabaseHelper m_db = new DatabaseHelper();

    /**
     * Opens the helper's database connection as soon as the method object is created; every query
     * in the class runs on it.
     */
    public ContentAnalyticsTestSetupMethod() {
        m_db.establishDatabaseConnection();
    }

    /**
     * Releases the helper's connection when the garbage collector finalizes this object.
     */
    @Override
    protected void finalize() throws Throwable {
        m_db.close();
        m_db = null;
    }

    @Override
    public String getMethodName() {
        return "ContentAnalyticsTestSetup";
    }
    
    /**
     * run: 
     * @param objectId workbook, view or datasource ID which can be retrived by using findObject Method
     * @param objectType view, workbook or datasource
     * @param siteId numerical ID of the site in the db.
     * @param minusDaysList positive numbers of days before now at which the corresponding hits start
     * @param hitsList numbers of hits to be added, one per element of minusDaysList
     * @param randomlyDistributedHits boolean to see if you want to randomly distribute the hits among all workbooks on the site
     * @param favoritesTotal number of favorites to be added
     * @param subscriptionsTotal number of subscriptions to be added
     * @param rebuildSearchIndex boolean passed to RebuildSearchIndex
     */
    public void run(String objectId, String objectType, Integer siteId, List<Integer> minusDaysList, List<Integer> hitsList, Boolean randomlyDistributedHits,
            Integer favoritesTotal, Integer subscriptionsTotal, Boolean rebuildSearchIndex) {
        // Passed to getUserId as the system user id whose site-level user becomes the owner of any
        // subscriptions.
        int systemUserId = 1;
        try {
            Connection conn = m_db.getConnection();
            // Site-wide mode uses neither objectId nor subscriptionsTotal; each workbook on the
            // site gets a random share capped by the single hits value.
            if(randomlyDistributedHits) {
                // Only one (minusDays, hits) pair is accepted here because
                // addHitsToAllWorkorkbooks takes scalars; any other size logs and returns without
                // writing anything.
                if (minusDaysList.size() != 1 || hitsList.size() != 1) {
                    s_logger.error(" for the randomlyDistributedHits case only one minusDays value is allowed.");
                    return;
                }
                Integer numberOfHits = hitsList.get(0);
                Integer minusDays = minusDaysList.get(0);
                addHitsToAllWorkorkbooks(conn, objectType, siteId, numberOfHits, minusDays, randomlyDistributedHits.booleanValue(), favoritesTotal);
            }
            else {
                if(StringUtils.isBlank(objectId)) {
                    throw new IllegalArgumentException("objectId was not passed, make sure workbook/view id is passed in");
                }
                // Sums all hit counts, e.g. hitsList [3, 5] gives 8; when either list is null the
                // total stays 0 and none of the hit branches below run.
                Integer numberOfHits = 0;
                if(hitsList != null && minusDaysList != null) {
                    for (int hits : hitsList) {
                        numberOfHits += hits;
                    }
                }
                // Each branch needs a positive total and one hits value per minusDays entry, and
                // the cumulative counter is raised before the per-day rows are inserted.
                // Datasources get only per-day rows, and an unrecognised objectType writes no
                // hits.
                if(objectType.compareToIgnoreCase(StringConstants.View) == 0 && numberOfHits > 0 && minusDaysList.size() == hitsList.size()) {
                    addTotalHitsToView(objectId, siteId, numberOfHits);
                    ArrayList<Date> dates = generateDates(minusDaysList, hitsList, randomlyDistributedHits);
                    addDatedHitsToView(objectId, siteId, dates);
                } else if(objectType.compareToIgnoreCase(StringConstants.Workbook) == 0 && numberOfHits > 0 && minusDaysList.size() == hitsList.size()) {
                    addTotalHitsToWorkbook(objectId, siteId, numberOfHits);
                    ArrayList<Date> dates = generateDates(minusDaysList, hitsList, randomlyDistributedHits);
                    addDatedHitsToWorkbook(objectId, siteId, dates);
                } else if(objectType.compareToIgnoreCase(StringConstants.datasource) == 0 && numberOfHits > 0 && minusDaysList.size() == hitsList.size()) {
                    ArrayList<Date> dates = generateDates(minusDaysList, hitsList, randomlyDistributedHits);
                    addDatedHitsToDatasource(objectId, dates, siteId);
                }
                // Favorites and subscriptions do not depend on the hit branches, so they are still
                // added when no hits are requested.
                if(favoritesTotal != null && favoritesTotal > 0){
                    addFavorites(objectId, objectType, siteId, favoritesTotal);
                }
                if(subscriptionsTotal != null && subscriptionsTotal > 0) {
                    // A null user means no users row exists for system user 1 on the site;
                    // getUserId has logged it and subscriptions are skipped.
                    Integer userId = getUserId(systemUserId, siteId);
                    if(userId != null && objectType.compareToIgnoreCase(StringConstants.View) == 0) {
                        addSubscriptionsToViews(objectId, userId, objectType, siteId, subscriptionsTotal);
                    }
                    else if(userId != null) {
                        addSubscriptionsToWorkbooks(objectId, userId, objectType, siteId, subscriptionsTotal);
                    }
                }
            }
            // The rebuild runs in both modes once rows are written, but not when the site-wide
            // branch returns early on a list-size mismatch.
            if (rebuildSearchIndex) {
                RebuildSearchIndexMethod rebuildSearchIndexMethod = new RebuildSearchIndexMethod();
                rebuildSearchIndexMethod.run();
            }
            conn.close();
        } catch (SQLException e) {
            String errorMessage = String.format("Error due to the following error: %s", e.getMessage());
            throw new HostedUtilsException(errorMessage, e);
        }
    }

    /**
     * Spreads the dates over the workbook's views, one date per view in turn: with 3 views and 5
     * dates the views get dates 1 and 4, 2 and 5, and 3. Each date is written through
     * addDatedHitsToView as a one-element list.
     */
    private void addDatedHitsToWorkbook(String objectId, int siteId, ArrayList<Date> dates) {
        ArrayList<Date> hitsDate = new ArrayList<>();
        try {
            String query = "Select * from workbooks where id = ?";
            ResultSet result = queryDatabase(query, objectId);
            if(result.next() == false) {
                s_logger.error("The workbook Id does not exist");
                return;
            }
            //check if the workbook has views
            if(result.getInt("view_count") < 1) {
                s_logger.error("The Workbook has zero views");
                return;
            }
            // Views come back in whatever order the database returns, as the query has no ORDER
            // BY.
            query = "Select * from views where workbook_id = ?";
            ResultSet views = queryDatabase(query, objectId);
            for(Date date : dates) {
                // The result set is scrollable (see prepareStatement), so after the last view
                // beforeFirst rewinds it and the next call to next starts again at the first view.
                views.next();
                hitsDate.add(date);
                addDatedHitsToView(views.getString("id"), siteId, hitsDate);
                if(views.isLast())
                    views.beforeFirst();
                // Cleared so the next iteration passes only its own date.
                hitsDate.clear();
            }
        } catch (SQLException e) {
            String errorMessage = String.format("Error due to the following error: %s", e.getMessage());
            throw new HostedUtilsException(errorMessage, e);
        }
    }

    /**
     * Writes one view_metrics_aggregations row per date with a count of 1, so 5 dates on the same
     * day give 5 rows rather than one row of 5.
     */
    private void addDatedHitsToView(String objectId, int siteId, ArrayList<Date> dates) {
        Calendar cal = Calendar.getInstance();
        try {
            String query = "Select * from views where id = ?";
            ResultSet result = queryDatabase(query, objectId);
            if(result.next() == false) {
                s_logger.error("The view Id does not exist");
                return;
            }
            for(Date date : dates) {
                // Calendar fields are read in the JVM default time zone, while generateDates
                // builds its instants in UTC, so an instant near midnight can fall on a
                // neighbouring day here.
                cal.setTime(date);
                // Calendar.MONTH is zero-based, so the SQL adds 1: a date in March binds 2 and
                // stores month_index 3.
                query = "INSERT into view_metrics_aggregations (view_id, day_index, month_index, " + 
                        "year_index, view_count, site_id)" + "VALUES(?, ?, ? + 1, ?, 1, ?)";
                updateDatabase(query, objectId, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH),
                        cal.get(Calendar.YEAR), siteId);
            }
        } catch (SQLException e) {
            String errorMessage = String.format("Error due to the following error: %s", e.getMessage());
            throw new HostedUtilsException(errorMessage, e);
        }
    }

    /**
     * Same per-date insert as for views, but into datasource_metrics_aggregations keyed by
     * datasource_id; here the dates come before siteId in the argument list.
     */
    private void addDatedHitsToDatasource(String objectId,ArrayList<Date> dates, int siteId) {
        Calendar cal = Calendar.getInstance();
        try {
            String query = "Select * from datasources where id = ?";
            ResultSet result = queryDatabase(query, objectId);
            if(result.next() == false) {
                s_logger.error("The datasource Id does not exist");
                return;
            }
            for(Date date : dates) {
                cal.setTime(date);
                query = "INSERT into datasource_metrics_aggregations (datasource_id, day_index, month_index, " + 
                        "year_index, view_count, site_id)" + "VALUES(?, ?, ? + 1, ?, 1, ?)";
                updateDatabase(query, objectId, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH),
                        cal.get(Calendar.YEAR), siteId);
            }
        } catch (SQLException e) {
            String errorMessage = String.format("Error due to the following error: %s", e.getMessage());
            throw new HostedUtilsException(errorMessage, e);
        }
    }

    /**
     * Returns the id of the site-level users row tied to the given system user id, or null after
     * logging when the site has none. Both values are ints, so they are concatenated into the SQL
     * text rather than bound.
     */
    private Integer getUserId(int systemUserId, int siteId) {
        try {
            String query = "Select id as userId from users where System_user_id ='"+ systemUserId + "' AND site_id=" + siteId;
            m_db.queryDatabase(query);
            ResultSet result = m_db.getResultSet();
            if(result.next() == false) {
                s_logger.error("user does not exist");
                return null;
            }
            return result.getInt("userId");
        } catch (SQLException e) {
            String errorMessage = String.format("Error due to the following error: %s", e.getMessage());
            throw new HostedUtilsException(errorMessage, e);
        }
    }

    /**
     * Both verification hooks are empty; runit returns an empty map, so a response holds nothing
     * to check.
     */
    @Override
    protected void defaultVerification() {   
    }

    @Override
    protected void customVerification() {
    }
    
    @Override
    protected Map<String, Object> runit() {
        // The map is returned without entries; all results of this method are rows in the
        // database.
        Map<String, Object> responseMap = new HashMap<String, Object>();
        // Must run before the parseInt calls, so that missing subscriptionsTotal and
        // favoritesTotal read as 0.
        addRequiredCallParameters();
        String objectId = m_inputParams.get(StringConstants.id);
        String objectType = m_inputParams.get(StringConstants.objectType);
        // Integer.parseInt throws NumberFormatException on a missing siteId, as no default is
        // filled in for it.
        int siteId = Integer.parseInt(m_inputParams.get(StringConstants.siteId));
        // Boolean.parseBoolean returns false for a missing or non-true value, so both flags
        // default to off.
        boolean randomlyDistributedHits = Boolean.parseBoolean(m_inputParams.get(StringConstants.randomlyDistributedHits));
        int favoritesTotal = Integer.parseInt(m_inputParams.get(StringConstants.favoritesTotal));
        int subscriptionsTotal = Integer.parseInt(m_inputParams.get(StringConstants.subscriptionsTotal));
        boolean rebuildSearchIndex = Boolean.parseBoolean(m_inputParams.get(StringConstants.rebuildSearchIndex));
        List<Integer> daysList = new ArrayList<Integer>();
        try {
            // minusDays is a JSON array such as [7, 30], giving daysList [7, 30]; each element is
            // read with asInt.
            JsonNode days = JSON_MAPPER.readTree(m_inputParams.get(StringConstants.minusDays));
            for(final JsonNode day : days) {
                daysList.add(day.asInt());
            }
        } catch (IOException e) {
            throw new HostedUtilsException("Error parsing minus days.", e);
        }
        List<Integer> hitsList = new ArrayList<Integer>();
        try {
            // hitsTotal is parsed the same way and lines up with minusDays index by index, e.g.
            // [2, 3] means 2 hits starting 7 days back and 3 starting 30 days back.
            JsonNode hits = JSON_MAPPER.readTree(m_inputParams.get(StringConstants.hitsTotal));
            for(final JsonNode hitCount : hits) {
                hitsList.add(hitCount.asInt());
            }
        } catch (IOException e) {
            throw new HostedUtilsException("Error parsing hit count totals.", e);
        }
        run(objectId, objectType, siteId, daysList, hitsList, randomlyDistributedHits, favoritesTotal, subscriptionsTotal, rebuildSearchIndex);
        return responseMap;
    }

    /**
     * Adds subscriptionsTotal subscriptions owned by userId on schedule 1 and links each to the
     * workbook through its repository_url; objectType is not used.
     */
    private void addSubscriptionsToWorkbooks(String objectId, int userId, String objectType, Integer siteId, Integer subscriptionsTotal) {
        String subject = "testSubscriptions";
        try {
            String query = "Select repository_url from workbooks where id = ?";
            ResultSet result = queryDatabase(query, objectId);
            if(result.next() == false) {
                s_logger.error("The workbook Id does not exist");
                return;
            }
            String repositoryUrl = result.getString("repository_url");

            for(int i = 0; i < subscriptionsTotal; i++) {
                // Reads the next value of the subscriptions id sequence before inserting; the
                // insert below then draws its own id from the same sequence.
                query = "Select nextval(pg_get_serial_sequence('subscriptions', 'id')) as subscriptionId";
                m_db.queryDatabase(query);
                result = m_db.getResultSet();
                result.next();
                int subscriptionId = result.getInt("subscriptionId");

                query = "INSERT into subscriptions (user_Id, schedule_id, subject, site_id)" +
                        "VALUES(" + "'" + userId + "', '1', '" + subject + "', '" + siteId + "')";
                m_db.updateDatabase(query);

                // Adding one gives the id the insert above is expected to have received, e.g.
                // nextval 40 means the new subscription is 41 and the link row uses 41; this holds
                // only while nothing else draws from the sequence in between.
                subscriptionId++;

                query = "INSERT into subscriptions_Workbooks (subscription_id, repository_url, site_id)" +
                        "VALUES(?, ?, ?)";
                updateDatabase(query, subscriptionId, repositoryUrl, siteId);
            }
        } catch (SQLException e) {
            String errorMessage = String.format("Error due to the following error: %s", e.getMessage());
            throw new HostedUtilsException(errorMessage, e);
        }
    }

    /**
     * Same flow as the workbook variant, linking each new subscription to the view's
     * repository_url in subscriptions_views, whose insert carries no site_id.
     */
    private void addSubscriptionsToViews(String objectId, int userId, String objectType, Integer siteId, Integer subscriptionsTotal) {
        String subject = "testSubscriptions";
        try {
            String query = "Select repository_url from views where id = ?";
            ResultSet result = queryDatabase(query, objectId);
            if(result.next() == false) {
                s_logger.error("The view Id does not exist");
                return;
            }
            String repositoryUrl = result.getString("repository_url");
            
            for(int i = 0; i < subscriptionsTotal; i++) {
                query = "Select nextval(pg_get_serial_sequence('subscriptions', 'id')) as subscriptionId";
                m_db.queryDatabase(query);
                result = m_db.getResultSet();
                result.next();
                int subscriptionId = result.getInt("subscriptionId");

                query = "INSERT into subscriptions (user_Id, schedule_id, subject, site_id)" +
                        "VALUES(" + "'" + userId + "', '1', '" + subject + "', '" + siteId + "')";
                m_db.updateDatabase(query);

                // Same sequence-plus-one prediction as in addSubscriptionsToWorkbooks.
                subscriptionId++;

                query = "INSERT into subscriptions_views (subscription_id, repository_url)" +
                        "VALUES(?, ?)";
                updateDatabase(query, subscriptionId, repositoryUrl);
            }
        } catch (SQLException e) {
            String errorMessage = String.format("Error due to the following error: %s", e.getMessage());
            throw new HostedUtilsException(errorMessage, e);
        }
    }

    /**
     * Creates totalFavorites separate asset lists named favorites and owned by user 1, each
     * holding one item that points at the object, with the object's name and repository_url copied
     * into the item.
     */
    private void addFavorites(String objectId, String objectType, int siteId, int totalFavorites) {
        int assetId = 0;
        try {
            // The sequence value plus one predicts the id of the first list inserted below, and
            // assetId then advances once per favorite: nextval 40 gives lists 41, 42 and 43 for
            // three favorites, as long as no other insert consumes sequence values in between.
            String query = "Select nextval(pg_get_serial_sequence('asset_lists', 'id')) as id";
            m_db.queryDatabase(query);
            ResultSet result = m_db.getResultSet();
            result.next();
            assetId = result.getInt("id");
            assetId++;
            // objectType maps case-insensitively to its table name; any other type is used as the
            // table name as given, after quoting.
            String tableName = objectType;
            if(objectType.compareToIgnoreCase(StringConstants.Workbook) == 0) {
                tableName = StringConstants.Workbooks;
            } else if(objectType.compareToIgnoreCase(StringConstants.View) == 0) {
                tableName = StringConstants.Views;
            } else if (objectType.compareToIgnoreCase(StringConstants.datasource) == 0) {
                tableName = StringConstants.Datasources;
            }
            query = "SELECT * FROM " + quoteIdentifier(tableName) + " Where id = ?";
            result = queryDatabase(query, objectId);
            // The row is not checked here; for an unknown id the cursor is not on a row, so the
            // getString calls raise an SQLException that becomes the HostedUtilsException below.
            result.next();
            String objUrl = result.getString("repository_url");
            String objName = result.getString("name");
            // Single quotes in the name become spaces before it is stored in usedobj_name.
            if (objName.contains("'")) {
                objName = objName.replace("'", " ");
            }
            // User 1 is both the list owner and the item's position value.
            int user = 1;

            for(int i = 0; i < totalFavorites; i++) {
                query = "INSERT into asset_lists (name, owner_id, site_id)" +
                        "VALUES(" + "'favorites','" + user + "','" + siteId + "')";
                // A row count other than 1 is only logged; the loop carries on with the next
                // insert.
                if (m_db.updateDatabase(query) != 1) {
                    s_logger.warn("Query failed to update DB. Query: \n" + query);
                }

                query = "INSERT into asset_list_items (asset_list_id, useable_type, useable_id, position, usedobj_name, usedobj_url, site_id)" +
                        "VALUES(?, ?, ?, ?, ?, ?, ?)";
                // useable_type stores objectType exactly as passed, not the mapped table name.
                if (updateDatabase(query, assetId, objectType, objectId, user, objName, objUrl, siteId) != 1) {
                    s_logger.warn("Query failed to update DB. Query: \n" + query);
                }
                assetId++;
            }
        } catch (SQLException e) {
            String errorMessage = String.format("Error while adding favorites to: " + objectType + " with the id " + objectId);
            throw new HostedUtilsException(errorMessage, e);
        }
    }

    private void addHitsToAllWorkorkbooks(Connection conn, String objectType, int siteId, int numberOfHits,
            Integer minusDays, boolean randomlyDistributedHits, int favoritesTotal) {
        // Gives each workbook on the site a random hit count from 0 to numberOfHits inclusive,
        // spread as dated hits from minusDays back. About 70% of workbooks also get a random
        // number of favorites.
        String query = "Select id from workbooks where site_id =" + siteId;
        int maxHits = numberOfHits;
        try {
            // A scroll-insensitive statement lets the emptiness probe call next and then
            // beforeFirst, so the loop restarts at the first workbook.
            Statement statment = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
            ResultSet result = statment.executeQuery(query);
            if(result.next() == false) {
                s_logger.error("site does not exist or it does not have any workbooks");
                return;
            }
            result.beforeFirst();
            Random rn = Randomness.random;
            while(result.next()) {
                // nextInt(maxHits + 1) includes the cap: numberOfHits 10 gives 0 to 10. A workbook
                // given 0 hits gets no rows, since both the total and the dated loops below then
                // run zero times.
                int randomNumberOfHits = rn.nextInt(maxHits + 1);
                String objectId = result.getString("id");
                addTotalHitsToWorkbook(objectId, siteId, randomNumberOfHits);
                ArrayList<Date> dates = generateDates(randomNumberOfHits, minusDays, randomlyDistributedHits);
                addDatedHitsToWorkbook(objectId, siteId, dates);
                // A favored workbook gets 1 to favoritesTotal favorites, e.g. favoritesTotal 4
                // gives 1 to 4; favoritesTotal 0 gives none even when the draw succeeds.
                boolean isFavored = Math.random() < 0.7;
                int totalFavorites = isFavored && favoritesTotal > 0 ? rn.nextInt(favoritesTotal) + 1 : 0;
                s_logger.debug("adding " + randomNumberOfHits + " hits to a workbook with the following Id " + objectId + ", and the favorites total of "
                        + totalFavorites);
                if(isFavored && totalFavorites > 0) {
                    // Resolves to a workbook type either way: the caller's spelling when it
                    // already names a workbook, otherwise the Workbook constant.
                    String favoriteType = StringConstants.Workbook.equalsIgnoreCase(objectType) ? objectType : StringConstants.Workbook;
                    addFavorites(objectId, favoriteType, siteId, totalFavorites);
                }
            }        
        } catch (SQLException e) {
            String errorMessage = String.format("Error while adding hits to workbooks\n%s", e.getMessage());
            throw new HostedUtilsException(errorMessage, e);
        }
    }

    //addTotalHitsToView
    //inputs: objectID the view Id
    //numberofhits the number of hits
    //siteid is the site id
    private void addTotalHitsToView(String objectId, int siteId, int numberOfhits){
        // Raises the view's cumulative nviews counter in views_stats by numberOfhits. If the view
        // has no row yet, a new one is inserted and owned by the default user's site-level
        // account. The default username is lowercased before it is matched against
        // system_users.name.
        String defaultUser = VizportalApiLibConfig.getInstance().getDefaultUsername().toLowerCase();
        Date dt = new Date();
        try {
            String query = "select id from system_users where name = ?";
            ResultSet result = queryDatabase(query, defaultUser);
            if(result.next() == false) {
                s_logger.error("default User does not exist in the server");
                return;
            }

            int serverUserId = result.getInt("id");
            // The site user is found from the system user id; both are ints and are concatenated
            // into the SQL text.
            query = "select id from users where system_user_id = '" + serverUserId +"' AND site_id=" + siteId;
            m_db.queryDatabase(query);
            result = m_db.getResultSet();
            if(result.next() == false) {
                s_logger.error("default User does not exist in the server");
                return;
            }
            int userId = result.getInt("id");
            query = "Select * from views where id = ?";
            result = queryDatabase(query, objectId);
            if(result.next() == false) {
                s_logger.error("The view Id does not exist");
                return;
            }

            query = "select * from views_stats where view_id = ?";
            result = queryDatabase(query, objectId);
            // If a row exists the hits are added to it, e.g. nviews 12 plus 3 becomes 15, and time
            // is refreshed.
            if(result.next() && objectId.equalsIgnoreCase(result.getString("view_id"))) {
                int totalHist = result.getInt("nviews") + numberOfhits;
                query = "update views_stats "
                        + "set nviews = ?, time = ? where view_id = ?";
                // time receives Date.toString text in the JVM's default format and zone, bound as
                // text like every parameter here.
                updateDatabase(query, totalHist, dt.toString(), objectId);
            }
            else {
                query = "INSERT into views_stats (user_id, view_id, nviews, time, site_id)" +
                        "VALUES(?, ?, ?, ?, ?)";
                updateDatabase(query, userId, objectId, numberOfhits, dt.toString(), siteId);
            }
        } catch (SQLException e) {
            String errorMessage = String.format("Error due to the following error: %s", e.getMessage());
            throw new HostedUtilsException(errorMessage, e);
        }                
    }

    /**
     * Splits numberofHits across the workbook's views. When hits exceed the view count, the first
     * view takes the surplus plus one and every other view takes one. Otherwise the first
     * numberofHits views take one each.
     */
    private void addTotalHitsToWorkbook(String objectId, int siteId, int numberofHits) {
        try {
            String query = "Select * from workbooks where id = ?";
            ResultSet result = queryDatabase(query, objectId);
            if(result.next() == false) {
                s_logger.error("The workbook Id does not exist");
                return;
            }

            String workbookName = result.getString("name");
            int viewsCount = result.getInt("view_count");

            //check if the workbook has views
            if(viewsCount < 1) {
                s_logger.error("The Workbook has zero views");
                return;

            }
            query = "Select * from views where workbook_id = ?";
            ResultSet views = queryDatabase(query, objectId);
            int hits = 0;
            int reminderHits = 0;
            // Example: 7 hits over 3 views gives reminderHits 4; view 1 gets 5, the counter jumps
            // to 5, then views 2 and 3 get 1 each, ending at 7.
            if(numberofHits > viewsCount) {
                reminderHits = numberofHits - viewsCount;
            }
            // Zero hits skips the loop. The view list is rewound after its last row, but the loop
            // needs no more than one pass when view_count matches the real number of views.
            while(hits < numberofHits) {
                views.next();
                s_logger.debug(" adding hit to the " + views.getString("name") + " view in "+ workbookName +" workbook");
                addTotalHitsToView(views.getString("id") ,siteId, reminderHits + 1);
                if(hits == 0) {
                    hits = hits + reminderHits;
                    reminderHits = 0;
                }
                hits++;
                if(views.isLast())
                    views.beforeFirst();
            }
        } catch (SQLException e) {
            String errorMessage = String.format("Error due to the following error: %s", e.getMessage());
            throw new HostedUtilsException(errorMessage, e);
        }
    }



    //generateDate
    //input: minusDays number of days before now at which the generated dates start
    //numberOfHits is the number of dates to generate
    //randomlyDistributedHits is boolean to see if you want the dates randomly spread between the start day and now
    private ArrayList<Date> generateDates(int numberOfHits, int minusDays, boolean randomlyDistributedHits) {
        // Produces numberOfHits dates measured back from now in UTC; a null return means a
        // generated date was judged later than the current time.
        ArrayList<Date> dates = new ArrayList<Date>();

        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        Calendar currentDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // cal becomes the start instant, minusDays days before now; a negative value would place
        // it in the future.
        cal.add(Calendar.DAY_OF_YEAR, -minusDays);
        LocalDate startDate = new LocalDate(cal.getTimeInMillis());
        LocalDate endDate = new LocalDate(currentDate.getTimeInMillis());
        // diffDays counts the days after the start day that random dates may use, excluding today:
        // minusDays 7 gives diffDays 6, so offsets 0 to 6 reach up to yesterday. With minusDays 0,
        // diffDays is -1 and nextInt(0) throws IllegalArgumentException, so random spread needs
        // minusDays of at least 1.
        int diffDays = Days.daysBetween(startDate, endDate).getDays() - 1;

        Random rn = Randomness.random;
        // firstDay keeps the start instant so cal can be reset after each random date.
        Date firstDay = cal.getTime();
        if(randomlyDistributedHits) {
            for(int i = 0; i < numberOfHits; i++) {
                //generate random number
                int randomDays = rn.nextInt(diffDays + 1);
                // The offset and a random time of day are applied to cal, e.g. offset 2 with
                // 14:05:09 gives that time two days after the start day.
                cal.add(Calendar.DAY_OF_YEAR, randomDays);
                int randomHour = rn.nextInt(24);
                cal.set(Calendar.HOUR_OF_DAY, randomHour);
                int randomMinute = rn.nextInt(60);
                cal.set(Calendar.MINUTE, randomMinute);
                int randomSecond = rn.nextInt(60);
                cal.set(Calendar.SECOND, randomSecond);
                dates.add(cal.getTime());
                // Resetting to firstDay keeps offsets from piling up across iterations; the check
                // that follows therefore tests the start instant, which is later than now only for
                // a negative minusDays.
                cal.setTime(firstDay);
                if(cal.getTime().compareTo(currentDate.getTime()) > 0) {
                    s_logger.error(cal.getTime() + " is not within the specified prioed of time");
                    return null;
                }
            }
        } else {
            // Without random spread, cal is reset to firstDay before each date is recorded, so
            // every hit lands on the start instant.
            for(int i = 0; i < numberOfHits; i++) {
                int randomHour = rn.nextInt(24);
                cal.set(Calendar.HOUR_OF_DAY, randomHour);
                int randomMinute = rn.nextInt(60);
                cal.set(Calendar.MINUTE, randomMinute);
                int randomSecond = rn.nextInt(60);
                cal.set(Calendar.SECOND, randomSecond);
                cal.setTime(firstDay); 
                dates.add(cal.getTime());
                if(cal.getTime().compareTo(currentDate.getTime()) > 0) {
                    s_logger.error("Wrong date was generated, " + cal.getTime() + " is passed the current date and time");
                    return null;
                }
            }
        }
        return dates;
    }

    /**
     * @param daysList list of days to be subtracted from today
     * @param hitsList the number of hits per corresponding date
     * @param randomlyDistributedHits if true the corresponding hits will be distributed randomly 
     * @return list of Dates
     */
    private ArrayList<Date> generateDates(List<Integer> daysList, List<Integer> hitsList, boolean randomlyDistributedHits) {
        // Returns null after logging when the lists differ in length. Otherwise it joins each
        // pair's dates in list order, e.g. days [7, 30] with hits [2, 3] gives 2 dates from 7 days
        // back followed by 3 from 30 days back.
        ArrayList<Date> dates = new ArrayList<Date>();
        if(daysList.size() != hitsList.size()) {
            s_logger.error(" minusDays array does not have the same number of elements as the hitsTotal array. Each element in the minusDays array has to have"
                    + " a corresponding hits in the hitsTotal array and vise versa\n" 
                    + "minusDays count: " + daysList.size() + " hitsTotal count: " + hitsList.size());
            return null;
        }
        for (int i = 0; i < hitsList.size(); i++) {
            dates.addAll(generateDates(hitsList.get(i), daysList.get(i), randomlyDistributedHits));   
        }
        return dates;
    }

    /**
     * sets default values to optional parameters
     */
    @Override
    protected void addRequiredCallParameters() {
        // putIfAbsent keeps totals the caller supplied and fills only missing or null ones with 0.
        m_inputParams.putIfAbsent(StringConstants.subscriptionsTotal, "0");
        m_inputParams.putIfAbsent(StringConstants.favoritesTotal, "0");
    }

    /**
     * Builds a scroll-insensitive, read-only statement on the helper's connection, which is what
     * lets callers use beforeFirst and isLast. Every parameter is bound as its toString text with
     * type Types.OTHER, and a null argument stays SQL NULL. JDBC parameter positions start at 1,
     * hence i + 1.
     */
    private PreparedStatement prepareStatement(String query, Object... params) throws SQLException {
        PreparedStatement statement = m_db.getConnection().prepareStatement(query,
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i] == null ? null : params[i].toString(), Types.OTHER);
        }
        return statement;
    }

    private ResultSet queryDatabase(String query, Object... params) throws SQLException {
        PreparedStatement statement = prepareStatement(query, params);
        // closeOnCompletion closes the statement once its result set is closed, since the
        // statement itself never reaches the caller.
        statement.closeOnCompletion();
        return statement.executeQuery();
    }

    /**
     * Returns the driver's affected-row count; try-with-resources closes the statement even when
     * executeUpdate throws.
     */
    private int updateDatabase(String query, Object... params) throws SQLException {
        try (PreparedStatement statement = prepareStatement(query, params)) {
            return statement.executeUpdate();
        }
    }

    /**
     * Wraps a table name in double quotes after lowercasing it with Locale.ROOT and doubling any
     * embedded quote, e.g. Workbooks becomes "workbooks". Locale.ROOT keeps the lowercasing
     * independent of the JVM's default locale.
     */
    private static String quoteIdentifier(String identifier) {
        return "\"" + identifier.toLowerCase(Locale.ROOT).replace("\"", "\"\"") + "\"";
    }
}

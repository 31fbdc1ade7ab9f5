package com.elverel.vizportal.test.helpers;

import com.elverel.test.libraries.utilities.DBUtils;
import com.elverel.test.server.configuration.DatabaseConnection;
import com.elverel.test.server.configuration.ServerTestConfig;

import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;

/**
 * Runs SQL against the configured server database. Arguments are placed into the SQL text with
 * String.format, so quoted string values must not contain single quotes.
 */
public class DbHelper {
  protected static Logger s_logger = Logger.getLogger(DbHelper.class);

  /**
   * Read once when the class loads, so later configuration changes are not seen.
   */
  private static DatabaseConnection s_configDB = ServerTestConfig.getInstance().getDatabase();

  /**
   * Gets a schedule ID for a corresponding backgrounder task of a given type
   * @param taskType the type of task to run
   * @return the schedule id
   */
  public static Integer getScheduleIdForTask(String taskType) {
    String query = String.format("SELECT schedule_id " +
                                        " FROM tasks " +
                                        " WHERE (type = '%s') limit 1"
        , taskType);
    String strResult = DbHelper.execDbQueryScalar(query);
    // A null result gives null. createInteger decodes like Integer.decode, so "010" becomes 8 and
    // "0x10" becomes 16, and non-numeric text throws NumberFormatException.
    return NumberUtils.createInteger(strResult);
  }

  /**
   * Runs a schedule immediately
   * @param scheduleId the id of the schedule to run
   * @return Number of affected rows
   */
  public static Integer runScheduleNow(int scheduleId) {
    String query = String.format("UPDATE schedules " +
                                        " SET run_next_at=now() " +
                                        " WHERE (id = %d)"
        , scheduleId);
    return execDbUpdate(query);
  }

  /**
   * Runs a schedule at a specified time
   * @param scheduleId the id of the schedule to run
   * @param timestampUtc the time to run the schedule
   * @return Number of affected rows
   */
  public static Integer runSchedule(int scheduleId, String timestampUtc) {
    // The timestamp is inserted as a quoted literal with no zone, in the form produced by
    // Timestamp.toString.
    String query = String.format("UPDATE schedules " +
                                        " SET run_next_at='%s' " +
                                        " WHERE (id = %d)"
        , timestampUtc, scheduleId);
    return execDbUpdate(query);
  }

  /**
   * Gets a job ID for a corresponding backgrounder job of a given type and
   * start time.
   * @param jobType the type of job to filter for in the DB
   * @param startDateTimeWithoutTimezone earliest start time to consider
   * @return the backgrounder job ID
   */
  public static Integer getBackgroundJobIdAfterStartDateTime(String jobType, String startDateTimeWithoutTimezone) {
    return getBackgroundJobIdAfterDateTime(jobType, startDateTimeWithoutTimezone, "started_at");
  }

  /**
   * Gets a job ID for a corresponding backgrounder job of a given type and
   * creation time.
   * @param jobType the type of job to filter for in the DB
   * @param startDateTimeWithoutTimezone earliest creation time to consider
   * @return the backgrounder job ID
   */
  public static Integer getBackgroundJobIdAfterCreateDateTime(String jobType, String startDateTimeWithoutTimezone) {
    return getBackgroundJobIdAfterDateTime(jobType, startDateTimeWithoutTimezone, "created_at");
  }

  /**
   * Gets a job ID for a corresponding backgrounder job of a given type and
   * start time
   * @param jobType the type of job to filter for in the DB
   * @param startDateTimeWithoutTimezone earliest start time to consider,
   *                                     WITHOUT timezone information
   * @param dateTimeColumn The date/time column name to filter for >= on
   * @return the backgrounder job ID
   */
  private static Integer getBackgroundJobIdAfterDateTime(
      String jobType, String startDateTimeWithoutTimezone, String dateTimeColumn) {
    // The %% escapes produce LIKE '%jobType%', so any job_type containing jobType matches. In
    // PostgreSQL a descending order puts null started_at first, so a job that has not yet started
    // wins over started ones.
    String query = String.format("SELECT id " +
                                        " FROM background_jobs " +
                                        " WHERE (job_type like '%%%s%%' and %s>='%s') order by started_at desc " +
                                        " limit 1"
        , jobType, dateTimeColumn, startDateTimeWithoutTimezone);
    return NumberUtils.createInteger(DbHelper.execDbQueryScalar(query));
  }

  /**
   * Gets the current progress of a background job. Repeated calls may return
   * different values while the job runs.
   * @param jobId the id of the background job to get the progress for
   * @return the progress of the given background job, or 0 if no integer
   * value could be read
   */
  public static Integer getBackgroundJobProgress(int jobId) {
    String query = String.format("SELECT progress FROM background_jobs WHERE id = %d", jobId);
    String result = DbHelper.execDbQueryScalar(query);
    // Defaults to 0 so that the polling loop keeps waiting while progress is null or unreadable.
    Integer retVal = 0;
    try {
      retVal = Integer.valueOf(result);
    } catch (Exception e) {
      // this will happen when result is null or other none integer values
      s_logger.warn(String.format("Failed to parse integer value '%s'", result), e);
    }

    return retVal;
  }

  /**
   * Gets the finish code for backgrounder tasks.
   * @param jobId the id of the background job to get the finish code for
   * @return the finish code of the given background job, or null if no
   * integer value could be read
   */
  public static Integer getBackgroundJobFinishCode(int jobId) {
    String query = String.format("SELECT finish_code FROM background_jobs WHERE id = %d", jobId);
    String result = DbHelper.execDbQueryScalar(query);
    // Defaults to null so callers can tell a missing finish code apart from a real one.
    Integer retVal = null;
    try {
      retVal = Integer.valueOf(result);
    } catch (Exception e) {
      // this will happen when result is null or other none integer values
      s_logger.warn(String.format("Failed to parse integer value '%s'", result), e);
    }

    return retVal;
  }

  /**
   * Gets number of records of specified trigger function.
   * @param triggerFunctionName the trigger function name
   * @return true or false
   */
  public static Boolean checkIfTriggerFunctionExist(String triggerFunctionName) {
    String query = String.format("SELECT COUNT(*) FROM pg_trigger " +
            "WHERE tgname like '%s'"
        , triggerFunctionName);
    // True only when exactly one trigger matches. The name is a LIKE pattern, so % and _ in it act
    // as wildcards.
    return NumberUtils.createInteger(DbHelper.execDbQueryScalar(query)) == 1;
  }

  /**
   * Gets number of events tied to a datasource given an event type
   * @param dsId the datasource id to filter events on
   * @param siteId the site id to filter events on
   * @param eventType the event type to filter events on
   * @return Number of records
   */
  public static Integer getNumberOfDatasourceEvents(String dsId, String siteId, int eventType) {
    // dsId and siteId are inserted unquoted, so they must be numeric text.
    String query = String.format("SELECT COUNT(*) FROM datasource_events " +
            "WHERE datasource_id = %s AND site_id = %s AND event_type = %d"
        , dsId, siteId, eventType);
    return NumberUtils.createInteger(DbHelper.execDbQueryScalar(query));
  }

  //region DB Query Helpers

  private static String execDbQueryScalar(String query) throws RuntimeException {
    String strResult;
    try {
      // SQLException is logged and rethrown unchecked, so the helpers declare no checked
      // exceptions and the test fails with the original cause.
      strResult = DBUtils.execQueryScalar(query, getConnectionString(), s_configDB.getDatabaseName(),
          s_configDB.getUserName(), s_configDB.getPassword(), new String[0]);
    } catch (SQLException e) {
      s_logger.error("SQL Exception", e);
      throw new RuntimeException(e);
    }
    return strResult;
  }

  private static Integer execDbUpdate(String query) throws RuntimeException {
    Integer numRows;
    try {
      numRows = DBUtils.execUpdate(query, getConnectionString(), s_configDB.getDatabaseName(),
          s_configDB.getUserName(), s_configDB.getPassword());
    } catch (SQLException e) {
      s_logger.error("SQL Exception", e);
      throw new RuntimeException(e);
    }
    return numRows;
  }

  private static String getConnectionString() {
    // A templated connection string takes the server name and then the port, in that order.
    if (StringUtils.contains(s_configDB.getConnectionString(), "%s")) {
      return String.format(s_configDB.getConnectionString(), s_configDB.getServerName(), s_configDB.getPort());
    }
    return s_configDB.getConnectionString();
  }
  //endregion
}

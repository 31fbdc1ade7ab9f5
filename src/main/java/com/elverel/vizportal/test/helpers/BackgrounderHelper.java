package com.elverel.vizportal.test.helpers;

import java.sql.Timestamp;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Assert;

/**
 * Schedules backgrounder tasks through the database and polls for their jobs. Every wait blocks
 * the calling thread, and any missing schedule or job fails the test through a JUnit assertion.
 */
public class BackgrounderHelper {
  private static int s_waitSeconds = 30;

  protected static Logger s_logger = Logger.getLogger(BackgrounderHelper.class);

  /**
   * Runs backgrounder job immediately and returns result
   * @param taskType type of backgrounder job
   * @param jobType job type for query of the database
   * @return completion code
   */
  public static Integer runBackgrounderJob(String taskType, String jobType) {
    String startTime = startBackgrounderJob(taskType);
    return waitForBackgrounderJobToComplete(startTime, jobType);
  }

  /**
   * Kick off Backgrounder job to run immediate
   * @param taskType type of backgrounder job
   * @return the UTC timestamp the schedule was set to run at
   */
  public static String startBackgrounderJob(String taskType) {
    // The start time is returned so the caller only looks for jobs created after it.
    DateTime dt = new DateTime(DateTimeZone.UTC);
    // Going through LocalDateTime keeps the UTC field values, so the string shows UTC wall-clock
    // time with no zone. It is both the schedule's run time and the lower bound for finding the
    // new job.
    String timestampUtc = new Timestamp(dt.toLocalDateTime().toDate().getTime()).toString();

    Integer scheduleId = DbHelper.getScheduleIdForTask(taskType);
    Assert.assertNotNull(scheduleId);
    s_logger.debug(String.format("Found schedule id: '%s' for task '%s'", scheduleId, taskType));

    Integer numRows = DbHelper.runSchedule(scheduleId, timestampUtc);
    Assert.assertNotNull(numRows);
    s_logger.debug(String.format("Running SQL to schedule id '%s' immediately returned '%s' rows", scheduleId, numRows));
    return timestampUtc;
  }

  /**
   * Wait for backgrounder job to complete
   * @param jobType job type for query of the database
   * @return completion code
   */
  public static Integer waitForBackgrounderJobToComplete(String jobType) {

    // Without a known start time, look back s_waitSeconds (30) so that a job created up to 30
    // seconds ago is still found.
    String timestampUtc = new Timestamp(new DateTime(DateTimeZone.UTC).minusSeconds(s_waitSeconds)
        .toLocalDateTime().toDate().getTime()).toString();

    return waitForBackgrounderJobToComplete(timestampUtc, jobType);
  }

  /**
   * Wait for backgrounder job to complete
   * @param timestampUtc timestamp where to start waiting for job
   * @param jobType job type for query of the database
   * @return completion code
   */
  public static Integer waitForBackgrounderJobToComplete(String timestampUtc, String jobType) {
    return waitForBackgrounderJobToComplete(timestampUtc, jobType, 20 /*maxIterations*/);
  }

  /**
   * Wait for backgrounder job to complete
   * @param timestampUtc timestamp where to start waiting for job
   * @param jobType job type for query of the database
   * @param maxIterations max number of times to check for completion
   * @return completion code
   */
  public static Integer waitForBackgrounderJobToComplete(String timestampUtc, String jobType, int maxIterations) {

    Integer bgJobId = getBackgroundJobId(timestampUtc, jobType, maxIterations);
    Assert.assertNotNull(bgJobId);

    // give background job extra second to update the result
    threadSleepSeconds(1);

    return waitForBackgrounderJobToComplete(bgJobId, maxIterations);
  }

  /**
   * Wait for backgrounder job to complete
   * @param bgJobId job ID for checking the db
   * @param maxIterations max number of times to check for completion
   * @return completion code
   */
  public static Integer waitForBackgrounderJobToComplete(Integer bgJobId, int maxIterations) {

    Integer percentComplete = 0;

    // The sleep grows with i (0, 1, 2, ... seconds), so 20 iterations wait at most 0+1+...+19 =
    // 190 seconds plus query time. If the iterations run out first, the finish code is still read
    // and may be null.
    for (int i = 0; i < maxIterations && percentComplete < 100; i++) {
      threadSleepSeconds(i);
      percentComplete = DbHelper.getBackgroundJobProgress(bgJobId);
      s_logger.debug(String.format("Backgrounder job percent complete: '%d'; Iteration '%d'", percentComplete, i));
    }

    Integer finishCode = DbHelper.getBackgroundJobFinishCode(bgJobId);
    s_logger.debug(String.format("Backgrounder job finish code: '%s'", finishCode));
    return finishCode;
  }

  public static Integer getBackgroundJobId(String timestampUtc, String jobType, int maxIterations) {
    // The job may not be recorded in the database right away, so poll with an increasing
    // delay until it shows up or the iterations run out.
    Integer bgJobId = null;
    // The <= makes maxIterations + 1 queries. With 20 the sleeps add up to 210 seconds, and the
    // result is null if the job never shows up.
    for (int i = 0; i <= maxIterations && bgJobId == null; i++) {
      threadSleepSeconds(i);
      bgJobId = DbHelper.getBackgroundJobIdAfterCreateDateTime(jobType, timestampUtc);
      s_logger.debug(String.format("Backgrounder job ID is '%d'; Iteration '%d'", bgJobId, i));
    }
    return bgJobId;
  }

  public static void threadSleepSeconds(int seconds) {
    try {
      // An interrupt ends the sleep early and is logged, and the interrupt flag is kept set so
      // later sleeps return at once and the caller's polling ends quickly.
      Thread.sleep(seconds * 1000);
    } catch (InterruptedException e) {
      s_logger.debug("Sleep exception: " + e.getMessage());
      Thread.currentThread().interrupt();
    }
  }
}

/*
 * Tests BackgrounderHelper and VersioningUtils, with the Backgrounder thread in place of a
 * backgrounder. setUp gives each known task a schedule far in the future plus a tasks row, then
 * starts the thread with a job type and a finish code per task. Once the helpers make a schedule
 * due, the thread sees it within about 100 ms. It records a job at progress 0, waits 2.5 seconds,
 * then sets progress 100 and the task's finish code. tearDown stops the thread and rethrows any
 * error it caught.
 */
package com.elverel.vizportal.test.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInRepository;

/**
 * Runs background tasks through the repository database. No backgrounder process is here, so a
 * test thread plays it: it only reacts to a schedule the code under test made due, records the
 * job in background_jobs and finishes it a little later with the finish code of its task.
 */
public class BackgrounderHelperTest {

    private static final String MIGRATE_TASK = "MigrateContentVersionFilesTask";
    private static final String MIGRATE_JOB = ":migrate_content_version_files";
    private static final String FAILING_TASK = "FailingTestTask";
    private static final String FAILING_JOB = ":failing_test_job";

    private Backgrounder m_backgrounder;

    @Before
    public void setUp() throws Exception {
        StandInRepository.load();
        for (String task : new String[] {MIGRATE_TASK, FAILING_TASK}) {
            // The far-future run_next_at keeps the schedule from being due until code under test
            // moves it. RETURNING gives the new id as a string.
            String scheduleId = StandInRepository.scalar("INSERT INTO schedules (run_next_at) VALUES ('2099-01-01') RETURNING id");
            StandInRepository.update("INSERT INTO tasks (type, schedule_id) VALUES (?, ?)", task, Integer.valueOf(scheduleId));
        }
        m_backgrounder = new Backgrounder(Map.of(MIGRATE_TASK, MIGRATE_JOB, FAILING_TASK, FAILING_JOB),
                Map.of(MIGRATE_TASK, 0, FAILING_TASK, 1));
        m_backgrounder.start();
    }

    @After
    public void tearDown() throws Throwable {
        // interrupt ends the thread's sleep with InterruptedException, which ends its loop. join
        // waits for that before m_failure is read.
        m_backgrounder.interrupt();
        m_backgrounder.join();
        if (m_backgrounder.m_failure != null) {
            throw m_backgrounder.m_failure;
        }
    }

    @Test
    public void runBackgrounderJobWaitsForTheJobAndReturnsItsFinishCode() {
        assertEquals(Integer.valueOf(0), BackgrounderHelper.runBackgrounderJob(MIGRATE_TASK, MIGRATE_JOB));
    }

    @Test
    public void runBackgrounderJobReturnsAFailureCode() {
        assertEquals(Integer.valueOf(1), BackgrounderHelper.runBackgrounderJob(FAILING_TASK, FAILING_JOB));
    }

    @Test
    public void runRevisionMigrationJobReturnsOnlyWhenTheJobHasFinished() throws Exception {
        VersioningUtils.runRevisionMigrationJob();
        // Progress 100 shows the migration job had finished by the time the helper returned.
        assertEquals("100", StandInRepository.scalar("SELECT progress FROM background_jobs WHERE job_type = ?", MIGRATE_JOB));
    }

    @Test
    public void aTaskWithoutScheduleFailsTheTestAtOnce() throws Exception {
        assertThrows(AssertionError.class, () -> BackgrounderHelper.startBackgrounderJob("NoSuchTask"));
        // No schedule was moved earlier, so the unknown task failed without making any schedule
        // due.
        assertNull(StandInRepository.scalar("SELECT id FROM schedules WHERE run_next_at < '2099-01-01'"));
    }

    /** Plays the backgrounder: runs the task of every due schedule as a job of 2.5 seconds. */
    private static final class Backgrounder extends Thread {
        private final Map<String, String> m_jobTypes;
        private final Map<String, Integer> m_finishCodes;
        /**
         * Holds any error other than an interrupt so tearDown can fail the test with it. It is
         * volatile because the test thread reads it.
         */
        private volatile Throwable m_failure;

        Backgrounder(Map<String, String> jobTypes, Map<String, Integer> finishCodes) {
            m_jobTypes = jobTypes;
            m_finishCodes = finishCodes;
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // Setting run_next_at to NULL claims the due schedule, so each one runs only
                    // once. The RETURNING id is null when nothing is due.
                    String scheduleId = StandInRepository.scalar(
                            "UPDATE schedules SET run_next_at = NULL WHERE run_next_at <= now() AT TIME ZONE 'UTC' RETURNING id");
                    if (scheduleId != null) {
                        String task = StandInRepository.scalar("SELECT type FROM tasks WHERE schedule_id = ?", Integer.valueOf(scheduleId));
                        // The job type comes from the task's type through m_jobTypes, and the job
                        // starts at progress 0.
                        String jobId = StandInRepository.scalar("INSERT INTO background_jobs (job_type, progress, created_at, started_at) "
                                + "VALUES (?, 0, now() AT TIME ZONE 'UTC', now() AT TIME ZONE 'UTC') RETURNING id", m_jobTypes.get(task));
                        // The job stays unfinished for 2.5 seconds, so the helpers must really
                        // wait for progress 100.
                        Thread.sleep(2500);
                        StandInRepository.update("UPDATE background_jobs SET progress = 100, finish_code = ? WHERE id = ?",
                                m_finishCodes.get(task), Integer.valueOf(jobId));
                    }
                    // Polls every 100 ms whether or not a schedule was found.
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                // the test is over
            } catch (Throwable t) {
                m_failure = t;
            }
        }
    }
}

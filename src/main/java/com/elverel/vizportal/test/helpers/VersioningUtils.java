package com.elverel.vizportal.test.helpers;

/**
 * Enables you to perform common Versioning tasks.
 *
 */

public class VersioningUtils {

    private static String s_migrationTaskName = "MigrateContentVersionFilesTask";
    private static String s_migrationJobName = ":migrate_content_version_files";

    /**
     * Starts the content version files migration backgrounder job and waits
     * for it to complete.
     */
    public static void runRevisionMigrationJob() {
        // The start time goes to the wait along with the job name, so the job must be started
        // first.
        String startTime = BackgrounderHelper.startBackgrounderJob(s_migrationTaskName);
        BackgrounderHelper.waitForBackgrounderJobToComplete(startTime, s_migrationJobName);
    }
}

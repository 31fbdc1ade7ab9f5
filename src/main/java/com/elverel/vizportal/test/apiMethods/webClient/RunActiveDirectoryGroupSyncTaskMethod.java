/*
 * Names the runActiveDirectoryGroupsSyncTask call and otherwise inherits everything from
 * AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public class RunActiveDirectoryGroupSyncTaskMethod extends AutoWebClientAPIMethod {
    @Override
    public String getMethodName() {
        return "runActiveDirectoryGroupsSyncTask";
    }
}

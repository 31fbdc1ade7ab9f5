/*
 * Workbook test helpers: one publishes a list of files as successive revisions of one workbook and
 * checks the revision count, the other checks a downloaded size against the uploaded size within a
 * 2% band.
 */
package com.elverel.vizportal.test.helpers;

import com.elverel.vizportal.test.serverStateManager.ServerStateManager;
import com.elverel.vizportal.test.serverStateManager.UserPool;
import com.elverel.vizportal.test.webClientApi.viewmodels.WorkbooksVersionListViewModel;

import java.util.List;

import org.apache.log4j.Logger;
import org.junit.Assert;

public class WorkbookUtils {
    protected static Logger s_logger = Logger.getLogger(WorkbookUtils.class);
    private static final float WORKBOOK_SIZE_TOLERANCE = 0.02f; // 2% tolerance

    /**
     * Each file is published under the same project and name, so each adds a revision; the id from
     * the last publish is used to fetch the versions. An empty list leaves the id at -1.
     */
    public static String publishWorkbookRevisionsFromList(ServerStateManager stateMgr, String site, UserPool user, String project, String wbName, List<ServerStateManager.WorkbookFile> workbookFileList) {
        ServerStateManager.loginViaApi(site, user);
        String workbookId = "-1";
        for(ServerStateManager.WorkbookFile workbookFile : workbookFileList) {
            workbookId = stateMgr.publishWorkbook(project, wbName, workbookFile, null).workbookId;
        }
        WorkbooksVersionListViewModel versions = stateMgr.getWorkbookVersions(workbookId, workbookFileList.size());
        Assert.assertEquals("totalCount element should equal total revision count", Integer.valueOf(workbookFileList.size()), versions.totalCount);
        return workbookId;
    }

    public static void validateSizeLooseComparison(long uploadFileSize, long downloadByteArraySize) {

        s_logger.debug("Uploaded file size (bytes): " + uploadFileSize);
        s_logger.debug("Downloaded byte array size (bytes): " + downloadByteArraySize);

        // add +- 2% tolerance
        long upperSize = uploadFileSize + (long)(uploadFileSize * WORKBOOK_SIZE_TOLERANCE);
        long lowerSize = uploadFileSize - (long)(uploadFileSize * WORKBOOK_SIZE_TOLERANCE);

        Assert.assertTrue(
                "expected downloaded workbook size to be close to the uploaded size",
                downloadByteArraySize < upperSize && downloadByteArraySize > lowerSize);
    }


}

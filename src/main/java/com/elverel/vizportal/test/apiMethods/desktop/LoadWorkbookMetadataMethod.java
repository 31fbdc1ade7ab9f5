/*
 * Builds a flat string map from a YAML file found at resourcesFolder joined with filePath, so
 * later steps can read its values by key. runit does all the work and returns an empty map when
 * the file cannot be opened or read. defaultVerification only checks that viewsCount was set, so
 * that early return makes it fail.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads the .yml metadata file that lies beside a workbook (resourcesFolder/filePath) and flattens
 * it into the map that CreateWorkbooksMethod reads: the top-level values as they are, each view of
 * the "views" list as views.N.name/fields/title/caption/sheettype/thumbnail, and viewsCount.
 * No server call is made.
 */
public class LoadWorkbookMetadataMethod extends VerifiableDesktopApiMethodBase {

    @Override
    protected Map<String, Object> runit() {
        Map<String, Object> responseMap = new HashMap<String, Object>();
        File metadataFile = new File(m_inputParams.get(StringConstants.resourcesFolder, ""), m_inputParams.get(StringConstants.filePath, ""));
        Map<String, Object> metadata;
        // try-with-resources closes the stream whether or not parsing succeeds.
        try (InputStream in = new FileInputStream(metadataFile)) {
            metadata = new Yaml().load(in);
        } catch (IOException e) {
            s_logger.error("Failed to read workbook metadata " + metadataFile + ": " + e);
            return responseMap;
        }
        // Views are numbered in list order, so the second view's title is stored under
        // views.1.title, and viewsCount ends as the number of views read.
        int viewsCount = 0;
        for (Map.Entry<String, Object> entry : metadata.entrySet()) {
            if ("views".equals(entry.getKey()) && entry.getValue() instanceof List) {
                for (Object view : (List<?>) entry.getValue()) {
                    for (Map.Entry<?, ?> field : ((Map<?, ?>) view).entrySet()) {
                        responseMap.put("views." + viewsCount + "." + field.getKey(),
                                field.getValue() == null ? "" : String.valueOf(field.getValue()));
                    }
                    viewsCount++;
                }
            } else {
                // Every other top-level value is stored as a string, with null stored as an empty
                // string; a views entry that is not a list takes this path too.
                responseMap.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        responseMap.put(StringConstants.viewsCount, String.valueOf(viewsCount));
        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        Assert.assertNotNull("No workbook metadata was read", m_response.get(StringConstants.viewsCount));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.viewsCount);
    }
}

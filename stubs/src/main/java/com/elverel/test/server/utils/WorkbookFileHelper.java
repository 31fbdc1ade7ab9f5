// Replacement for the maker's outside test library, which is not available here:
// holds a workbook file after checking that it can be read.
package com.elverel.test.server.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class WorkbookFileHelper {
    private final File m_file;

    public WorkbookFileHelper(File file) throws IOException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException("Workbook file not found: " + file);
        }
        if (!file.canRead()) {
            throw new IOException("Workbook file is not readable: " + file);
        }
        m_file = file;
    }

    public File getFile() {
        return m_file;
    }
}

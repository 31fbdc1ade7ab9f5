// Replacement for the maker's outside test library, which is not available here:
// resolves configured relative paths against the jar or class folder the code was loaded from.
package com.elverel.test.server.utils;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class FilePathHelper {

    private FilePathHelper() {
    }

    /**
     * A blank or absolute path is returned as given. A relative one is resolved against the folder
     * of codeSourcePath: the folder holding it when it is a jar file, itself when it is a folder.
     */
    public static String getAbsPath(String relativePath, String codeSourcePath) {
        if (relativePath == null || relativePath.trim().isEmpty()) {
            return relativePath;
        }
        if (new File(relativePath).isAbsolute() || codeSourcePath == null) {
            return relativePath;
        }
        // The code-source path comes from a URL, so it is %-encoded ("+" is a literal plus there).
        String decoded = URLDecoder.decode(codeSourcePath.replace("+", "%2B"), StandardCharsets.UTF_8);
        if (decoded.matches("^/[A-Za-z]:/.*")) {
            decoded = decoded.substring(1); // "/C:/x" on Windows
        }
        File base = new File(decoded);
        if (!base.isDirectory()) {
            base = base.getAbsoluteFile().getParentFile();
        }
        return new File(base, relativePath).toPath().toAbsolutePath().normalize().toString();
    }
}

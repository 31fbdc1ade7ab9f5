package com.elverel.vizportal.test.yamlTestCaseHelpers;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Collects .yml files under a root directory, recursing into subdirectories, filtered by include
 * and exclude regex sets.
 */
public class FileFilterer {
    protected static Logger s_logger = Logger.getLogger(FileFilterer.class);

    private final File m_searchPath;

    private final Set<String> m_includeFilters;
    private final Set<String> m_excludeFilters;

    private Pattern m_includeRegex;
    private Pattern m_excludeRegex;

    /**
     * Canonicalizing gives stable absolute paths for the include regexes to match; on IOException
     * the path is used unchanged.
     */
    public FileFilterer(File path, Set<String> includeFilters, Set<String> excludeFilters) {
        File searchPath = null;
        try {
            searchPath = path.getCanonicalFile();
        } catch (IOException e) {
            // If our call to canonicalize failed, just use the path.
            searchPath = path;
        }
        m_searchPath = searchPath;
        // The sets are stored by reference; regexes are compiled on first use, so set changes
        // after that are ignored.
        m_includeFilters = includeFilters;
        m_excludeFilters = excludeFilters;
    }

    /**
     * Return the list of files that match the filters used to construct this object.
     *
     * @return Returns a list of all YML files under the m_searchPath directory. Includes sub-dirs
     */
    public List<File> getFilteredFiles() {
        // Create a start list to hold all the YML files to be processed
        List<File> ymlFiles = new ArrayList<File>();
        s_logger.info("Reading test files from: " + m_searchPath.toString());
        getYmlRecursive(ymlFiles, m_searchPath);
        return ymlFiles;
    }

    /**
     * Recursively get a list of yml files under the searchDir parameter
     *
     * @param fileList:  a List of files to be appended to
     * @param searchDir: a directory name to recurse into
     */
    private void getYmlRecursive(List<File> fileList, File searchDir) {
        File[] files = searchDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File path) {
                String name = path.getName();
                String fullPath = path.getAbsolutePath();

                // Exclusion tests only the bare name, so an excluded directory name prunes its
                // whole subtree.
                if (matchesExcludeFilters(name))
                    return false;

                // Only include ".yml" files that match the include filters, and directories
                if (path.isFile() && name.endsWith(".yml") && matchesIncludeFilters(fullPath)) {
                    // Files that match our includes should be found.
                } else if (path.isDirectory()) {
                    // Directories should be found no matter what.
                } else {
                    return false;
                }

                return true;
            }
        });
        if (files == null) {
            s_logger.error("Cannot read test folder: " + searchDir);
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                fileList.add(file);
            } else {
                getYmlRecursive(fileList, file);
            }
        }
    }

    /**
     * Takes a filename and returns true if it matches any include filters and therefore should be
     * included in the results or false otherwise
     *
     * @param fileName - The complete canonical path+filename to check match against filters
     * @return - true if it matches filters, or false if it does not
     */
    public boolean matchesIncludeFilters(String fileName) {
        if (fileName == null) {
            throw new IllegalArgumentException("fileName parameter may not be null");
        }
        if (m_includeRegex == null) {
            // With null or empty filters every name passes, and nothing is cached.
            if (m_includeFilters == null || m_includeFilters.size() == 0) {
                return true;
            }

            // Build a regex following a pattern like "(filter1)|(filter2)|(filter3)", so that we match if
            // any one filter is true (united logic)
            m_includeRegex = Pattern.compile("(" + StringUtils.join(m_includeFilters, ")|(") + ")",
                    Pattern.CASE_INSENSITIVE);
        }

        // If the filename matches the pattern return true, otherwise return false
        Matcher m = m_includeRegex.matcher(fileName);
        return m.find();
    }

    /**
     * Takes a filename and returns true if it matches any exclude filters and therefore should not
     * be included in the results or false otherwise
     *
     * @param fileName - The complete canonical path+filename to check match against filters
     * @return - true if it should not be in results set, or false if it can be included
     */
    public boolean matchesExcludeFilters(String fileName) {
        if (fileName == null) {
            throw new IllegalArgumentException("fileName parameter may not be null");
        }
        if (m_excludeRegex == null) {
            if (m_excludeFilters == null || m_excludeFilters.size() == 0) {
                return false;
            }

            // Build a regex following a pattern like "(filter1)|(filter2)|(filter3)", so that we match if
            // any one filter is true (united logic)
            m_excludeRegex = Pattern.compile("(" + StringUtils.join(m_excludeFilters, ")|(") + ")",
                    Pattern.CASE_INSENSITIVE);
        }

        // If the filename does not match the pattern return false, otherwise return true
        Matcher m = m_excludeRegex.matcher(fileName);
        return m.find();
    }
}

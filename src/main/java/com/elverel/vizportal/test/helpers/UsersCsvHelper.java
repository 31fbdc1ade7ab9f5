/*
 * Turns test parameters into a users CSV file and the multipart body parts that upload it.
 * createCsvString builds one comma-separated line per user from numbered or unnumbered parameter
 * keys. generateCsvFile writes that text as UTF-8 to a randomly named file in the system temp
 * directory. createPostBodyParts wraps the file and a reason string as the uploaded_file and
 * reason parts, and write failures end the calling test through JUnit's Assert.fail.
 */
package com.elverel.vizportal.test.helpers;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.log4j.Logger;
import org.junit.Assert;

public class UsersCsvHelper
{
    protected static Logger s_logger = Logger.getLogger(UsersCsvHelper.class);

    /**
     * Returns a map keyed by part name; the file part is always present, and the reason part is
     * added only when the reason is non-null and its StringBody can be built.
     */
    public static Map<String, ContentBody> createPostBodyParts(ParamsMap inputParams) {
        Map<String, ContentBody> bodyParts = new HashMap<String, ContentBody>();

        String userCsvFilename = generateCsvFile(inputParams);
        FileBody userBodyPart = null;

        userBodyPart = new FileBody(new File(userCsvFilename), "application/vnd.ms-excel");
        bodyParts.put("uploaded_file", userBodyPart);

        String reason = inputParams.get(StringConstants.reason, "import");
        StringBody reasonBodyPart = null;
        if (reason != null) {
            try {
                reasonBodyPart = new StringBody(reason);
            } catch (UnsupportedEncodingException ex) {
                s_logger.error(ex.toString());
                // On encoding failure the error is only logged and the map is returned with just
                // the file part.
                return bodyParts;
            }
            bodyParts.put(StringConstants.reason, reasonBodyPart);
        }

        return bodyParts;
    }

    /**
     * Each call writes a new file named by a random alphanumeric string plus .csv and returns its
     * full path.
     */
    public static String generateCsvFile(ParamsMap inputParams) {

        String folder = System.getProperty("java.io.tmpdir");      // Get temp directory depending upon OS
        String fileName = Randomness.random.nextAlphanumeric() + ".csv";
        String filePath = new File(folder, fileName).getPath();
        Writer out = null;
        try {
            out = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(filePath), "UTF-8"));
            // Stripping removes the trailing newline that createCsvString adds after the last
            // user, so the file does not end in an empty line; it also trims any leading
            // whitespace of the first line.
            String csvString = StringUtils.strip(createCsvString(inputParams));
            // Multi-line content is logged with each following line indented by a tab.
            if (csvString.contains("\n")) {
                s_logger.info("Creating csv file with content: \n" + csvString.replace("\n", "\n\t"));
            } else {
                s_logger.info("Creating csv file with content: \t" + csvString);
            }
            out.append(csvString);
            out.flush();
        } catch (IOException ex) {
            // Assert.fail throws an AssertionError, so after the finally block closes the writer
            // the test ends instead of receiving a path to an incomplete file.
            Assert.fail("Unable to write user csv file entry to file. Exception. Exception:" + ex.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                Assert.fail("Unable to write user csv file entry to file. Exception. Exception:" + ex.getMessage());
            }
        }
        return filePath;
    }
    /**
     * Each entry in the username csv file represents a user in the DB. Default license level
     * is interactor and default administrator is system.
     * @param inputParams the user attributes, optionally numbered per user
     * @return the csv content, one line per user
     */
    public static String createCsvString(ParamsMap inputParams) {

        StringBuilder userCsvStringBuilder = new StringBuilder();

        // The count selects the key scheme. When it is absent, one user is read from unsuffixed
        // keys; when it is present, users 1 to N are read from keys with their number appended, so
        // a count of "2" reads the username key plus 1 and plus 2.
        String userCountString = inputParams.get(StringConstants.userCount);
        int userCount = 1;
        // Default to 1 if no value specified
        if (userCountString != null) {
            // A non-numeric value throws NumberFormatException, and zero or a negative count
            // produces an empty string.
            userCount = Integer.parseInt(userCountString);
        }

        for (int i = 1; i <= userCount; i++) {
            String counterSuffix = Integer.toString(i);
            // Single user import where the count is not parameterized
            if (userCountString == null && userCount == 1) {
                counterSuffix = "";
            }

            String userName = inputParams.get(StringConstants.username + counterSuffix);
            String password = inputParams.get(StringConstants.password + counterSuffix);
            String fullName = inputParams.get(StringConstants.fullname + counterSuffix);
            String licenseLevel = inputParams.get(StringConstants.licenseLevel + counterSuffix, "interactor");
            String administrator = inputParams.get(StringConstants.administrator + counterSuffix, "system");
            String publisher = inputParams.get(StringConstants.publisher + counterSuffix, "yes");
            String email = inputParams.get(StringConstants.email + counterSuffix);

            // Columns are user name, password, full name, license level, administrator, publisher
            // and email. A missing optional value leaves an empty field but keeps its comma, so
            // every line has seven fields. A null user name is appended as the text null.
            userCsvStringBuilder.append(userName);
            userCsvStringBuilder.append(',');
            if (password != null) {
                userCsvStringBuilder.append(password);
            }
            userCsvStringBuilder.append(',');
            if (fullName != null) {
                userCsvStringBuilder.append(fullName);
            }
            userCsvStringBuilder.append(',');
            userCsvStringBuilder.append(licenseLevel);
            userCsvStringBuilder.append(',');
            userCsvStringBuilder.append(administrator);
            userCsvStringBuilder.append(',');
            userCsvStringBuilder.append(publisher);
            userCsvStringBuilder.append(',');
            if (email != null) {
                userCsvStringBuilder.append(email);
            }
            // Every line, including the last, ends with a newline, and generateCsvFile strips the
            // final one.
            userCsvStringBuilder.append('\n');
        }

        return userCsvStringBuilder.toString();
    }

}

package com.elverel.vizportal.test.serverStateManager;

import com.sun.jna.Platform;
import com.elverel.vizportal.test.webClientApi.WebClientApi;
import com.elverel.vizportal.test.webClientApi.WebClientResponse;
import com.elverel.vizportal.test.webClientApi.viewmodels.SessionViewModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.junit.Assert;

public class Utils {
    private static WebClientApi s_webClientApi;

    static {
        s_webClientApi = WebClientApi.getNewInstance();
    }

    /**
     * Return domain name of the current machine on which the test is running.
     * @return The domain name of the current machine on which the test is running.
     */
    public static String getCurrentDomainName() {
        // On Linux the name comes from the dnsdomainname command, with all output lines joined
        // without separators. Elsewhere it comes from USERDNSDOMAIN, lower-cased. That variable
        // must be set, since toLowerCase is called on it directly.
        if (Platform.isLinux()) {
            // get current dns domain
            try {
                Process p = new ProcessBuilder("bash", "-c", "dnsdomainname").start();
                StringBuilder sb = new StringBuilder();
                try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                    String response;

                    while ((response = br.readLine()) != null) {
                        sb.append(response);
                    }
                    p.waitFor();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new RuntimeException("cannot get domain name on Linux", e);
                } finally {
                    p.destroy();
                }
                return sb.toString();
            } catch (IOException e) {
                throw new RuntimeException("cannot get domain name on Linux", e);
            }
        } else {
            return System.getenv("USERDNSDOMAIN").toLowerCase();
        }
    }

    /***
     *
     * @return true if user timezone preference is enabled.
     */
    public static boolean isUserTimeZoneEnabled() {
        WebClientResponse<SessionViewModel> resp = s_webClientApi.getSessionInfo();
        Assert.assertEquals("Get session info expected Response Code 200", 200, resp.responseCode);
        // Requires a 200 session response. A missing flag counts as disabled.
        Boolean isUserTimeZoneEnabled = resp.viewModel.server.isUserTimeZoneEnabled;
        return (isUserTimeZoneEnabled == null) ? false : isUserTimeZoneEnabled;
    }

    /***
     * Format the datetime coming from the server using the en_US format.
     * @param datetime
     * @return String formatted date
     */
    public static String formatDateTime(DateTime datetime) {
        return formatDateTime(datetime, LocaleEnum.ENGLISH_US);
    }

    public static String formatDateTime(DateTime datetime, LocaleEnum locale) {

        // The API name is split on "_": en_US gives language en and region US. A name with no
        // underscore makes the region lookup throw.
        String language = locale.apiName().split("_")[0];
        String region = locale.apiName().split("_")[1];
        Locale jodaLocale = new Locale(language, region);
        // The locale is built before this check, so the locale argument must be valid even when
        // datetime is null. A null datetime gives an empty string.
        if (datetime != null) {
            String strFormat = datetime.toString(getDateTimeFormat(locale), jodaLocale);
            return strFormat;
        }
        return "";
    }

    public static String formatDateTime(Date dateTime, LocaleEnum locale) {
        return formatDateTime(new DateTime(dateTime), locale);
    }

    public static String formatDateTime(String date) {
        // Null or empty input gives an empty string. Otherwise the text is parsed as a date and
        // formatted in en_US.
        if (!StringUtils.isEmpty(date))
            return formatDateTime(new DateTime(date));
        return "";
    }

    /***
     * helper to return formatted date time format for main languages (eg: for en_US show as Mar 8, 2016, 1:13 PM)
     * @param locale
     * @return pattern
     */
    private static String getDateTimeFormat(LocaleEnum locale) {
        // Only CHINESE_CN, FRENCH_FR and ENGLISH_US have a pattern here.
        switch (locale) {
            case CHINESE_CN:
                return "yyyy'年'M'月'd'日' ah:mm";
            case FRENCH_FR:
                return "d MMM. yyyy, H:mm";
            case ENGLISH_US:
                return "MMM d, yyyy, h:mm a";

        }
        return null;
    }
}

/*
 * Static helpers for dates, durations, a per-install identifier, MD5 hex strings, lenient JSON
 * string reads and short toasts. Dates are written and parsed in fixed "yyyy-MM-dd" and
 * "yyyy-MM-dd HH:mm:ss" layouts against xmlTimeZone. When parsing fails, the parse helpers return
 * the current time instead of throwing. getAppInstallationId writes a random UUID to a file on
 * first use, then caches the file's contents in a static field under the class lock.
 */
package net.evvotec.lib.media.util;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("TryFinallyCanBeTryWithResources")
public class BaseUtils {

    public static final String FORMAT_YEAR_YY = "yy";
    public static final String FORMAT_YEAR_YYYY = "yyyy";

    public static final String FORMAT_TIME = "HH:mm";
    public static final String FORMAT_XML_DATE = "yyyy-MM-dd";
    public static final String FORMAT_XML_DATETIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * Captured once when the class is initialized, so a later change to the default time zone does
     * not affect formatting or parsing here.
     */
    public static final TimeZone xmlTimeZone = TimeZone.getDefault();
    /**
     * Filled lazily by getAppInstallationId and only touched inside that static synchronized
     * method, so the class lock guards it.
     */
    private static String installationId = null;

    /**
     * Sizes the array from the file length and decodes the bytes with the platform default
     * charset.
     */
    private static String readFileText(final File file) throws IOException {
        final RandomAccessFile f = new RandomAccessFile(file, "r");
        final byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeRandomUuid(final File file) throws IOException {
        final FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(UUID.randomUUID().toString().getBytes());
        } finally {
            out.close();
        }
    }

    public static String formatTime(final String dateStr) {
        return formatTime(parseStdDateTime(dateStr));
    }

    /**
     * Splits the absolute value into hours, minutes and seconds and adds the sign in front. For
     * example, -3725 gives "-01:02:05". Hours do not wrap, so 90000 gives "25:00:00".
     */
    public static String formatTimeSec2Min(int totalSecs) {
        final int s = (Math.abs(totalSecs)) % 60;
        final int m = ((Math.abs(totalSecs) / 60)) % 60;
        final int h = ((Math.abs(totalSecs) / 60 / 60));
        return totalSecs < 0
                ? String.format(Locale.US, "-%02d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
    }

    public static String formatXmlDate(final Date date) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_XML_DATETIME, Locale.US);
        dateFormat.setTimeZone(xmlTimeZone);
        return dateFormat.format(date);
    }

    /**
     * The year is shifted only when the default language is Thai: years below 2500 get 543 added,
     * so 2024 becomes 2567. For any other language the policy is forced to four digits. With "yy"
     * the last two characters are kept, so 2567 gives "67".
     */
    public static String formatYear(final Date date, String policy) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int y = calendar.get(Calendar.YEAR);
        String l = Locale.getDefault().getLanguage();
        if (l.equals("th")) {
            y += y < 2500 ? 543 : 0;
        } else {
            policy = BaseUtils.FORMAT_YEAR_YYYY;
        }
        String t = String.format(Locale.getDefault(), "%4d", y);
        return policy.equals(BaseUtils.FORMAT_YEAR_YY) ? t.substring(t.length() - 2, t.length()) : t;
    }

    /**
     * If the file is missing, a fresh UUID is written first and then read back. An I/O failure is
     * rethrown unchecked and leaves the cache null, so the next call tries again.
     */
    public static synchronized String getAppInstallationId(final Context context) {
        if (BaseUtils.installationId == null) {
            final File installation = new File(context.getFilesDir(), "INSTALLATION_UUID");
            try {
                if (!installation.exists()) {
                    writeRandomUuid(installation);
                }
                BaseUtils.installationId = readFileText(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return BaseUtils.installationId;
    }

    public static String getQueryStampSuffix() {
        final Date timestamp = new Date();
        return "&timestamp=" + timestamp.getTime();
    }

    /**
     * Returns "" when the key is missing and also when the value reads as the literal text "null",
     * which is how getString renders JSON null.
     */
    public static String jsonGetText(final JSONObject json, final String key) {
        try {
            final String v = json.getString(key);
            return v.equals("null") ? "" : v;
        } catch (JSONException e) {
            return "";
        }
    }

    public static String md5(final String string) {
        byte[] hash;
        try {
            hash = MessageDigest
                    .getInstance("MD5")
                    .digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        // Each byte becomes two lowercase hex digits, with a leading zero for values below 0x10. A
        // 16-byte digest therefore gives a 32-character string.
        final StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * A string that cannot be parsed yields the current instant, so callers cannot tell a failed
     * parse from today's date.
     */
    public static Date parseStdDate(final String dateStr) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_XML_DATE, Locale.US);
        dateFormat.setTimeZone(xmlTimeZone);
        try {
            return dateFormat.parse(dateStr);
        } catch (ParseException e) {
            return new Date();
        }
    }

    public static Date parseStdDateTime(final String dateStr) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_XML_DATETIME, Locale.US);
        dateFormat.setTimeZone(xmlTimeZone);
        try {
            return dateFormat.parse(dateStr);
        } catch (ParseException e) {
            return new Date();
        }
    }

    public static void showNotifyToast(final Context context, final int msgId) {
        Toast.makeText(context, context.getResources().getText(msgId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the default locale and the formatter's default time zone, not the pinned xmlTimeZone.
     */
    public static String formatTime(final Date date) {
        return new SimpleDateFormat(FORMAT_TIME, Locale.getDefault()).format(date);
    }

    public static void showNotifyToast(final Context context, final String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}

package net.evvotec.app.jarvis.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /**
     * The EPG server's dates are Thai time.
     */
    private static final TimeZone APP_TIME_ZONE = TimeZone.getTimeZone("GMT+07:00");

    /**
     * A new Gregorian calendar set to now in the app's time zone (GMT+07:00), whatever the device
     * zone and locale are.
     */
    public static Calendar getAppCalendar() {
        return new GregorianCalendar(APP_TIME_ZONE, Locale.US);
    }

    /**
     * True when now lies in [from, to): from counts as inside, to does not, so of two programmes
     * that meet, the later one holds the shared instant.
     */
    public static boolean isWithinRange(Date from, Date to, Date now) {
        return !now.before(from) && now.before(to);
    }

    /**
     * Parses "yyyy-MM-dd" in GMT+07:00, as net.evvotec.util.Utils.parseStdDate does; a parse
     * failure gives the current time, never null.
     */
    public static Date parseStdDate(String stringDate) {
        return parse("yyyy-MM-dd", stringDate);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in GMT+07:00, as net.evvotec.util.Utils.parseStdDateTime does;
     * a parse failure gives the current time, never null.
     */
    public static Date parseStdDateTime(String stringDate) {
        return parse("yyyy-MM-dd HH:mm:ss", stringDate);
    }

    private static Date parse(String pattern, String stringDate) {
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.US);
        df.setTimeZone(APP_TIME_ZONE);
        try {
            return df.parse(stringDate);
        } catch (Exception e) {
            return new Date();
        }
    }
}

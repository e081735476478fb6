/*
 * Maps a java.util.Calendar day-of-week constant (SUNDAY is 1 through SATURDAY is 7) to a color
 * int read from the app's color resources; the date selector uses it to color the selected date's
 * background.
 */
package net.evvotec.app.jarvis.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

import net.evvotec.app.jarvis.R;

public class ColorUtils {
    public static int epgColorOfDay(Context context, int dayOfWeekNumber){
        switch (dayOfWeekNumber){
            case Calendar.SUNDAY:
                return ContextCompat.getColor(context, R.color.dayOfWeek_sunday);
            case Calendar.MONDAY:
                return ContextCompat.getColor(context, R.color.dayOfWeek_monday);
            case Calendar.TUESDAY:
                return ContextCompat.getColor(context, R.color.dayOfWeek_tuesday);
            case Calendar.WEDNESDAY:
                return ContextCompat.getColor(context, R.color.dayOfWeek_wednesday);
            case Calendar.THURSDAY:
                return ContextCompat.getColor(context, R.color.dayOfWeek_thursday);
            case Calendar.FRIDAY:
                return ContextCompat.getColor(context, R.color.dayOfWeek_friday);
            case Calendar.SATURDAY:
                return ContextCompat.getColor(context, R.color.dayOfWeek_saturday);
            // Any value outside 1 to 7, such as 0 or 8, falls back to the Thursday color instead
            // of throwing, so callers always get a usable color.
            default:
                return ContextCompat.getColor(context, R.color.dayOfWeek_thursday);

        }
    }
}

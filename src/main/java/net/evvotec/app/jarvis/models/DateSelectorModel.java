package net.evvotec.app.jarvis.models;

import org.parceler.Parcel;
import org.parceler.ParcelConstructor;

/**
 * One day of the date strip. dayOfWeekNumber is Calendar.DAY_OF_WEEK (1 Sunday .. 7 Saturday);
 * startDate and stopDate ("yyyy-MM-dd") bound the day's programme request and simpleDate is the
 * day itself in the same form.
 */
@Parcel
public class DateSelectorModel {
    public String dayOfWeekName;
    public int dayOfWeekNumber;
    public String dayOfMonth;
    public String monthName;
    public String startDate;
    public String stopDate;
    public String simpleDate;

    @ParcelConstructor
    public DateSelectorModel(String dayOfWeekName, int dayOfWeekNumber, String dayOfMonth, String monthName,
                             String startDate, String stopDate, String simpleDate) {
        this.dayOfWeekName = dayOfWeekName;
        this.dayOfWeekNumber = dayOfWeekNumber;
        this.dayOfMonth = dayOfMonth;
        this.monthName = monthName;
        this.startDate = startDate;
        this.stopDate = stopDate;
        this.simpleDate = simpleDate;
    }
}

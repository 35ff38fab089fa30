/*
 * Formats and parses dates. One method turns a posting time into a relative "posted ago" message
 * by picking the largest whole unit that has elapsed. The others convert between epoch
 * milliseconds and formatted text, either in the device's default zone and locale or in UTC. The
 * parsing methods return null for text that does not match the pattern, so callers must check for
 * it. Each method builds its own formatter, so no state is shared between calls.
 */
package com.solvoto.devel.utils;

import android.content.Context;

import com.solvoto.devel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Years;

public class DateUtils {

    /**
     * These are patterns for the format and parse methods below; the fourth one gives only a
     * 12-hour time with an AM/PM marker.
     */
    public static final String DATE_FORMAT_1 = "MMM d, yyyy";
    public static final String DATE_FORMAT_2 = "EEEE MMMM dd";
    public static final String DATE_FORMAT_3 = "MM/dd/yyyy";
    public static final String DATE_FORMAT_4 = "h:mm a";


    /**
     * Gets the date message.
     */
    public static String determineDateMessage(Context context, DateTime postedDate) {
        String message = "";
        // Compares the posting time against the current instant in UTC and counts whole years
        // only, so 23 months counts as 1 year.
        int numYears = Years.yearsBetween(new DateTime(postedDate), new DateTime(DateTimeZone.UTC)).getYears();

        // Units are tried from years down to minutes, and the first one with a nonzero count wins;
        // a count of exactly one uses the singular string.
        if (numYears > 1)
            message = context.getString(R.string.time_posted_years, numYears);
        else if (numYears == 1)
            message = context.getString(R.string.time_posted_year);
        else {
            int numMonths = Months.monthsBetween(new DateTime(postedDate), new DateTime(DateTimeZone.UTC)).getMonths();
            if (numMonths > 1)
                message = context.getString(R.string.time_posted_months, numMonths);
            else if (numMonths == 1)
                message = context.getString(R.string.time_posted_month);
            else {
                int numDays = Days.daysBetween(new DateTime(postedDate), new DateTime(DateTimeZone.UTC)).getDays();
                if (numDays > 1)
                    message = context.getString(R.string.time_posted_days, numDays);
                else if (numDays == 1)
                    message = context.getString(R.string.time_posted_day);
                else {
                    // Hours and minutes take postedDate directly, while the larger units wrap it
                    // in a new DateTime; the instant being compared is the same either way.
                    int numHrs = Hours.hoursBetween(postedDate, new DateTime(DateTimeZone.UTC)).getHours();
                    if (numHrs > 1)
                        message = context.getString(R.string.time_posted_hours, numHrs);
                    else if (numHrs == 1)
                        message = context.getString(R.string.time_posted_hour);
                    else {
                        int numMins = Minutes.minutesBetween(postedDate, new DateTime(DateTimeZone.UTC)).getMinutes();
                        if (numMins > 1)
                            message = context.getString(R.string.time_posted_minutes, numMins);
                        else if (numMins == 1)
                            message = context.getString(R.string.time_posted_minute);
                        else if (numMins == 0)
                            message = context.getString(R.string.time_posted_seconds);
                    }
                }
            }
        }
        return message;
    }


    /**
     * Gets the date in given format.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // The Calendar only carries the instant here; the formatter applies the default time zone
        // and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    /**
     * Parses the date in given format into a calendar.
     */
    public static Calendar getCalendar(String date, String dateFormat) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        try {
            // Parsing uses the default time zone, so the same text yields different instants on
            // devices set to different zones.
            calendar.setTime(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            // A ParseException is printed and the method returns null.
            calendar = null;
        }
        return calendar;
    }


    /**
     * Gets the date in UTC timezone.
     */
    public static String getDateInUTC(long milliSeconds, String dateFormat) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        // No locale is given, so the default locale still decides month and day names; only the
        // zone is fixed to UTC.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(calendar.getTime());
    }

    /**
     * Gets the calendar with UTC timezone.
     */
    public static Calendar getCalendarInUTC(String date, String dateFormat) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        // The text is read as UTC time, but the returned Calendar keeps the default zone, so its
        // field getters show local values.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            calendar.setTime(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            // A ParseException is printed and the method returns null.
            calendar = null;
        }
        return calendar;
    }

}

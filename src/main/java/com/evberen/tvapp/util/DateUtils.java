/*
 * Turns millisecond durations and epoch-millisecond timestamps into display strings for clock
 * times, dates and ordinal day labels. Each method builds its own SimpleDateFormat or Calendar on
 * every call, so the methods share no formatter state. Most use the device's default time zone and
 * locale; millisecondsTo24HourFormat and getCatchupCardDate take a time zone ID instead. Several
 * methods also print their result to standard output before returning it.
 */
package com.evberen.tvapp.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /**
     * Splits a duration into hours, minutes and seconds and joins them with colons, padding
     * minutes and seconds to two digits. For example, 3725000 gives 1, 2 and 5, so the result is
     * "1:02:05", and 65000 gives "01:05".
     */
    public static String formatMillis(long millis) {
        String result = "";
        int hr = (int) millis / (1000 * 60 * 60);
        int min = (int) ((millis / (1000 * 60)) % 60);
        int sec = (int) (millis / 1000) % 60;
        // The hour field and its colon appear only when the duration is at least one hour.
        if (hr > 0) {
            result += hr + ":";
        }
        // The minutes field is always written, so results under one minute still have the mm:ss
        // shape, such as "00:09".
        if (min >= 0) {
            if (min > 9)
                result += min + ":";
            else
                result += "0" + min + ":";
        }
        if (sec > 9)
            result += sec;
        else
            result += "0" + sec;
        return result;
    }
    public static String getDate(long time){

        //Create a DateFormatter object for displaying date in specified format.
        Date date = new Date(time);
        // Uses the 24-hour clock in the device's default zone, so the same instant can show
        // different times on different devices.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

        System.out.println(formatter.format(date));
        return formatter.format(date);

    }

    public static String getFullDate(long time){
        Date date = new Date(time);
        // The trailing space in the pattern stays at the end of the returned string, and the month
        // text follows the default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy ");

        System.out.println(formatter.format(date));
        return formatter.format(date);
    }

    public static String getDateYear(long time){
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");

        System.out.println(formatter.format(date));
        return formatter.format(date);
    }
    public static String getCatchupDate(long time){
        Date date = new Date(time);

        // EEEE gives the full weekday name in the default locale, and the pattern ends with a
        // space.
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE, dd MMM ");
        System.out.println(formatter.format(date));
        return formatter.format(date);
    }
    public static String millisecondsTo12HourFormat(long milliseconds) {
        Date date = new Date(milliseconds);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
        return formatter.format(date);
    }

    /**
     * Uses the given zone only when the ID is non-null and non-empty; otherwise it falls back to
     * the device default. TimeZone.getTimeZone maps an unknown ID to GMT.
     */
    public static String millisecondsTo24HourFormat(long milliseconds,String timeZone) {
        Date date = new Date(milliseconds);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        if (timeZone!=null && !timeZone.isEmpty()) {
            formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
            return formatter.format(date);
    }
    /**
     * Treats its argument as epoch milliseconds and builds a short weekday, an ordinal day and a
     * short month, in the shape "Tue, 21st" followed by the month. If an exception occurs, it
     * returns whatever was built before that step, or "" if nothing was.
     */
    static String getOrdinalIndicatorDate(long seconds) {
        String formattedValue = "";
        try {
            final Calendar calendar = Calendar.getInstance();
            final Locale locale = Locale.getDefault();
            calendar.setTimeInMillis(seconds);
            formattedValue = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale);
            formattedValue += ", " + intToOrdinal(calendar.get(Calendar.DAY_OF_MONTH));
            formattedValue += " " + calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, locale);
        } catch (Exception e) {

        }
        return formattedValue;
    }

    private static String intToOrdinal(int day) {
        String dayStr = String.valueOf(day);
        // 11, 12 and 13 are checked first so they take "th" even though they end in 1, 2 or 3,
        // while 21, 22 and 23 become "21st", "22nd" and "23rd".
        if ((dayStr.endsWith("11")) || (dayStr.endsWith("12")) || (dayStr.endsWith("13")))
            dayStr += "th";
        else if (dayStr.endsWith("1"))
            dayStr += "st";
        else if (dayStr.endsWith("2"))
            dayStr += "nd";
        else if (dayStr.endsWith("3"))
            dayStr += "rd";
        else
            dayStr += "th";
        return dayStr;
    }

    public static String getCatchupCardDate(long time,String timeZone){
        Date date = new Date(time);
        // The leading space in the pattern separates the month from the ordinal suffix in the
        // returned string.
        SimpleDateFormat monthformatter = new SimpleDateFormat(" MMM");
        monthformatter.setTimeZone(TimeZone.getTimeZone(timeZone));
        String month = monthformatter.format(date);
        System.out.println(month);

        SimpleDateFormat dateformatter = new SimpleDateFormat("dd");
        dateformatter.setTimeZone(TimeZone.getTimeZone(timeZone));
        String d = dateformatter.format(date);
        // Parsing the "dd" text drops its leading zero, so "05" becomes 5 and then "5th".
        System.out.println(ordinal(Integer.parseInt(d)));
        return ordinal(Integer.parseInt(d))+month;
    }
    /**
     * Picks the suffix from the last digit through the table, except when the last two digits are
     * 11 to 13. For example, 102 gives "102nd", 112 gives "112th" and 23 gives "23rd".
     */
    public static String ordinal(int i) {
        String[] sufixes = new String[] { "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th" };
        switch (i % 100) {
            case 11:
            case 12:
            case 13:
                return i + "th";
            default:
                return i + sufixes[i % 10];

        }
    }
}

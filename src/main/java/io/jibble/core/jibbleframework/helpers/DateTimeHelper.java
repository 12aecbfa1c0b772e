package io.jibble.core.jibbleframework.helpers;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date arithmetic and display strings, in the device's time zone and locale.
 */
public class DateTimeHelper {

    public Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adds calendar days in the device zone. Across a daylight-saving change the clock time
        // stays the same while 23 or 25 hours pass. Negative days go back.
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * e.g. "Mon, Mar 4, 2024". The instance formatters return "" for a null date.
     */
    public String dateString(Date date) {
        return format(date, "EEE, MMM d, yyyy");
    }

    /**
     * The day of the month only, e.g. "4".
     */
    public String dateStringOnlyDay(Date date) {
        return format(date, "d");
    }

    /**
     * Like dateString without the weekday, e.g. "Mar 4, 2024".
     */
    public String dateStringWithoutDay(Date date) {
        return format(date, "MMM d, yyyy");
    }

    public String dateTimeRelativeString(Date date) {
        // Checked here because dateRelativeString dereferences the date and would throw on null.
        if (date == null) {
            return "";
        }
        return dateRelativeString(date);
    }

    public String timeString(Date date) {
        // Uses the 24-hour clock whatever the device setting, e.g. "14:05".
        return format(date, "HH:mm");
    }

    public String shortDateString(Date date) {
        return format(date, "EEE, MMM d");
    }

    public String longDateString(Date date) {
        return format(date, "MMMM d, yyyy HH:mm");
    }

    /**
     * e.g. "Mon".
     */
    public String shortDayName(Date date) {
        return format(date, "EEE");
    }

    public String getChangeHistoryDateTime(Date date) {
        return format(date, "MMM d, yyyy HH:mm");
    }

    public Date getStartOfDayGivenDate(Date date) {
        return startOfDay(date);
    }

    /**
     * The last millisecond of the date's day, 23:59:59.999.
     */
    public Date getEndOfDayGivenDate(Date date) {
        // Taken in the device's time zone, like startOfDay, so the pair brackets one local day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * The time from start to end in the user's timesheet format (see
     * convertSecondsToReadableFormat).
     */
    public String timeDiffBetweenTwoDates(Date start, Date end, String timesheetFormat) {
        return convertSecondsToReadableFormat(differenceInSecondsBetweenDates(start, end), timesheetFormat);
    }

    /**
     * Whole seconds from start to end; negative when end is earlier.
     */
    public long differenceInSecondsBetweenDates(Date start, Date end) {
        // Integer division truncates toward zero: 1999 ms gives 1 and -1999 ms gives -1.
        return (end.getTime() - start.getTime()) / 1000;
    }

    /**
     * True when the date falls in the current calendar month or the one before it.
     */
    public boolean inSameOrPreviousMonth(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // Counts months across years. E.g. with now in January and the date in the December
        // before: 1 * 12 + 0 - 11 = 1. Dates in later months give a negative count and false.
        int months = (now.get(Calendar.YEAR) - then.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - then.get(Calendar.MONTH);
        return months == 0 || months == 1;
    }

    /**
     * Formats a duration in one of the user timesheet formats: "h:mm" (also used for a null or
     * empty format), "h.00" and "h.0000" (decimal hours) or "h:mm:ss". Any other value is taken as
     * a printf pattern over hours and minutes, as the "%2d:%02d" default of
     * UserDefaults.getUserTimesheetFormat is. Numbers always use '.' and ASCII digits so that
     * zero results match the presenters' "0:00" / "0.00" texts.
     */
    public static String convertSecondsToReadableFormat(long seconds, String timesheetFormat) {
        // e.g. 5430 s is 1 h 30 min: "1:30", "1.51" for h.00 and "1:30:30" for h:mm:ss.
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;

        if (timesheetFormat == null || timesheetFormat.isEmpty() || timesheetFormat.equals("h:mm")) {
            return String.format(Locale.US, "%d:%02d", hours, minutes);
        }
        if (timesheetFormat.equals("h.00")) {
            return String.format(Locale.US, "%.2f", seconds / 3600.0);
        }
        if (timesheetFormat.equals("h.0000")) {
            return String.format(Locale.US, "%.4f", seconds / 3600.0);
        }
        if (timesheetFormat.equals("h:mm:ss")) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        // The pattern gets two long arguments. A pattern whose conversions do not accept them
        // throws IllegalFormatException.
        return String.format(Locale.US, timesheetFormat, hours, minutes);
    }

    /**
     * Turns two dates written with the given pattern into e.g. "Mar 4 - Mar 10, 2024". If either
     * cannot be parsed, the two strings are joined as they are.
     */
    public static String createReadableDateRangeFromDateString(String from, String to, String pattern) {
        // Parsed in the device locale, so month and day names in the strings must be in its
        // language.
        SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            Date fromDate = parser.parse(from);
            Date toDate = parser.parse(to);
            return dateToString(fromDate, "MMM d") + " - " + dateToString(toDate, "MMM d, yyyy");
        } catch (ParseException e) {
            return from + " - " + to;
        }
    }

    /**
     * The date's day relative to today: "Today", "Yesterday", "3 days ago", or the date itself
     * when more than a week away. Entries of the same day give the same string.
     */
    public static String dateRelativeString(Date date) {
        // Day resolution: times within today read "Today", and future dates read e.g. "Tomorrow".
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.DAY_IN_MILLIS).toString();
    }

    /**
     * Same days as dateRelativeString, but dates more than a week away are written out in full
     * with weekday and year.
     */
    public static String longDateRelativeString(Date date) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.DAY_IN_MILLIS,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR).toString();
    }

    /**
     * A new formatter on every call. SimpleDateFormat keeps state while formatting and must not be
     * shared between threads.
     */
    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Calendar days from the first date to the second, e.g. 23:00 to 01:00 the next day is 1.
     */
    public static long dayDifference(Date from, Date to) {
        long difference = startOfDay(to).getTime() - startOfDay(from).getTime();
        // Rounded, since a day with a daylight-saving change is 23 or 25 hours long.
        return Math.round(difference / (double) DateUtils.DAY_IN_MILLIS);
    }

    /**
     * How long ago the date was, e.g. "5 minutes ago".
     */
    public static String differenceToNowString(Date date) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * A running timer text, hours:minutes:seconds, e.g. "01:05:09".
     */
    public static String getTimerFormattedTimeText(long milliseconds) {
        long seconds = milliseconds / 1000;
        // e.g. 3909000 ms is 3909 s: "01:05:09". Hours past 99 just widen, e.g. "100:00:00", and
        // leftover milliseconds are dropped.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    public static String getToday(String pattern) {
        return dateToString(new Date(), pattern);
    }

    private static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Midnight in the device's time zone. dayDifference relies on both ends being cut the same
        // way.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return dateToString(date, pattern);
    }
}

package com.tang.project.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates as the app stores them: days as yyyy-MM-dd, times of day as HH:mm, stamps as
 * yyyy-MM-dd HH:mm:ss.
 */
public class DateUtils {

    private static final String DAY = "yyyy-MM-dd";
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", DAY, "HH:mm"};
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * An expiry further away than this many years is a permanent membership.
     */
    private static final int LONG_VIP_YEARS = 10;

    public static String getTodayStr() {
        return new SimpleDateFormat(DAY).format(new Date());
    }

    public static String getCurTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * "yyyy年M月" of the current month.
     */
    public static String getCurStrWithChina() {
        return new SimpleDateFormat("yyyy年M月").format(new Date());
    }

    public static String getSplitDateStr(Calendar calendar) {
        return new SimpleDateFormat(DAY).format(calendar.getTime());
    }

    /**
     * month is zero-based, as in Calendar.
     */
    public static String getSplitDateStr(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return getSplitDateStr(calendar);
    }

    /**
     * The number of days of a month (month from 1 to 12).
     */
    public static int getMonthOfDay(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Parses a day, a time of day or a stamp; null when it is none of them.
     */
    public static Date getDate(String date) {
        if (date == null) {
            return null;
        }
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                return format.parse(date);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    public static Calendar dateToCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        Date parsed = getDate(date);
        if (parsed != null) {
            calendar.setTime(parsed);
        }
        return calendar;
    }

    /**
     * Positive when first is later than second, negative when earlier, 0 when equal or when either
     * is missing or not a date (a trial user has no expiry date; a range has no end yet).
     */
    public static int compareDates(String first, String second) {
        Date a = getDate(first);
        Date b = getDate(second);
        if (a == null || b == null) {
            return 0;
        }
        return a.compareTo(b);
    }

    /**
     * The number of days from start to end (yyyy-MM-dd), negative when end comes first.
     */
    public static int getDays(String start, String end) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(DAY);
        long diff = format.parse(end).getTime() - format.parse(start).getTime();
        return (int) Math.round((double) diff / DAY_MILLIS);
    }

    /**
     * The day (yyyy-MM-dd) that lies days after start.
     */
    public static String getFutureDate(String start, int days) {
        Calendar calendar = dateToCalendar(start);
        calendar.add(Calendar.DATE, days);
        return getSplitDateStr(calendar);
    }

    /**
     * Whether day lies in the range from start to end, both included (all yyyy-MM-dd).
     */
    public static boolean belongCalendar(String day, String start, String end) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(DAY);
        Date now = format.parse(day);
        return !now.before(format.parse(start)) && !now.after(format.parse(end));
    }

    /**
     * Whether the ranges [start1, end1] and [start2, end2] share a day.
     */
    public static boolean IsInterSection(Date start1, Date end1, Date start2, Date end2) {
        return !end1.before(start2) && !end2.before(start1);
    }

    /**
     * Whether a stored day (yyyy-MM-dd) is before today, so a day has passed since.
     */
    public static boolean isDistanceOfDay(String day) {
        return compareDates(getTodayStr(), day) > 0;
    }

    /**
     * A membership that ends more than LONG_VIP_YEARS years from now; false without a date.
     */
    public static boolean isLongVip(String expireDate) {
        Date expire = getDate(expireDate);
        if (expire == null) {
            return false;
        }
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.YEAR, LONG_VIP_YEARS);
        return expire.after(limit.getTime());
    }
}

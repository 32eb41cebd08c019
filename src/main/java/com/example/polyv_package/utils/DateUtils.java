/*
 * Formats, parses and converts dates, times and durations for display, all through
 * SimpleDateFormat in the device's default time zone. Many helpers chain together: currentDateTime
 * and formatNow pass now() to formatMillis, parseMillis wraps parseDate and toMillis, and
 * normalizeDate sends a time through formatDate and then back through parseDate. The three
 * formatter instances and the default pattern are static. The last accepted click time used by
 * isFastClick is also static, so that check is global to every caller.
 */
package com.example.polyv_package.utils;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


@SuppressLint("SimpleDateFormat")
public class DateUtils {
    /**
     * Pattern shared by dateTimeFormat and by getTimeParts when it parses its input.
     */
    private static String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Single shared instance used by formatDateTime and, through it, currentDateTime.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            DEFAULT_PATTERN);
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat monthDayFormat = new SimpleDateFormat(
            "MM-dd");
    /**
     * Epoch milliseconds of the last click that isFastClick let through; it starts at 0, so the
     * first check passes.
     */
    private static long lastCheckTime = 0;

    private DateUtils() {
        // Throws instead of returning, so the class cannot be instantiated even through
        // reflection.
        throw new AssertionError();
    }

    public static String formatHttpDate(final String httpTime)
            throws ParseException {
        // 'GMT' is matched as literal text, not as a zone, so the fields are read in the default
        // time zone; Locale.US lets the English day and month names parse.
        SimpleDateFormat format = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        Date parsedDate = format.parse(httpTime);
        // Written back in the same zone with the default pattern, so only the layout changes.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(parsedDate);
    }

    public static long toMillis(final Date time) {
        return time.getTime();
    }

    public static String formatDate(Date datetime, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(datetime);
    }

    /**
     * Counts whole days from a strict yyyy-MM-dd date to today: today is formatted and reparsed so
     * both sides sit at midnight, then the difference is divided by 86,400,000 ms. A date ten days
     * back gives 10; a future date gives a negative count.
     */
    public static long daysSince(String birthday) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Non-lenient parsing rejects out-of-range fields such as month 13 with a ParseException
        // instead of rolling them over.
        df.setLenient(false);
        Date recordDate = df.parse(birthday);
        String nowStr = df.format(new Date());
        Date nowDate = df.parse(nowStr);
        long recordMillis = recordDate.getTime();
        long nowMillis = nowDate.getTime();
        long diffDays = (nowMillis - recordMillis) / (60 * 60 * 24 * 1000);
        return diffDays;
    }

    public static String formatSecondsString(String second) {
        // When the text contains '-', its first character is dropped, so "-125" becomes "125" and
        // yields "02:05"; text that is still not a number throws NumberFormatException.
        if (second.contains("-")) {
            second = second.substring(1);
        }
        long value = Long.parseLong(second);
        return formatSeconds(value);
    }

    public static String formatElapsed(long millis) {
        return formatElapsedTime(millis, false);
    }

    /**
     * For example 3,725,000 ms gives "01:02:05"; 125,000 ms gives "02:05" unless forceHours forces
     * the hour field.
     */
    public static String formatElapsedTime(long millis, boolean forceHours) {
        // Seconds are truncated and held in an int, so leftover milliseconds are dropped.
        int totalSeconds = (int) (millis / 1000);
        int second = totalSeconds % 60;
        int minute = totalSeconds / 60 % 60;
        int hour = totalSeconds / 3600;
        if (forceHours || hour > 0) {
            return String.format(java.util.Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format(java.util.Locale.getDefault(), "%02d:%02d", minute, second);
        }
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static String currentDateTime() {
        return formatDateTime(now());
    }

    public static String formatNow(SimpleDateFormat format) {
        return DateUtils.formatMillis(now(), format);
    }

    public static String[] getTimeParts(String endTimeStr) {
        long time;
        try {
            // The parsed value is epoch milliseconds, which toTimeParts splits after dividing by
            // 1000; a parse failure is logged and falls back to 0, giving "00", "00", "00".
            time = parseMillis(endTimeStr, DateUtils.DEFAULT_PATTERN);
        } catch (ParseException e) {
            e.printStackTrace();
            time = 0;
        }
        return toTimeParts(time / 1000);
    }

    /**
     * Turns a yyyy-MM-dd HH:mm:ss time into a Chinese relative phrase by testing the elapsed time
     * against ever larger units; null or shorter input comes back unchanged. For example, 90
     * minutes ago gives m = 90, so the minute branch fails and h = 1 yields "1小时前".
     */
    public static String formatRelativeTime(String datetime)
            {
        String resultDate = datetime;
        if (datetime != null && datetime.length() >= 19) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ParsePosition p = new ParsePosition(0);
            Date publishDate = df.parse(datetime, p);
            // Input that does not match the pattern is returned unchanged, like short input.
            if (publishDate == null) return resultDate;
            Date nowDate = new Date();
            long elapsedMillis = nowDate.getTime() - publishDate.getTime();
            long second = elapsedMillis / 1000;
            // Under 10 seconds, including up to a second ahead of now, reads as just now; 10 to 59
            // seconds gives a seconds count.
            if (second < 10 && second >= 0) {
                resultDate = "刚刚";
            } else if (second < 60 && second > 0) {
                resultDate = (int) (elapsedMillis % 60000 / 1000) + "秒前";
            } else {
                long m = elapsedMillis / 60000;
                if (m < 60 && m > 0) {
                    resultDate = (int) (elapsedMillis % 3600000 / 60000) + "分钟前";
                } else {
                    long h = elapsedMillis / 3600000;
                    if (h < 24 && h >= 0) {
                        resultDate = (int) h + "小时前";
                    } else {
                        long d = elapsedMillis / 86400000;
                        if (d < 30 && d >= 0) {
                            resultDate = (int) d + "天前";
                        } else {
                            // Months are fixed 30-day blocks and years are 12 such blocks, so 360
                            // days already counts as one year.
                            long monthDay = elapsedMillis / (86400000L * 30);
                            if (monthDay < 12 && monthDay >= 0) {
                                resultDate = (int) (monthDay) + "个月前";
                            } else {
                                long y = monthDay / 12;
                                // A future publish time makes elapsedMillis negative, so it fails
                                // every earlier range and this check too; it then falls through to
                                // the yyyy-MM-dd HH:mm form, as do ages of 100 or more years.
                                if (y < 100 && (double) elapsedMillis / ((long) 86400000 * 365 * 30) >= 0) {
                                    resultDate = y + "年前";
                                } else {
                                    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    resultDate = df1.format(df1.parse(datetime, new ParsePosition(0)));
                                }
                            }
                        }
                    }
                }
            }
        }

        return resultDate;
    }

    public static String formatDateTime(long millis) {
        return formatMillis(millis, dateTimeFormat);
    }

    public static String formatMillis(long millis, SimpleDateFormat format) {
        return format.format(new Date(millis));
    }

    public static String currentDate() {
        return DateUtils.formatMillis(
                now(), dateFormat);
    }

    public static boolean isFastClick() {
        // Uses a 1500 ms window.
        return isFastClick(1500);
    }

    // The last click time is only updated when the click is not too fast.
    public static boolean isFastClick(long intervalTime) {
        long curClickTime = System.currentTimeMillis();
        // With a 1500 ms interval, a click 1000 ms after an accepted one returns true, while a
        // click at 1600 ms returns false and becomes the new reference.
        if ((curClickTime - lastCheckTime) < intervalTime) {
            return true;
        }
        lastCheckTime = curClickTime;
        return false;
    }

    /**
     * Formats the time with the pattern and parses it back, dropping fields the pattern lacks;
     * with yyyy-MM-dd the result is midnight of that day.
     */
    public static Date normalizeDate(long time, String pattern) throws ParseException {
        String timeStr = formatDate(new Date(time), pattern);
        return parseDate(timeStr, pattern);
    }

    public static String normalizeDateString(long time, String pattern) throws ParseException {
        Date date = normalizeDate(time, pattern);
        return formatDate(date, pattern);
    }

    // Splits a number of seconds into days, hours and minutes.
    public static String[] toTimeParts(final long seconds) {
        // Pads each part to at least two digits, and counts of 100 or more keep all their digits.
        // Leftover seconds are discarded, so 90,061 s gives "01", "01", "01".
        final DecimalFormat FORMAT = new DecimalFormat("00");
        long dd = seconds / (60 * 60 * 24);
        long hh = (seconds - dd * 24 * 60 * 60) / (60 * 60);
        long mi = (seconds - dd * 24 * 60 * 60 - hh * 60 * 60) / 60;
        return new String[]{FORMAT.format(dd), FORMAT.format(hh), FORMAT.format(mi)};
    }

    public static String formatSeconds(long time) {
        String timeStr;
        long hour;
        long minute;
        long second;
        // Zero or negative input shows 00:00.
        if (time <= 0) {
            return "00:00";
        } else {
            minute = time / 60;
            // Under an hour uses mm:ss, so 125 gives "02:05"; otherwise hh:mm:ss, so 3725 gives
            // minute 62, hour 1, minute 2, second 5 and "01:02:05".
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                // From 360,000 s upward the hour count exceeds 99 and the output is capped.
                if (hour > 99) return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    public static Date parseDate(String s, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(s);
    }

    public static long parseMillis(final String date, final String format)
            throws ParseException {

        final Date parsedDate = parseDate(date, format);

        if (parsedDate == null) {
            return 0;
        }
        return toMillis(parsedDate);

    }

    public static long parseHmsToMillis(String data) {
        // Needs at least three colon-separated integer parts for hours, minutes and seconds,
        // otherwise an index or number exception is thrown; "01:02:05" gives 3,725,000.
        String[] ss = data.split(":");
        return 1000 * (Integer.parseInt(ss[0]) * 3600 + Integer.parseInt(ss[1]) * 60 + Integer.parseInt(ss[2]));
    }

    public static String unitFormat(long value) {
        String ss;
        // Only 0 to 9 get a leading zero; negative and larger values are printed as they are.
        if (value >= 0 && value < 10) {
            ss = "0" + Long.toString(value);
        } else {
            ss = "" + value;
        }
        return ss;
    }

}

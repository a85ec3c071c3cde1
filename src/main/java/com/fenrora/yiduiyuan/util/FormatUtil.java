package com.fenrora.yiduiyuan.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Text helpers shared by the screens: empty checks, dp to px, name shortening, coloured spans,
 * money (stored in fen, shown in yuan) and the date and time formats of the lists.
 */
public class FormatUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Null and "" are empty; a string of spaces is not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Converts dp to whole pixels with the display density, rounded to the nearest pixel.
     */
    public static int Dp2Px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Keeps the first length characters and appends "..." when the text is longer; shorter text,
     * null and "" come back unchanged. "张三李四王五" with 4 gives "张三李四...".
     */
    public static String subString(String str, int length) {
        if (str == null || length < 0 || str.length() <= length) {
            return str;
        }
        return str.substring(0, length) + "...";
    }

    /**
     * Sets content on the view with the characters from start (inclusive) to end (exclusive) in
     * color. Indexes are clamped to the text, so an out-of-range end colours up to the last
     * character and an empty range colours nothing.
     */
    public static void setSpanColor(TextView view, String content, int start, int end, int color) {
        if (view == null) {
            return;
        }
        if (content == null) {
            content = "";
        }
        int from = Math.max(0, Math.min(start, content.length()));
        int to = Math.max(from, Math.min(end, content.length()));
        SpannableString spannable = new SpannableString(content);
        if (to > from) {
            spannable.setSpan(new ForegroundColorSpan(color), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
    }

    /**
     * Colours from start to the end of the text.
     */
    public static void setSpanColor(TextView view, String content, int start, int color) {
        setSpanColor(view, content, start, content == null ? 0 : content.length(), color);
    }

    /**
     * Money is kept in fen: 1234 gives "12.34" followed by unit (a null unit adds nothing). With
     * showSign a positive amount gets a leading "+", e.g. "+12.34元"; a negative amount always
     * shows its "-".
     */
    public static String formatMoney(long fen, String unit, boolean showSign) {
        String yuan = new DecimalFormat("0.00").format(fen / 100.0);
        StringBuilder builder = new StringBuilder();
        if (showSign && fen > 0) {
            builder.append("+");
        }
        builder.append(yuan);
        if (unit != null) {
            builder.append(unit);
        }
        return builder.toString();
    }

    /**
     * Full date and minute, e.g. "2020-05-01 18:30".
     */
    public static String formatTime(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * Date only, e.g. "2020-05-01".
     */
    public static String formatTime2(long time) {
        return format("yyyy-MM-dd", time);
    }

    /**
     * Date and second with dots, e.g. "2020.05.01 18:30:05".
     */
    public static String formatTime3(long time) {
        return format("yyyy.MM.dd HH:mm:ss", time);
    }

    /**
     * Month, day and minute, e.g. "05-01 18:30".
     */
    public static String formatTime4(long time) {
        return format("MM-dd HH:mm", time);
    }

    /**
     * Chinese date, e.g. "2020年05月01日".
     */
    public static String formatTime5(long time) {
        return format("yyyy年MM月dd日", time);
    }

    /**
     * A reward day as Chinese month and day without padding, e.g. "5月1日". The day comes as text:
     * "20200501", "2020-05-01" or epoch milliseconds. Text in none of these forms, and null, come
     * back unchanged.
     */
    public static String formatTime6(String date) {
        if (isEmpty(date)) {
            return date;
        }
        String text = date.trim();
        String[] patterns = {"yyyyMMdd", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            if (text.length() != pattern.length()) {
                continue;
            }
            try {
                SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.CHINA);
                parser.setLenient(false);
                return format("M月d日", parser.parse(text).getTime());
            } catch (ParseException e) {
                // Tries the next form.
            }
        }
        try {
            return format("M月d日", Long.parseLong(text));
        } catch (NumberFormatException e) {
            return date;
        }
    }

    /**
     * Chinese month and day without padding, e.g. "5月1日".
     */
    public static String formatTime7(long time) {
        return format("M月d日", time);
    }

    /**
     * Hour and minute of the day, e.g. "18:30".
     */
    public static String formatTimeInHour(long time) {
        return format("HH:mm", time);
    }

    /**
     * Month, day and weekday, e.g. "05月01日 星期五".
     */
    public static String formatTimeForMonthDayWeek(long time) {
        return format("MM月dd日 EEEE", time);
    }

    /**
     * A count of seconds as a clock: "05:09" under an hour, "1:05:09" from an hour on.
     */
    public static String formatTimeInChat(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", m, s);
    }

    /**
     * Time left until endTime (epoch milliseconds) as "HH:mm:ss", with "N天" in front from one
     * day on. Once endTime has passed the result is "", which ends the callers' countdowns.
     */
    public static String formatLeftTime(long endTime) {
        long left = endTime - System.currentTimeMillis();
        if (left <= 0) {
            return "";
        }
        long seconds = left / 1000;
        long days = seconds / 86400;
        long h = (seconds % 86400) / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        String clock = String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
        return days > 0 ? days + "天" + clock : clock;
    }

    /**
     * How long ago time (epoch milliseconds) was: "刚刚" under a minute, "N分钟前" under an
     * hour, "N小时前" earlier today, "昨天 HH:mm" for yesterday, "MM-dd HH:mm" earlier this year
     * and "yyyy-MM-dd" before that. A time in the future reads as "刚刚".
     */
    public static String getChatDistance(long time) {
        long now = System.currentTimeMillis();
        long diff = now - time;
        if (diff < MINUTE) {
            return "刚刚";
        }
        int days = differentDays(new Date(now), new Date(time));
        if (diff < HOUR) {
            return String.format(Locale.getDefault(), "%d分钟前", diff / MINUTE);
        }
        if (days == 0) {
            return String.format(Locale.getDefault(), "%d小时前", diff / HOUR);
        }
        if (days == 1) {
            return "昨天 " + format("HH:mm", time);
        }
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(now);
        Calendar timeCal = Calendar.getInstance();
        timeCal.setTimeInMillis(time);
        if (nowCal.get(Calendar.YEAR) == timeCal.get(Calendar.YEAR)) {
            return format("MM-dd HH:mm", time);
        }
        return format("yyyy-MM-dd", time);
    }

    /**
     * Calendar days from date2 to date1 in the default time zone, counted by date and not by
     * 24-hour spans: 23:59 yesterday to 00:01 today is 1. Positive when date1 is the later day.
     */
    public static int differentDays(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return (int) Math.round((startOfDay(cal1) - startOfDay(cal2)) / (double) DAY);
    }

    private static long startOfDay(Calendar cal) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // The zone offset is added so that days across a daylight saving change still divide evenly.
        return day.getTimeInMillis() + day.get(Calendar.ZONE_OFFSET) + day.get(Calendar.DST_OFFSET);
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}

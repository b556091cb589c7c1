/*
 * Turns a message time into a short display label, and checks whether the current time of day
 * falls inside a start/end window given as "HH:mm" strings. getTimestampString picks the label
 * from today/yesterday windows supplied by DateUtils. isIntime first splits the window with
 * getTimeInterval, then tests each piece with is().
 */
package com.easemob.applib.utils;

import com.easemob.util.DateUtils;
import com.easemob.util.TimeInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    protected static final String TAG = "DateUtil";

    public static String getTimestampString(Date date) {
        String timestamp = "";
        SimpleDateFormat format = null;

        // The do/while(false) runs once and lets each case break out early. Today gives "HH:mm"
        // (e.g. 14:05), yesterday gives the yesterday prefix plus "HH:mm", and any other day gives
        // "yyyy-MM-dd".
        do {
            long msgtime = date.getTime();

            if (isSameDay(msgtime)){
                format = new SimpleDateFormat("HH:mm", Locale.CHINA);
                timestamp = format.format(date);
                break;
            }

            if (isYesterday(msgtime)) {
                timestamp = "昨天 ";
                format = new SimpleDateFormat("HH:mm", Locale.CHINA);
                timestamp += format.format(date);
                break;
            }

            format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            timestamp = format.format(date);

        } while (false);

        return timestamp;
    }

    public static String getTimestampString(long msgtime){
        return getTimestampString(new Date(msgtime));
    }

    public static boolean isSameDay(long time){
        TimeInfo info = DateUtils.getTodayStartAndEndTime();
        // Both bounds are strict, so a time exactly at the window's start or end is not counted as
        // inside it.
        return time > info.getStartTime() && time < info.getEndTime();
    }

    public static boolean isYesterday(long time){
        TimeInfo info = DateUtils.getYesterdayStartAndEndTime();
        return time > info.getStartTime() && time < info.getEndTime();
    }

    /**
     * f starts at times.length and becomes the index of the first matching interval. The check (f
     * + 1) <= times.length is therefore true only when some interval matched.
     */
    public static boolean isIntime(String stime, String etime) {
        String[] times = getTimeInterval(stime, etime);
        int f = times.length;
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
        Date now = new Date();
        try {
            // Round-tripping through "HH:mm" keeps only hours and minutes on the same base date
            // that the interval bounds get when parsed, so only the time of day is compared.
            now = sf.parse(sf.format(now));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        for (int i = 0; i < times.length; i++) {
            try {
                if (is(now, times[i])) {
                    f = i;
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return (f + 1) <= times.length;
    }

    /**
     * arg must have the form "start-end". Both ends are inclusive, e.g. "22:00-24:00" contains
     * 23:30.
     */
    private static boolean is(Date now, String arg) throws ParseException {
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
        String[] s = arg.split("-");
        Date start = sf.parse(s[0]);
        Date end = sf.parse(s[1]);
        if (start.getTime() <= now.getTime() && end.getTime() >= now.getTime())
            return true;
        return false;
    }

    /**
     * 跨越午夜的区间拆分为两段
     */
    private static String[] getTimeInterval(String stime, String etime) {
        SimpleDateFormat sdf0 = new SimpleDateFormat("HH:mm");
        long lstartDate0 = 0, lendDate0 = 0;
        try {
            lstartDate0 = sdf0.parse(stime).getTime();
            lendDate0 = sdf0.parse(etime).getTime();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        String[] arr = null;
        // A start earlier than the end gives one interval. Otherwise the window wraps past
        // midnight: "22:00","06:00" becomes ["22:00-24:00","0:00-06:00"], and equal times such as
        // "08:00","08:00" cover the whole day.
        if (lstartDate0 < lendDate0) {
            arr = new String[] { stime + "-" + etime };
        } else {
            arr = new String[] { stime + "-24:00", "0:00-" + etime };
        }
        return arr;
    }
}

/*
 * Shared helpers reached through a lazily created singleton. They convert between UTC strings,
 * device-local times and a fixed GMT+8 zone, and turn a timestamp into relative text such as
 * minutes, hours or days ago. They also parse numbers leniently, render text to bitmaps, debounce
 * clicks and add up cache sizes. getFriendlyTimeByUTC and getDayToNow first call
 * getLocalTimeFromUTC and then parse its output, while the friendly-time overloads share one
 * static yyyy-MM-dd formatter to decide whether two moments fall on the same local day. The
 * category methods render a label with drawText and place it as an image span before the content
 * text.
 */
package com.selvoza.android.sixsixneighborhoods.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExCacheLru;
import com.torsano.lib.core.utils.ExFile;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.util.ext.FileUtils;
import com.selvoza.android.sixsixneighborhoods.util.ext.StringUtils;
import com.selvoza.android.sixsixneighborhoods.widget.SSVerticalImageSpan;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.litepal.util.LogUtil;

public class SSExtUtil {

    public static final String TAG = SSExtUtil.class.getSimpleName();

    private static SSExtUtil INSTANCE;

    /**
     * Shared by every friendly-time call and by getDayStr; it formats in the device's default
     * zone, so the same-day checks compare local calendar dates.
     */
    private static SimpleDateFormat mSameDayFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Time of the last click accepted by isFastDoubleClick; it starts at 0 and is one value for
     * all callers of the singleton.
     */
    private long lastClickTime;

    public static SSExtUtil getInstance() {
        if (INSTANCE == null)
            INSTANCE = new SSExtUtil();
        return INSTANCE;
    }

    /**
     * Returns the current UTC time as year-month-day hour:minute, built from raw Calendar fields
     * without zero padding, so 9:05 appears as 9:5. The parse only checks that the text reads back
     * under the formatter; null comes back only if it doesn't.
     */
    public String getUTCTimeStr() {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        StringBuffer UTCTimeBuffer = new StringBuffer();
        // 1、取得本地时间：
        Calendar cal = Calendar.getInstance();
        // 2、取得时间偏移量：
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        // 3、取得夏令时差：
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        // 4、从本地时间里扣除这些差量，即可以取得UTC时间：
        cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        UTCTimeBuffer.append(year).append("-").append(month).append("-")
                .append(day);
        UTCTimeBuffer.append(" ").append(hour).append(":").append(minute);
        try {
            formatter.parse(UTCTimeBuffer.toString());
            return UTCTimeBuffer.toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 获取UTC字符串
    public String getCurUTCStr() {
        // The formatter keeps the default zone, but the calendar has been shifted back by the zone
        // and DST offsets, so the printed fields read as UTC; on a UTC+8 device with no DST,
        // 28,800,000 ms are subtracted. The Z is a literal character, not a zone field.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        return formatter.format(cal.getTime());
    }

    /**
     * Parses an ISO-style string with milliseconds and a literal Z as UTC and returns epoch
     * milliseconds; text that doesn't match gives 0, which callers can't tell apart from the epoch
     * itself.
     */
    public long getMillisByUtc(String utcDateTimes) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        long mtime = 0L;
        try {
            Date UTCDate = formatter.parse(utcDateTimes);
            mtime = UTCDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mtime;
    }

    /**
     * Relative text for an epoch-millisecond value, measured against now. On the same local day it
     * gives just now, N minutes or N hours ago. Other days use the difference of whole day
     * numbers: N days ago under 3, a month-day form under 365, otherwise MM-dd HH:mm. Example: 3 h
     * 25 min earlier today gives hour 3 and the hours-ago text.
     */
    public String getFriendlyTime(long ltime) {

        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

        Date time = new Date(ltime);
        String ftime = "";
        Calendar cal = Calendar.getInstance();

        // 判断是否是同一天
        String curDate = mSameDayFormat.format(cal.getTime());
        String paramDate = mSameDayFormat.format(time);
        if (curDate.equals(paramDate)) {
            // Integer division truncates toward zero, so 59 minutes gives hour 0 and 119 minutes
            // gives 1; a later time on the same day gives a negative count.
            int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
            if (hour == 0) {
                if ((int) ((cal.getTimeInMillis() - time.getTime()) / 60000) == 0) {
                    ftime = ExAndroid
                            .getInstance(SSApplication.getContext())
                            .string(R.string.layout_time_just_now);
                } else {
                    ftime = (int) ((cal.getTimeInMillis() - time.getTime()) / 60000)
                            + ExAndroid
                            .getInstance(SSApplication.getContext())
                            .string(R.string.layout_time_minute_ago);
                }
            } else {
                ftime = hour
                        + ExAndroid.getInstance(
                        SSApplication.getContext()).string(
                        R.string.layout_time_hour_ago);
            }
        } else {

            // Day numbers come straight from epoch milliseconds, so they split at UTC midnight,
            // not local midnight. The local dates can differ while days is still 0: on a UTC+8
            // device at 01:00, a time from 23:00 the evening before shares the UTC day and reads
            // as 2 hours ago.
            long lt = time.getTime() / 86400000;
            long ct = cal.getTimeInMillis() / 86400000;
            int days = (int) (ct - lt);
            if (days == 0) {
                int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
                if (hour == 0) {
                    if ((int) ((cal.getTimeInMillis() - time.getTime()) / 60000) == 0) {
                        ftime = ExAndroid
                                .getInstance(SSApplication.getContext())
                                .string(R.string.layout_time_just_now);
                    } else {
                        ftime = (int) ((cal.getTimeInMillis() - time.getTime()) / 60000)
                                + ExAndroid
                                .getInstance(SSApplication.getContext())
                                .string(R.string.layout_time_minute_ago);
                    }
                } else {
                    ftime = hour
                            + ExAndroid
                            .getInstance(SSApplication.getContext())
                            .string(
                                    R.string.layout_time_hour_ago);
                }
            } else if (days < 3) {
                // Also taken for a negative count when the time lies on a later date, giving text
                // such as -2 followed by the days-ago string.
                ftime = days
                        + ExAndroid.getInstance(SSApplication.getContext())
                        .string(R.string.layout_time_day_ago);
            } else if (days < 365) {
                // The pattern embeds the localized month and day unit strings between MM and dd.
                SimpleDateFormat f1 = new SimpleDateFormat(
                        "MM"
                                + ExAndroid
                                .getInstance(SSApplication.getContext())
                                .string(R.string.layout_time_month)
                                + "dd"
                                + ExAndroid
                                .getInstance(SSApplication.getContext())
                                .string(R.string.layout_time_day));
                ftime = f1.format(time);
            } else {

                ftime = format.format(time);
            }
        }
        return ftime;
    }


    /**
     * 将时间字符串转换为友好型时间格式
     *
     * @param time    时间字符串
     * @param pattern 时间字符串的格式
     * @return 友好型时间格式
     */
    public String getFriendlyTime(String time, String pattern) {
        // Null or empty input, as StringUtils.isNull judges it, and text that doesn't match
        // pattern both give an empty string instead of an exception.
        if (StringUtils.isNull(time) || StringUtils.isNull(pattern))
            return "";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date localTime = null;
        try {
            // Parsed in the device's default zone; the branches below mirror
            // getFriendlyTime(long).
            localTime = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (localTime == null) {
            return "";
        }
        String ftime = "";
        Calendar cal = Calendar.getInstance();

        // 判断是否是同一天
        String curDate = mSameDayFormat.format(cal.getTime());
        String paramDate = mSameDayFormat.format(localTime);
        if (curDate.equals(paramDate)) {
            int hour = (int) ((cal.getTimeInMillis() - localTime.getTime()) / 3600000);
            if (hour == 0) {
                if ((int) ((cal.getTimeInMillis() - localTime.getTime()) / 60000) == 0) {
                    ftime = ExAndroid
                            .getInstance(SSApplication.getContext())
                            .string(R.string.layout_time_just_now);
                } else {
                    ftime = (int) ((cal.getTimeInMillis() - localTime.getTime()) / 60000)
                            + ExAndroid
                            .getInstance(SSApplication.getContext())
                            .string(R.string.layout_time_minute_ago);
                }
            } else {
                ftime = hour
                        + ExAndroid.getInstance(
                        SSApplication.getContext()).string(
                        R.string.layout_time_hour_ago);
            }
        } else {

            long lt = localTime.getTime() / 86400000;
            long ct = cal.getTimeInMillis() / 86400000;
            int days = (int) (ct - lt);
            if (days == 0) {
                int hour = (int) ((cal.getTimeInMillis() - localTime.getTime()) / 3600000);
                if (hour == 0) {
                    if ((int) ((cal.getTimeInMillis() - localTime.getTime()) / 60000) == 0) {
                        ftime = ExAndroid
                                .getInstance(SSApplication.getContext())
                                .string(R.string.layout_time_just_now);
                    } else {
                        ftime = (int) ((cal.getTimeInMillis() - localTime.getTime()) / 60000)
                                + ExAndroid
                                .getInstance(SSApplication.getContext())
                                .string(R.string.layout_time_minute_ago);
                    }
                } else {
                    ftime = hour
                            + ExAndroid
                            .getInstance(SSApplication.getContext())
                            .string(
                                    R.string.layout_time_hour_ago);
                }
            } else if (days < 3) {
                ftime = days
                        + ExAndroid.getInstance(SSApplication.getContext())
                        .string(R.string.layout_time_day_ago);
            } else if (days < 365) {
                SimpleDateFormat f1 = new SimpleDateFormat(
                        "MM"
                                + ExAndroid
                                .getInstance(SSApplication.getContext())
                                .string(R.string.layout_time_month)
                                + "dd"
                                + ExAndroid
                                .getInstance(SSApplication.getContext())
                                .string(R.string.layout_time_day));
                ftime = f1.format(localTime);
            } else {

                // Unlike the long overload, times a year or more back are shown in the caller's
                // own pattern.
                ftime = format.format(localTime);
            }
        }
        return ftime;
    }

    /**
     * A date without a time of day parses as local midnight, so today's date yields the hours
     * elapsed since midnight; at 14:30 that is 14 hours ago.
     */
    public String getFriendlyTime(String timestamp) {
        return getFriendlyTime(timestamp, "yyyy-MM-dd");
    }

    /**
     * Converts the UTC string to GMT+8 text, then reads that text back in the device's default
     * zone, so the result matches the real moment only when the device zone is also GMT+8. A
     * failed conversion passes null on.
     */
    public String getFriendlyTimeByUTC(String utcTimestamp) {
        return getFriendlyTime(getLocalTimeFromUTC(utcTimestamp,
                "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
    }

    /**
     * UTC时间转本地时间
     */
    public String getLocalTimeFromUTC(String utcTime, String pattern) {
        // Input must be ISO-style with milliseconds and a literal Z. The output always uses the
        // fixed GMT+8 zone whatever the device zone, so 16:30 UTC becomes 00:30 of the next day.
        // Returns null when parsing fails.
        SimpleDateFormat utcFormater = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Date gpsUTCDate = null;
        String localTimeStr = null;
        try {
            utcFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
            gpsUTCDate = utcFormater.parse(utcTime);
            SimpleDateFormat localFormater = new SimpleDateFormat(pattern);
            localFormater.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            localTimeStr = localFormater.format(gpsUTCDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return localTimeStr;
    }

    /**
     * UTC时间转本地时间
     */
    public String getLocalTimeFromUTC(String utcTime) {
        // Same conversion, keeping only the GMT+8 calendar date.
        return getLocalTimeFromUTC(utcTime, "yyyy-MM-dd");
    }

    /**
     * 当前时间与数据截止时间相差的毫秒数
     */
    public long getDayToNewMillis(String beginTime) {
        // Round trip through GMT+8 text at second precision, then parsed in the default zone, so
        // milliseconds are dropped.
        String localStr = getLocalTimeFromUTC(beginTime, "yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // If the conversion fails, begin stays at epoch 0 and the result is a large negative
        // number.
        Date begin = new Date(0L);
        try {
            if (localStr != null)
                begin = df.parse(localStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date end = new Date();
        end.getTime();
        // Positive while beginTime lies in the future, negative once it has passed.
        long dayCount = begin.getTime() - end.getTime();
        return dayCount;
    }

    /**
     * Whole days until beginTime, rounded up. 1.5 days (129,600,000 ms) gives 1, plus 1 for the
     * remainder, so 2. Exactly 86,400,000 ms gives 1, zero gives 0, and any past time gives -1.
     */
    public int getDayToNow(String beginTime) {
        long dayCount = getDayToNewMillis(beginTime);
        int day = -1;
        if (dayCount >= 0) {
            day = (int) (dayCount / (1000 * 60 * 60 * 24));
            if (dayCount % (1000 * 60 * 60 * 24) > 0)
                day++;
        }
        return day;
    }

    /**
     * Maps empty input, as ExIs judges it, and the exact string "0" to ""; strings such as "00" or
     * " 0" come back unchanged.
     */
    public String dealEmptyAnd0(String src) {
        if (ExIs.getInstance().isEmpty(src))
            src = "";
        else if (src.equals("0"))
            src = "";
        return src;
    }

    /**
     * Returns 0 for null, non-numeric or out-of-int-range text, so 0 is both a real value and the
     * failure value.
     */
    public int convert2Int(String str) {
        int num = 0;
        try {
            num = Integer.valueOf(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Renders text as a single-line bitmap in a fixed colour. The width is the measured text width
     * truncated to int, and the height comes from a StaticLayout at that width. Empty text
     * measures 0 wide, and Bitmap.createBitmap rejects a zero width with IllegalArgumentException.
     */
    public Bitmap getBitmapByText(String text, float textSize) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0xff76a7e3);
        textPaint.setTextSize(textSize);

        int width = (int) textPaint.measureText(text);

        StaticLayout mTextLayout = new StaticLayout(text, textPaint, width,
                Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

        // RGB_565 has no alpha channel, so the background painted next is opaque.
        Bitmap b = Bitmap.createBitmap(width, mTextLayout.getHeight(),
                Bitmap.Config.RGB_565);

        Canvas c = new Canvas(b);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // drawPaint covers the whole bitmap with white, giving the text a white background.
        c.drawPaint(paint);
        c.save();
        c.translate(0, 0);
        mTextLayout.draw(c);
        c.restore();
        return b;
    }

    /**
     * Returns true when this call comes less than 500 ms after the last accepted one. Rejected
     * calls leave lastClickTime alone, so taps at 0, 300 and 600 ms are accepted, rejected, then
     * accepted. A non-positive difference, as after the clock goes back, counts as a fresh click.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 计算缓存总大小
     */
    public synchronized String getCacheSizeTotal(Context ctx) {
        // Sums the LRU cache size, the size of the FileUtils.SDPATH directory and the image
        // loader's disk-cache directory, then formats the total. Any exception, or an empty
        // formatted result, gives 0B; the method is synchronized on the singleton.
        String str2 = "0B";
        try {
            long localCache = ExCacheLru.getInstance(ctx).size();

            long imgCache = ExFile.getInstance().getFileSize(
                    new File(FileUtils.SDPATH));
            long imageLoader = ExFile.getInstance().getFileSizes(
                    SSImageUtil.getInstance().getImageLoader().getDiskCache()
                            .getDirectory());

            ExLog.getInstance().e(TAG + " ====> getCacheSizeTotal localCache = "+localCache);
            ExLog.getInstance().e(TAG+" ====> getCacheSizeTotal imgCache = "+imgCache);
            ExLog.getInstance().e(TAG+" ====> getCacheSizeTotal imageLoader = "+imageLoader);
            str2 = ExFile.getInstance().FormetFileSize(
                    localCache + imgCache + imageLoader);
            if (ExIs.getInstance().isEmpty(str2))
                str2 = "0B";
        } catch (Exception e) {
            e.printStackTrace();
            str2 = "0B";
        }
        ExLog.getInstance().e(TAG + " ====> getCacheSizeTotal cache = " + str2);
        return str2;
    }

    /**
     * Writes the event's title into textView, as setContentType does (no type label).
     */
    public EmojiconTextView getTypeByCategory(Context context, EmojiconTextView textView,
                                              String category,int type,String contentDesc) {
        // context, category and type are not read; the content replaces whatever text the view
        // had.
        textView.setUserDef(true);
        textView.setText(textView.getEmojiBuilder(contentDesc));
        return textView;
    }

    /**
     * 设置 【问题、分享】 类型标签
     */
    public EmojiconTextView getTypeByCategory(Context context, EmojiconTextView textView,
                                              String category, String contentDesc) {
        // For a category other than question or share, including null, the returned view is this
        // fresh EmojiconTextView, not textView, and textView is left unchanged. For the two known
        // categories, textView itself is returned after setContentType.
        EmojiconTextView tv = new EmojiconTextView(context);

        if ("question".equals(category)) {
            String title = ExAndroid.getInstance(context).resources()
                    .getString(R.string.tab_question_new);
            tv = setContentType(context, textView, R.color.ss_d0021b, title,
                    contentDesc);
        } else if ("share".equals(category)) {
            String title = ExAndroid.getInstance(context).resources()
                    .getString(R.string.tab_share_new);
            tv = setContentType(context, textView, R.color.black, title,
                    contentDesc);
        }

        return tv;
    }

    /**
     * The title characters stay in the text, but a span covering them shows a bitmap of the title
     * in contentColor at the ss_sp_17 dimension; the emoji-processed content follows it.
     */
    private EmojiconTextView setContentType(Context context,
                                            EmojiconTextView tv, int contentColor, String title,
                                            String contentDesc) {
        int mTextSize = context.getResources().getDimensionPixelSize(R.dimen.ss_sp_17);

        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        builder.setSpan(new SSVerticalImageSpan(context, drawText(context, title, mTextSize,
                contentColor), 0),
                0,
                title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setUserDef(true);
        // Inserting at 0 puts the label before the content, and the span on builder's characters
        // is carried along with the insert.
        tv.setText(tv.getEmojiBuilder(contentDesc).insert(0, builder));
        return tv;
    }

    /**
     * Same rendering as getBitmapByText, except the colour is a resource id resolved through
     * ExAndroid.
     */
    private Bitmap drawText(Context context, String text, float textSize, int color) {
        LogUtil.d(TAG, "textSize:" + textSize);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(ExAndroid.getInstance(context).resources()
                .getColor(color));
        textPaint.setTextSize(textSize);

        int width = (int) textPaint.measureText(text);

        StaticLayout mTextLayout = new StaticLayout(text, textPaint, width,
                Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

        Bitmap b = Bitmap.createBitmap(width, mTextLayout.getHeight(),
                Bitmap.Config.RGB_565);

        Canvas c = new Canvas(b);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        c.drawPaint(paint);
        c.save();
        c.translate(0, 0);
        mTextLayout.draw(c);
        c.restore();
        return b;
    }

    /**
     * Today's local date as yyyy-MM-dd, using the shared formatter.
     */
    public static String getDayStr() {
        return mSameDayFormat.format(new Date());
    }

    /**
     * Sets year 1900, the first month and day 1 on a calendar made for now. Hour, minute, second
     * and millisecond are not cleared, so the result keeps the current time of day in the default
     * zone.
     */
    public static long getMinTimeInMillis() {
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(Calendar.YEAR, 1900);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTimeInMillis();
    }
}

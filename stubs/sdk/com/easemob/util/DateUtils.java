// Stand-in for com.easemob.util.DateUtils (Easemob SDK helpers, not served by any registry): the
// spans of today and yesterday in local time, from 00:00:00.000 to 23:59:59.999.
package com.easemob.util;

import java.util.Calendar;

public class DateUtils {

    public static TimeInfo getTodayStartAndEndTime() {
        return dayOffset(0);
    }

    public static TimeInfo getYesterdayStartAndEndTime() {
        return dayOffset(-1);
    }

    private static TimeInfo dayOffset(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        TimeInfo info = new TimeInfo();
        info.setStartTime(c.getTimeInMillis());
        c.add(Calendar.DAY_OF_MONTH, 1);
        info.setEndTime(c.getTimeInMillis() - 1);
        return info;
    }
}

// Stand-in for com.easemob.util.TimeInfo (Easemob SDK helpers): a time span in milliseconds.
package com.easemob.util;

public class TimeInfo {

    private long startTime;
    private long endTime;

    public TimeInfo() {
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}

// Stand-in for com.igexin.sdk.PushManager (GeTui push SDK, not served by any registry). No push
// service is rebuilt and no push ever arrives: initialize gives this installation a client id
// (kept in preferences), tags and silent time are kept, messages and feedback go nowhere. The app's
// GeTuiPushReceiver is driven by the broadcast the SDK would send (extras "action" 10001 with
// "payload"/"taskid"/"messageid"/"appid", or 10002 with "clientid"), sent to it directly.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();
    private static final String PREFS = "igexin_stub";
    /** setTag's answer for more tags than the service takes */
    private static final int TAG_COUNT_TOO_LARGE = 20001;
    private static final int MAX_TAGS = 200;

    private boolean mStarted;
    private Tag[] mTags = new Tag[0];
    private int mSilentBeginHour = -1;
    private int mSilentDuration;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString("clientid", null) == null) {
            prefs.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        mStarted = true;
    }

    /**
     * The client id once initialize ran, else null.
     */
    public synchronized String getClientid(Context context) {
        if (!mStarted) {
            return null;
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("clientid", null);
    }

    /**
     * 0 when kept, 20001 when there are too many tags.
     */
    public synchronized int setTag(Context context, Tag[] tags) {
        if (tags != null && tags.length > MAX_TAGS) {
            return TAG_COUNT_TOO_LARGE;
        }
        mTags = tags == null ? new Tag[0] : tags.clone();
        return 0;
    }

    /**
     * Keeps the daily silent period; false for hours out of range.
     */
    public synchronized boolean setSilentTime(Context context, int beginHour, int durationHours) {
        if (beginHour < 0 || beginHour > 23 || durationHours < 0 || durationHours > 23) {
            return false;
        }
        mSilentBeginHour = beginHour;
        mSilentDuration = durationHours;
        return true;
    }

    public synchronized void stopService(Context context) {
        mStarted = false;
    }

    /**
     * There is no push server to take an upstream message.
     */
    public boolean sendMessage(Context context, String taskId, byte[] content) {
        return false;
    }

    /**
     * The receipt of a push message; accepted and dropped.
     */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return taskId != null && messageId != null;
    }
}

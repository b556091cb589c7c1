package com.easemob.applib.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import com.easemob.chat.EMMessage;

import java.util.HashSet;
import java.util.List;

/**
 * 新消息通知: 通知栏、震动和提示音
 * <p>
 * 通知的标题、文字、图标和点击后的Intent由 HXNotificationInfoProvider 提供
 */
public class HXNotifier {

    private static final int NOTIFY_ID = 0x0341;
    private static final String CHANNEL_ID = "hx_message";
    /**
     * 两次震动/提示音的最小间隔(毫秒)
     */
    private static final long TONE_INTERVAL = 1000;
    private static final long[] VIBRATE_PATTERN = new long[]{0, 180, 80, 120};

    protected Context appContext;
    protected NotificationManager notificationManager;
    protected HXNotificationInfoProvider notificationInfoProvider;

    /**
     * 未读消息数和发送人(用于合并通知的文字)
     */
    protected int notificationNum = 0;
    protected HashSet<String> fromUsers = new HashSet<String>();

    protected long lastNotifiyTime;
    protected Ringtone ringtone;

    /**
     * 通知内容提供者
     */
    public interface HXNotificationInfoProvider {
        /**
         * 单条消息的提示文字(ticker)
         */
        String getDisplayedText(EMMessage message);

        /**
         * 合并后的通知文字
         */
        String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

        String getTitle(EMMessage message);

        int getSmallIcon(EMMessage message);

        /**
         * 点击通知打开的Intent
         */
        Intent getLaunchIntent(EMMessage message);
    }

    public HXNotifier init(Context context) {
        appContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return this;
    }

    public void setNotificationInfoProvider(HXNotificationInfoProvider provider) {
        notificationInfoProvider = provider;
    }

    /**
     * 清除通知和计数
     */
    public void reset() {
        notificationNum = 0;
        fromUsers.clear();
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFY_ID);
        }
    }

    /**
     * 一条新消息
     */
    public synchronized void onNewMsg(EMMessage message) {
        if (message == null) {
            return;
        }
        count(message);
        sendNotification(message);
    }

    /**
     * 多条新消息, 以最后一条显示
     */
    public synchronized void onNewMsg(List<EMMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        for (EMMessage message : messages) {
            count(message);
        }
        sendNotification(messages.get(messages.size() - 1));
    }

    private void count(EMMessage message) {
        notificationNum++;
        if (message.getFrom() != null) {
            fromUsers.add(message.getFrom());
        }
    }

    protected void sendNotification(EMMessage message) {
        if (appContext == null || notificationManager == null) {
            return;
        }
        ApplicationInfo info = appContext.getApplicationInfo();
        String title = appContext.getPackageManager().getApplicationLabel(info).toString();
        String ticker = "";
        String content = "";
        int smallIcon = info.icon;
        Intent intent = null;
        if (notificationInfoProvider != null) {
            String customTitle = notificationInfoProvider.getTitle(message);
            if (customTitle != null) {
                title = customTitle;
            }
            ticker = notificationInfoProvider.getDisplayedText(message);
            content = notificationInfoProvider.getLatestText(message, fromUsers.size(), notificationNum);
            int icon = notificationInfoProvider.getSmallIcon(message);
            if (icon != 0) {
                smallIcon = icon;
            }
            intent = notificationInfoProvider.getLaunchIntent(message);
        }
        if (intent == null) {
            intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        }
        if (content == null || content.length() == 0) {
            content = ticker;
        }

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                notificationManager.createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(appContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(appContext);
        }
        builder.setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        if (intent != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= 23) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, intent, flags));
        }
        notificationManager.notify(NOTIFY_ID, builder.build());
    }

    /**
     * 震动并播放提示音(静音模式不响, 1秒内只响一次)
     */
    public void viberateAndPlayTone() {
        if (appContext == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastNotifiyTime < TONE_INTERVAL) {
            return;
        }
        lastNotifiyTime = now;
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        try {
            Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_PATTERN, -1);
            }
            if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                if (ringtone == null) {
                    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ringtone = RingtoneManager.getRingtone(appContext, uri);
                }
                if (ringtone != null && !ringtone.isPlaying()) {
                    ringtone.play();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

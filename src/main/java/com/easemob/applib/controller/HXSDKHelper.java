/*
 * Base class that starts the chat SDK once per process and connects its options, notifier and
 * connection events to hooks that a subclass supplies. onInit builds the model through createModel
 * and returns false when the running process name differs from the model's process name. Otherwise
 * it initializes the SDK, applies the debug flag, then calls initHXOptions and after that
 * initListener. The appContext, hxModel and notifier fields are filled during onInit, so the
 * members that read them expect onInit to have run first. logout clears the stored password and
 * the notifier before it asks the SDK to log out.
 */
package com.easemob.applib.controller;

import android.app.ActivityManager;
import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.applib.model.HXNotifier;
import com.easemob.applib.model.HXSDKModel;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.OnNotificationClickListener;

import java.util.List;

/**
 * 环信SDK的初始化、连接监听、登录状态和通知(应用继承并提供配置和回调)
 */
public abstract class HXSDKHelper {

    protected Context appContext = null;

    protected HXSDKModel hxModel = null;

    protected HXNotifier notifier = null;

    protected EMConnectionListener connectionListener = null;

    /**
     * Set only after a full init in the matching process, so a repeat onInit returns true at once.
     * A call that returned false leaves it unset, so each later call builds the model again and
     * repeats the process check.
     */
    private boolean sdkInited = false;

    /**
     * 初始化SDK, 只在主进程执行一次; 非主进程返回false
     */
    public synchronized boolean onInit(Context context) {
        if (sdkInited) {
            return true;
        }
        appContext = context;
        hxModel = createModel();

        // When the process name can't be found (null), the check is skipped and init goes ahead as
        // if this were the main process. The name comparison ignores case.
        String processName = getProcessName(android.os.Process.myPid());
        if (processName != null && !processName.equalsIgnoreCase(hxModel.getAppProcessName())) {
            return false;
        }

        // The SDK is initialized here, ahead of the option and listener setup below.
        EMChat.getInstance().init(context);
        EMChat.getInstance().setDebugMode(hxModel.isDebugMode());

        initHXOptions();
        initListener();
        sdkInited = true;
        return true;
    }

    protected void initHXOptions() {
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        options.setUseRoster(hxModel.getUseHXRoster());
        options.setOnNotificationClickListener(getNotificationClickListener());

        // The notifier is built with the context saved in onInit; getNotifier returns null until
        // this line has run.
        notifier = new HXNotifier().init(appContext);
        notifier.setNotificationInfoProvider(getNotificationListener());
    }

    protected void initListener() {
        connectionListener = new EMConnectionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected(int error) {
                // A conflict error, meaning the account logged in elsewhere, goes to
                // onConnectionConflict. Every other error code goes to onConnectionDisconnected
                // along with the code.
                if (error == EMError.CONNECTION_CONFLICT) {
                    onConnectionConflict();
                } else {
                    onConnectionDisconnected(error);
                }
            }
        };
        EMChatManager.getInstance().addConnectionListener(connectionListener);
    }

    public HXNotifier getNotifier() {
        return notifier;
    }

    public void setHXId(String hxId) {
        hxModel.saveHXId(hxId);
    }

    public void setPassword(String password) {
        hxModel.savePassword(password);
    }

    /**
     * 是否已登录环信
     */
    public boolean isLogined() {
        return EMChat.getInstance().isLoggedIn();
    }

    /**
     * 退出环信登录: 清除保存的密码和通知, callback 可为null
     */
    public void logout(final EMCallBack callback) {
        // The saved password is cleared through the model before the SDK call, so it is gone even
        // if the SDK logout then reports an error.
        setPassword(null);
        if (notifier != null) {
            notifier.reset();
        }
        // Each SDK callback is forwarded only when the caller gave a callback, so passing null is
        // allowed.
        EMChatManager.getInstance().logout(new EMCallBack() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }
        });
    }

    /**
     * Scans the running processes for the given pid. It returns null when the service, the process
     * list or a matching entry is absent.
     */
    private String getProcessName(int pid) {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * 应用的配置
     */
    protected abstract HXSDKModel createModel();

    /**
     * 账号在其它设备登录
     */
    protected abstract void onConnectionConflict();

    /**
     * 其它原因断开连接
     */
    protected abstract void onConnectionDisconnected(int error);

    /**
     * SDK通知的点击处理
     */
    protected abstract OnNotificationClickListener getNotificationClickListener();

    /**
     * HXNotifier 的通知内容
     */
    protected abstract HXNotifier.HXNotificationInfoProvider getNotificationListener();
}

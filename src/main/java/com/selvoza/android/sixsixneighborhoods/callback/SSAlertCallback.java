/*
 * Listener for a custom dialog's dismissal and clicks, where position may be DIALOG_OK (0) or
 * DIALOG_CANNEL (1).
 */
package com.selvoza.android.sixsixneighborhoods.callback;

import android.content.DialogInterface;

/**
 * 自定义dialog点击回调
 */
public interface SSAlertCallback {

    public static final int DIALOG_OK = 0;
    public static final int DIALOG_CANNEL = 1;

    void onDismiss(DialogInterface arg0);
    void onClick(int position, Object object);

}

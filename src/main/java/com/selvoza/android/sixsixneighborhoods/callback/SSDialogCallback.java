/*
 * Abstract dialog click listener whose position codes are DIALOG_OK, DIALOG_CANNEL, DIALOG_LEFT
 * and DIALOG_RIGHT, valued 0 to 3.
 */
package com.selvoza.android.sixsixneighborhoods.callback;

/**
 * Dialog Callback.
 */
public abstract class SSDialogCallback {

    public static int DIALOG_OK = 0;
    public static int DIALOG_CANNEL = 1;

    public static int DIALOG_LEFT = 2;
    public static int DIALOG_RIGHT = 3;

    public abstract void onClick(int position, Object object);
}

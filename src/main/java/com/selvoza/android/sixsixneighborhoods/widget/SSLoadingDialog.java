/*
 * A Dialog subclass for loading messages that inflates dialog_loading_layout in onCreate and keeps
 * its title TextView. show() ignores exceptions thrown by Dialog.show(). show(String) shows first
 * and then sets the text, because the dialog's onCreate, where mMessageView is assigned, runs
 * during the first show.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.R;

public class SSLoadingDialog extends Dialog{
    TextView mMessageView;

    protected SSLoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SSLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public SSLoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_loading_layout, null);
        setContentView(rootView);
        // mMessageView stays null until onCreate runs, which Dialog does on the first show().
        mMessageView = (TextView) rootView.findViewById(R.id.dll_tv_title);
    }

    @Override
    public void show() {
        try {
            // Any exception from showing the window is ignored, so callers get no error when the
            // dialog cannot be shown.
            super.show();
        } catch (Exception e) {
        }
    }

    public void show(String message) {
        // Must come before setText: on the first call this show() triggers onCreate, which assigns
        // mMessageView.
        show();
        mMessageView.setText(message);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}

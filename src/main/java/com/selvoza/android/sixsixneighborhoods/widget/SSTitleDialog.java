/*
 * Builds and shows a two-button confirmation dialog through one shared instance held by a lazily
 * loaded holder class. show calls create to get a full-width window whose height follows its
 * content, sets the title layout and shows it. It then fills in the title and content texts and
 * wires both buttons to one listener. The listener reports which button was tapped to the caller's
 * callback and then dismisses, and the returned Dialog lets the caller close it elsewhere.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;

public class SSTitleDialog {
    public static final String TAG = SSTitleDialog.class.getSimpleName();

    private static class DialogHolder {
        private static final SSTitleDialog mgr = new SSTitleDialog();
    }

    public static SSTitleDialog getInstance() {
        return DialogHolder.mgr;
    }

    /**
     * Each call returns a new Dialog. By default only a touch outside cancels it, and its window
     * spans the full width with a height that follows the content.
     */
    public Dialog create(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.ss_operation_dialog);
        dialog.setCanceledOnTouchOutside(true);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = 0;
        win.setAttributes(params);

        return dialog;
    }

    public Dialog show(Activity activity, String title, String content,
                       final SSDialogCallback callback) {
        final Dialog dialog = create(activity);
        dialog.setContentView(R.layout.widget_title_dialog);
        dialog.show();

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_dialog_content);
        TextView tvOk = (TextView) dialog.findViewById(R.id.tv_dialog_right);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_dialog_left);

        tvTitle.setText(title);
        tvContent.setText(content);
        // One listener serves both buttons and tells them apart by view id. The callback runs
        // before dismiss. With a null callback neither button closes the dialog, so only an
        // outside touch or back does.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    switch (v.getId()) {
                        case R.id.tv_dialog_left:
                            callback.onClick(SSDialogCallback.DIALOG_CANNEL, null);
                            dialog.dismiss();
                            break;
                        case R.id.tv_dialog_right:
                            callback.onClick(SSDialogCallback.DIALOG_OK, null);
                            dialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        tvOk.setOnClickListener(listener);
        tvCancel.setOnClickListener(listener);

        return dialog;
    }

}

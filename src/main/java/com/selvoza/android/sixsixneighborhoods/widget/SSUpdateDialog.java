/*
 * Presents app-update prompts built from a Umeng UpdateResponse, plus a separate download-progress
 * dialog, through one shared instance. show builds a non-cancelable dialog from the Umeng update
 * layout and fills in the update log. It hides the ignore checkbox, the cancel button and the
 * Wi-Fi indicator, and hands the OK button to the caller's listener. showDownloadDialog keeps
 * references to its progress text and bar so updateDownloadProgress can drive them. The two
 * dismiss methods each close their dialog and clear its field.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.R;
import com.umeng.update.UpdateResponse;

public class SSUpdateDialog {
    public static final String TAG = SSUpdateDialog.class.getSimpleName();

    private Dialog mDialog;
    private Dialog mDownLoadDialog;

    private TextView mProgressText;
    private ProgressBar mProgressBar;

    private static class DialogHolder {
        private static final SSUpdateDialog mgr = new SSUpdateDialog();
    }

    public static SSUpdateDialog getInstance() {
        return DialogHolder.mgr;
    }

    /**
     * Neither back nor an outside touch closes these dialogs, so they end only through the
     * caller's listener or the dismiss methods.
     */
    private Dialog create(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.ss_operation_dialog_no_anim);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = 0;
        win.setAttributes(params);

        return dialog;
    }

    public void show(Activity activity, UpdateResponse updateResponse, View.OnClickListener listener) {
        mDialog = create(activity);
        View rootView = View.inflate(activity, R.layout.umeng_update_dialog, null);
        mDialog.setContentView(rootView);
        mDialog.show();

        // Sets the root background to fully transparent, so only the layout's own drawn parts
        // appear over the dialog window.
        rootView.setBackgroundColor(0x00000000);

        TextView content = (TextView) mDialog.findViewById(R.id.umeng_update_content);
        CheckBox ingnoCheck = (CheckBox) mDialog.findViewById(R.id.umeng_update_id_check);
        Button cancelBtn = (Button) mDialog.findViewById(R.id.umeng_update_id_cancel);
        Button okBtn = (Button) mDialog.findViewById(R.id.umeng_update_id_ok);
        View wifiIcon = mDialog.findViewById(R.id.umeng_update_wifi_indicator);

        content.setText(updateResponse.updateLog);
        ingnoCheck.setVisibility(View.GONE);
        // With cancel hidden and the dialog not cancelable, the OK listener is the user's only way
        // out.
        cancelBtn.setVisibility(View.GONE);
        wifiIcon.setVisibility(View.GONE);
        okBtn.setOnClickListener(listener);
    }

    public void showDownloadDialog(Activity activity) {
        mDownLoadDialog = create(activity);
        mDownLoadDialog.setContentView(R.layout.umeng_update_download_dialog);
        mDownLoadDialog.show();

        mProgressText = (TextView) mDownLoadDialog.findViewById(R.id.umeng_update_progress_text);
        mProgressBar = (ProgressBar) mDownLoadDialog.findViewById(R.id.umeng_update_progress_bar);
    }

    public void updateDownloadProgress(int progress) {
        // Clamps the value to 0..100 before display: 130 shows as 100% and -5 shows as 0%.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }

        // Updates made before showDownloadDialog has run are ignored, because the views are looked
        // up only there.
        if (mProgressText != null) {
            mProgressText.setText(progress + "%");
            mProgressBar.setProgress(progress);
        }
    }

    public void dismissDownloadDialog() {
        if (mDownLoadDialog != null && mDownLoadDialog.isShowing()) {
            mDownLoadDialog.dismiss();
            mDownLoadDialog = null;
        }
    }

    public void dismissUpdateDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}

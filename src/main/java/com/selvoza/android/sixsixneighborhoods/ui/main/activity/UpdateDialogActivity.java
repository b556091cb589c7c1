/*
 * Hosts the app-update flow for one UpdateResponse passed in as a serializable extra. onCreate
 * first shows SSUpdateDialog. The ok button either installs an already downloaded file, or swaps
 * to a progress dialog and starts a download. The Umeng download listener posts progress and the
 * end result to mHandle. On progress, the handler updates the dialog. On the end message it closes
 * the progress dialog and shows the update dialog again, so the user can retry or install. The
 * back key is ignored.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExLog;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.widget.SSUpdateDialog;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class UpdateDialogActivity extends Activity implements View.OnClickListener {

    public static final String TAG = UpdateDialogActivity.class.getSimpleName();

    /**
     * Derived from TAG, so the key is "UpdateDialogActivity.update.response".
     */
    public static final String EXTRA_UPDATE_RESPONSE = TAG + ".update.response";

    /**
     * These are the what codes mHandle understands; for progress, arg1 carries the value the
     * download listener received.
     */
    public static final int MSG_WHAT_UPDATE_PROGRESS = 1001;
    public static final int MSG_WHAT_UPDATE_FINISHED = 1002;
    public static final int MSG_WHAT_UPDATE_ERROR = 1003;

    private UpdateResponse mUpdateResponse;
    /**
     * Created in onCreate, so it is bound to the main thread's looper; listener callbacks reach
     * the dialogs through it instead of touching views directly.
     */
    private Handler mHandle;

    /**
     * A null response launches nothing; otherwise the response is passed through a bundle to
     * onCreate.
     */
    public static void start(Activity activity, UpdateResponse updateResponse) {
        if (updateResponse != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_UPDATE_RESPONSE, updateResponse);
            ExActivity.getInstance(activity).start(UpdateDialogActivity.class, bundle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //UI操作
        mHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Finished and error take the same path. Closing the progress dialog and
                // re-showing the update dialog lets the ok button check again for a downloaded
                // file, then install it or download once more.
                switch (msg.what) {
                    case MSG_WHAT_UPDATE_PROGRESS:

                        int updateProgress = msg.arg1;
                        SSUpdateDialog.getInstance().updateDownloadProgress(updateProgress);

                        break;
                    case MSG_WHAT_UPDATE_FINISHED:

                        SSUpdateDialog.getInstance().dismissDownloadDialog();
                        SSUpdateDialog.getInstance().show(UpdateDialogActivity.this, mUpdateResponse, UpdateDialogActivity.this);

                        break;
                    case MSG_WHAT_UPDATE_ERROR:

                        SSUpdateDialog.getInstance().dismissDownloadDialog();
                        SSUpdateDialog.getInstance().show(UpdateDialogActivity.this, mUpdateResponse, UpdateDialogActivity.this);

                        break;
                }
            }
        };

        // With no response there is nothing to show, so the activity finishes before the listener
        // is registered.
        mUpdateResponse = (UpdateResponse) getIntent().getSerializableExtra(EXTRA_UPDATE_RESPONSE);
        if (mUpdateResponse == null) {
            finish();
            return;
        }

        ExLog.getInstance().e(TAG, "onCreate:" + mUpdateResponse.path);

        // The listener is set statically on UmengUpdateAgent after mHandle exists, so a callback
        // never finds the handler null.
        UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {

            @Override
            public void OnDownloadStart() {
                ExLog.getInstance().e(TAG, "OnDownloadStart");
            }

            @Override
            public void OnDownloadUpdate(int progress) {
                ExLog.getInstance().e(TAG, "OnDownloadUpdate:" + progress);

                Message msg = Message.obtain();
                msg.what = MSG_WHAT_UPDATE_PROGRESS;
                msg.arg1 = progress;
                mHandle.sendMessage(msg);
            }

            @Override
            public void OnDownloadEnd(int result, String file) {
                ExLog.getInstance().e(TAG, "OnDownloadEnd:" + result + ";file:" + file);

                // Only a result of 1 counts as a finished download; every other value takes the
                // error message.
                if (result == 1) {
                    mHandle.sendEmptyMessage(MSG_WHAT_UPDATE_FINISHED);
                } else {
                    mHandle.sendEmptyMessage(MSG_WHAT_UPDATE_ERROR);
                }
            }
        });

        SSUpdateDialog.getInstance().show(UpdateDialogActivity.this, mUpdateResponse, UpdateDialogActivity.this);
    }

    /**
     * The empty body does not call super, so the back key neither closes this activity nor leaves
     * the flow.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        // Only the ok button id is handled; clicks from other views fall through with no effect.
        switch (v.getId()) {
            case R.id.umeng_update_id_ok:
                //安装
                File file = UmengUpdateAgent.downloadedFile(this, mUpdateResponse);
                // A non-null file means the package is already downloaded and can be installed at
                // once. Otherwise the update dialog is replaced by the progress dialog before the
                // download starts, so listener progress has a dialog to update.
                if (file != null) {
                    UmengUpdateAgent.startInstall(this, file);
                } else {
                    ExLog.getInstance().e(TAG, "downloadedFile");
                    SSUpdateDialog.getInstance().dismissUpdateDialog();
                    SSUpdateDialog.getInstance().showDownloadDialog(this);
                    UmengUpdateAgent.startDownload(this, mUpdateResponse);
                }
                break;
        }
    }
}

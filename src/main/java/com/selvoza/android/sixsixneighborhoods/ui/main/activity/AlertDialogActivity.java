/*
 * Shows a text alert from intent extras as a dialog hosted by an otherwise empty activity. start
 * launches it only when a bundle is given, and onCreate finishes at once if the alert text is
 * empty. Pressing button index 0 passes the separate alert payload to SSGeTuiUtil's
 * handleNotificationClick. Any dismissal of the dialog ends the activity.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.callback.SSAlertCallback;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSGeTuiUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSAlertDialog;

public class AlertDialogActivity extends Activity {

    /**
     * A null bundle launches nothing, so callers need no check of their own.
     */
    public static void start(Activity activity, Bundle bundle) {
        if (bundle != null) {
            ExActivity.getInstance(activity).start(AlertDialogActivity.class, bundle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String data = getIntent().getStringExtra(MainActivity.EXTRA_ALERT_TEXT);
        final String alertData = getIntent().getStringExtra(MainActivity.EXTRA_ALERT_DATA);

        // Leaving before show means no dialog is attached to an activity that is already
        // finishing.
        if (ExIs.getInstance().isEmpty(data)) {
            finish();
            return;
        }

        SSAlertDialog.getInstance().show(this, data, new SSAlertCallback() {
            @Override
            public void onClick(int btnIndex, Object ext) {
                if (btnIndex == 0) {
                    SSGeTuiUtil.getInstance(AlertDialogActivity.this).handleNotificationClick(alertData, null);
                }
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Without this the transparent host activity would stay on top, with no visible
                // UI, after the dialog closes.
                AlertDialogActivity.this.finish();
            }
        });
    }
}

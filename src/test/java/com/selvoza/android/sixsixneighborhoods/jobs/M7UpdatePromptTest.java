/*
 * Exercises the update prompt through UmengUpdateAgent. A test sets a latest version that points
 * at a local file, then runs the update check with a listener that stores the returned status and
 * response. It opens UpdateDialogActivity with that response. The first OK downloads, a second
 * dialog with an OK button appears, and the second OK starts an install intent. The @After method
 * resets the latest version and the listener, so later tests see no newer version.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.UpdateDialogActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** M7: the update prompt: a newer version found by the Umeng update check, its log, download, then install. */
public class M7UpdatePromptTest extends AppTestBase {

    /**
     * One-element arrays let the anonymous listener hand its results back to the test. As instance
     * fields they start fresh for each test, since JUnit creates a new instance per test.
     */
    private final UpdateResponse[] found = new UpdateResponse[1];
    /**
     * -1 marks "no callback yet". check() waits until the listener has written a status of 0 or
     * more.
     */
    private final int[] status = {-1};

    private void check(MainActivity main) {
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                status[0] = updateStatus;
                found[0] = updateInfo;
            }
        });
        // The listener may be called after update() returns, so the status is polled.
        UmengUpdateAgent.update(main);
        until(() -> status[0] >= 0);
    }

    @After
    public void noNewerVersion() {
        // The agent's settings are static, so without this a newer version and the listener would
        // leak into later tests.
        UmengUpdateAgent.setLatestVersion(0, null, null);
        UmengUpdateAgent.setUpdateListener(null);
    }

    @Test
    public void newerVersionIsPromptedDownloadedAndInstalled() throws IOException {
        MainActivity main = signIn("13840000061", "阿伟");
        // A 20000-byte file of zeros in the app's files directory. Its absolute path is what the
        // agent is given as the newer version.
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "new.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[20000]);
        }
        // Version 2 with the file's path and the update log that the dialog must show verbatim.
        UmengUpdateAgent.setLatestVersion(2, apk.getAbsolutePath(), "修复了若干问题");
        check(main);
        // With a newer version set, the test expects the check to report status 0.
        assertEquals(0, status[0]);

        UpdateDialogActivity.start(main, found[0]);
        UpdateDialogActivity prompt = follow(UpdateDialogActivity.class);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("修复了若干问题", ((TextView) d.findViewById(R.id.umeng_update_content)).getText().toString());

        // not downloaded yet: OK downloads, then the prompt comes again and OK installs
        d.findViewById(R.id.umeng_update_id_ok).performClick();
        // Comparing against d keeps the first dialog from satisfying the wait. Only a different,
        // showing dialog with an OK button counts.
        until(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().findViewById(R.id.umeng_update_id_ok) != null
                && ShadowDialog.getLatestDialog().isShowing());
        // A non-null downloaded file for this response is what makes the second OK install instead
        // of download again.
        assertNotNull(UmengUpdateAgent.downloadedFile(prompt, found[0]));
        ShadowDialog.getLatestDialog().findViewById(R.id.umeng_update_id_ok).performClick();
        // Install is an ACTION_VIEW intent with the APK MIME type.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}

/*
 * Builds the intent WeChat sends after a share, with the fixed component name
 * <package>.wxapi.WXEntryActivity, a command type and a zero error code. It checks that the
 * package manager resolves this intent to an exported activity, which another app's process needs.
 * It then runs WXEntryActivity through its lifecycle with that intent, and expects it to finish
 * while the main screen stays open.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** M10: WeChat returning from a share opens <package>.wxapi.WXEntryActivity, which closes back to the app. */
public class M10WXEntryTest extends AppTestBase {

    @Test
    public void weChatCallbackClosesBackToTheApp() {
        MainActivity main = signIn("13840000091", "阿杰");
        // WeChat starts the callback by this fixed name from its own process
        Intent back = new Intent();
        // The component is named from the package name plus ".wxapi.WXEntryActivity", not from the
        // class, so the name the manifest declares is what gets tested.
        back.setComponent(new ComponentName(main.getPackageName(), main.getPackageName() + ".wxapi.WXEntryActivity"));
        back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Command type 2 and error code 0 are the extras a successful share reply carries.
        back.putExtra("_wxapi_command_type", 2);
        back.putExtra("_wxapi_baseresp_errcode", 0);
        ResolveInfo found = main.getPackageManager().resolveActivity(back, 0);
        // Without exported, the intent from another process could not start the activity.
        assertTrue(found.activityInfo.exported);

        // setup runs create, start and resume with the intent, after which the entry must already
        // be finishing.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, back).setup().get();
        assertTrue(entry.isFinishing());
        assertFalse(main.isFinishing());
    }
}

/*
 * Drives settings to the about screen and checks that the version label ends in "1.0". It then
 * opens the about panel and leaves it with back. Last, it follows the cooperation row to the QR
 * code screen and checks that the screen's layout string is shown.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.AboutMeActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MySettingActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.QrCodeActivity;

import org.junit.Test;

/** U6: settings → about shows the version and the about panel; the cooperation row opens the QR code. */
public class U6AboutTest extends AppTestBase {

    @Test
    public void aboutShowsVersionPanelAndQrCode() {
        signIn("13850000601", "小李");
        MySettingActivity setting = start(MySettingActivity.class, new Intent());
        click(setting, R.id.setting_about_me);
        AboutMeActivity about = follow(AboutMeActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.fmu_tv_version)).getText().toString().endsWith("1.0"));

        click(about, R.id.about_66);
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_me_msg).getVisibility());
        // Back must return the screen to its main layout rather than finish it, because the same
        // activity is clicked again below.
        about.onBackPressed();
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_me_layout).getVisibility());

        click(about, R.id.cooperation_tv4);
        QrCodeActivity qr = follow(QrCodeActivity.class);
        assertTrue(UserData.shows(qr, qr.getString(R.string.layout_qr_code)));
    }
}

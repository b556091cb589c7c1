/*
 * Checks two behaviours of the settings screen. Turning on do-not-disturb shows the time rows with
 * 22:00 and 08:00 as the range. Only after the back key must the stored profile hold the switch on
 * and the same times. The password row must be visible and must open the password change screen.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.ChangePasswordActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MySettingActivity;

import org.junit.Test;

import backend.Store;

/** U4: the do-not-disturb setting goes to the server on leaving the settings; the password row opens the password change. */
public class U4SettingsTest extends AppTestBase {

    @Test
    public void doNotDisturbIsSavedOnBack() {
        signIn("13850000401", "阿强");
        MySettingActivity setting = start(MySettingActivity.class, new Intent());
        click(setting, R.id.set_cb_hintwurao);
        // The start-time row appears once the switch is on.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.fmu_rl_setting_start_time).getVisibility());
        assertEquals("22:00", ((TextView) setting.findViewById(R.id.fmu_tv_setting_start_time)).getText().toString());
        assertEquals("08:00", ((TextView) setting.findViewById(R.id.fmu_tv_setting_end_time)).getText().toString());

        // Leaving the screen is what sends the setting; the store is checked only after this.
        setting.onBackPressed();
        Store.Profile p = store().profile(store().userByPhone("13850000401"));
        // The profile object is fetched once and its field is polled, so the wait relies on the
        // store updating that same object.
        until(() -> p.notDisturbOn);
        assertEquals("22:00", p.notDisturbStart);
        assertEquals("08:00", p.notDisturbEnd);
    }

    @Test
    public void passwordRowOpensChangePassword() {
        signIn("13850000402", "阿强");
        MySettingActivity setting = start(MySettingActivity.class, new Intent());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.fmu_ll_switch_password_container).getVisibility());
        click(setting, R.id.fmu_tv_switch_password);
        assertTrue(follow(ChangePasswordActivity.class) != null);
    }
}

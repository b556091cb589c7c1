/*
 * Covers the password change. The right old password with a valid new one changes the stored
 * password, and the settings screen reports success. A wrong old password is refused and the
 * stored one stays unchanged. A new password that is too short, or not repeated the same, is
 * stopped with a message and nothing is stored. open signs in and starts the screen directly;
 * submit fills the three fields and taps the button.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.ChangePasswordActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MySettingActivity;

import org.junit.Test;

/** U5: the password changes on the server after the old one is checked; the screen's own checks. */
public class U5ChangePasswordTest extends AppTestBase {

    /**
     * Signs in with the given phone and starts the change screen straight away, without going
     * through settings.
     */
    private ChangePasswordActivity open(String phone) {
        signIn(phone, "阿丽");
        return start(ChangePasswordActivity.class, new Intent());
    }

    private static void submit(ChangePasswordActivity a, String old, String pw, String again) {
        type(a, R.id.fmu_et_origin_password, old);
        type(a, R.id.fmu_et_new_password, pw);
        type(a, R.id.fmu_et_again_new_password, again);
        // All three fields are filled before the single tap.
        click(a, R.id.fmu_btn_change_password);
    }

    @Test
    public void passwordChangesAndSettingsShowIt() {
        signIn("13850000501", "阿丽");
        MySettingActivity setting = start(MySettingActivity.class, new Intent());
        click(setting, R.id.fmu_tv_switch_password);
        ChangePasswordActivity a = follow(ChangePasswordActivity.class);
        submit(a, "123456", "abcdef7", "abcdef7");
        until(a::isFinishing);
        assertEquals("abcdef7", store().userByPhone("13850000501").password);
        // The success message is awaited on the settings screen, which stays open underneath the
        // change screen.
        until(() -> UserData.shows(setting, "密码修改成功"));
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        ChangePasswordActivity a = open("13850000502");
        submit(a, "654321", "abcdef7", "abcdef7");
        until(() -> UserData.shows(a, "原密码错误"));
        assertFalse(a.isFinishing());
        // The refused attempt leaves 123456 stored.
        assertEquals("123456", store().userByPhone("13850000502").password);
    }

    @Test
    public void tooShortOrNotRepeatedIsStoppedOnScreen() {
        ChangePasswordActivity a = open("13850000503");
        // A three-character password is refused with the six-or-more message.
        submit(a, "123456", "abc", "abc");
        until(() -> UserData.shows(a, "请输入6位以上的密码"));
        // A second attempt on the same screen: the length is fine, but the repeat differs in its
        // last character.
        submit(a, "123456", "abcdef7", "abcdef8");
        until(() -> UserData.shows(a, "两次输入的新密码不一致"));
        // Neither attempt may change the stored password.
        assertEquals("123456", store().userByPhone("13850000503").password);
    }
}

/*
 * Edits the profile screen field by field through its real dialogs, then checks what the store and
 * the app keep. The full test loads master data through the welcome screen, then sets gender,
 * birthday through the date picker, hometown through two wheels and two hobbies, saves from the
 * title bar and compares the stored profile. The other two tests check the back key: with an
 * unsaved change a dialog asks and nothing is sent, and without changes the screen closes. drag
 * moves the wheel views as a finger would.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.db.SSGenerateDB;
import com.selvoza.android.sixsixneighborhoods.ui.loading.WelcomePageActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MyDataActivity;
import com.torsano.lib.ext.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.Store;

/** U2: gender, birthday, hometown and hobbies edited on MyDataActivity are saved on the server. */
public class U2EditProfileTest extends AppTestBase {

    /** Drags the laid-out wheel up by n items, as a finger would. */
    static void drag(WheelView w, int n) {
        // Lets the wheel lay out first, since its height and item size are read next.
        idle(100);
        // One item's height is the wheel height divided by its visible count: a 250-pixel wheel
        // showing 5 items gives 50, so dragging one item moves the touch from y 125 to 75.
        float x = w.getWidth() / 2f, y = w.getHeight() / 2f, item = w.getHeight() / w.getVisibleItems();
        w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves are sent one item at a time, so n = 2 sends moves at y minus one item and y minus
        // two items, then lifts at y minus two items.
        for (int i = 1; i <= n; i++) w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y - i * item, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y - n * item, 0));
    }

    @Test
    public void savedProfileReachesServerAndApp() {
        signIn("13850000201", "小芳");
        // the app's start-up loads the master data (hobbies, regions) the dialogs list
        start(WelcomePageActivity.class, new Intent());
        // Region and hobby lists are both awaited before the data screen starts.
        until(() -> !SSGenerateDB.getInstance().getMainDataOfRegionList().isEmpty()
                && !SSGenerateDB.getInstance().getMainDataList().isEmpty());
        MyDataActivity data = start(MyDataActivity.class, new Intent());
        click(data, R.id.fmu_my_data_female);

        click(data, R.id.fmu_my_data_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so 1990, 4, 6 is 6 May 1990, and the store must
        // hold 1990-05-06.
        picker.updateDate(1990, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        click(data, R.id.fmu_my_data_hometown);
        Dialog town = ShadowDialog.getLatestDialog();
        drag(town.findViewById(R.id.qtsd_wv_left), 1); // 北京市 -> 浙江省 (杭州市)
        drag(town.findViewById(R.id.qtsd_wv_right), 1); // -> 宁波市
        town.findViewById(R.id.qtsd_tv_success).performClick();

        click(data, R.id.fmu_ll_my_data_hobby);
        Dialog hobbies = ShadowDialog.getLatestDialog();
        ListView lv = hobbies.findViewById(R.id.hobby_lv);
        idle(100); // the dialog draws its rows
        assertTrue(lv.getChildCount() > 0);
        // Positions 0 and 2 are tapped with no view; in the store they must become hobby ids h1
        // and h3, in that order.
        lv.performItemClick(null, 0, 0);
        lv.performItemClick(null, 2, 2);
        hobbies.findViewById(R.id.sure).performClick();

        // The save button is the pub_tv_ext view inside the screen's title bar.
        TextView save = data.findViewById(R.id.fmu_other_person_information_title).findViewById(R.id.pub_tv_ext);
        save.performClick();
        // The store is read only after the screen has finished.
        until(data::isFinishing);

        Store.Profile p = store().profile(store().userByPhone("13850000201"));
        assertEquals("女", p.gender);
        assertEquals("1990-05-06", p.birthDate);
        assertEquals("p33", p.provinceId);
        assertEquals("r3302", p.cityId);
        assertEquals(Arrays.asList("h1", "h3"), p.hobbyIds);
        // The app's own copy of the user must carry the new gender as well.
        assertEquals("女", SSApplication.getInstance().getAdminUser().userInfo.gender);
    }

    @Test
    public void backWithChangesAsksToSave() {
        signIn("13850000202", "小芳");
        MyDataActivity data = start(MyDataActivity.class, new Intent());
        click(data, R.id.fmu_my_data_female);
        // Back with an unsaved gender change must show a dialog and keep the screen open.
        data.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!data.isFinishing());
        // The stored gender is still empty, so no change reached the server.
        assertEquals("", store().profile(store().userByPhone("13850000202")).gender);
    }

    @Test
    public void backWithoutChangesCloses() {
        signIn("13850000203", "小芳");
        MyDataActivity data = start(MyDataActivity.class, new Intent());
        data.onBackPressed();
        assertTrue(data.isFinishing());
    }
}

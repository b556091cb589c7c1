/*
 * Checks that the user tab shows data changed directly in the server store after sign-in: a new
 * nickname, a room unit and number, and one second-hand item. The store is edited first and the
 * tab is opened afterwards, so each value on screen has to come from a fetch made after the edit.
 * The profile button must then lead to a data screen that carries the changed nickname.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MyDataActivity;

import org.junit.Test;

import backend.Store;

/** U1: the me tab shows what the server holds of the user (counters, room, a nickname changed elsewhere). */
public class U1MeTabTest extends AppTestBase {

    @Test
    public void meTabShowsServerDataAndOpensProfile() {
        MainActivity main = signIn("13850000101", "阿明");
        // The edits are made while holding the store's monitor, so they land as one block for any
        // other code that synchronizes on the same object.
        synchronized (store()) {
            Store.User u = store().userByPhone("13850000101");
            u.nickName = "阿明二号";
            store().profile(u).roomUnit = "3-2";
            store().profile(u).roomNumber = "101";
            UserData.goods(store(), u, "旧书架", 1);
        }
        click(main, R.id.am_tv_tab_user);
        TextView second = main.findViewById(R.id.fmu_second_hand);
        // The counter text is the label followed by the count, so one listed good gives 我的二手1.
        until(() -> second.getText().toString().equals("我的二手1"));
        assertEquals("我的帖子0", ((TextView) main.findViewById(R.id.fmu_tv_my_post)).getText().toString());
        TextView room = main.findViewById(R.id.fmu_tv_person_home_code);
        // Unit and number are shown run together: 3-2 followed by 101 gives 3-2101.
        until(() -> room.getText().toString().equals("3-2101"));
        // The app's own copy of the signed-in user must hold the nickname set on the server, not
        // the one used at sign-in.
        assertEquals("阿明二号", SSApplication.getInstance().getAdminUser().userInfo.nickName);

        click(main, R.id.iv_my_info_btn);
        MyDataActivity data = follow(MyDataActivity.class);
        assertEquals("阿明二号", ((TextView) data.findViewById(R.id.fmu_my_data_nickname)).getText().toString());
    }
}

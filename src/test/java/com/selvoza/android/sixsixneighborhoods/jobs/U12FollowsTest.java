/*
 * Tests the attention screen from both sides. One user the signed-in user follows and one user who
 * follows them are seeded as follow records. The first is unfollowed on the default tab, and both
 * the store record and the row must disappear. On the followers tab the fan is followed back, and
 * afterwards a record must exist in each direction.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MyAttentionActivity;

import org.junit.Test;

import backend.Store;

/** U12: whom I follow and who follows me; unfollow on one tab, follow back on the other. */
public class U12FollowsTest extends AppTestBase {

    @Test
    public void unfollowAndFollowBack() throws InterruptedException {
        signIn("13850001201", "阿杰");
        Store.User me = store().userByPhone("13850001201");
        Store.User followed = UserData.user(store(), "13850001202", "被我关注");
        Store.User fan = UserData.user(store(), "13850001203", "关注我的");
        // A follow record is keyed as follower, kind, target, and the two records here point in
        // opposite directions.
        UserData.follow(store(), me, "user", followed.objId);
        UserData.follow(store(), fan, "user", me.objId);

        MyAttentionActivity attention = start(MyAttentionActivity.class, new Intent());
        until(() -> UserData.row(attention, "被我关注") != null);
        UserData.row(attention, "被我关注").findViewById(R.id.tv_follow_up_btn).performClick();
        // The store record is checked before the row, so the row's removal is only asserted after
        // the unfollow has reached the store.
        until(() -> store().followup(me.objId, "user", followed.objId) == null);
        until(() -> UserData.row(attention, "被我关注") == null);

        Thread.sleep(1100); // the app drops taps in quick succession
        click(attention, R.id.rb_tab_my_attention_self);
        until(() -> UserData.row(attention, "关注我的") != null);
        // The follow button in the fan's row works as follow-back here, because the signed-in user
        // does not yet follow the fan.
        UserData.row(attention, "关注我的").findViewById(R.id.tv_follow_up_btn).performClick();
        until(() -> store().followup(me.objId, "user", fan.objId) != null);
        // The fan's original record must still be there, so following back adds a record and does
        // not replace the existing one.
        assertNotNull(store().followup(fan.objId, "user", me.objId));
    }
}

/*
 * Gives the signed-in user a reply on each of two posts by another user and marks one reply as
 * adopted on its post. The all tab must show both replies, and the adopted tab must keep only the
 * adopted one.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import android.content.Intent;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MyReplyActivity;

import org.junit.Test;

import backend.Store;

/** U9: my replies with their posts; the adopted tab lists only the adopted one. */
public class U9MyRepliesTest extends AppTestBase {

    @Test
    public void allAndAdoptedReplies() {
        signIn("13850000901", "小周");
        Store.User me = store().userByPhone("13850000901");
        Store.User asker = UserData.user(store(), "13850000902", "提问者");
        Store.Post p1 = UserData.post(store(), asker, "哪里修自行车");
        Store.Post p2 = UserData.post(store(), asker, "推荐个幼儿园");
        Store.Reply adopted = UserData.reply(store(), p1, me, "南门有个修车铺");
        UserData.reply(store(), p2, me, "阳光幼儿园不错");
        // The store is locked while adoptedReplyId is set, just as the UserData helpers lock it
        // for every change they make.
        synchronized (store()) {
            p1.adoptedReplyId = adopted.objId;
        }

        MyReplyActivity replies = start(MyReplyActivity.class, new Intent());
        until(() -> UserData.shows(replies, "南门有个修车铺") && UserData.shows(replies, "阳光幼儿园不错"));

        click(replies, R.id.rb_tab_my_reply_adopt);
        until(() -> UserData.row(replies, "南门有个修车铺") != null && UserData.row(replies, "阳光幼儿园不错") == null);
    }
}

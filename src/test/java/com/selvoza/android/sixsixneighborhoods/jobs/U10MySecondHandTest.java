/*
 * Covers the owner's own second-hand list. Two goods are seeded for the signed-in user, differing
 * only in the last argument, and the test checks that the owner controls are shown on a row. The
 * older item is re-posted, and this is seen as a changed release date on the same store object.
 * Re-posting the fresh item is refused with a resource message, and the fresh item is then marked
 * as dealt.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MySecondHandActivity;

import org.junit.Test;

import backend.Store;

/** U10: my goods are listed; an old one is refreshed, one is marked sold, a fresh one is not refreshed. */
public class U10MySecondHandTest extends AppTestBase {

    @Test
    public void refreshAndSellMyGoods() {
        signIn("13850001001", "阿华");
        Store.User me = store().userByPhone("13850001001");
        // The test treats the item with the larger last argument as old enough to re-post and the
        // other as too fresh.
        Store.Goods old = UserData.goods(store(), me, "旧台灯", 30);
        Store.Goods fresh = UserData.goods(store(), me, "婴儿车", 1);
        // The date is captured before the tap, because a successful re-post only shows up as a
        // different releaseDate string on this same Goods object.
        String oldDate = old.releaseDate;

        MySecondHandActivity list = start(MySecondHandActivity.class, new Intent());
        until(() -> UserData.row(list, "旧台灯") != null && UserData.row(list, "婴儿车") != null);
        assertNotNull(UserData.find(UserData.row(list, "婴儿车"), "重新发布")); // my own goods show the owner's controls
        assertNotNull(UserData.find(UserData.row(list, "婴儿车"), "已成交"));

        UserData.row(list, "旧台灯").findViewById(R.id.tv_goods_resend).performClick();
        until(() -> !old.releaseDate.equals(oldDate));

        UserData.row(list, "婴儿车").findViewById(R.id.tv_goods_resend).performClick();
        // The message is read through getString, so the check follows the resource text rather
        // than a literal.
        until(() -> UserData.shows(list, list.getString(R.string.same_goods_not_resend)));

        UserData.row(list, "婴儿车").findViewById(R.id.tv_goods_resend_gotta_deal).performClick();
        until(() -> fresh.dealStatus == 1);
        // Marking the fresh item as dealt sets its dealStatus to 1 and leaves the old item at 0.
        assertEquals(0, old.dealStatus);
    }
}

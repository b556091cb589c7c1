/*
 * Seeds another user's goods and post, and records the signed-in user following each one under the
 * kinds 'goods' and 'question'. The test then checks that the favourites screen lists the goods on
 * its first tab, and lists the post only after switching to the question tab.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import android.content.Intent;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MyCollectActivity;

import org.junit.Test;

import backend.Store;

/** U11: favourite goods and favourite posts on their two tabs. */
public class U11MyFavouritesTest extends AppTestBase {

    @Test
    public void favouriteGoodsAndPosts() {
        signIn("13850001101", "阿美");
        Store.User me = store().userByPhone("13850001101");
        Store.User other = UserData.user(store(), "13850001102", "卖家");
        Store.Goods g = UserData.goods(store(), other, "九成新书桌", 5);
        Store.Post p = UserData.post(store(), other, "小区团购水果");
        // The kind string must match the tab that is checked: 'goods' for the first tab,
        // 'question' for the post tab.
        UserData.follow(store(), me, "goods", g.objId);
        UserData.follow(store(), me, "question", p.objId);

        MyCollectActivity collect = start(MyCollectActivity.class, new Intent());
        until(() -> UserData.row(collect, "九成新书桌") != null);

        // The post row is only looked for after this tab click, so it need not be present on the
        // goods tab.
        click(collect, R.id.rb_tab_my_collect_question);
        until(() -> UserData.row(collect, "小区团购水果") != null);
    }
}

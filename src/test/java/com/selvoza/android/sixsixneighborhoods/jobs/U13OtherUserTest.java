/*
 * Walks through another user's personal page as the signed-in user sees it. The other user gets a
 * post, a goods item, and profile ids set under the store's lock. The page is opened by that
 * user's id and checked for name and community, and then for the follow action. Three sub-screens
 * are reached by clicks on the same page, each picked up with follow: the other user's posts,
 * their goods without owner controls, and their profile details with the ids shown as names.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.OtherQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.OtherSecondHandActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationDetailActivity;

import org.junit.Test;

import backend.Store;

/** U13: another user's page: header, follow (shown in his followers), his posts, goods and details. */
public class U13OtherUserTest extends AppTestBase {

    @Test
    public void otherUserPageFollowPostsGoods() {
        MainActivity main = signIn("13850001301", "阿伟");
        Store.User me = store().userByPhone("13850001301");
        Store.User other = UserData.user(store(), "13850001302", "热心邻居");
        UserData.post(store(), other, "楼下的花开了");
        UserData.goods(store(), other, "闲置电饭煲", 3);
        // Province, city and hobby ids are set on the profile object. The detail screen is
        // expected to show them as the names asserted at the end.
        synchronized (store()) {
            Store.Profile p = store().profile(other);
            p.provinceId = "p33";
            p.cityId = "r3301";
            p.hobbyIds.add("h1");
            p.hobbyIds.add("h2");
        }

        // Only the user id identifies the page. The two further arguments are empty strings.
        PersonInformationActivity.start(main, other.objId, "", "");
        PersonInformationActivity page = follow(PersonInformationActivity.class);
        TextView name = page.findViewById(R.id.fmu_person_information_username);
        until(() -> "热心邻居".equals(name.getText().toString()));
        // The community line is read right after the name has appeared, without a separate wait.
        assertEquals("北京 望京花园", ((TextView) page.findViewById(R.id.fmu_person_information_community)).getText().toString());

        click(page, R.id.fmu_person_information_attention);
        // A successful follow shows as the cancel-attention view becoming visible, and the store
        // must then hold the matching record.
        until(() -> page.findViewById(R.id.fmu_person_information_cancel_attention).getVisibility() == View.VISIBLE);
        assertNotNull(store().followup(me.objId, "user", other.objId));

        click(page, R.id.fmu_rl_other_post);
        OtherQuestionActivity posts = follow(OtherQuestionActivity.class);
        until(() -> UserData.row(posts, "楼下的花开了") != null);

        // Despite its id, this view opens the other user's goods list.
        click(page, R.id.fmu_rl_my_attention);
        OtherSecondHandActivity goods = follow(OtherSecondHandActivity.class);
        until(() -> UserData.row(goods, "闲置电饭煲") != null);
        assertNull(UserData.find(UserData.row(goods, "闲置电饭煲"), "重新发布")); // the owner's controls are not his
        // Neither owner control may appear on goods that belong to someone else.
        assertNull(UserData.find(UserData.row(goods, "闲置电饭煲"), "已成交"));

        click(page, R.id.fmu_rl_other_information);
        PersonInformationDetailActivity detail = follow(PersonInformationDetailActivity.class);
        // Province and city are joined by two spaces, while the hobbies are joined by a comma with
        // no space.
        until(() -> UserData.shows(detail, "浙江省  杭州市"));
        assertNotNull(UserData.find(detail.getWindow().getDecorView(), "摄影,跑步"));
    }
}

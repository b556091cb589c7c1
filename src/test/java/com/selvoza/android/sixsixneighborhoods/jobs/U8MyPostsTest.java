/*
 * Puts one post by the signed-in user and one by a second user into the store, then opens my
 * posts. It waits for the own post's row and checks that the neighbour's title is absent. Clicking
 * the own row's content must make the public question detail the next started activity.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MyPostActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

import static org.robolectric.Shadows.shadowOf;

/** U8: my posts, not a neighbour's, are listed; a row opens the post. */
public class U8MyPostsTest extends AppTestBase {

    @Test
    public void myPostsAreListedAndOpen() {
        signIn("13850000801", "阿珍");
        Store.User me = store().userByPhone("13850000801");
        UserData.post(store(), me, "谁家的猫跑丢了");
        UserData.post(store(), UserData.user(store(), "13850000802", "邻居"), "周末一起跑步");

        MyPostActivity posts = start(MyPostActivity.class, new Intent());
        // The absence check waits until the own row exists, so an empty list that is still loading
        // cannot make it pass.
        until(() -> UserData.row(posts, "谁家的猫跑丢了") != null);
        assertFalse(UserData.shows(posts, "周末一起跑步"));

        UserData.row(posts, "谁家的猫跑丢了").findViewById(R.id.ifql_etv_content).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailPublicQuestionActivity.class.getName(), next.getComponent().getClassName());
    }
}

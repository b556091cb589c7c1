/*
 * Puts the resident's question and a neighbour's reply straight into the store, opens the
 * question's detail by post id, then taps thanks and adopt. Each tap is checked by polling the
 * store, under its lock, until the reply's thanked flag or the post's adoptedReplyId changes.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertTrue;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** Q13: the asker opens his post, sees the reply, thanks its author and adopts it. */
public class Q13PostDetailTest extends CircleTestBase {

    @Test
    public void askerThanksAndAdoptsAReply() {
        MainActivity main = resident("13820000013", "小郑");
        Store.User bob = neighbour("13820000113", "老鲍");
        Store.Post p = post(user("13820000013"), "question", "哪里可以修自行车");
        Store.Reply r = reply(p, bob, "小区门口就有修车铺");

        DetailPublicQuestionActivity.start(main, "求助", p.objId, "301");
        DetailPublicQuestionActivity d = follow(DetailPublicQuestionActivity.class);
        // The detail screen fills in after it opens, so the test waits for the reply text and only
        // then asserts the question text.
        until(() -> shows(d, "小区门口就有修车铺"));
        assertTrue(shows(d, "哪里可以修自行车"));

        tap(d, R.id.iadqcl_ll_thanks_click);
        until(() -> {
            synchronized (store()) {
                return r.thanked;
            }
        });
        pause();
        tap(d, R.id.iadqcl_ll_good_click);
        // Adopting asks for confirmation in a dialog; its confirm button is pressed on the latest
        // dialog shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.wod_tv_adopt_right).performClick();
        until(() -> {
            synchronized (store()) {
                // Adoption is stored on the post as the reply's objId.
                return r.objId.equals(p.adoptedReplyId);
            }
        });
    }
}

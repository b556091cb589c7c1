/*
 * Exercises QuestionPublicSendActivity in four cases: a normal send that goes through the draft
 * box into the store and the feed; a send the server refuses, kept as a draft and resent; mention
 * chips that must survive edits to the text around them; and empty content, which is never queued.
 * Each test uses its own resident phone number. Every read of store state goes through mine or a
 * block synchronized on store().
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.widget.EditText;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.QuestionPublicSendActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSDraftBox;

import org.junit.Test;

import java.util.Collections;

import backend.Store;

/** Q2 and Q11: a post written in the editor goes to the draft box, is sent from the circle feed and shows there. */
public class Q2Q11PublishPostTest extends CircleTestBase {

    /**
     * Returns this user's first post in the store's iteration order, or null if none has arrived
     * yet.
     */
    private static Store.Post mine(Store.User me) {
        synchronized (store()) {
            for (Store.Post p : store().posts.values()) if (p.createdBy.equals(me.objId)) return p;
            return null;
        }
    }

    @Test
    public void postIsSentFromTheDraftBox_andShownInTheFeed() {
        MainActivity main = resident("13820000002", "小吴");
        click(main, R.id.am_tv_tab_question);
        QuestionPublicSendActivity.start(main, "求助", "说说你的问题", "question");
        QuestionPublicSendActivity send = follow(QuestionPublicSendActivity.class);
        type(send, R.id.asqa_et_content, "周末有人一起拼车去机场吗");
        sendToMyCommunity(send);

        Store.User me = user("13820000002");
        until(() -> mine(me) != null);
        until(() -> shows(main, "周末有人一起拼车去机场吗"));
        synchronized (store()) {
            Store.Post p = mine(me);
            assertEquals("周末有人一起拼车去机场吗", p.desc);
            assertEquals("question", p.category);
            // The post is sent to the sender's own community only, so around stays false.
            assertFalse(p.around);
        }
        // The draft box empties only after the post is already in the store and shown in the feed.
        until(() -> SSDraftBox.getInstance().getmPublishInfos().isEmpty());
    }

    @Test
    public void refusedDraftShowsResend_andIsSentAgain() {
        MainActivity main = resident("13870000311", "小冯");
        click(main, R.id.am_tv_tab_question);
        Store.User me = user("13870000311");
        String community = me.communityId;
        synchronized (store()) {
            me.communityId = ""; // the server refuses posts of a user without a community
        }
        QuestionPublicSendActivity.start(main, "求助", "说说你的问题", "question");
        QuestionPublicSendActivity send = follow(QuestionPublicSendActivity.class);
        type(send, R.id.asqa_et_content, "谁家有梯子借用一下");
        sendToMyCommunity(send);

        // the draft row stays, with "resend" and "delete"
        until(() -> !views(main.getWindow().getDecorView(), R.id.tv_failed_resend).isEmpty());
        // While refused, nothing reaches the store and the one draft stays queued for resending.
        assertNull(mine(me));
        assertEquals(1, SSDraftBox.getInstance().getmPublishInfos().size());
        synchronized (store()) {
            // The community is restored under the lock before the resend, so the second attempt
            // passes the server's check.
            me.communityId = community;
        }
        pause();
        tap(main, R.id.tv_failed_resend);
        until(() -> mine(me) != null);
        until(() -> SSDraftBox.getInstance().getmPublishInfos().isEmpty());
        assertEquals("谁家有梯子借用一下", mine(me).desc);
    }

    @Test
    public void mentionsFollowTheEditsOfTheTextAroundThem() {
        MainActivity main = resident("13820000005", "小郑");
        Store.User zhao = neighbour("13820000305", "赵姨");
        Store.User qian = neighbour("13820000405", "钱叔");
        click(main, R.id.am_tv_tab_question);
        QuestionPublicSendActivity.start(main, "求助", "说说你的问题", "question");
        QuestionPublicSendActivity send = follow(QuestionPublicSendActivity.class);
        type(send, R.id.asqa_et_content, "周六谁去超市");
        mention(send, R.id.asqa_et_content, R.id.call_to_person, zhao);
        mention(send, R.id.asqa_et_content, R.id.call_to_person, qian);
        // the keyboard retypes "周六" as "本周六"; then a selection from "市" into 赵姨's chip is deleted
        Editable text = ((EditText) send.findViewById(R.id.asqa_et_content)).getText();
        // Worked example: after the replace the text starts "本周六谁去超市" followed by 赵姨's chip.
        // delete(6,9) removes "市", "@" and "赵". The broken chip leaves a plain "姨", and only 钱叔's
        // intact chip becomes the placeholder @{0}, pointing at index 0 of uList.
        text.replace(0, 2, "本周六");
        text.delete(6, 9);
        sendToMyCommunity(send);

        Store.User me = user("13820000005");
        until(() -> mine(me) != null);
        synchronized (store()) {
            assertEquals("本周六谁去超姨@{0}", mine(me).desc);
            assertEquals(Collections.singletonList(qian.objId), mine(me).uList);
        }
    }

    @Test
    public void emptyPostIsNotQueued() {
        MainActivity main = resident("13820000003", "小钱");
        QuestionPublicSendActivity.start(main, "求助", "说说你的问题", "question");
        QuestionPublicSendActivity send = follow(QuestionPublicSendActivity.class);
        // Unlike the other tests, the circle tab is not opened first; empty content is submitted
        // directly.
        type(send, R.id.asqa_et_content, "");
        click(send, R.id.pub_tv_ext);
        // There is no state change to wait for, so a fixed 500 ms idle stands in before absence is
        // checked.
        idle(500);
        assertTrue(SSDraftBox.getInstance().getmPublishInfos().isEmpty());
        assertNull(mine(user("13820000003")));
    }
}

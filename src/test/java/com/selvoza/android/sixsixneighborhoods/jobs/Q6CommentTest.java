package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.CommentSendActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import backend.Store;

/** Q6: a comment written from the post detail reaches the post and shows in the detail; an empty one cannot be sent. */
public class Q6CommentTest extends CircleTestBase {

    @Test
    @Config(qualifiers = "h1200dp") // room for three comments under the post
    public void commentFromThePostDetail() {
        MainActivity main = resident("13820000006", "小周");
        Store.User zhao = neighbour("13820000106", "赵姨");
        Store.Post p = post(zhao, "question", "谁知道快递柜在哪");
        reply(p, zhao, "我也想知道");
        DetailPublicQuestionActivity.start(main, "求助", p.objId, "301");
        DetailPublicQuestionActivity d = follow(DetailPublicQuestionActivity.class);
        until(() -> shows(d, "谁知道快递柜在哪"));

        click(d, R.id.aqd_rl_comment);
        CommentSendActivity c = follow(CommentSendActivity.class);
        assertFalse(c.findViewById(R.id.pub_tv_ext).isEnabled());
        type(c, R.id.asqa_et_content, "在3号楼旁边");
        click(c, R.id.pub_tv_ext);
        until(() -> {
            synchronized (store()) {
                return p.replies.size() == 2;
            }
        });
        synchronized (store()) {
            assertEquals("在3号楼旁边", p.replies.get(1).desc);
            assertEquals(user("13820000006").objId, p.replies.get(1).by);
        }
        until(() -> shows(d, "在3号楼旁边"));

        // answering 赵姨's comment: tapping it opens the comment screen for her; the answer names her
        pause();
        tap(texts(d.getWindow().getDecorView(), "我也想知道").get(0));
        CommentSendActivity a = follow(CommentSendActivity.class);
        type(a, R.id.asqa_et_content, "东门也有一个");
        click(a, R.id.pub_tv_ext);
        until(() -> shows(d, "东门也有一个"));
        synchronized (store()) {
            assertEquals(zhao.objId, p.replies.get(2).replyTo);
        }
        assertEquals("赵姨", ((TextView) views(d.getWindow().getDecorView(), R.id.iadqcl_etv_replay_user_name).get(0)).getText().toString());
    }
}

package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.CommentSendActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;

import org.junit.Test;

import backend.Store;

/** Q6: a comment written from the post detail reaches the post and shows in the detail; an empty one cannot be sent. */
public class Q6CommentTest extends CircleTestBase {

    @Test
    public void commentFromThePostDetail() {
        MainActivity main = resident("13820000006", "小周");
        Store.Post p = post(neighbour("13820000106", "赵姨"), "question", "谁知道快递柜在哪");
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
                return p.replies.size() == 1;
            }
        });
        synchronized (store()) {
            assertEquals("在3号楼旁边", p.replies.get(0).desc);
            assertEquals(user("13820000006").objId, p.replies.get(0).by);
        }
        until(() -> shows(d, "在3号楼旁边"));
    }
}

package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Environment;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.CommentSendActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import backend.Store;

/** Q6: a comment written from the post detail reaches the post and shows in the detail; an empty one cannot be sent. */
public class Q6CommentTest extends CircleTestBase {

    /** Opens the post's detail screen, as a tap on it in the circle does, once it shows the post. */
    private static DetailPublicQuestionActivity detail(MainActivity main, Store.Post p) {
        DetailPublicQuestionActivity.start(main, "求助", p.objId, "301");
        DetailPublicQuestionActivity d = follow(DetailPublicQuestionActivity.class);
        until(() -> shows(d, p.desc));
        return d;
    }

    @Test
    @Config(qualifiers = "h1200dp") // room for three comments under the post
    public void commentFromThePostDetail() {
        MainActivity main = resident("13820000006", "小周");
        Store.User zhao = neighbour("13820000106", "赵姨");
        Store.Post p = post(zhao, "question", "谁知道快递柜在哪");
        reply(p, zhao, "我也想知道");
        DetailPublicQuestionActivity d = detail(main, p);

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

    @Test
    public void commentSentWhileItsPictureIsCompressingGoesOutWithIt() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = resident("13820000016", "小孙");
        Store.User zhao = neighbour("13820000116", "赵姨");
        Store.Post p = post(zhao, "question", "谁家的猫丢了");
        DetailPublicQuestionActivity d = detail(main, p);

        click(d, R.id.aqd_rl_comment);
        CommentSendActivity c = follow(CommentSendActivity.class);
        File photo = Q3PublishEventTest.picture(c.getCacheDir(), "cat.png", Color.GRAY);
        Q3PublishEventTest.pickFromAlbum(c, c.findViewById(R.id.photo_btn), photo);
        // "send" right away, then the user switches to another app (the screen pauses, its loading dialog
        // closes) while the picture is still being compressed: the send goes out once it is ready
        type(c, R.id.asqa_et_content, "在楼下看到一只灰猫");
        click(c, R.id.pub_tv_ext);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(c);
        until(() -> {
            synchronized (store()) {
                return p.replies.size() == 1;
            }
        });
        synchronized (store()) {
            assertEquals("在楼下看到一只灰猫", p.replies.get(0).desc);
            assertEquals(1, p.replies.get(0).images.size());
            assertTrue(store().uploads.containsKey(p.replies.get(0).images.get(0)));
        }
    }

    @Test
    public void mentionKeepsItsPlaceWhenWordsBeforeItAreRetyped_andAHalfDeletedOneGoesOutAsText() {
        MainActivity main = resident("13820000026", "小郑");
        Store.User zhao = neighbour("13820000126", "赵姨");
        Store.User qian = neighbour("13820000127", "钱叔");
        Store.Post p = post(zhao, "question", "谁有多余的纸箱");
        DetailPublicQuestionActivity d = detail(main, p);
        click(d, R.id.aqd_rl_comment);
        CommentSendActivity c = follow(CommentSendActivity.class);
        type(c, R.id.asqa_et_content, "谢谢");
        mention(c, R.id.asqa_et_content, R.id.call_to_person, zhao);
        Editable text = ((EditText) c.findViewById(R.id.asqa_et_content)).getText();
        // the keyboard replaces its composing word before the chip; then a backspace into 钱叔's chip leaves "@钱"
        text.replace(0, 2, "多谢你");
        text.append(" 明天见");
        mention(c, R.id.asqa_et_content, R.id.call_to_person, qian);
        text.delete(text.length() - 1, text.length());
        click(c, R.id.pub_tv_ext);
        until(() -> {
            synchronized (store()) {
                return p.replies.size() == 1;
            }
        });
        synchronized (store()) {
            assertEquals("多谢你@{0} 明天见@钱", p.replies.get(0).desc);
            assertEquals(Collections.singletonList(zhao.objId), p.replies.get(0).uList);
        }
    }
}

package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.QuestionActivitySendActivity;
import com.selvoza.android.sixsixneighborhoods.widget.DateAndTimePickerDialog;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean.ImageItem;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import backend.Store;

/** Q3: an event with a picture, a deadline and the communities around is published; then its owner edits it. */
public class Q3PublishEventTest extends CircleTestBase {

    private static Store.Post event(Store.User me) {
        synchronized (store()) {
            for (Store.Post p : store().posts.values()) if (p.isActivity && p.createdBy.equals(me.objId)) return p;
            return null;
        }
    }

    /** A picture of the album on the device. */
    static File picture(File dir, String name, int color) throws IOException {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    /** Sets the form's deadline three days ahead with its date and time picker, and returns that day. */
    private static Calendar deadlineInThreeDays(QuestionActivitySendActivity send) {
        click(send, R.id.asqa_tv_time);
        idle(100);
        DateAndTimePickerDialog picker = (DateAndTimePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 3);
        picker.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return c;
    }

    /** Taps the add button, picks "from the album" and returns the album's choice of these files. */
    static void pickFromAlbum(Activity a, View add, File... files) {
        add.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wod_tv_get_photo).performClick();
        ShadowActivity shadow = shadowOf(a);
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        ArrayList<ImageItem> chosen = new ArrayList<>();
        for (File f : files) {
            ImageItem item = new ImageItem();
            item.imagePath = f.getAbsolutePath();
            chosen.add(item);
        }
        shadow.receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra.has.selected.album", chosen));
    }

    @Test
    public void eventIsPublishedToMyCommunityAndTheOnesAround_thenEdited() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the framework's clock (Time.setToNow bounds the date picker) is today's date, as on a phone
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MainActivity main = resident("13870000301", "老赵");
        Store.User me = user("13870000301");

        // the I-want results' "send activity", on a fresh sign-in: the form asks for the communities around itself
        QuestionActivitySendActivity.startDefault(main, "", "周末一起去爬山", "周六早上八点小区门口集合，一起去香山");
        QuestionActivitySendActivity send = follow(QuestionActivitySendActivity.class);
        ViewGroup tiles = send.findViewById(R.id.asqa_ll_images);
        File photo = picture(send.getCacheDir(), "hill.png", Color.GREEN);
        pickFromAlbum(send, tiles.getChildAt(0), photo);

        // deadline: three days ahead, with the date and time picker
        Calendar c = deadlineInThreeDays(send);
        idle(100);
        String day = String.format("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        assertTrue(((TextView) send.findViewById(R.id.asqa_tv_time)).getText().toString().startsWith(day));

        // "next": the community range, all around chosen; then "send"
        until(() -> shows(send, "下一步"));
        click(send, R.id.pub_tv_ext);
        idle(300);
        assertTrue(shows(send, "朝阳新城"));
        click(send, R.id.pub_tv_ext);

        until(() -> event(me) != null);
        until(send::isFinishing);
        Store.Post e = event(me);
        synchronized (store()) {
            assertEquals("周末一起去爬山", e.title);
            assertEquals(2, e.activityType);
            assertEquals(java.util.Arrays.asList("m101", "m102"), e.communityIds);
            assertEquals(1, e.images.size());
            assertTrue(store().uploads.containsKey(e.images.get(0)));
        }

        // the owner edits it (my events' or the event detail's "edit"): the picture is fetched back from the image host, the text changed
        QuestionActivitySendActivity.start(main, QuestionActivitySendActivity.ACTION_EDIT_ACTIVITY, e.objId);
        QuestionActivitySendActivity edit = follow(QuestionActivitySendActivity.class);
        until(() -> ((ViewGroup) edit.findViewById(R.id.asqa_ll_images)).getChildCount() == 2);
        type(edit, R.id.asqa_et_content, "改到周日早上八点集合，一起去香山");
        click(edit, R.id.pub_tv_ext);
        until(edit::isFinishing);
        synchronized (store()) {
            assertEquals("改到周日早上八点集合，一起去香山", e.desc);
            assertEquals(1, e.images.size());
            assertTrue(store().uploads.containsKey(e.images.get(0)));
        }
    }

    @Test
    public void eventSentWhileItsPictureIsCompressingIsPublishedWithIt() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MainActivity main = resident("13870000303", "老孙");
        Store.User me = user("13870000303");
        QuestionActivitySendActivity.startDefault(main, "", "周日一起打羽毛球", "周日下午两点小区活动室集合，一起打羽毛球");
        QuestionActivitySendActivity send = follow(QuestionActivitySendActivity.class);
        deadlineInThreeDays(send);
        until(() -> shows(send, "下一步"));

        // the picture is picked last, "next" and "send" follow at once; the user then switches to another
        // app (the form pauses, its loading dialog closes) while the picture is still being compressed
        File photo = picture(send.getCacheDir(), "badminton.png", Color.BLUE);
        pickFromAlbum(send, ((ViewGroup) send.findViewById(R.id.asqa_ll_images)).getChildAt(0), photo);
        click(send, R.id.pub_tv_ext);
        click(send, R.id.pub_tv_ext);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(send);

        until(() -> event(me) != null);
        synchronized (store()) {
            Store.Post e = event(me);
            assertEquals("周日一起打羽毛球", e.title);
            assertEquals(1, e.images.size());
            assertTrue(store().uploads.containsKey(e.images.get(0)));
        }
    }

    @Test
    public void mentionsFollowTheEditsOfTheTextAroundThem() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MainActivity main = resident("13870000304", "老周");
        Store.User me = user("13870000304");
        Store.User zhao = neighbour("13870000404", "赵姨");
        Store.User qian = neighbour("13870000405", "钱叔");
        QuestionActivitySendActivity.startDefault(main, "", "周六一起包饺子", "周六早上集合");
        QuestionActivitySendActivity send = follow(QuestionActivitySendActivity.class);
        mention(send, R.id.asqa_et_content, R.id.asqa_tv_at_btn, zhao);
        mention(send, R.id.asqa_et_content, R.id.asqa_tv_at_btn, qian);
        // the keyboard retypes "周六" as "本周六"; then a selection from "合" into 赵姨's chip is deleted
        Editable text = ((EditText) send.findViewById(R.id.asqa_et_content)).getText();
        text.replace(0, 2, "本周六");
        text.delete(6, 9);
        pickFromAlbum(send, ((ViewGroup) send.findViewById(R.id.asqa_ll_images)).getChildAt(0),
                picture(send.getCacheDir(), "dumplings.png", Color.WHITE));
        deadlineInThreeDays(send);
        until(() -> shows(send, "下一步"));
        click(send, R.id.pub_tv_ext);
        click(send, R.id.pub_tv_ext);

        until(() -> event(me) != null);
        synchronized (store()) {
            assertEquals("本周六早上集姨@{0}", event(me).desc);
            assertEquals(Collections.singletonList(qian.objId), event(me).uList);
        }
    }

    @Test
    public void eventWithoutPictureIsNotSent() throws IOException {
        MainActivity main = resident("13870000302", "老钱");
        QuestionActivitySendActivity.startDefault(main, "", "周末一起去爬山", "周六早上八点小区门口集合");
        QuestionActivitySendActivity send = follow(QuestionActivitySendActivity.class);
        click(send, R.id.pub_tv_ext);
        idle(500);
        assertNull(event(user("13870000302")));
    }
}

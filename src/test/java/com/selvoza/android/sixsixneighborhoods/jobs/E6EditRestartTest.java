/*
 * Tests of editing events from my published tab, plus one test that opens the form directly.
 * Clicking "edit" opens QuestionActivitySendActivity with the edit action and the event's
 * description loaded, and an edit broadcast through ActivityItemFragment rewrites the row's
 * content text. An event whose stored image path the host cannot serve opens the form with no
 * picture tile. An event put straight into closedEvents shows the restart label, and its button
 * opens the form with a restart action. Each test signs in with its own phone number.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.list;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.me;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.publish;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.row;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.rows;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.tab;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;
import com.selvoza.android.sixsixneighborhoods.ui.loading.LoginSelectActivity;
import com.selvoza.android.sixsixneighborhoods.ui.loading.WelcomePageActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.ActivityItemFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.MyActivityActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.QuestionActivitySendActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Store;

/** E6: "edit" on my open event opens the event form with it loaded; an edit result updates the row; an ended one offers "restart". */
public class E6EditRestartTest extends AppTestBase {

    @Test
    public void editOpensTheFormLoadedAndTheEditUpdatesTheRow() {
        signIn("13830000011", "阿东");
        Store.Post e = publish(me("13830000011"), "拼车去机场", 2);
        MyActivityActivity a = start(MyActivityActivity.class, new Intent());
        ListView lv = list(tab(a, 1), R.id.question_list);
        rows(lv, 1);

        // On an open event this button is labelled "edit"; on an ended one it is labelled
        // "restart", as the last test shows.
        row(lv, 0).findViewById(R.id.activity_edit).performClick();
        QuestionActivitySendActivity form = follow(QuestionActivitySendActivity.class);
        assertEquals(QuestionActivitySendActivity.ACTION_EDIT_ACTIVITY, form.getIntent().getAction());
        // The form fills its content field only after loading the event, so the test polls rather
        // than asserting at once.
        until(() -> e.desc.equals(((EditText) form.findViewById(R.id.asqa_et_content)).getText().toString()));

        NetQuestion edited = new NetQuestion(); // what the form broadcasts after activity/newActivity (PUT)
        // The broadcast keeps the event's id and deadline and changes only the description, so any
        // change in the row comes from the new desc.
        edited.objId = e.objId;
        edited.desc = "改为周六早上八点出发";
        edited.deadline = e.deadline;
        ActivityItemFragment.sendEditBroadCast(form, e.objId, edited);
        // The row has to update from the broadcast alone; the list is not reopened.
        until(() -> "改为周六早上八点出发".equals(text(lv, 0, R.id.ifql_etv_content)));
    }

    @Test
    public void editOfAnEventWhosePictureIsGoneShowsNoPicture() {
        // External storage is marked mounted before any screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the launcher screen loads the app config, the image host among it
        start(WelcomePageActivity.class, new Intent());
        // The welcome screen is followed to the login choice before signing in, so the app config
        // it loaded is in place.
        follow(LoginSelectActivity.class);
        MainActivity main = signIn("13830000013", "阿东");
        Store.Post e = publish(me("13830000013"), "拼车去机场", 2);
        synchronized (store()) {
            e.images.add("images/no-longer-on-the-host.webp"); // the image host answers 404 for it
        }

        // "edit" of my events or of the event detail
        QuestionActivitySendActivity.start(main, QuestionActivitySendActivity.ACTION_EDIT_ACTIVITY, e.objId);
        QuestionActivitySendActivity form = follow(QuestionActivitySendActivity.class);
        // Picture tiles carry a tag; the add button carries none.
        ViewGroup tiles = form.findViewById(R.id.asqa_ll_images);
        // Tiles appear only after the form has loaded the event.
        until(() -> tiles.getChildCount() > 0);
        // no picture tile: the first tile is the add button (no image behind it)
        assertNull(tiles.getChildAt(0).getTag());
    }

    @Test
    public void endedEventOffersRestart() {
        signIn("13830000012", "阿东");
        Store.Post e = publish(me("13830000012"), "拼车去机场", 2);
        synchronized (store()) {
            // Marks the event ended directly in the store, so the screen opens already in the
            // ended state.
            store().closedEvents.add(e.objId);
        }
        MyActivityActivity a = start(MyActivityActivity.class, new Intent());
        ListView lv = list(tab(a, 1), R.id.question_list);
        rows(lv, 1);
        assertEquals(a.getString(R.string.activity_restart), text(lv, 0, R.id.activity_edit));
        row(lv, 0).findViewById(R.id.activity_edit).performClick();
        QuestionActivitySendActivity form = follow(QuestionActivitySendActivity.class);
        // The action only has to name "restart": either it ends in "restart.activity", or its
        // lower-cased form contains "restart".
        assertTrue(form.getIntent().getAction().endsWith("restart.activity") || form.getIntent().getAction().toLowerCase().contains("restart"));
    }
}

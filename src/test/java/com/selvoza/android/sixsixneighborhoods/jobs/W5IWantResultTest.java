/*
 * Covers the results screen reached through startByPlay. A neighbour with a matching running
 * request and an event tied to that request fill the list, the count in the title and the
 * recommendation card. The rows open chat, the card opens the event detail, and the send button
 * opens the event editor. A second test starts the advertisement editor with a request's tag list
 * and checks that the stored post keeps the category and tag ids.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.me;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.neighbour;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.publish;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.row;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.rows;
import static com.selvoza.android.sixsixneighborhoods.jobs.W1W4IWantChoiceTest.results;
import static com.selvoza.android.sixsixneighborhoods.jobs.W1W4IWantChoiceTest.wanted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainDataOfTag;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.ChatActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.QuestionActivitySendActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.QuestionPublicSendActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailActivityQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.want.IWantResultActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import backend.Store;

/** W5: the results screen: header, the event recommended for the request, chat with a neighbour, publish an event. */
public class W5IWantResultTest extends AppTestBase {

    @Test
    public void headerRecommendationChatAndSendActivity() {
        MainActivity main = signIn("13830000027", "阿东", 1);
        Store.User li = neighbour("13930000027", "小李");
        wanted(li, 2, "ws1", "跑步");
        Store.Post run = publish(li, "每天早上一起跑步", 2);
        synchronized (store()) {
            // The event is mapped to the same key "want2_ws1" that the second test passes for a
            // ws1 request, which lets the results screen recommend it.
            store().eventWantKeys.put(run.objId, "want2_ws1");
        }

        IWantResultActivity.startByPlay(main, "跑步", "ws1");
        IWantResultActivity r = follow(IWantResultActivity.class);
        ListView lv = results(r);
        rows(lv, 2);
        TextView title = (TextView) r.findViewById(R.id.air_tv_result_title);
        // Only one neighbour matches, so the count in the title is expected to contain 1.
        assertTrue(title.getText().toString(), title.getText().toString().contains("1"));
        assertEquals(View.VISIBLE, r.findViewById(R.id.air_rl_recommend).getVisibility());
        assertEquals("小李", ((TextView) r.findViewById(R.id.air_tv_user_nickname)).getText().toString());

        // Row 0 is the signed-in user, as in the other results tests, so row 1 is the neighbour to
        // chat with.
        row(lv, 1).findViewById(R.id.iaql_tv_chat).performClick();
        ChatActivity chat = follow(ChatActivity.class);
        // Finishing the chat hands control back to the results screen, whose card and send button
        // are used next.
        chat.finish();

        r.findViewById(R.id.air_rl_recommend).performClick();
        follow(DetailActivityQuestionActivity.class);

        idle(1000);
        click(r, R.id.air_tv_send_activity);
        follow(QuestionActivitySendActivity.class);
    }

    @Test
    public void advertisementWithTheRequestsTagsIsPublishedWithThem() {
        MainActivity main = signIn("13830000028", "阿东", 1);
        Store.User me = me("13830000028");
        click(main, R.id.am_tv_tab_question);

        // the results' "send advertisement": the editor opens with the request's tags, as the results screen passes them
        ArrayList<TBMainDataOfTag> tags = new ArrayList<>();
        TBMainDataOfTag pets = new TBMainDataOfTag();
        pets.setObjId("t1");
        pets.setValue("宠物");
        tags.add(pets);
        // Only the category and tag ids are checked below; the key and content text are passed so
        // the editor opens as it would from the results screen.
        QuestionPublicSendActivity.startDefault(main, main.getString(R.string.tab_advertisement),
                main.getString(R.string.hint_advertisement), "advertisement", "want2_ws1",
                main.getString(R.string.layout_want_play_question_content, "跑步"), tags);
        QuestionPublicSendActivity send = follow(QuestionPublicSendActivity.class);
        CircleTestBase.sendToMyCommunity(send);

        // The post is stored after sending completes, so the test waits for it and then reads it
        // under the store's lock.
        until(() -> Q12ImageUploadTest.mine(me) != null);
        synchronized (store()) {
            Store.Post p = Q12ImageUploadTest.mine(me);
            assertEquals("advertisement", p.category);
            assertEquals(Arrays.asList("t1"), p.tagIds);
        }
    }
}

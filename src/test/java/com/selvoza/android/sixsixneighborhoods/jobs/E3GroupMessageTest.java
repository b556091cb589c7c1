/*
 * Tests the group message that the publisher of an event sends to its participants from the
 * published tab of my events. published() signs in, seeds a neighbour, publishes an event that the
 * neighbour joins, opens the published tab and waits for its single row. It returns the list and
 * passes the event back through a one-element array. The first test sends a message and checks the
 * button's counter and the neighbour's system notice in the store. The second test checks that the
 * send button stays disabled for a text that is too long and for an empty one.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.join;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.list;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.me;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.neighbour;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.publish;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.row;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.rows;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.text;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.GroupMessageActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.MyActivityActivity;

import org.junit.Test;

import backend.Store;

/** E3: a group message to the participants of my event, from the published tab. */
public class E3GroupMessageTest extends AppTestBase {

    /**
     * The event comes back in event[0], because the return value is the list.
     */
    private ListView published(String phone, Store.Post[] event) {
        signIn(phone, "阿东");
        // The neighbour's phone keeps the user's digits after the first three: "13830000003" gives
        // "13930000003", which the first test looks up in the store.
        Store.User li = neighbour("139" + phone.substring(3), "小李");
        event[0] = publish(me(phone), "拼车去机场", 2);
        join(event[0], li, 1, "", "13830000093");
        MyActivityActivity a = start(MyActivityActivity.class, new Intent());
        ListView lv = list(tab(a, 1), R.id.question_list);
        // One data row is expected: the user's single published event.
        rows(lv, 1);
        return lv;
    }

    @Test
    public void messageReachesParticipantsAndCountGoesUp() {
        Store.Post[] e = new Store.Post[1];
        ListView lv = published("13830000003", e);
        TextView send = (TextView) row(lv, 0).findViewById(R.id.group_msg_send);
        assertTrue(send.isEnabled());
        // The card's group-message button opens GroupMessageActivity for this event.
        send.performClick();
        GroupMessageActivity g = follow(GroupMessageActivity.class);
        type(g, R.id.et_content, "明早七点小区门口集合");
        // Once text is typed, the send button is enabled.
        assertTrue(g.findViewById(R.id.pub_tv_ext).isEnabled());
        click(g, R.id.pub_tv_ext);
        // A successful send closes the message screen.
        assertTrue(g.isFinishing());

        // The expected label is the button text followed by " 1/3", one step up from the " 0/3"
        // that E1 sees before any message.
        String label = lv.getContext().getString(R.string.group_message_send) + " 1/3";
        until(() -> label.equals(text(lv, 0, R.id.group_msg_send)));
        synchronized (store()) {
            Store.User li = store().userByPhone("13930000003");
            // The neighbour's first system notice has to carry the typed text, and its messageId
            // the event's id.
            assertEquals("明早七点小区门口集合", store().systemNotices.get(li.objId).get(0).message);
            assertEquals(e[0].objId, store().systemNotices.get(li.objId).get(0).messageId);
        }
    }

    @Test
    public void messageOverThirtySixCharactersCannotBeSent() {
        Store.Post[] e = new Store.Post[1];
        ListView lv = published("13830000004", e);
        row(lv, 0).findViewById(R.id.group_msg_send).performClick();
        GroupMessageActivity g = follow(GroupMessageActivity.class);
        // Thirty-seven characters (three runs of ten plus seven), one more than the method name
        // allows, which disables send.
        type(g, R.id.et_content, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七");
        assertFalse(g.findViewById(R.id.pub_tv_ext).isEnabled());
        // An emptied editor leaves send disabled as well.
        type(g, R.id.et_content, "");
        assertFalse(g.findViewById(R.id.pub_tv_ext).isEnabled());
    }
}

/*
 * Checks the private-conversation list fed by the chat SDK. After sign-in it waits until the SDK's
 * current user is this account, then hands EMChatManager a received text message. It expects the
 * list to show the message text and sender nickname, with an unread count of 1 in both the row and
 * the tab badge. Opening the row must start ChatActivity and clear that count. The test then logs
 * out through the settings dialog, restarts the backend on the same port and signs in a second
 * user. It checks that his list shows his own new conversation but not the first user's.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.ChatActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MySettingActivity;
import com.selvoza.android.sixsixneighborhoods.wxapi.WXLoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Backend;

/** M3: the conversation list of the message tab: a message from a neighbour is listed with its unread count. */
public class M3ConversationListTest extends AppTestBase {

    @Test
    public void receivedMessageIsListedWithUnreadAndOpensChat() {
        MainActivity main = signIn("13840000021", "阿强");
        // Waits until the chat manager's current user is this user's account, so the message
        // injected below is received as his.
        until(() -> store().userByPhone("13840000021").huanxinUserName.equals(EMChatManager.getInstance().getCurrentUser()));
        click(main, R.id.am_tv_tab_message);
        idle(100);

        // The row is expected to show the "nickName" attribute as the sender's name, alongside the
        // message text.
        EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        msg.addBody(new TextMessageBody("周末一起打球吗"));
        msg.setFrom("hxu9001");
        msg.setAttribute("nickName", "球友老王");
        msg.setAttribute("objId", "u9001");
        EMChatManager.getInstance().receiveMessage(msg);

        ListView lv = (ListView) main.findViewById(R.id.fmp_lv_list);
        until(() -> M1NeighbourNoticeTest.texts(lv).contains("周末一起打球吗"));
        List<String> texts = M1NeighbourNoticeTest.texts(lv);
        assertTrue(texts.contains("球友老王"));
        // The new conversation is taken to be the last visible row. Its unread badge and the tab
        // badge both count this single message.
        View row = lv.getChildAt(lv.getChildCount() - 1);
        assertEquals("1", ((TextView) row.findViewById(R.id.imp_tv_unread)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.am_tv_msg_private_unread)).getText().toString());

        // The position passed is the same last-row index, so the click handler sees the row that
        // was checked.
        lv.performItemClick(row, lv.getChildCount() - 1, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records the started intent, so ChatActivity is started here with that
        // intent.
        ChatActivity chat = start(ChatActivity.class, next);
        assertTrue(M1NeighbourNoticeTest.texts(chat.findViewById(R.id.ac_lv_message)).contains("周末一起打球吗"));
        // Opening the chat is expected to reset the conversation's unread count from 1 to 0.
        assertEquals(0, EMChatManager.getInstance().getConversation("hxu9001").getUnreadMsgCount());

        // after a logout another user signs in on this device, with a fresh stand-in that hands out the same
        // objId again: he sees only his own conversations
        MySettingActivity setting = start(MySettingActivity.class, new Intent());
        click(setting, R.id.fmu_tv_setting_logout);
        // The right button of the confirmation dialog is pressed to go through with the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.wod_tv_right).performClick();
        follow(WXLoginActivity.class);
        // Replaces the backend field with a new backend on port 18080, the port the app's URLs in
        // these tests point at.
        backend = Backend.start(18080);
        MainActivity main2 = signIn("13840000022", "阿芳");
        until(() -> store().userByPhone("13840000022").huanxinUserName.equals(EMChatManager.getInstance().getCurrentUser()));
        click(main2, R.id.am_tv_tab_message);
        idle(100);
        EMMessage hers = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        hers.addBody(new TextMessageBody("明早一起买菜"));
        hers.setFrom("hxu9002");
        hers.setAttribute("nickName", "菜友小李");
        // No "objId" attribute is set this time; the list is still expected to show the message.
        EMChatManager.getInstance().receiveMessage(hers);
        ListView lv2 = (ListView) main2.findViewById(R.id.fmp_lv_list);
        until(() -> M1NeighbourNoticeTest.texts(lv2).contains("明早一起买菜"));
        // The first user's text must not be carried over into the second user's list.
        assertFalse(M1NeighbourNoticeTest.texts(lv2).contains("周末一起打球吗"));
    }
}

/*
 * Opens ChatActivity directly with a newly created user's chat name, objId and nickname, and
 * checks the bar title shows that nickname. It then types and sends a text, and expects the text
 * in the message list and the input cleared. Finally it switches MainActivity to the message tab
 * and expects the conversation list to show the same text with the other user's nickname.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.ChatActivity;

import org.junit.Test;

import backend.Store;

/** M4: chat with a neighbour from the profile: a text sent shows in the chat and the conversation is listed. */
public class M4ChatTest extends AppTestBase {

    @Test
    public void sentTextShowsInChatAndConversationList() {
        MainActivity main = signIn("13840000031", "阿芳");
        Store.User other;
        synchronized (store()) {
            // The user is created under the store's lock. The huanxinUserName, objId and nickName
            // it returns are what ChatActivity is started with.
            other = store().newUser("13840000032", "123456", "楼下张姐");
        }
        // Waits for the chat SDK to have a logged-in user before a chat is opened.
        until(() -> EMChatManager.getInstance().getCurrentUser() != null);
        ChatActivity.start(main, other.huanxinUserName, other.objId, "", other.nickName);
        ChatActivity chat = follow(ChatActivity.class);
        assertTrue(M1NeighbourNoticeTest.texts(chat.findViewById(R.id.pub_bar_title)).contains("楼下张姐"));

        type(chat, R.id.ac_et_content, "快递帮你收了");
        // Waiting 600 ms clears the 500 ms window, since the last click is otherwise unknown to
        // the test.
        idle(600); // the send button ignores a click within 500 ms of the last one
        click(chat, R.id.ac_tv_send);
        idle(100);
        assertTrue(M1NeighbourNoticeTest.texts(chat.findViewById(R.id.ac_lv_message)).contains("快递帮你收了"));
        // An empty input box after the click shows the send path ran and reset it.
        assertEquals("", ((android.widget.EditText) chat.findViewById(R.id.ac_et_content)).getText().toString());

        click(main, R.id.am_tv_tab_message);
        idle(100);
        ListView lv = (ListView) main.findViewById(R.id.fmp_lv_list);
        // Polled because the conversation list fills after the tab has been shown.
        until(() -> M1NeighbourNoticeTest.texts(lv).contains("快递帮你收了"));
        assertTrue(M1NeighbourNoticeTest.texts(lv).contains("楼下张姐"));
    }
}

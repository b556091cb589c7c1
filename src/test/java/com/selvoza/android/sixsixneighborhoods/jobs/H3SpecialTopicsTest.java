/*
 * Tests of special topics. Replies are written straight into the store's first topic; the topic
 * list is then opened, its first row clicked, and DetailSpecialActivity started from the resulting
 * intent. Comments are fetched only after the page reports that it finished loading, so
 * openFirstTopicComments fires onPageFinished by hand, and commentRow then polls the comment list.
 * A topic at an outside address must load that URL with no webviewhandle bridge attached.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetHomeSpecial;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetHomeSpecialComment;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.DetailSpecialActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.SpecialListActivity;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Predicate;

import backend.Store;

/** H3: the topic list opens a topic; its page loads, then its comments are listed. */
public class H3SpecialTopicsTest extends AppTestBase {

    @Test
    public void topicOpensWithItsComments() {
        signIn("13810000301", "阿强");
        addReply("tr1", "13810000302", "邻居甲", "这个专题不错", false);
        // Passes only if a comment with this exact text gets listed.
        commentRow(openFirstTopicComments(), c -> c.commentDesc.equals("这个专题不错"));
    }

    @Test
    public void commentWithoutItsMentionKeepsItsText() {
        signIn("13810000303", "阿明");
        addReply("tr2", "13810000304", "邻居乙", "周末一起去看看", true);
        ListView comments = openFirstTopicComments();
        // Looks the comment up by id, because its text is the thing under test.
        int at = commentRow(comments, c -> "tr2".equals(c.objId));
        View row = comments.getAdapter().getView(at, null, comments);
        // The reply lists its own author as mentioned, and its text must still show unchanged.
        assertEquals("周末一起去看看", ((TextView) row.findViewById(R.id.iadqcl_etv_content)).getText().toString());
    }

    @Test
    public void outsideTopicPageGetsNoBridge() {
        signIn("13810000305", "阿华");
        synchronized (store()) {
            // The new topic is expected to be the list's first (newest) row, so openFirstTopic
            // opens it.
            store().addTopic("外站专题", "https://example.org/topic.html");
        }
        WebView head = openFirstTopic().findViewById(R.id.hhs_wv_content);
        assertEquals("https://example.org/topic.html", shadowOf(head).getLastLoadedUrl());
        // Pages from other sites get no JavaScript interface registered under "webviewhandle".
        assertNull(shadowOf(head).getJavascriptInterface("webviewhandle"));
    }

    /** A reply to the first topic by a new neighbour, who is listed as mentioned when mentioning. */
    private void addReply(String objId, String phone, String nick, String desc, boolean mentioning) {
        synchronized (store()) {
            // Each call creates a new user, so each test passes a different phone number.
            Store.User other = store().newUser(phone, "123456", nick);
            Store.TopicReply r = new Store.TopicReply();
            r.objId = objId;
            r.userId = other.objId;
            r.commentDesc = desc;
            r.dateCreated = "2024-01-01T00:00:00.000Z";
            // When mentioning, the reply's uList holds the reply's own author.
            if (mentioning) r.uList.add(other.objId);
            // Added to topics.get(0), the topic that openFirstTopicComments expects to be the
            // welcome page.
            store().topics.get(0).replies.add(r);
        }
    }

    /** Opens the list's first topic, lets its page finish loading and gives its comment list. */
    private ListView openFirstTopicComments() {
        DetailSpecialActivity detail = openFirstTopic();
        WebView head = detail.findViewById(R.id.hhs_wv_content);
        // Fails early if the opened topic is not the welcome page these replies were added to.
        assertTrue(shadowOf(head).getLastLoadedUrl().endsWith("/static/topic/welcome.html"));
        // the page finished loading: its comments are asked for
        shadowOf(head).getWebViewClient().onPageFinished(head, shadowOf(head).getLastLoadedUrl());
        return ((PullToRefreshListView) detail.findViewById(R.id.pub_lv_content)).getRefreshableView();
    }

    /** Opens the list's first (newest) topic from the topic list. */
    private DetailSpecialActivity openFirstTopic() {
        SpecialListActivity list = start(SpecialListActivity.class, new Intent());
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.pub_lv_content)).getRefreshableView();
        // Waits until a data row exists after the headers and is a NetHomeSpecial rather than a
        // placeholder.
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount()
                && lv.getAdapter().getItem(lv.getHeaderViewsCount()) instanceof NetHomeSpecial);
        lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailSpecialActivity.class.getName(), next.getComponent().getClassName());

        return start(DetailSpecialActivity.class, next);
    }

    /** Waits until a listed comment matches, and gives its position. */
    private static int commentRow(ListView comments, Predicate<NetHomeSpecialComment> match) {
        // A one-element array lets the lambda hand back the position, since captured locals must
        // be effectively final.
        int[] at = {-1};
        until(() -> {
            // Scans every adapter position, headers included; the instanceof check skips
            // non-comment items. The result is thus an adapter position that getView accepts
            // directly.
            for (int i = 0; i < comments.getAdapter().getCount(); i++) {
                if (comments.getAdapter().getItem(i) instanceof NetHomeSpecialComment
                        && match.test((NetHomeSpecialComment) comments.getAdapter().getItem(i))) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        return at[0];
    }
}

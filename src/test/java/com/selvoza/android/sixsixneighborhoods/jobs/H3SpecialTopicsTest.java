package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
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

import backend.Store;

/** H3: the topic list opens a topic; its page loads, then its comments are listed. */
public class H3SpecialTopicsTest extends AppTestBase {

    @Test
    public void topicOpensWithItsComments() {
        signIn("13810000301", "阿强");
        synchronized (store()) {
            Store.User other = store().newUser("13810000302", "123456", "邻居甲");
            Store.TopicReply r = new Store.TopicReply();
            r.objId = "tr1";
            r.userId = other.objId;
            r.commentDesc = "这个专题不错";
            r.dateCreated = "2024-01-01T00:00:00.000Z";
            store().topics.get(0).replies.add(r);
        }
        SpecialListActivity list = start(SpecialListActivity.class, new Intent());
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.pub_lv_content)).getRefreshableView();
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount()
                && lv.getAdapter().getItem(lv.getHeaderViewsCount()) instanceof NetHomeSpecial);
        lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailSpecialActivity.class.getName(), next.getComponent().getClassName());

        DetailSpecialActivity detail = start(DetailSpecialActivity.class, next);
        WebView head = detail.findViewById(R.id.hhs_wv_content);
        assertTrue(shadowOf(head).getLastLoadedUrl().endsWith("/static/topic/welcome.html"));
        // the page finished loading: its comments are asked for
        shadowOf(head).getWebViewClient().onPageFinished(head, shadowOf(head).getLastLoadedUrl());
        ListView comments = ((PullToRefreshListView) detail.findViewById(R.id.pub_lv_content)).getRefreshableView();
        until(() -> {
            for (int i = 0; i < comments.getAdapter().getCount(); i++) {
                if (comments.getAdapter().getItem(i) instanceof NetHomeSpecialComment
                        && ((NetHomeSpecialComment) comments.getAdapter().getItem(i)).commentDesc.equals("这个专题不错")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void commentWithoutItsMentionKeepsItsText() {
        signIn("13810000303", "阿明");
        synchronized (store()) {
            Store.User other = store().newUser("13810000304", "123456", "邻居乙");
            Store.TopicReply r = new Store.TopicReply();
            r.objId = "tr2";
            r.userId = other.objId;
            r.commentDesc = "周末一起去看看";
            r.dateCreated = "2024-01-01T00:00:00.000Z";
            r.uList.add(other.objId);
            store().topics.get(0).replies.add(r);
        }
        SpecialListActivity list = start(SpecialListActivity.class, new Intent());
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.pub_lv_content)).getRefreshableView();
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount()
                && lv.getAdapter().getItem(lv.getHeaderViewsCount()) instanceof NetHomeSpecial);
        lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).performClick();
        DetailSpecialActivity detail = follow(DetailSpecialActivity.class);
        WebView head = detail.findViewById(R.id.hhs_wv_content);
        shadowOf(head).getWebViewClient().onPageFinished(head, shadowOf(head).getLastLoadedUrl());
        ListView comments = ((PullToRefreshListView) detail.findViewById(R.id.pub_lv_content)).getRefreshableView();
        int[] at = {-1};
        until(() -> {
            for (int i = 0; i < comments.getAdapter().getCount(); i++) {
                if (comments.getAdapter().getItem(i) instanceof NetHomeSpecialComment
                        && "tr2".equals(((NetHomeSpecialComment) comments.getAdapter().getItem(i)).objId)) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        View row = comments.getAdapter().getView(at[0], null, comments);
        assertEquals("周末一起去看看", ((TextView) row.findViewById(R.id.iadqcl_etv_content)).getText().toString());
    }
}

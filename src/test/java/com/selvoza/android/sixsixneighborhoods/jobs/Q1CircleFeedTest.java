package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailActivityQuestionActivity;

import org.junit.Test;

import backend.Store;

/** Q1: the circle tab shows the neighbours' posts and events; praise counts once per user; an event row opens the event. */
public class Q1CircleFeedTest extends CircleTestBase {

    @Test
    public void feedShowsNeighboursPost_andPraiseCountsOnce() {
        Store.User ann = neighbour("13820000101", "安妮");
        Store.Post e = event(ann, "周末小区跳蚤市场", 2);
        Store.Post p = post(ann, "question", "谁家有梯子借用一下");
        MainActivity main = resident("13820000001", "小周");

        click(main, R.id.am_tv_tab_question);
        until(() -> shows(main, "谁家有梯子借用一下"));

        TextView zan = CircleTestBase.<TextView>views(main.getWindow().getDecorView(), R.id.ifql_tv_zan_num).get(0);
        tap(zan);
        until(() -> "1".equals(zan.getText().toString()));
        synchronized (store()) {
            assertEquals(1, p.praisedBy.size());
            assertTrue(p.praisedBy.containsKey(user("13820000001").objId));
        }

        // the event row (below the newer post): its praise is stored on the event and a second tap takes it back
        until(() -> shows(main, e.title));
        View row = texts(main.getWindow().getDecorView(), e.title).get(0);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        TextView eventZan = CircleTestBase.<TextView>views(row, R.id.ifql_tv_zan_num).get(0);
        tap(eventZan);
        until(() -> "1".equals(eventZan.getText().toString()));
        synchronized (store()) {
            assertTrue(e.praisedBy.containsKey(user("13820000001").objId));
        }
        tap(eventZan);
        until(() -> main.getString(R.string.layout_zan).equals(eventZan.getText().toString()));
        synchronized (store()) {
            assertTrue(e.praisedBy.isEmpty());
        }
        // ... and opens the event's detail
        ListView lv = (ListView) row.getParent();
        lv.performItemClick(row, lv.getPositionForView(row), 0);
        DetailActivityQuestionActivity d = follow(DetailActivityQuestionActivity.class);
        until(() -> shows(d, e.title));
    }
}

/*
 * Static helpers used by this class and, through static imports, by E10, E2 and E3: publish, join,
 * neighbour and me seed the shared store, while tab, list, texts, rows, row and text read what the
 * my-events screen shows. Each helper that changes the store holds the store's lock, the same lock
 * the tests take when they read it back. The expected order is to seed the store first, start
 * MyActivityActivity, pick a tab with tab(), and wait with rows() before reading texts or rows.
 * The four tests cover the joined and published cards, a tap on the 'no more' row, an event
 * without a deadline, and the tab the screen reopens on.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.ActivityItemFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.MyActivityActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailActivityQuestionActivity;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** E1: my events, the joined tab and the published tab, as cards; a row opens the event detail. */
public class E1MyEventsTest extends AppTestBase {

    /** An event published by u in u's community (what activity/newActivity of backend.Circle keeps). */
    static Store.Post publish(Store.User u, String title, int activityType) {
        // Holds the store's lock while the post is built, so the app's requests never see a
        // half-filled event.
        synchronized (store()) {
            Store.Post e = store().newPost(u, "neighbourActivity", true);
            e.activityType = activityType;
            e.title = title;
            e.desc = title + "，欢迎邻居参加";
            // The deadline is three days ahead, so the event is still open while the test runs.
            e.deadline = utc(System.currentTimeMillis() + 3 * 86400000L);
            // The event is shown in the publisher's own community.
            e.communityIds.add(u.communityId);
            return e;
        }
    }

    /** u's sign-up (what activity/joinInActivityNew of backend.Circle keeps). */
    static Store.Partake join(Store.Post e, Store.User u, int number, String note, String phone) {
        synchronized (store()) {
            Store.Partake p = new Store.Partake();
            p.objId = store().newCircleId("p");
            p.userId = u.objId;
            p.number = number;
            p.note = note;
            p.phone = phone;
            p.address = "3号楼1单元";
            p.time = "2024-05-02T08:00:00.000Z";
            // Sign-ups are keyed by the user's id, so a second join by the same user replaces the
            // first one.
            e.partakes.put(u.objId, p);
            return p;
        }
    }

    /**
     * The literal 'Z' together with the UTC zone gives an ISO-8601 timestamp in UTC with
     * milliseconds, the same form as the fixed timestamps used elsewhere.
     */
    static String utc(long millis) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(millis));
    }

    static Store.User neighbour(String phone, String nick) {
        synchronized (store()) {
            Store.User u = store().newUser(phone, "123456", nick);
            // Takes the first key of the communities map; every helper makes the same choice, so
            // all seeded users share one community.
            u.communityId = store().communities.keySet().iterator().next();
            return u;
        }
    }

    static Store.User me(String phone) {
        synchronized (store()) {
            return store().userByPhone(phone);
        }
    }

    /** The tab (0 joined, 1 published) of the my-events screen, shown. */
    static ActivityItemFragment tab(MyActivityActivity a, int index) {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(index);
        // Gives the pager time to create and attach the page chosen above.
        idle(100);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // The tab fragments sit in the child manager of a top-level fragment, and they are
            // matched by their EXTRA_INDEX argument rather than by their position.
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof ActivityItemFragment && c.getArguments().getInt(ActivityItemFragment.EXTRA_INDEX) == index) {
                    return (ActivityItemFragment) c;
                }
            }
        }
        // Reached when no attached fragment carries this index, for example when the page was
        // never created.
        throw new AssertionError("no tab " + index);
    }

    static ListView list(Fragment f, int id) {
        return ((PullToRefreshListView) f.getView().findViewById(id)).getRefreshableView();
    }

    /** The visible texts under v. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // GONE and INVISIBLE subtrees are skipped, so hidden labels never count as shown.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Waits for n rows of the list (its pull header not counted) and lays them out. */
    static void rows(ListView lv, int n) {
        // Header and footer views are left out of the count, and a first item that is an
        // EmptyAdapter.Empty placeholder is rejected. Without that check, an empty list showing
        // its placeholder would have a count of 1 and pass rows(lv, 1).
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == n
                && !(lv.getAdapter().getItem(lv.getHeaderViewsCount()) instanceof com.selvoza.android.sixsixneighborhoods.adapter.EmptyAdapter.Empty));
        // Forces a layout pass so that the rows have child views for texts() and getChildAt().
        row(lv, 0);
    }

    /** Row i of the list (laid out again, as after a data change). */
    static View row(ListView lv, int i) {
        // Measures 1080 wide and up to 20000 tall, which gives the short lists of these tests a
        // child view for every row; without a layout pass the ListView has no children.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        lv.layout(0, 0, 1080, 20000);
        // Children begin with the header views, so data row i is at child index headerCount + i.
        return lv.getChildAt(lv.getHeaderViewsCount() + i);
    }

    /** The text of view id in row i. */
    static String text(ListView lv, int i, int id) {
        return ((TextView) row(lv, i).findViewById(id)).getText().toString();
    }

    @Test
    public void joinedAndPublishedTabsShowMyEvents() {
        signIn("13830000001", "阿东");
        Store.User me = me("13830000001");
        Store.User li = neighbour("13830000091", "小李");
        Store.Post joined = publish(li, "周末一起爬山", 2);
        // The number 2 and the note are checked on the card below as "x2" and as the note text.
        join(joined, me, 2, "带孩子", "13830000001");
        join(publish(li, "别人的团购", 1), me, 1, "", "13830000001"); // a group-buy, whose title SSExtUtil writes
        Store.Post mine = publish(me, "拼车去机场", 2);
        // The neighbour's sign-up on my own event is shown as a participant on the published card.
        join(mine, li, 1, "", "13830000091");

        MyActivityActivity a = start(MyActivityActivity.class, new Intent());
        ActivityItemFragment joinedTab = tab(a, 0);
        ListView lv = list(joinedTab, R.id.question_list);
        rows(lv, 2);
        List<String> row = texts(lv);
        assertTrue(row.toString(), row.contains("周末一起爬山"));
        assertTrue(row.contains("别人的团购"));
        assertTrue(row.contains("小李"));
        assertTrue(row.contains("x2"));
        assertTrue(row.contains("带孩子"));

        ActivityItemFragment publishedTab = tab(a, 1);
        ListView pv = list(publishedTab, R.id.question_list);
        rows(pv, 1);
        row = texts(pv);
        assertTrue(row.toString(), row.contains("拼车去机场"));
        // A published card shows the "me" label, the group-message button with its count (0/3
        // before any message is sent; E3 checks that it becomes 1/3) and the button that closes
        // sign-up.
        assertTrue(row.contains(a.getString(R.string.layout_me)));
        assertTrue(row.contains(a.getString(R.string.group_message_send) + " 0/3"));
        assertTrue(row.contains(a.getString(R.string.close_parte_activity)));
        assertFalse(row.contains("别人的团购"));

        // Position 1 is the first data row, after the pull header.
        pv.performItemClick(pv.getChildAt(1), 1, 0);
        DetailActivityQuestionActivity detail = follow(DetailActivityQuestionActivity.class);
        // The detail screen's intent has to carry the event's id in one of its extras.
        assertEquals(mine.objId, findString(detail.getIntent(), mine.objId));
    }

    @Test
    public void tapOnNoMoreRowKeepsTheList() {
        signIn("13830000002", "阿西");
        publish(me("13830000002"), "周日换书", 2);

        MyActivityActivity a = start(MyActivityActivity.class, new Intent());
        ActivityItemFragment publishedTab = tab(a, 1);
        ListView pv = list(publishedTab, R.id.question_list);
        rows(pv, 1);
        // The row count before paging, so that the added 'no more' row shows up as an increase.
        int count = pv.getAdapter().getCount();
        publishedTab.onPullUpToRefresh(null);
        until(() -> pv.getAdapter().getCount() > count); // the last page is empty: the 'no more' row is added
        // Taps the appended last row; the list must keep its event afterwards.
        pv.performItemClick(null, pv.getAdapter().getCount() - 1, 0);
        assertTrue(texts(pv).contains("周日换书"));
    }

    @Test
    public void publishedEventWithoutDeadlineIsListed() {
        signIn("13830000002", "阿南");
        Store.Post mine = publish(me("13830000002"), "周日跳蚤市场", 2);
        synchronized (store()) {
            // An empty deadline is stored under the lock; the event must still be listed.
            mine.deadline = "";
        }
        MyActivityActivity a = start(MyActivityActivity.class, new Intent());
        ListView pv = list(tab(a, 1), R.id.question_list);
        rows(pv, 1);
        assertTrue(texts(pv).contains("周日跳蚤市场"));
    }

    @Test
    public void myEventsOpenAgainOnTheLastTab() {
        signIn("13830000010", "阿北");
        MyActivityActivity a = start(MyActivityActivity.class, new Intent());
        tab(a, 1);
        // Leaving the screen on the second tab and starting it again must bring it back on that
        // tab.
        a.onBackPressed();
        MyActivityActivity again = start(MyActivityActivity.class, new Intent());
        assertEquals(1, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
    }

    /** value, when the intent carries it as an extra ("" otherwise). */
    private static String findString(Intent i, String value) {
        // Compares each extra's string form with the value; an intent without extras would throw a
        // NullPointerException here.
        for (String k : i.getExtras().keySet()) {
            if (value.equals(String.valueOf(i.getExtras().get(k)))) return value;
        }
        return "";
    }
}

/*
 * Tests the community friends screen, which shows neighbours in an expandable list inside a
 * pull-to-refresh wrapper. neighbours seeds two users with one community id and one with another.
 * rows flattens every child row into its texts through the adapter, and intent sets the extra that
 * turns picker mode on or off. The first test checks the listing, filtering by nickname and the
 * invite button. The second test taps a neighbour in picker mode and checks the returned name and
 * id.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.CommunityFriendsActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.InventingGiftActivity;
import com.selvoza.android.sixsixneighborhoods.widget.SSSearchView;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshExpandableListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** U15: the neighbours of my community, the search by nickname, the @-picker's result, the invite button. */
public class U15NeighboursTest extends AppTestBase {

    /**
     * The tests expect the first two users to be listed and the third, with the other community
     * id, not to be.
     */
    private void neighbours() {
        synchronized (store()) {
            store().newUser("13860000152", "123456", "张阿姨").communityId = "m101";
            store().newUser("13860000153", "123456", "李叔叔").communityId = "m101";
            store().newUser("13860000154", "123456", "王先生").communityId = "m201";
        }
    }

    private static ExpandableListView list(Activity a) {
        // The layout id names the pull-to-refresh wrapper, and the ExpandableListView is the view
        // inside it.
        return ((PullToRefreshExpandableListView) a.findViewById(R.id.expand_users)).getRefreshableView();
    }

    /** The nicknames of the rows under the groups. */
    private static List<String> rows(ExpandableListView lv) {
        List<String> out = new ArrayList<>();
        ExpandableListAdapter ad = lv.getExpandableListAdapter();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            for (int c = 0; c < ad.getChildrenCount(g); c++) {
                // Child views are built from the adapter with a null convertView, so children of
                // collapsed groups are counted too. isLastChild is true only for a group's last
                // child.
                out.addAll(CommunityScreens.texts(ad.getChildView(g, c, c == ad.getChildrenCount(g) - 1, null, lv)));
            }
        }
        return out;
    }

    private static Intent intent(boolean needResult) {
        Bundle b = new Bundle();
        // With true, the test expects a tap on a neighbour to finish the screen with a result.
        // With false, no result is returned.
        b.putBoolean(CommunityFriendsActivity.EXTRA_NEED_RESULT, needResult);
        return new Intent().putExtras(b);
    }

    @Test
    public void listsNeighboursSearchesAndInvites() {
        signIn("13860000151", "小陈");
        neighbours();
        CommunityFriendsActivity a = start(CommunityFriendsActivity.class, intent(false));
        ExpandableListView lv = list(a);
        until(() -> rows(lv).contains("李叔叔"));
        assertTrue(rows(lv).contains("张阿姨"));
        // Neither the user with the other community id nor the signed-in user may be listed.
        assertTrue(!rows(lv).contains("王先生") && !rows(lv).contains("小陈"));

        ((SSSearchView) a.findViewById(R.id.fmq_rl_search_top)).setSearchText("阿姨");
        until(() -> !rows(lv).contains("李叔叔"));
        assertTrue(rows(lv).contains("张阿姨"));

        click(a, R.id.iv_member_add_btn);
        follow(InventingGiftActivity.class);
    }

    @Test
    public void pickerReturnsTheChosenNeighbour() {
        signIn("13860000155", "小林");
        neighbours();
        CommunityFriendsActivity a = start(CommunityFriendsActivity.class, intent(true));
        ExpandableListView lv = list(a);
        until(() -> rows(lv).contains("李叔叔"));
        ExpandableListAdapter ad = lv.getExpandableListAdapter();
        // The neighbour is looked for in the last group only. childOf throws an AssertionError if
        // it is not there.
        int g = ad.getGroupCount() - 1;
        int c = rows(lv).indexOf("李叔叔") >= 0 ? childOf(lv, g, "李叔叔") : -1;
        // getFlatListPosition counts only the list's own items, so the header count is added to
        // get the position performItemClick expects. For example, with one header and the child at
        // flat position 3, the click uses position 4.
        int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)) + lv.getHeaderViewsCount();
        lv.performItemClick(ad.getChildView(g, c, false, null, lv), flat, c);
        // No wait is made, so the tap must finish the screen synchronously with RESULT_OK.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        // The result intent carries the chosen nickname and user id under these two extra keys.
        assertEquals("李叔叔", data.getStringExtra("extra.user.name"));
        synchronized (store()) {
            assertEquals(store().userByPhone("13860000153").objId, data.getStringExtra("extra.user.id"));
        }
    }

    /**
     * Returns the index of the first child in group g whose row texts include nick. Child views
     * are built fresh from the adapter.
     */
    private static int childOf(ExpandableListView lv, int g, String nick) {
        ExpandableListAdapter ad = lv.getExpandableListAdapter();
        for (int c = 0; c < ad.getChildrenCount(g); c++) {
            if (CommunityScreens.texts(ad.getChildView(g, c, false, null, lv)).contains(nick)) return c;
        }
        throw new AssertionError(nick + " not listed");
    }
}

/*
 * Tests the talents screen. Talents are seeded in the store as a map from user id to speciality
 * text, for users with two different community ids. rows reads every data row through the adapter
 * and skips positions with a negative view type. The list must show the same-community talent with
 * its speciality and must not show the other talent. A second test checks that the signed-in
 * user's own row hides both follow icons.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.ExportActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** U16: the talents of my community with their speciality. */
public class U16TalentsTest extends AppTestBase {

    @Test
    public void listsTheCommunityTalents() {
        signIn("13860000161", "小郑");
        // The two talents differ only in communityId; the first is expected to be listed and the
        // second not.
        synchronized (store()) {
            backend.Store.User t = store().newUser("13860000162", "123456", "钢琴老师");
            t.communityId = "m101";
            store().talents.put(t.objId, "钢琴教学");
            backend.Store.User far = store().newUser("13860000163", "123456", "外小区达人");
            far.communityId = "m201";
            store().talents.put(far.objId, "书法");
        }
        ExportActivity a = start(ExportActivity.class, new Intent());
        ListView lv = list(a);
        until(() -> rows(lv).contains("钢琴老师"));
        assertTrue(rows(lv).contains("钢琴教学"));
        assertTrue(!rows(lv).contains("外小区达人"));
    }

    @Test
    public void myOwnTalentRowHasNoFollowIcons() {
        signIn("13860000164", "小吴");
        synchronized (store()) {
            store().talents.put(store().userByPhone("13860000164").objId, "吉他");
        }
        ExportActivity a = start(ExportActivity.class, new Intent());
        ListView lv = list(a);
        until(() -> rows(lv).contains("小吴"));
        // The first position after the headers is presumed to be the user's own row, and the next
        // line checks that it is.
        View own = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        assertTrue(CommunityScreens.texts(own).contains("小吴"));
        // Both the follow icon and the already-followed icon must be GONE, not merely invisible.
        assertEquals(View.GONE, own.findViewById(R.id.common_default_export_attention).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.common_default_export_attention_yet).getVisibility());
    }

    /**
     * The view with this id may be the ListView itself or a pull-to-refresh wrapper around one.
     * Either way, the ListView is returned.
     */
    private static ListView list(ExportActivity a) {
        View v = a.findViewById(R.id.fmu_export_listview);
        return v instanceof ListView ? (ListView) v
                : (ListView) ((com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase<?>) v).getRefreshableView();
    }

    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        if (lv.getAdapter() == null) return out;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Negative view types mark positions that are not built from the data, such as the
            // header and footer rows of a HeaderViewListAdapter, so they are skipped.
            if (lv.getAdapter().getItemViewType(i) < 0) continue;
            out.addAll(CommunityScreens.texts(lv.getAdapter().getView(i, null, lv)));
        }
        return out;
    }
}

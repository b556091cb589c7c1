/*
 * Adds two score entries to the store for the signed-in user, opens the points history and reads
 * the text of every row through rows, which the coupon test also reuses. The list must carry both
 * descriptions and the +20 amount, and no 兑换 entry.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MyScoreActivity;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;

import org.junit.Test;

/** U23: the points earned, newest first. */
public class U23PointsHistoryTest extends AppTestBase {

    @Test
    public void earnedPointsAreListed() {
        signIn("13860000231", "小蒋");
        synchronized (store()) {
            String uid = store().userByPhone("13860000231").objId;
            store().addScore(uid, 20, "邀请邻居小沈");
            store().addScore(uid, 5, "每日签到");
        }
        MyScoreActivity a = start(MyScoreActivity.class, new Intent());
        ListView lv = (ListView) ((PullToRefreshBase<?>) a.findViewById(R.id.fmu_lv_my_integral)).getRefreshableView();
        // Only one entry is awaited; the other checks run straight after, once that entry has
        // shown up.
        until(() -> rows(lv).contains("每日签到"));
        assertTrue(rows(lv).contains("邀请邻居小沈"));
        assertTrue(rows(lv).contains("+20"));
        assertFalse(rows(lv).contains("兑换"));
    }

    /**
     * Collects the texts of every data row in adapter order; with no adapter set yet it returns an
     * empty list, so it can be polled while the list is still loading.
     */
    static java.util.List<String> rows(ListView lv) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (lv.getAdapter() == null) return out;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Negative view types are skipped: Android's header-view adapter reports headers and
            // footers as -2, and ignored items use -1, so only real data rows are built and read.
            if (lv.getAdapter().getItemViewType(i) >= 0) out.addAll(CommunityScreens.texts(lv.getAdapter().getView(i, null, lv)));
        }
        return out;
    }
}

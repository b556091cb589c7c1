/*
 * Signs in, opens the novice task list and waits for its four rows. Row 1 must be marked done, and
 * row 2 must be the invite task whose item carries the action invitation. Clicking that row must
 * open the invitation screen.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSubTask;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.InventingGiftActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.NoviceTaskActivity;

import org.junit.Test;

/** U20: the novice tasks with what is done; an open invite task leads to the invitation screen. */
public class U20NoviceTasksTest extends AppTestBase {

    @Test
    public void tasksShowAndOpen() {
        signIn("13860000201", "小吕", 1);
        NoviceTaskActivity a = start(NoviceTaskActivity.class, new Intent());
        ListView lv = a.findViewById(R.id.lv_novice_task_list);
        // Both a non-null adapter and the count are polled, since the count can only be read once
        // an adapter is set.
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
        assertTrue(CommunityScreens.texts(lv.getAdapter().getView(1, null, lv)).contains("完成")); // V-authenticated: done
        assertTrue(CommunityScreens.texts(lv.getAdapter().getView(2, null, lv)).contains("邀请邻居"));
        assertEquals("invitation", ((NetSubTask) lv.getAdapter().getItem(2)).action);
        // Passes the row view, its position and an id equal to the position, as a real tap on row
        // 2 would deliver them.
        lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
        follow(InventingGiftActivity.class);
    }
}

/*
 * Tests the signed-in user's community screen and the form for adding a directory entry. The first
 * test checks the title, reads the two phone directory rows straight from the list adapter, and
 * follows the link to surrounding communities. The second test submits the add form once without a
 * name and once with one, then reads the stored supplement. The form is started with the same
 * extras the community screen would send, which startBundle captures from the application's queue
 * of started activities.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static com.selvoza.android.sixsixneighborhoods.jobs.CommunityScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.AroundCommActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.CommInfoAddActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MyCommunityActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

/** U14: my community with its phone directory, a directory entry added, the around communities. */
public class U14MyCommunityTest extends AppTestBase {

    @Test
    public void communityShowsDirectoryAndAroundCommunities() {
        signIn("13860000141", "小周");
        synchronized (store()) {
            store().newUser("13860000142", "123456", "邻居").communityId = "m102";
        }
        MyCommunityActivity a = start(MyCommunityActivity.class, new Intent());
        ListView phones = a.findViewById(R.id.fmu_lv_my_community_tel_common);
        // The wait is for exactly two rows rather than any rows, so a list that is still filling
        // up is not read.
        until(() -> phones.getAdapter() != null && phones.getAdapter().getCount() == 2);
        assertEquals("望京花园", ((android.widget.TextView) a.findViewById(R.id.fmu_tv_my_community_title)).getText().toString());
        // Row order is part of the check, because rows are compared by position 0 and 1.
        assertEquals("物业服务中心", name(phones, 0));
        assertEquals("保安室", name(phones, 1));

        click(a, R.id.fmu_tv_around_community);
        AroundCommActivity around = follow(AroundCommActivity.class);
        until(() -> shows(around, "朝阳新城"));
    }

    @Test
    public void newDirectoryEntryIsSentForReviewAndNeedsAName() {
        signIn("13860000143", "小吴");
        Intent i = new Intent();
        i.putExtras(startBundle());
        CommInfoAddActivity add = start(CommInfoAddActivity.class, i);
        type(add, R.id.et_comm_info_tel, "01012345678");
        click(add, R.id.pub_click_view);
        // The pause is fixed at idle(200) and the assertion runs once, so the missing-name message
        // must be shown by then and the form must still be open.
        idle(200);
        assertTrue(shows(add, add.getString(R.string.info_name_null)));

        type(add, R.id.et_comm_info_name, "快递驿站");
        click(add, R.id.pub_click_view);
        // With a name filled in, submitting finishes the activity, and the result code must be
        // RESULT_OK.
        until(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        synchronized (store()) {
            // get(0) presumes that this submission is the only supplement in the store.
            Store.Supplement s = store().supplements.get(0);
            assertEquals("快递驿站", s.desc);
            assertEquals("01012345678", s.phone);
            assertEquals("m101", s.communityId);
        }
    }

    /**
     * The row is built directly from the adapter with a null convertView, so reading it does not
     * depend on the ListView having laid the row out.
     */
    private static String name(ListView phones, int row) {
        android.view.View v = phones.getAdapter().getView(row, null, phones);
        return ((android.widget.TextView) v.findViewById(R.id.fmu_tv_common_tel_name)).getText().toString();
    }

    /** The extras MyCommunityActivity's "add" gives CommInfoAddActivity.start (a row with no entry yet). */
    private static android.os.Bundle startBundle() {
        // A community screen is started only to host the call. The call's intent then goes onto
        // the application's queue of started activities.
        Activity host = start(MyCommunityActivity.class, new Intent());
        CommInfoAddActivity.start(host, 101, host.getString(R.string.add_comm_info), "", "", "", "");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Earlier intents may still be queued, so entries are skipped until one targets
        // CommInfoAddActivity. If none does, next ends as null and getExtras throws.
        while (next != null && !next.getComponent().getClassName().equals(CommInfoAddActivity.class.getName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next.getExtras();
    }
}

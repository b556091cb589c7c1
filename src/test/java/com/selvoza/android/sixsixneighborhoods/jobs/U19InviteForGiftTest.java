package com.selvoza.android.sixsixneighborhoods.jobs;

import static com.selvoza.android.sixsixneighborhoods.jobs.CommunityScreens.shows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.InventingGiftActivity;

import org.junit.Test;

/** U19: my invitations (counts of registered and V-authenticated invitees). */
public class U19InviteForGiftTest extends AppTestBase {

    @Test
    public void showsMyInvitees() {
        signIn("13860000191", "小何");
        synchronized (store()) {
            String me = store().userByPhone("13860000191").objId;
            store().invitedBy.put(store().newUser("13860000192", "123456", "新邻居甲").objId, me);
            backend.Store.User b = store().newUser("13860000193", "123456", "新邻居乙");
            store().invitedBy.put(b.objId, me);
            store().profile(b).vStatus = 1;
        }
        InventingGiftActivity a = start(InventingGiftActivity.class,
                new Intent().putExtra(InventingGiftActivity.EXTRA_CLICK_SOURCE, "600"));
        String registered = a.getString(R.string.fmu_inventing_gift_register, 2);
        until(() -> shows(a, registered));
        assertTrue(a.findViewById(R.id.fmu_rl_inventing_gift_icon).getVisibility() == android.view.View.VISIBLE);
    }
}

/*
 * Covers the founder screen in two cases. With no founder for the community, the apply button and
 * the form show; tapping apply switches to the invite state, whose texts are checked exactly, and
 * the store must record the application. With a founder registered in the store for community
 * m101, the founder block must show that user's nickname.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.FounderActivity;

import org.junit.Test;

import java.util.Arrays;

/** U21: a community without a founder offers to apply; the application waits; another founder is shown. */
public class U21FounderTest extends AppTestBase {

    @Test
    public void applyForFounder() {
        signIn("13860000211", "小施");
        FounderActivity a = start(FounderActivity.class, new Intent());
        // Both views are awaited together, so the tap below only happens once the apply button and
        // its container are both visible.
        until(() -> a.findViewById(R.id.iv_btn_apply_founder).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.sv_founder_apply_container).getVisibility() == View.VISIBLE);
        click(a, R.id.iv_btn_apply_founder);
        until(() -> a.findViewById(R.id.tv_invite_btn).getVisibility() == View.VISIBLE);
        // the count is labelled beside it, and no raw template shows
        assertEquals(Arrays.asList("已邀请", "0"), CommunityScreens.texts((View) a.findViewById(R.id.tv_invite_num).getParent()));
        // Comparing the whole container's text list in order fails on any extra or reordered text,
        // not only on a missing one.
        assertEquals(Arrays.asList("已邀请", "0", "邀请"), CommunityScreens.texts(a.findViewById(R.id.sv_founder_apply_container)));
        synchronized (store()) {
            // Applications are kept as strings made of the user's id followed by #4.
            assertTrue(store().roleApplications.contains(store().userByPhone("13860000211").objId + "#4"));
        }
    }

    @Test
    public void theFounderIsShown() {
        signIn("13860000212", "小卫");
        synchronized (store()) {
            // The founder is a separate user created in the store and tied to community m101 both
            // through its own communityId and through the founders map.
            backend.Store.User f = store().newUser("13860000213", "123456", "创始人老冯");
            f.communityId = "m101";
            store().founders.put("m101", f.objId);
        }
        FounderActivity a = start(FounderActivity.class, new Intent());
        until(() -> a.findViewById(R.id.ll_founder_container).getVisibility() == View.VISIBLE);
        assertEquals("创始人老冯", ((android.widget.TextView) a.findViewById(R.id.iv_user_nick_name)).getText().toString());
    }
}

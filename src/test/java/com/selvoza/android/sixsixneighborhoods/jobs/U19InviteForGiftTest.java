/*
 * Tests the invitations screen. Invitees are seeded in the store as a map from invitee id to
 * inviter id, and the screen is started with a click-source extra. The tests check the
 * registered-count text and the icon, the rank list, and a share click recorded in the store's
 * click log. They also check that a refused reply closes the loading dialog, and that a reused
 * rank row view drops the avatar of the row it showed before. list searches the visible view tree
 * depth first for the first ListView, and rankRows reads every row of it through the adapter.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static com.selvoza.android.sixsixneighborhoods.jobs.CommunityScreens.shows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.loading.LoginSelectActivity;
import com.selvoza.android.sixsixneighborhoods.ui.loading.WelcomePageActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.InventingGiftActivity;
import com.selvoza.android.sixsixneighborhoods.widget.SSLoadingDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** U19: my invitations (counts of registered and V-authenticated invitees), the invitation rank, sharing. */
public class U19InviteForGiftTest extends AppTestBase {

    @Test
    public void showsMyInvitees() {
        signIn("13860000191", "小何");
        synchronized (store()) {
            String me = store().userByPhone("13860000191").objId;
            // Two invitees point at the signed-in user, and only the second also gets vStatus 1.
            store().invitedBy.put(store().newUser("13860000192", "123456", "新邻居甲").objId, me);
            backend.Store.User b = store().newUser("13860000193", "123456", "新邻居乙");
            store().invitedBy.put(b.objId, me);
            store().profile(b).vStatus = 1;
        }
        InventingGiftActivity a = start(InventingGiftActivity.class,
                new Intent().putExtra(InventingGiftActivity.EXTRA_CLICK_SOURCE, "600"));
        // The expected text is the string resource formatted with the count 2, so the check
        // follows the resource's wording.
        String registered = a.getString(R.string.fmu_inventing_gift_register, 2);
        until(() -> shows(a, registered));
        assertTrue(a.findViewById(R.id.fmu_rl_inventing_gift_icon).getVisibility() == android.view.View.VISIBLE);

        // the rank lists me with my two invitees
        until(() -> rankRows(a).contains("小何"));
        // The rank row shows the number of invitees as the text x2.
        assertTrue(rankRows(a).contains("x2"));

        // the QQ button shares the invitation, once the share data has come
        until(() -> ReflectionHelpers.getField(a, "shareDataBean") != null);
        click(a, R.id.wdmp_tv_qq);
        until(() -> {
            synchronized (store()) {
                // A share is recognised by a click-log entry whose typeDesc equals the share
                // label. Entries without typeDesc are skipped, and the log is read under the
                // store's lock.
                for (JsonObject c : store().clickLog) {
                    if (c.has("typeDesc") && "分享".equals(c.get("typeDesc").getAsString())) return true;
                }
                return false;
            }
        });
    }

    @Test
    public void refusedReplyClosesTheLoadingDialog() {
        signIn("13860000194", "小许");
        synchronized (store()) {
            store().tokens.clear(); // the session has ended on the server, so it refuses the invitation replies
        }
        InventingGiftActivity a = start(InventingGiftActivity.class,
                new Intent().putExtra(InventingGiftActivity.EXTRA_CLICK_SOURCE, "600"));
        // After the refusal message, the latest dialog must be the loading dialog, and it must no
        // longer be showing.
        until(() -> shows(a, "登录已失效"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof SSLoadingDialog);
        assertFalse(loading.isShowing());
    }

    @Test
    public void recycledRankRowDropsTheFormerAvatar() {
        // the launcher screen loads the app config, with the image host
        start(WelcomePageActivity.class, new Intent());
        // Sign-in happens only after the welcome flow has reached the login choice screen, so the
        // loaded config is in place before the rank screen starts.
        follow(LoginSelectActivity.class);
        signIn("13860000195", "小罗");
        synchronized (store()) {
            String me = store().userByPhone("13860000195").objId;
            store().invitedBy.put(store().newUser("13860000196", "123456", "新邻居丙").objId, me);
            backend.Store.User top = store().newUser("13860000197", "123456", "老邻居");
            // Only this other user gets a profile image. With two invitees against the signed-in
            // user's one, the test expects this user's row first.
            store().profile(top).images.add("images/banner.png");
            store().invitedBy.put(store().newUser("13860000198", "123456", "新邻居丁").objId, top.objId);
            store().invitedBy.put(store().newUser("13860000199", "123456", "新邻居戊").objId, top.objId);
        }
        InventingGiftActivity a = start(InventingGiftActivity.class,
                new Intent().putExtra(InventingGiftActivity.EXTRA_CLICK_SOURCE, "600"));
        until(() -> rankRows(a).contains("小罗"));
        ListView lv = list(a.getWindow().getDecorView());
        // the first row, with a photo, shows it; the same row view then shows me, without one
        View row = lv.getAdapter().getView(0, null, lv);
        ImageView icon = row.findViewById(R.id.wui_civ_user);
        until(() -> icon.getDrawable() instanceof BitmapDrawable);
        lv.getAdapter().getView(1, row, lv);
        assertTrue(CommunityScreens.texts(row).contains("小罗"));
        // A fixed pause comes before the last check, so a pending load of the former image would
        // have had time to finish and set its bitmap again.
        idle(500);
        assertFalse(icon.getDrawable() instanceof BitmapDrawable);
    }

    /** The list on screen under v, or null. */
    private static ListView list(View v) {
        // Hidden subtrees are skipped, so a ListView under a view that is not visible is never
        // returned. The search is depth first and returns the first match.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = list(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** The texts of the rank rows on screen (none while the rank is not shown). */
    private static List<String> rankRows(InventingGiftActivity a) {
        List<String> out = new ArrayList<>();
        ListView lv = list(a.getWindow().getDecorView());
        // With no list, or no adapter yet, the result is empty.
        if (lv == null || lv.getAdapter() == null) return out;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Every adapter position is read, with no check of the view type.
            out.addAll(CommunityScreens.texts(lv.getAdapter().getView(i, null, lv)));
        }
        return out;
    }
}

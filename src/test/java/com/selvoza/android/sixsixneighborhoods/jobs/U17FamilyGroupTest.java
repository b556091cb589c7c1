/*
 * Tests creating a family group and adding a member from the phone's contacts, and checks that a
 * user can hold only one family. The first test creates the group and reads its id out of the
 * store. It then opens the add-member screen for that id with fake contacts installed, taps the
 * first visible add button, and checks both the store and the member list screen opened earlier.
 * button is also used by the invite-contacts test to find a visible action button among contact
 * rows.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static com.selvoza.android.sixsixneighborhoods.jobs.CommunityScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.FamilyAddMemberActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.FamilyCreateActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.FamilyMemberActivity;

import org.junit.Test;

import backend.Store;

/** U17: a family group created, its member list, a registered contact added to it; one family per user. */
public class U17FamilyGroupTest extends AppTestBase {

    @Test
    public void createFamilyAndAddARegisteredContact() {
        signIn("13860000171", "户主老赵");
        synchronized (store()) {
            store().newUser("13860000172", "123456", "赵太太").communityId = "m101";
        }
        // The first fake contact holds the registered user's number written with spaces, and the
        // member added is expected to be that user. So the app must match the spaced number to the
        // stored phone.
        FakeContacts.install(new String[]{"老婆", "138 6000 0172"}, new String[]{"同事", "13900000000"});

        FamilyCreateActivity create = start(FamilyCreateActivity.class, new Intent());
        click(create, R.id.iv_create_btn);
        FamilyMemberActivity members = follow(FamilyMemberActivity.class);
        String groupId;
        synchronized (store()) {
            // Taking the first key presumes that the new group is the only family in the store.
            groupId = store().families.keySet().iterator().next();
        }
        // The creator is found in the member list by the phone number text.
        until(() -> listed(members, "13860000171"));

        Bundle b = new Bundle();
        b.putString(FamilyAddMemberActivity.EXTRA_GROUP_ID, groupId);
        // The add-member screen is started directly with the group id extra, not through the
        // member screen.
        FamilyAddMemberActivity add = start(FamilyAddMemberActivity.class, new Intent().putExtras(b));
        ExpandableListView elv = add.findViewById(R.id.elv_city_list);
        // The wait covers the contacts loading. button returns the first visible add button across
        // all groups, which here should be the registered contact's.
        until(() -> button(elv, R.id.tv_invite_add_btn) != null);
        button(elv, R.id.tv_invite_add_btn).performClick();
        until(() -> {
            synchronized (store()) {
                // Two members means the creator at index 0 and the added user at index 1.
                return store().families.get(groupId).memberIds.size() == 2;
            }
        });
        synchronized (store()) {
            Store.Family f = store().families.get(groupId);
            assertEquals(store().userByPhone("13860000172").objId, f.memberIds.get(1));
        }
        // The member screen opened earlier must come to list the new member without being
        // restarted.
        until(() -> listed(members, "赵太太"));
    }

    @Test
    public void aSecondFamilyIsRefused() {
        signIn("13860000173", "小钱");
        FamilyCreateActivity create = start(FamilyCreateActivity.class, new Intent());
        click(create, R.id.iv_create_btn);
        follow(FamilyMemberActivity.class);
        FamilyCreateActivity again = start(FamilyCreateActivity.class, new Intent());
        click(again, R.id.iv_create_btn);
        // The second creation is refused with a message on the create screen, and the store must
        // still hold exactly one family.
        until(() -> shows(again, "你已经加入了一个家庭"));
        synchronized (store()) {
            assertEquals(1, store().families.size());
        }
    }

    /**
     * Finds the ListView whether the id names it directly or a pull-to-refresh wrapper. It then
     * searches the texts of each data row and returns false while no adapter is set.
     */
    private static boolean listed(FamilyMemberActivity a, String nick) {
        View v = a.findViewById(R.id.lv_family_member);
        ListView lv = v instanceof ListView ? (ListView) v
                : (ListView) ((com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase<?>) v).getRefreshableView();
        if (lv.getAdapter() == null) return false;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItemViewType(i) >= 0
                    && CommunityScreens.texts(lv.getAdapter().getView(i, null, lv)).contains(nick)) return true;
        }
        return false;
    }

    /** A visible button of this id in the rows of the contact list, or null. */
    static View button(ExpandableListView elv, int id) {
        ExpandableListAdapter ad = elv.getExpandableListAdapter();
        if (ad == null) return null;
        for (int g = 0; g < ad.getGroupCount(); g++) {
            for (int c = 0; c < ad.getChildrenCount(g); c++) {
                // Rows are built fresh with a null convertView. Only a found view that is VISIBLE
                // counts, so rows whose button is hidden or missing are passed over.
                View row = ad.getChildView(g, c, false, null, elv);
                View b = row.findViewById(id);
                if (b != null && b.getVisibility() == View.VISIBLE) return b;
            }
        }
        return null;
    }
}

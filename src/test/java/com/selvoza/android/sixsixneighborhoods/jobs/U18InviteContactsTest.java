/*
 * Tests the invite-contacts screen against fake address books. The first test checks that a
 * contact whose number belongs to a registered user has a disabled invite button. It then installs
 * a book with an unknown contact on a new screen, taps invite, checks the smsto data of the
 * started intent, and waits for the store to record the invitation. The second test checks that
 * searching by a contact's full stored name narrows the list. Buttons are found with the family
 * test's helper, and contact rows are counted over all groups.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.InviteContactsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

/** U18: the address book with registered users marked; an SMS invitation opens the SMS app and is listed. */
public class U18InviteContactsTest extends AppTestBase {

    @Test
    public void smsInvitationIsRecorded() {
        signIn("13860000181", "小孙");
        synchronized (store()) {
            store().newUser("13860000182", "123456", "已注册").communityId = "m101";
        }
        FakeContacts.install(new String[]{"已注册", "13860000182"});
        InviteContactsActivity a = start(InviteContactsActivity.class, new Intent());
        ExpandableListView elv = a.findViewById(R.id.elv_city_list);
        until(() -> U17FamilyGroupTest.button(elv, R.id.tv_invite_btn) != null);
        // The found button is visible but disabled, and that is how a registered contact is
        // expected to look.
        assertFalse("a registered contact gets no invitation", U17FamilyGroupTest.button(elv, R.id.tv_invite_btn).isEnabled());

        // A new address book is installed and a fresh screen started, so the earlier screen's list
        // plays no part in the rest of this test.
        FakeContacts.install(new String[]{"老同学", "13900000001"});
        InviteContactsActivity b = start(InviteContactsActivity.class, new Intent());
        ExpandableListView elv2 = b.findViewById(R.id.elv_city_list);
        until(() -> U17FamilyGroupTest.button(elv2, R.id.tv_invite_btn) != null);
        U17FamilyGroupTest.button(elv2, R.id.tv_invite_btn).performClick();
        // No wait is made here, so the tap must start the SMS intent synchronously. The next
        // started activity on the application's queue is taken as that intent.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("smsto:13900000001", sms.getDataString());
        until(() -> {
            synchronized (store()) {
                return !store().smsInvites.isEmpty();
            }
        });
        // Reading index 0 presumes that this is the only SMS invitation in the store.
        synchronized (store()) {
            Store.SmsInvite i = store().smsInvites.get(0);
            assertEquals("13900000001", i.phone);
            assertEquals(3, i.type);
        }
    }

    @Test
    public void searchFindsAContactByItsNameAsStored() {
        signIn("13860000183", "小孙");
        FakeContacts.install(new String[]{"Bob Smith", "13900000002"}, new String[]{"老同学", "13900000001"});
        InviteContactsActivity a = start(InviteContactsActivity.class, new Intent());
        ExpandableListView elv = a.findViewById(R.id.elv_city_list);
        // Both contacts must be counted before searching, so the later drop can only come from the
        // query.
        until(() -> contacts(elv) == 2);
        ((SearchView) a.findViewById(R.id.pub_sv_search)).setQuery("Bob Smith", false);
        // The wait is for any count below two, and the count must then be exactly one.
        until(() -> contacts(elv) < 2);
        assertEquals(1, contacts(elv));
    }

    /**
     * Counts child rows across all groups. With no adapter yet the loop condition fails at once
     * and the count is 0.
     */
    private static int contacts(ExpandableListView elv) {
        ExpandableListAdapter ad = elv.getExpandableListAdapter();
        int n = 0;
        for (int g = 0; ad != null && g < ad.getGroupCount(); g++) {
            n += ad.getChildrenCount(g);
        }
        return n;
    }
}

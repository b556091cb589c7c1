/*
 * Some helpers add users, goods, posts, replies and follow-ups straight into a backend Store, each
 * under the store's lock. Others search an activity's view tree for visible text. row differs from
 * find in that, for a ListView, it asks the adapter for every item's view instead of walking the
 * attached children. utc writes timestamps as UTC ISO-8601 strings.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import backend.Store;

/** Content of other areas that the user-area tests put into the stand-in's store. */
final class UserData {

    private UserData() {
    }

    /**
     * Password is "123456", and the community is whichever key the store's map yields first; with
     * no communities, next() throws.
     */
    static Store.User user(Store s, String phone, String nickName) {
        synchronized (s) {
            Store.User u = s.newUser(phone, "123456", nickName);
            u.communityId = s.communities.keySet().iterator().next();
            return u;
        }
    }

    /** Second-hand goods of the owner, released the given hours ago. */
    static Store.Goods goods(Store s, Store.User owner, String title, int hoursAgo) {
        synchronized (s) {
            Store.Goods g = new Store.Goods();
            g.objId = "g" + s.newCircleId("");
            g.createdBy = owner.objId;
            g.communityId = owner.communityId;
            g.categoryId = "gc1";
            g.title = title;
            g.desc = title;
            g.presentPrice = 20;
            g.images.add("images/banner.png");
            // The long factor makes the product long, so 48 hours gives 172,800,000 ms without int
            // overflow.
            g.releaseDate = utc(System.currentTimeMillis() - hoursAgo * 3600_000L);
            s.goods.put(g.objId, g);
            return g;
        }
    }

    static Store.Post post(Store s, Store.User author, String title) {
        synchronized (s) {
            Store.Post p = s.newPost(author, "question", false);
            p.title = title;
            p.desc = title;
            return p;
        }
    }

    static Store.Reply reply(Store s, Store.Post p, Store.User by, String desc) {
        synchronized (s) {
            Store.Reply r = new Store.Reply();
            r.objId = s.newCircleId("r");
            r.by = by.objId;
            r.desc = desc;
            // Adds the post's current reply count in milliseconds, so replies made in the same
            // millisecond still get rising times: +0 for the first, +1 for the second.
            r.dateReplied = utc(System.currentTimeMillis() + p.replies.size());
            p.replies.add(r);
            return r;
        }
    }

    static void follow(Store s, Store.User from, String category, String objectId) {
        synchronized (s) {
            Store.Followup f = new Store.Followup();
            f.userId = from.objId;
            f.category = category;
            f.objectId = objectId;
            // The follow-up count is added the same way, which keeps the times of successive
            // follow-ups apart.
            f.time = System.currentTimeMillis() + s.followups.size();
            s.followups.add(f);
        }
    }

    /** Whether the activity's window shows a view with this text (a Crouton toast, a row). */
    static boolean shows(android.app.Activity a, String text) {
        return find(a.getWindow().getDecorView(), text) != null;
    }

    /** A row of a shown list (made by its adapter, so rows beyond the screen count too) showing this text, or null. */
    static android.view.View row(android.app.Activity a, String text) {
        return row(a.getWindow().getDecorView(), text);
    }

    static android.view.View row(android.view.View v, String text) {
        // A view that is not VISIBLE ends the search in its whole subtree, so lists under hidden
        // containers are never searched.
        if (v.getVisibility() != android.view.View.VISIBLE) return null;
        if (v instanceof android.widget.ListView) {
            android.widget.ListView lv = (android.widget.ListView) v;
            android.widget.ListAdapter ad = lv.getAdapter();
            for (int i = 0; ad != null && i < ad.getCount(); i++) {
                // A null convertView makes the adapter build each row, so rows off screen can
                // match as well; the returned view need not be one attached to the list.
                android.view.View r = ad.getView(i, null, lv);
                if (r != null && find(r, text) != null) return r;
            }
            return null;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View f = row(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The shown view with this text (hidden fragments and gone views are skipped). */
    static android.view.View find(android.view.View v, String text) {
        if (v.getVisibility() != android.view.View.VISIBLE) return null;
        // Only a whole-text match counts; a TextView whose text merely contains the string is
        // passed over.
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static String utc(long millis) {
        // The literal 'Z' is correct only because the zone is set to UTC next; for example, 0 ms
        // gives 1970-01-01T00:00:00.000Z.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
}

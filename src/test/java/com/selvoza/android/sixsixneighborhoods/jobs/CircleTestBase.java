package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.ui.loading.LoginSelectActivity;
import com.selvoza.android.sixsixneighborhoods.ui.loading.WelcomePageActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.wxapi.WXLoginActivity;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** Base of the circle tests: a signed-in resident, neighbours and posts of the stand-in, view lookups. */
abstract class CircleTestBase extends AppTestBase {

    /**
     * Starts the app from its launcher screen and signs in, through the login screen, as a resident of the first
     * community whom the stand-in holds as V-authenticated: the login reply gives vStatus 1, which the
     * circle's praise, post and comment buttons ask for.
     */
    protected MainActivity resident(String phone, String nick) {
        synchronized (store()) {
            Store.User u = store().newUser(phone, "123456", nick);
            u.communityId = store().communities.keySet().iterator().next();
            store().profile(u).vStatus = 1;
            store().profile(u).authenticated = true;
        }
        // the launcher screen loads the app config (the image host), then shows the landing screen
        start(WelcomePageActivity.class, new Intent());
        follow(LoginSelectActivity.class);
        assertNotNull(SSApplication.getInstance().mServerHostImgUrl);
        WXLoginActivity login = start(WXLoginActivity.class, new Intent());
        type(login, R.id.awl_et_phone, phone);
        type(login, R.id.awl_et_pwd, "123456");
        click(login, R.id.awl_tv_login);
        MainActivity main = follow(MainActivity.class);
        assertTrue(SSAuthValidateUtil.getInstance().isVAuth());
        pause(); // the login tap must not make the screens' double-tap guard drop the test's first tap
        return main;
    }

    protected static Store.User user(String phone) {
        synchronized (store()) {
            return store().userByPhone(phone);
        }
    }

    /** Another user of the first community. */
    protected static Store.User neighbour(String phone, String nick) {
        synchronized (store()) {
            Store.User u = store().newUser(phone, "123456", nick);
            u.communityId = store().communities.keySet().iterator().next();
            return u;
        }
    }

    /** A post the user published (what Questions/newQuestion keeps). */
    protected static Store.Post post(Store.User by, String category, String desc) {
        synchronized (store()) {
            Store.Post p = store().newPost(by, category, false);
            p.desc = desc;
            return p;
        }
    }

    /**
     * Puts the cursor at the end of the editor, taps its "@" button and returns the neighbour picker's
     * choice of the user (U15's result): the editor gets the user's "@name" chip.
     */
    protected static void mention(Activity a, int editor, int atButton, Store.User u) {
        EditText et = a.findViewById(editor);
        et.setSelection(et.length());
        click(a, atButton);
        ShadowActivity shadow = shadowOf(a);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("extra.user.id", u.objId).putExtra("extra.user.name", u.nickName));
    }

    /** Taps the editor's "send" and picks "only my community" in the range dialog that it shows. */
    protected static void sendToMyCommunity(Activity send) {
        click(send, R.id.pub_tv_ext);
        Dialog range = ShadowDialog.getLatestDialog();
        range.findViewById(R.id.rl_item_only_self_comm).performClick();
        range.findViewById(R.id.tv_btn_ok).performClick();
    }

    /** A reply of the user on the post (what Questions/newReply keeps). */
    protected static Store.Reply reply(Store.Post p, Store.User by, String desc) {
        synchronized (store()) {
            Store.Reply r = new Store.Reply();
            r.objId = store().newCircleId("r");
            r.by = by.objId;
            r.desc = desc;
            r.dateReplied = "2024-05-01T08:00:00.000Z";
            r.ts = p.ts * 1000 + p.replies.size() + 1;
            p.replies.add(r);
            return r;
        }
    }

    /** An event of the user in his community, open for a week (what activity/newActivity keeps). */
    protected static Store.Post event(Store.User by, String title, int activityType) {
        synchronized (store()) {
            Store.Post e = store().newPost(by, "neighbourActivity", true);
            e.title = title;
            e.desc = title + "，欢迎邻居参加";
            e.activityType = activityType;
            e.communityIds.add(by.communityId);
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            e.deadline = f.format(new java.util.Date(System.currentTimeMillis() + 7 * 86400000L));
            return e;
        }
    }

    /** The views under root whose text holds this text. */
    protected static List<TextView> texts(View root, String text) {
        List<TextView> out = new ArrayList<>();
        collect(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text), out);
        return out;
    }

    /** The views under root with this id. */
    protected static <T extends View> List<T> views(View root, int id) {
        List<T> out = new ArrayList<>();
        collect(root, v -> v.getId() == id, out);
        return out;
    }

    /** A pause between two taps, so that the screens' double-tap guard (500 ms) lets the second through. */
    protected static void pause() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle(600);
    }

    /** Waits until the screen shows a view with this id (a list row laid out again), then taps it. */
    protected static void tap(Activity a, int id) {
        until(() -> !views(a.getWindow().getDecorView(), id).isEmpty());
        views(a.getWindow().getDecorView(), id).get(0).performClick();
    }

    protected static boolean shows(Activity a, String text) {
        return !texts(a.getWindow().getDecorView(), text).isEmpty();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> void collect(View v, java.util.function.Predicate<View> p, List<T> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (p.test(v)) out.add((T) v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), p, out);
        }
    }
}

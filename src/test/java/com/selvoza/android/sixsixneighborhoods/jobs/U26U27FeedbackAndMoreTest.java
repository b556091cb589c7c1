/*
 * Runs two short flows from the user area. The feedback test first runs the welcome screen until
 * the app config is loaded, then follows the settings screen's feedback row to a chat whose user
 * id extra must be superservice. The More test taps the follows row and then the favourites row on
 * the same screen, and expects each tap to open its list screen.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.ui.loading.WelcomePageActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.ChatActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MyAttentionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MyCollectActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MySettingActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.UserMoreActivity;

import org.junit.Test;

/** U26: feedback opens the customer-service chat of the app config; U27: the More screen's follows and favourites rows. */
public class U26U27FeedbackAndMoreTest extends AppTestBase {

    @Test
    public void feedbackOpensTheCustomerServiceChat() {
        // the app's start-up loads the app config with the customer-service id
        start(WelcomePageActivity.class, new Intent());
        // Sign-in happens only after the config is in place.
        until(() -> SSApplication.getInstance().getAppConfig() != null);
        signIn("13860000261", "小冯");
        MySettingActivity settings = start(MySettingActivity.class, new Intent());
        click(settings, R.id.setting_problem_feedback);
        ChatActivity chat = follow(ChatActivity.class);
        // The chat must be opened for the user id superservice.
        assertEquals("superservice", chat.getIntent().getStringExtra(ChatActivity.EXTRA_USER_ID));
    }

    @Test
    public void moreOpensFollowsAndFavourites() {
        signIn("13860000271", "小朱");
        UserMoreActivity more = start(UserMoreActivity.class, new Intent());
        click(more, R.id.fmu_rl_my_attention);
        follow(MyAttentionActivity.class);
        // The second tap goes to the same More screen after the first list screen has been
        // followed.
        click(more, R.id.fmu_rl_my_collection);
        follow(MyCollectActivity.class);
    }
}

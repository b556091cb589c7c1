package com.selvoza.android.sixsixneighborhoods.jobs;

import android.content.Intent;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MyAttentionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MyCollectActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.UserMoreActivity;

import org.junit.Test;

/** U27: the More screen's follows and favourites rows. (U26 feedback opens the service chat: see M4.) */
public class U26U27FeedbackAndMoreTest extends AppTestBase {

    @Test
    public void moreOpensFollowsAndFavourites() {
        signIn("13860000271", "小朱");
        UserMoreActivity more = start(UserMoreActivity.class, new Intent());
        click(more, R.id.fmu_rl_my_attention);
        follow(MyAttentionActivity.class);
        click(more, R.id.fmu_rl_my_collection);
        follow(MyCollectActivity.class);
    }
}

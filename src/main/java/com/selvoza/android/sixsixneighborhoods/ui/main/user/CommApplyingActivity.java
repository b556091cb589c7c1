/*
 * Waiting screen shown after a community application. If a community id is already stored, the
 * logout button is hidden and MainActivity opens after 1.5 s. When the select type is 3, it opens
 * on tab 1 with a start-type extra. With no community id, the logout button is the only way out:
 * it clears notifications and stored user data, closes every activity and opens login selection.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.ui.loading.LoginSelectActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.CitySelectActivity;

/**
 * TODO: 申请认证中
 *
 */
public class CommApplyingActivity extends SSBaseActivity {

    public static final String TAG = CommApplyingActivity.class.getSimpleName();

    /**
     * Extra key built from TAG so it does not clash with other screens' extras.
     */
    private static final String EXTRA_COMM = TAG + ".comm_name";
    private String mTitle;
    private int mSelectType;

    private static final int WHAT_GO_MAIN = 1000;

    @ViewInject(R.id.tv_comm_name)
    private TextView mCommName;
    @ViewInject(R.id.tv_login_out)
    private View mLoginOutBtn;

    public static void start(Activity activity, String communityName, int selectType) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_COMM, communityName);
        bundle.putInt(CitySelectActivity.EXTRA_SELECT_TYPE, selectType);
        // Opens with clear-top, so activities above an existing instance of this screen are
        // removed.
        ExActivity.getInstance(activity).startClearTop(CommApplyingActivity.class, bundle);
    }

    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            case WHAT_GO_MAIN:
                // Select type 3 sends the user to the group tab; mSelectType falls back to 1 when
                // the extra is missing.
                if (mSelectType == 3) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(MainActivity.EXTRA_GO_PARENT_TAB, 1);
                    bundle.putString(MainActivity.EXTRA_BUNDLE_START_TYPE, "createGrouptypeLoading");
                    MainActivity.start(mActivity, bundle);
                } else {
                    MainActivity.start(this);
                }
                break;
        }
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_comm_applying;
    }

    @Override
    protected void exInitBundle() {
        super.exInitBundle();
        mTitle = getIntent().getStringExtra(EXTRA_COMM);
        // The select-type key is shared with CitySelectActivity, which passes the same value
        // along.
        mSelectType = getIntent().getIntExtra(CitySelectActivity.EXTRA_SELECT_TYPE, 1);
    }

    @Override
    protected void exInitView() {
        mCommName.setText(mTitle);
        if (!ExIs.getInstance().isEmpty(SSApplication.getInstance().getCommunityId())) {
            mLoginOutBtn.setVisibility(View.GONE);
            // The delayed message goes through the base handler and is handled in exMessage under
            // WHAT_GO_MAIN.
            mHandler.sendEmptyMessageDelayed(WHAT_GO_MAIN, 1500);
        } else {
            mLoginOutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Notifications are cleared and user data is wiped before the activity stack
                    // is closed, then login selection starts and this screen finishes.
                    nm.cancelAll();
                    SSApplication.getInstance().clearUserInfoToDB();
                    ExActivity.getInstance(mActivity).finishAll();
                    LoginSelectActivity.start(CommApplyingActivity.this);
                    finish();
                }
            });
        }
    }

    @Override
    protected void exInitAfter() {
        super.exInitAfter();
    }

}

/*
 * Asks the user whether to start V certification now or skip it, and closes itself when another
 * component announces that certification finished. The start type chosen by the caller decides
 * what skipping does: TYPE_MAIN_ACTIVITY opens the main screen, anything else simply finishes. A
 * finish request travels from sendBroadcastOfFinish as a broadcast to onReceive, which forwards it
 * through mHandler to exMessage, where finish is called.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;

import java.util.Map;

public class VCommitSelectActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, View.OnClickListener {
    public static final String TAG = VCommitSelectActivity.class.getSimpleName();
    private static final String EXTRA_FROM_REGISTER = TAG + "_extra.fromRegister";

    public static final String EXTRA_START_TYPE = TAG + "start_type";
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_MAIN_ACTIVITY = 2;
    /**
     * Start type read from the intent; stays 0 if there is no intent, which skipping treats the
     * same as TYPE_DEFAULT.
     */
    private int mType;

    private static final int WHAT_V_COMMIT_FINISH = 1000;

    public static final String ACTION_V_COMMIT_FINISH = TAG + "v_commit_finish";
    public static final String EXTRA_V_COMMIT_FINISH = TAG + "v_commit_finish_id";

    @ViewInject(R.id.anv_btn_back)
    private View mBackBtn;

    @ViewInject(R.id.anv_verify_now)
    private TextView mTvNowAuth;

    @ViewInject(R.id.anv_not_verify_now)
    private TextView mTvNowCannel;

    public static void start(Activity activity) {
        // Starts without extras, so mType falls back to TYPE_DEFAULT.
        ExActivity.getInstance(activity)
                .start(VCommitSelectActivity.class);
    }

    public static void start(Activity activity, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_START_TYPE, type);
        ExActivity.getInstance(activity)
                .start(VCommitSelectActivity.class, bundle);
    }

    /**
     * Any component can close this screen by sending ACTION_V_COMMIT_FINISH; the string value is
     * never read here, only the presence of the extras bundle matters.
     */
    public static void sendBroadcastOfFinish(Context context, String finish) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_V_COMMIT_FINISH, finish);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_V_COMMIT_FINISH, bundle);
    }

    //=============================onCreate===============================================

    @Override
    protected int exInitLayout() {
        return R.layout.activity_no_v_auth;
    }

    @Override
    protected void exInitBundle() {
        // This activity is passed as both the network and the receive handler; onInitReceive
        // supplies the single action it listens for.
        initIble(this, this, null);
        Intent intent = getIntent();
        if (intent != null) {
            mType = intent.getIntExtra(EXTRA_START_TYPE, TYPE_DEFAULT);
        }
    }

    @Override
    protected void exInitView() {
        mTvNowAuth.setOnClickListener(this);
        mTvNowCannel.setOnClickListener(this);

        mBackBtn.setOnClickListener(this);
    }

    @Override
    protected void exInitAfter() {

    }

    //============================overridde================================================

    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            case WHAT_V_COMMIT_FINISH:
                // The bundle forwarded from onReceive is checked again before finishing.
                Bundle bundle = (Bundle) msg.obj;
                if (bundle != null) {
                    finish();
                }
                break;
        }
    }

    //=============================override=================================================

    @Override
    public Map<String, String> onInitNet(int what) {
        return null;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {

    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {

    }

    @Override
    public String[] onInitReceive() {
        return new String[]{ACTION_V_COMMIT_FINISH};
    }

    @Override
    public void onReceive(Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        // Broadcasts without extras are ignored; a matching one is handed to mHandler so that
        // finish happens in exMessage.
        if (action.equals(ACTION_V_COMMIT_FINISH) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_V_COMMIT_FINISH;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        }
    }

    //=============================override=======================================================

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.anv_verify_now:
                // The certification route is delegated to SSAuthValidateUtil, and this chooser
                // finishes so it does not stay behind.
                SSAuthValidateUtil.getInstance().startActivityVDirect(mActivity);
                finish();
                break;

            case R.id.anv_btn_back:
                finish();
                break;

            case R.id.anv_not_verify_now:
                // When started with TYPE_MAIN_ACTIVITY, skipping opens MainActivity with a zoom
                // transition instead of finishing; from any other start it just finishes.
                if (mType == TYPE_MAIN_ACTIVITY) {
                    MainActivity.start(mActivity);
                    overridePendingTransition(R.anim.ss_zoom_in, R.anim.ss_zoom_out);
                } else
                    finish();
                break;
        }
    }
}

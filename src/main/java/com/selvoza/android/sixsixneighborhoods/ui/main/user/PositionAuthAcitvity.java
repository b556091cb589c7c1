/*
 * Runs location-based verification of the signed-in user's community. Each attempt shows an
 * animation, requests one fix, and posts its coordinates with the community id and token. Success
 * writes the returned vStatus and auth into the shared admin user. It then counts down on mHandler
 * and opens MainActivity. A failed fix, a failed status or a network error shows retry and the
 * other-way button, and the back key does nothing.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSLocationCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.entry.SSLocation;
import com.selvoza.android.sixsixneighborhoods.lib.BaiDuLocation;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.widget.SSCommunityCardDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.Map;

public class PositionAuthAcitvity extends SSBaseActivity implements ExNetIble, View.OnClickListener {

    private final static String TAG = PositionAuthAcitvity.class.getSimpleName();
    /**
     * Extra key carrying the start type; it is read back in exInitBundle and handed on to the
     * other-way screen.
     */
    public static final String EXTRA_START_TYPE = TAG + "start_type";

    /**
     * Request code tying the verification POST to its onInitNet, onSuccess and onError branches.
     */
    private final static int WHAT_POSITION_VERIFY = 1;

    /**
     * Handler message code for one countdown tick; each tick calls goToApp again.
     */
    private final static int WHAT_COUNT_DOWN_TO_APP = 10000;

    @ViewInject(R.id.apa_title_bar)
    private SSTittleBar mTitleBar;

    @ViewInject(R.id.apa_ll_locating_anim)
    private LinearLayout mLocatingAnimContainer;

    @ViewInject(R.id.apa_tv_locate_status)
    private TextView mLocateStatus;

    @ViewInject(R.id.apa_tv_locate_retry)
    private TextView mLocateRetry;
    @ViewInject(R.id.apa_iv_locate_icon)
    private View mLocateIcon;
    @ViewInject(R.id.apa_tv_other_way)
    private View mOtherWayBtn;
    /**
     * Start type from the intent, defaulting to 1 when absent; it is only forwarded when the user
     * picks another way.
     */
    private int mStartType;
    // 倒计时
    private int mCountDown;

    /**
     * Puts the type in the bundle under EXTRA_START_TYPE so exInitBundle can read it.
     */
    public static void start(Activity context, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_START_TYPE, type);
        ExActivity.getInstance(context).start(PositionAuthAcitvity.class, bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_position_auth;
    }

    @Override
    protected void exInitBundle() {
        initIble(this, null, null);
        mStartType = getIntent().getIntExtra(EXTRA_START_TYPE, 1);
    }

    @Override
    protected void exInitView() {
        String communityName = SSApplication.getInstance().getAdminUser().userInfo.community.communityName;
        // The title text goes through Html.fromHtml, so markup in the string resource is rendered
        // with the community name filled in.
        mTitleBar.getTitle().setText(Html.fromHtml(getString(R.string.v_commiting, communityName)));
        mTitleBar.getBack().setVisibility(View.GONE);
        // Every child of the animation container is cast to ImageView with an AnimationDrawable,
        // so the layout must hold only such children or the cast throws.
        for (int i = 0; i < mLocatingAnimContainer.getChildCount(); i++) {
            ImageView view = (ImageView) mLocatingAnimContainer.getChildAt(i);
            AnimationDrawable anim = (AnimationDrawable) view.getDrawable();
            anim.start();
        }

        // 其他验证方式
        mOtherWayBtn.setOnClickListener(this);
    }

    /**
     * The screen starts locating at once; the verification reply decides between success (the
     * countdown) and failure (retry and the other way).
     */
    @Override
    protected void exInitAfter() {
        startLocation();
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            case WHAT_COUNT_DOWN_TO_APP:
                goToApp();
                break;

            default:
                break;

        }
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        switch (what) {
            case WHAT_POSITION_VERIFY:
                // Verification sends only the common parameters from generateParamExt; any other
                // request code gets null.
                Map<String, String> params = SSGenerateNet.getInstance().generateParamExt();
                return params;
            default:
                break;
        }
        return null;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");

        // An empty reply changes nothing on screen, so the locating animation keeps running.
        if (!ExIs.getInstance().isEmpty(result)) {
            switch (what) {
                case WHAT_POSITION_VERIFY:
                    RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
                    // Status 1 is success; a null parse or any other status falls to the failure
                    // branch.
                    if (net != null && net.result.status == 1) {
                        // 验证成功
                        mLocateIcon.setVisibility(View.INVISIBLE);
                        mLocateStatus.setText(R.string.v_auth_success);
                        mCountDown = 2;
                        // Clearing the listener stops a tap on the countdown text from starting a
                        // new location.
                        mLocateRetry.setOnClickListener(null);

                        // 保存
                        NetUserInfo netUserInfo = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data),
                                NetUserInfo.class);
                        if (netUserInfo != null) {
                            SSApplication.getInstance().getAdminUser().userInfo.vStatus = netUserInfo.vStatus;
                            SSApplication.getInstance().getAdminUser().userInfo.auth = netUserInfo.auth;

                            // The in-memory user is updated first so other screens see the new
                            // status at once, while the database write runs off the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    SSApplication.getInstance().saveUserInfoToDB();

                                }
                            }).start();

                        }

                        // The first call shows "2" and schedules a tick; the countdown text lives
                        // in mLocateRetry, which the lines after this switch make visible.
                        goToApp();
                    } else {
                        // 验证失败
                        mLocateStatus.setText(R.string.position_auth_failed);
                        mLocateRetry.setTextColor(getResources().getColor(R.color.ss_f7744a));
                        mLocateRetry.setOnClickListener(this);
                        mOtherWayBtn.setVisibility(View.VISIBLE);
                    }
                    // Both branches end here: the animation is hidden and the retry line shown,
                    // holding either the countdown or the retry text.
                    mLocatingAnimContainer.setVisibility(View.GONE);
                    mLocateRetry.setVisibility(View.VISIBLE);
                    break;
            }

        }

    }

    /**
     * Trace from mCountDown = 2: shows 2, ticks after 1000 ms, and drops to 1. It then shows 1 and
     * drops to 0. On the next call MainActivity opens, about two seconds after success.
     */
    private void goToApp() {
        if (mCountDown > 0) {
            mLocateRetry.setTextColor(getResources().getColor(R.color.ss_a8a8a8));
            mLocateRetry.setText(getString(R.string.go_app_soon, mCountDown));
            // Removing pending ticks first keeps a single countdown message queued.
            mHandler.removeMessages(WHAT_COUNT_DOWN_TO_APP);
            mHandler.sendEmptyMessageDelayed(WHAT_COUNT_DOWN_TO_APP, 1000);
            mCountDown--;
        } else {
            // The community card dialog is told not to show before MainActivity opens.
            SSCommunityCardDialog.getInstance().noShow = true;
            MainActivity.start(this);
        }
    }

    /**
     * Resets the screen to the locating state: animation on, retry and other-way hidden. Retry
     * calls this again.
     */
    private void startLocation() {
        mLocateStatus.setText(R.string.auth_positioning);
        mLocateRetry.setVisibility(View.GONE);
        mLocatingAnimContainer.setVisibility(View.VISIBLE);
        mOtherWayBtn.setVisibility(View.GONE);
        // A new callback is registered on each attempt and cleared after its first fix, so each
        // request produces one verification.
        BaiDuLocation.getInstance().setCallBack(new SSLocationCallback() {

            @Override
            public void onLocation(SSLocation location) {
                // A null location sends no request and shows the failure state with retry and the
                // other way.
                if (location != null) {
                    // The body carries the community objId and the fix's y and x, in that order.
                    String body = SSUserNet.getInstance().getBodyPositionVerified(
                            SSApplication.getInstance().getAdminUser().userInfo.community.objId, location.y, location.x);
                    requestPostByBody(SSUserNet.getInstance().getActionCommon("app/verified/way/location/<token>/",
                            SSApplication.getInstance().getAdminUser().token), body, WHAT_POSITION_VERIFY, true);
                } else {
                    mLocateStatus.setText(R.string.position_auth_failed);
                    mLocateRetry.setTextColor(getResources().getColor(R.color.ss_f7744a));
                    mLocateRetry.setOnClickListener(PositionAuthAcitvity.this);
                    mOtherWayBtn.setVisibility(View.VISIBLE);
                    mLocatingAnimContainer.setVisibility(View.GONE);
                    mLocateRetry.setVisibility(View.VISIBLE);
                }
                BaiDuLocation.getInstance().setCallBack(null);
            }
        });
        BaiDuLocation.getInstance().request();
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        // A network failure shows its own message but the same retry and other-way controls as a
        // rejected location.
        switch (what) {
            case WHAT_POSITION_VERIFY:
                mLocateStatus.setText(R.string.position_auth_net_error);
                mLocateRetry.setTextColor(getResources().getColor(R.color.ss_f7744a));
                mLocateRetry.setOnClickListener(this);
                mOtherWayBtn.setVisibility(View.VISIBLE);
                mLocatingAnimContainer.setVisibility(View.GONE);
                mLocateRetry.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apa_tv_locate_retry:
                startLocation();
                break;
            case R.id.apa_tv_other_way:
                // The other way carries the start type to the selection screen and closes this
                // one.
                VCommitWaySelectActivity.start(this, mStartType);
                finish();
                break;

        }
    }
}

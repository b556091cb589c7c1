/*
 * Lets the user pick one of three verification methods, opens that page with the start type it was
 * launched with, and closes itself. start packs the type into the bundle, exInitBundle reads it
 * back and onClick passes it on. It also listens for the verification-finished broadcast and, when
 * one arrives with extras, closes itself through a handler message that exMessage turns into
 * finish().
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

/**
 * 选择认证方式：定位认证、照片认证、特殊认证（认证码）
 * 启动类型原样传给所选的认证页面；认证完成的广播到达时关闭
 */
public class VCommitWaySelectActivity extends SSBaseActivity implements ExReceiveIble, View.OnClickListener {
    public static final String TAG = VCommitWaySelectActivity.class.getSimpleName();
    /**
     * Built from the class name, so the key is "VCommitWaySelectActivity" followed by
     * "start_type".
     */
    public static final String EXTRA_START_TYPE = TAG + "start_type";

    private static final int WHAT_V_COMMIT_FINISH = 1000;

    @ViewInject(R.id.pub_bar_title)
    private SSTittleBar mTbTitle;

    @ViewInject(R.id.avws_tv_position)
    private View mTvPosition;

    @ViewInject(R.id.avws_tv_image)
    private View mTvImage;

    @ViewInject(R.id.avws_tv_special)
    private View mTvSpecial;

    private int mStartType;

    public static void start(Activity activity, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_START_TYPE, type);
        ExActivity.getInstance(activity).start(VCommitWaySelectActivity.class, bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_v_commit_way_select;
    }

    @Override
    protected void exInitBundle() {
        // Passes this activity as the receive callback, whose onInitReceive names the single
        // action to listen for.
        initIble(null, this, null);
        // Without the extra the start type defaults to 1.
        mStartType = getIntent().getIntExtra(EXTRA_START_TYPE, 1);
    }

    @Override
    protected void exInitView() {
        mTbTitle.setTitle(R.string.v_commit, true);
        mTvPosition.setOnClickListener(this);
        mTvImage.setOnClickListener(this);
        mTvSpecial.setOnClickListener(this);
    }

    @Override
    protected void exInitAfter() {

    }

    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            case WHAT_V_COMMIT_FINISH:
                finish();
                break;
        }
    }

    @Override
    public String[] onInitReceive() {
        return new String[]{VCommitSelectActivity.ACTION_V_COMMIT_FINISH};
    }

    @Override
    public void onReceive(Intent intent) {
        if (VCommitSelectActivity.ACTION_V_COMMIT_FINISH.equals(intent.getAction())
                && intent.getExtras() != null) {
            // A finish broadcast without extras is ignored; the close is posted to the handler so
            // it runs in exMessage rather than inside the receive callback.
            mHandler.sendEmptyMessage(WHAT_V_COMMIT_FINISH);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avws_tv_position:
                // 定位认证
                PositionAuthAcitvity.start(this, mStartType);
                break;
            case R.id.avws_tv_image:
                // 照片认证
                ImageAuthActivity.start(this, mStartType);
                break;
            case R.id.avws_tv_special:
                // 特殊认证
                SpecialVAuthActivity.start(this, mStartType);
                break;
            default:
                // Clicks from any other view return here without finishing.
                return;
        }
        // 定位认证失败时会重新打开本页，这里先关闭，避免重复
        finish();
    }
}

package com.selvoza.android.sixsixneighborhoods.ui.main.want;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.Map;

/**
 * 我想要 开始
 */
public class IWantStartActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, View.OnClickListener {
    /*常规*/
    public static final String TAG = IWantStartActivity.class.getSimpleName();
    /*常量*/
    public static final int TYPE_WANT_FIND_FRIEND = 1;
    /**
     * These are the values stored in mType. The field starts at 0, which matches none of them and
     * means nothing is selected.
     */
    public static final int TYPE_WANT_FIND_PLAY = 2;
    public static final int TYPE_WANT_FIND_LOCATION = 3;
    /*变量*/
    private int mType;
    /*控件*/
    @ViewInject(R.id.ais_tv_find_friend)
    private TextView mTvFindFriend;
    @ViewInject(R.id.ais_tv_find_play)
    private TextView mTvFindPlay;
    @ViewInject(R.id.ais_tv_find_location)
    private TextView mTvFindLocation;
    @ViewInject(R.id.ais_tv_next)
    private TextView mTvNext;
    @ViewInject(R.id.pub_bar_title)
    private SSTittleBar mTbTitle;

    /*启动Activity*/
    public static void start(Activity mActivity) {
        Bundle mBundle = new Bundle();
        ExActivity.getInstance(mActivity)
                .start(IWantStartActivity.class, mBundle);
    }


    @Override
    protected int exInitLayout() {
        return R.layout.activity_iwant_start;
    }

    @Override
    protected void exInitBundle() {
    }

    @Override
    protected void exInitView() {
        mTbTitle.setTitle(R.string.title_iwant, true);
        mTbTitle.getExt().setBackgroundResource(R.drawable.back_home);
        mTbTitle.getExt().setVisibility(View.VISIBLE);
        mTbTitle.getExt().setOnClickListener(this);

        // Next starts gray and disabled, and only selectWant enables it.
        mTvNext.setBackgroundResource(R.color.ss_a8a8a8);
        mTvNext.setEnabled(false);

        mTvFindFriend.setOnClickListener(this);
        mTvFindPlay.setOnClickListener(this);
        mTvFindLocation.setOnClickListener(this);

        mTvNext.setOnClickListener(this);
    }

    @Override
    protected void exInitAfter() {

    }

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
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /*返回首页*/
            case R.id.pub_tv_ext:
                MainActivity.startNew(mActivity);
                break;

            case R.id.ais_tv_next:
                // When mType is 0 no case matches and nothing opens. selectWant keeps Next
                // disabled in that state.
                switch (mType) {
                    case TYPE_WANT_FIND_FRIEND:
                        IWantSelectOfPlayFriendActivity.start(mActivity);
                        break;
                    case TYPE_WANT_FIND_PLAY:
                        IWantSelectOfSportActivity.start(mActivity);
                        break;
                    case TYPE_WANT_FIND_LOCATION:
                        IWantSelectOfLocationActivity.start(mActivity);
                        break;
                }
                break;

            // Each option tap goes through selectWant, which toggles the choice rather than simply
            // setting it.
            case R.id.ais_tv_find_friend:
                selectWant(TYPE_WANT_FIND_FRIEND);
                break;
            case R.id.ais_tv_find_play:
                selectWant(TYPE_WANT_FIND_PLAY);

                break;
            case R.id.ais_tv_find_location:
                selectWant(TYPE_WANT_FIND_LOCATION);
                break;

        }
    }

    /**
     * Keeps mType and the styles of the three options and Next in step. For example, with mType 1,
     * tapping location sets mType to 3, highlights only location and enables Next. Tapping
     * location again resets the styles, sets mType to 0 and disables Next.
     */
    private void selectWant(int type) {
        // Every option is reset to the gray border and text first, so at most one stays
        // highlighted after the switch below.
        mTvFindFriend.setBackgroundResource(R.drawable.shape_button_iwant_cecece_border);
        mTvFindPlay.setBackgroundResource(R.drawable.shape_button_iwant_cecece_border);
        mTvFindLocation.setBackgroundResource(R.drawable.shape_button_iwant_cecece_border);

        mTvFindFriend.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_want_content_color));
        mTvFindPlay.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_want_content_color));
        mTvFindLocation.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_want_content_color));

        // Tapping the already selected option clears the choice, and the early return skips the
        // highlight and the enabling of Next.
        if (type == mType) {
            mTvNext.setBackgroundResource(R.color.ss_a8a8a8);
            mTvNext.setEnabled(false);
            mType = 0;
            return;
        }

        mType = type;

        switch (mType) {
            case TYPE_WANT_FIND_FRIEND:
                mTvFindFriend.setBackgroundResource(R.drawable.shape_button_iwant_f7744a_border);
                mTvFindFriend.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_f7744a));
                break;
            case TYPE_WANT_FIND_PLAY:
                mTvFindPlay.setBackgroundResource(R.drawable.shape_button_iwant_f7744a_border);
                mTvFindPlay.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_f7744a));
                break;
            case TYPE_WANT_FIND_LOCATION:
                mTvFindLocation.setBackgroundResource(R.drawable.shape_button_iwant_f7744a_border);
                mTvFindLocation.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_f7744a));
                break;
        }

        // Reached only after a new type has been stored, so Next is enabled exactly while a choice
        // exists.
        mTvNext.setBackgroundResource(R.color.ss_f7744a);
        mTvNext.setEnabled(true);

        return;
    }
}

/*
 * Hosts a score screen with two radio tabs, each showing its own fragment in fmu_score_container.
 * Checking a tab calls switchFragment, which creates that tab's fragment on first use, stores it
 * in mFragments by button id, and hides the current fragment instead of removing it, so each
 * fragment keeps its state. exInitView checks the first tab, which runs the listener and shows
 * ScoreGetFragment before the user touches anything.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.HashMap;
import java.util.Map;

public class MyScoreActivity extends SSBaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {


    public static final String TAG = MyScoreActivity.class.getSimpleName();

    @ViewInject(R.id.my_score_title)
    private SSTittleBar mTitle;

    @ViewInject(R.id.rg_tab_my_score_group)
    private RadioGroup mTabGroup;

    /**
     * Fragments keyed by radio button id and created on first use; mCurFragment is the one
     * currently shown and is null until the first switch.
     */
    private Map<Integer, SSBaseFragment> mFragments;
    private SSBaseFragment mCurFragment;

    public static void start(Activity activity) {
        ExActivity.getInstance(activity).start(MyScoreActivity.class);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_my_score;
    }

    @Override
    protected void exInitBundle() {
        initIble(null, null, null);
    }

    @Override
    protected void exInitView() {
        mTabGroup.setOnCheckedChangeListener(this);
        RadioButton rbTab = (RadioButton) findViewById(R.id.rb_tab_my_score_get);
        // Checking the button after the listener is registered fires onCheckedChanged, which loads
        // the first tab.
        rbTab.setChecked(true);
    }

    @Override
    protected void exInitAfter() {
        mTitle.setTitle(getString(R.string.my_score), true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switchFragment(checkedId);
    }

    @Override
    public void onClick(View v) {

    }


    private void switchFragment(int type) {
        SSBaseFragment showFragment = null;

        if (mFragments == null) {
            mFragments = new HashMap<>();
        }

        // Reuses the stored fragment; an id with no case below leaves showFragment null, so
        // nothing changes.
        if (mFragments.containsKey(type)) {
            showFragment = mFragments.get(type);
        }

        if (showFragment == null) {
            switch (type) {
                case R.id.rb_tab_my_score_get:
                    showFragment = new ScoreGetFragment();
                    break;
                case R.id.rb_tab_my_score_cost:
                    showFragment = new ScoreConsumeFragment();
                    break;
            }
        }

        // Selecting the tab that is already shown does nothing.
        if (showFragment != null && mCurFragment != showFragment) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (showFragment.isAdded()) {
                ft
                        .hide(mCurFragment)
                        .show(showFragment)
                        .commitAllowingStateLoss();
            } else {
                // Commits run later, so a fragment already recorded may not be added yet. Showing
                // it instead prevents adding it twice.
                if (mFragments.containsKey(type)) {
                    ft
                            .hide(mCurFragment)
                            .show(showFragment)
                            .commitAllowingStateLoss();
                    mCurFragment = showFragment;
                    return;
                }

                // On the first switch there is nothing to hide, so the fragment is only added.
                if (mCurFragment == null) {
                    ft
                            .add(R.id.fmu_score_container, showFragment)
                            .commitAllowingStateLoss();
                } else {
                    ft
                            .hide(mCurFragment)
                            .add(R.id.fmu_score_container, showFragment)
                            .commitAllowingStateLoss();
                }

            }
            // Storing the fragment and making it current lets later switches reuse it and hide it.
            mFragments.put(type, showFragment);
            mCurFragment = showFragment;
        }
    }
}

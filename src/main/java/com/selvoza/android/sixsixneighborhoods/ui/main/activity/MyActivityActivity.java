/*
 * Host screen that sets a title and shows a new ActivityFragment in the container view. start
 * launches it through ExActivity with no extras. exInitView builds the fragment and swaps it in
 * with a single replace transaction.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

public class MyActivityActivity extends SSBaseActivity {
    private static final String TAG = MyActivityActivity.class.getSimpleName();
    @ViewInject(R.id.pub_bar_title)
    private SSTittleBar mTitleBar;

    /**
     * A new instance is created on each exInitView call and replaces whatever is in the container.
     */
    private Fragment mActivityFragment;

    /**
     * 启动界面
     *
     * @param activity
     */
    public static void start(Activity activity) {
        ExActivity.getInstance(activity).start(MyActivityActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_my;
    }

    @Override
    protected void exInitBundle() {
        super.exInitBundle();
    }

    @Override
    protected void exInitView() {
        mTitleBar.setTitle(R.string.title_my_activity, true);
        mActivityFragment = new ActivityFragment();
        switchFragment(mActivityFragment);
    }

    @Override
    protected void exInitAfter() {
        super.exInitAfter();
    }

    /**
     * replace removes any fragment already in R.id.container before adding this one. commit
     * schedules the change to run later rather than applying it at once.
     */
    private void switchFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }
}

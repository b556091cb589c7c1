/*
 * Hosts two collection tabs, switching between fragments in one container as the radio group
 * selection changes. Checking the default tab during view setup fires onCheckedChanged, so the
 * first fragment is shown without a separate call. switchFragment reuses a fragment from its map
 * or from the FragmentManager by tag, creates one otherwise, and hides the current one before
 * showing or adding the next.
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

/**
 * 我的收藏
 */
public class MyCollectActivity extends SSBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    public static final String TAG = MyCollectActivity.class.getSimpleName();

    /**
     * 跳转进入
     * @param activity 上下文
     */
    public static void start(Activity activity) {
        ExActivity.getInstance(activity).start(MyCollectActivity.class);
    }

    @ViewInject(R.id.my_collect_title)
    private SSTittleBar mTitle;                 // 标题栏
    @ViewInject(R.id.rg_tab_my_collect_group)
    private RadioGroup mTabGroup;                   // tab选项卡组

    private SSBaseFragment mCurFragment;                                    // 用于存储当前所显示的Fragment
    /**
     * Keyed by the checked radio button id; entries are added only after a transaction has been
     * built.
     */
    private Map<Integer, SSBaseFragment> mFragments;                        // 用于存储Fragment的Map对象




    @Override
    protected int exInitLayout() {
        return R.layout.activity_my_collect;
    }

    @Override
    protected void exInitBundle() {
        initIble(null, null, null);
    }

    @Override
    protected void exInitView() {
        mTabGroup.setOnCheckedChangeListener(this);

        RadioButton btnLoc = (RadioButton) findViewById(R.id.rb_tab_my_collect_second_hand);
        // Setting the check here triggers onCheckedChanged and so loads the first tab.
        btnLoc.setChecked(true);
    }

    @Override
    protected void exInitAfter() {
        // 设置标题栏
        mTitle.setTitle(getString(R.string.my_collection), true);
    }




    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switchFragment(checkedId);
    }

    /**
     * @param v 事件View
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Fragment替换与显示
     *
     * @param type 标记变量
     */
    private void switchFragment(int type) {
        SSBaseFragment showFragment = null;
        if (mFragments == null) {
            mFragments = new HashMap<>();
        }

        // 优化加载
        if (mFragments.containsKey(type)) {
            showFragment = mFragments.get(type);
        }

        // 重建后由FragmentManager恢复的实例
        if (showFragment == null) {
            // The tag is the radio id as a string, so fragments restored after recreation are
            // found and reused instead of being duplicated.
            showFragment = (SSBaseFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(type));
        }

        // 第一次加载
        if (showFragment == null) {
            // An id matching neither tab leaves showFragment null, and nothing is changed.
            switch (type) {
                case R.id.rb_tab_my_collect_second_hand: {
                    showFragment = new CollectSecondHandFragment();
                }
                break;
                case R.id.rb_tab_my_collect_question: {
                    showFragment = new MyCollectionFragment();
                }
                break;
            }
        }

        // 给当前Fragment赋值
        if ((showFragment != null) && (mCurFragment != showFragment)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // 已经添加过的情况
            if (showFragment.isAdded()) {
                if (mCurFragment != null) {
                    ft.hide(mCurFragment);
                }
                ft.show(showFragment).commitAllowingStateLoss();
            } else {
                // 已经在map中
                if (mFragments.containsKey(type)) {
                    // A fragment that is mapped but not yet added is skipped so the same instance
                    // is not added twice.
                    return;
                }
                // 第一次添加
                if (mCurFragment == null) {
                    // Adding with the string tag lets findFragmentByTag recover it later.
                    ft.add(R.id.fmu_message_container, showFragment, String.valueOf(type)).commitAllowingStateLoss();
                } else {
                    ft.hide(mCurFragment).add(R.id.fmu_message_container, showFragment, String.valueOf(type)).commitAllowingStateLoss();
                }
            }
            mFragments.put(type, showFragment);
            mCurFragment = showFragment;
        }
    }
}

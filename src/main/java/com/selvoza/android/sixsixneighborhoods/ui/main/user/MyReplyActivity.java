/*
 * Shows the user's answers in two tabs, all answers and adopted answers only, each a
 * MyReplyFragment in one container. Checking a radio button calls switchFragment, which creates
 * that tab's fragment on first use, caches it under the button id and hides the current fragment
 * before showing or adding the next. mCurFragment tracks the fragment now visible.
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

/** 用户我的回答列表 */
public class MyReplyActivity extends SSBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    public static final String TAG = MyReplyActivity.class.getSimpleName();

    /** RadioGroup */
    @ViewInject(R.id.rg_tab_my_reply_group) private RadioGroup mTabGroup;

    /** 我的关注标题 */
    @ViewInject(R.id.fmu_my_reply_title) private SSTittleBar myReplyTitle;

    /** Fragment 缓存 */
    private Map<Integer, MyReplyFragment> mFragments;

    /** 当前显示 Fragment */
    private SSBaseFragment mCurFragment;

    public static void start(Activity activity) {
        ExActivity.getInstance(activity).start(MyReplyActivity.class);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_my_reply;
    }

    @Override
    protected void exInitBundle() {
        initIble(null, null, null);
    }

    @Override
    protected void exInitView() {
        // The listener is set before the default tab is checked, so that check runs switchFragment
        // and adds the first fragment.
        mTabGroup.setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rb_tab_my_reply_all)).setChecked(true);
    }

    @Override
    protected void exInitAfter() {
        myReplyTitle.setTitle(getString(R.string.my_qa_attention), true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switchFragment(checkedId);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 切换Fragment
     * @param type  Fragment标识
     */
    private void switchFragment(int type) {
        // Fragments are keyed by the checked radio button id, so each tab keeps one instance and
        // its state across switches.
        MyReplyFragment showFragment = null;

        // 初始化Fragment缓存
        if (mFragments == null) {
            mFragments = new HashMap<Integer, MyReplyFragment>();
        }
        // 取出缓存中的Fragment
        if (mFragments.containsKey(type)) {
            showFragment = mFragments.get(type);
        }
        // 没有取出就创建
        if (showFragment == null) {
            // A new fragment's mode comes from its tab: the all tab lists every answer, the adopt
            // tab only adopted ones.
            showFragment = new MyReplyFragment();
            switch (type) {
                // 所有问题
                case R.id.rb_tab_my_reply_all:
                    showFragment.setAdoptOnly(false);
                    break;
                // 采纳问题
                case R.id.rb_tab_my_reply_adopt:
                    showFragment.setAdoptOnly(true);
                    break;
            }
        }
        // 判断是否需要切换
        if (mCurFragment != showFragment) {

            // Reselecting the visible fragment skips this block. A cached fragment is already
            // added, so it is just shown; a new one is added, hiding the current one if any. On
            // first launch mCurFragment is null, so the all-answers fragment is only added.
            // commitAllowingStateLoss lets a switch go through even after the state was saved,
            // though that change may not be restored.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // 如果目标 Fragment 被添加

            if (showFragment.isAdded()) {
                // 隐藏当前fragment 同时显示目标 fragment
                ft.hide(mCurFragment).show(showFragment).commitAllowingStateLoss();
            } else {
                // 如果缓存中已经存在当前fragment 不做其他操作
                if (mFragments.containsKey(type))
                    return;
                // 如果当前 fragment 为null
                if (mCurFragment == null) {
                    // 只添加新的 fragment
                    ft.add(R.id.fmu_message_container, showFragment).commitAllowingStateLoss();
                } else {
                    // 隐藏当前 fragment 添加新的 fragment
                    ft.hide(mCurFragment).add(R.id.fmu_message_container, showFragment).commitAllowingStateLoss();
                }
            }
            // 重新赋值新的 fragment
            mFragments.put(type, showFragment);
            // 跟新当前显示 fragment
            mCurFragment = showFragment;
        }
    }
}

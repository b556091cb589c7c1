/*
 * Hosts the market category selection screen and shows one MarketCategoryFragment per item type
 * inside fl_category_container. Callers open it through start for a result, and the fragment sets
 * that result and finishes the activity when a category is tapped. switchFragment keeps created
 * fragments in mFragments by type and uses mCurFragment to hide the old fragment and show or add
 * the new one. The goods button and exInitAfter both select type 1.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：市场目录选择的页面
 */
public class MarketCategorySActivity extends SSBaseActivity implements View.OnClickListener {

    /** 打印日志的标记 */
    public static final String TAG = MarketCategoryActivity.class.getSimpleName();

    /** 传递的参数-选中的名称 */
    private static final String EXTRA_SELECT_NAME = TAG + ".select.name";

    /** View控制 ............................................................................................................. */
    @ViewInject(R.id.pub_title_bar)
    private SSTittleBar mTitleBar;

    @ViewInject(R.id.rl_btn_goods)
    private View mGoodsBtn;
    @ViewInject(R.id.tv_cat_goods)
    private TextView mGoodsText;
    @ViewInject(R.id.iv_cat_goods)
    private View mGoodsImg;

    /** 数据 - Fragment切换 ................................................................................................. */
    private Map<Integer, MarketCategoryFragment> mFragments;
    private SSBaseFragment mCurFragment;

    /**
     * 打开的方法
     *
     * @param activity 发起的页面
     * @param requestCode 请求码
     * @param selectName 选择的名称
     */
    public static void start(Activity activity, int requestCode, String selectName) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_SELECT_NAME, selectName);
        // Starts this activity for a result, so the choice returns to the caller's
        // onActivityResult under requestCode.
        ExActivity.getInstance(activity).startForResult(MarketCategorySActivity.class, bundle, requestCode);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_category_select;
    }

    @Override
    protected void exInitBundle() {
        super.exInitBundle();
    }

    @Override
    protected void exInitView() {
        mTitleBar.setTitle(R.string.select_market_category, true);

        mGoodsBtn.setOnClickListener(this);
    }

    @Override
    protected void exInitAfter() {
        super.exInitAfter();

        // Shows type 1 as soon as the screen starts, before any button is pressed.
        switchFragment(1);
    }

    /**
     * 描述：切换Fragment
     *
     * @param type 类型
     */
    private void switchFragment(int type) {

        MarketCategoryFragment showFragment = null;

        if (mFragments == null) {
            mFragments = new HashMap<>();
        }

        if (mFragments.containsKey(type)) {
            showFragment = mFragments.get(type);
        }

        if (showFragment == null) {
            showFragment = new MarketCategoryFragment();
            // The type is set before the fragment is added, so its request is built with this
            // type.
            showFragment.setItemType(type);
        }

        // Choosing the type that is already shown does nothing. For example, pressing the goods
        // button after startup selects type 1 again, and no transaction is made.
        if (mCurFragment != showFragment) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            if (showFragment.isAdded()) {
                // The fragment already exists, so it is only shown again, which keeps its loaded
                // list instead of reloading it.
                ft.hide(mCurFragment).show(showFragment).commitAllowingStateLoss();
            } else {

                // 防止重复添加
                if (mFragments.containsKey(type)) {
                    // A fragment that is stored in the map but not yet added has its add still
                    // pending, so adding it again would attach it twice.
                    return;
                }

                if (mCurFragment == null) {
                    // On the first switch there is no current fragment to hide.
                    ft.add(R.id.fl_category_container, showFragment).commitAllowingStateLoss();
                } else {
                    ft.hide(mCurFragment).add(R.id.fl_category_container, showFragment).commitAllowingStateLoss();
                }
            }

            mFragments.put(type, showFragment);

            mCurFragment = showFragment;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_btn_goods:
                // Highlights the goods button and its label and icon to mark it as the selected
                // tab.
                mGoodsBtn.setBackgroundColor(getResources().getColor(R.color.ss_fb714c));
                mGoodsText.setEnabled(true);
                mGoodsImg.setVisibility(View.VISIBLE);

                switchFragment(1);
                break;

            default:
                break;
        }
    }
}

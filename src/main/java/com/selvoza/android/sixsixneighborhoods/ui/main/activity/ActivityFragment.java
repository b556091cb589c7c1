/*
 * Tabbed page that shows one ActivityItemFragment per title from R.array.title_my_activity inside
 * a ViewPager, with a CommonTabPageIndicator as its tab strip. exInitView loads the titles first,
 * then finds the views, then builds the child fragments. Doing it in this order lets the adapter
 * size itself from the titles and fetch each page from the prebuilt list. The selected tab index
 * lives in a static field, so it outlasts this fragment instance and the pager reopens on the last
 * tab chosen while the process lives.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.widget.ext.CommonTabPageIndicator;

import java.util.ArrayList;

/**
 * 我的活动分页
 */
public class ActivityFragment extends SSBaseFragment {
    private ArrayList<Fragment> fragments;
    /**
     * Static, so every instance shares it; it is updated on each page selection and used as the
     * starting page. It must stay below the number of titles.
     */
    public static int currentItemIndex = 0;
    private String[] mTitles;
    private ViewPager pager;
    private CommonTabPageIndicator indicator;

    @Override
    protected int exInitLayout() {
        return R.layout.fragment_activity_my;
    }

    @Override
    protected void exInitBundle() {
        super.exInitBundle();
    }

    @Override
    protected void exInitView(View rootView) {
        // Titles must be loaded before initCell and setOffscreenPageLimit run, because both read
        // mTitles.length.
        mTitles = getResources().getStringArray(R.array.title_my_activity);
        initViews(rootView);
        fragments = initCell();
        // Keeps every page alive: with 3 titles, up to 3 pages on each side of the current one are
        // retained, so switching tabs does not rebuild them.
        pager.setOffscreenPageLimit(mTitles.length);//设置缓存数
        MutualAidCellAdapter adapter = new MutualAidCellAdapter(getChildFragmentManager());
        setViewPage();
        pager.setAdapter(adapter);
        // Restores the tab from the static index before the indicator is bound to the pager.
        pager.setCurrentItem(currentItemIndex);
        indicator.setViewPager(pager);
    }

    public void initViews(View v) {
        pager = (ViewPager) v.findViewById(R.id.pager);
        indicator = (CommonTabPageIndicator) v.findViewById(R.id.indicator);
    }

    public void setViewPage() {
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                currentItemIndex = arg0;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }


    /**
     * Builds one child per title and passes its position under EXTRA_INDEX, so each child can tell
     * which tab it belongs to. List order matches title order, and getItem relies on that.
     */
    public ArrayList<Fragment> initCell() {
        ArrayList<Fragment> lists = new ArrayList<>();
        for (int i = 0; i < mTitles.length; i++) {
            ActivityItemFragment cell = new ActivityItemFragment();
            Bundle zBundle = new Bundle();
            zBundle.putInt(ActivityItemFragment.EXTRA_INDEX, i);
            cell.setArguments(zBundle);
            lists.add(cell);
        }
        return lists;
    }

    @Override
    protected void exInitAfter() {
        super.exInitAfter();
    }

    @Override
    protected void exMessage(int what, Message msg) {
        super.exMessage(what, msg);
    }

    /**
     * Serves pages from the prebuilt fragments list instead of creating them in getItem. Count and
     * titles come from mTitles, so mTitles must be as long as fragments or getItem fails with an
     * index error.
     */
    class MutualAidCellAdapter extends FragmentPagerAdapter {
        public MutualAidCellAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }
    }

}

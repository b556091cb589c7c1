/*
 * Fragment that shows two list pages in a ViewPager with a tab indicator, one page per title in
 * the title_my_attention array. exInitBundle reads the starting tab from the EXTRA_TYPE argument
 * into the static currentItemIndex. exInitView loads the titles, builds one
 * MyAttentionActivityItemFragment per title, and attaches the adapter and indicator. It then
 * selects the starting tab, and the page listener keeps currentItemIndex up to date.
 * MyAttentionActivityItemFragment.onResume compares its own index against currentItemIndex to
 * decide whether to load.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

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
 * Description : 我的关注 <br>
 * PackagePath : com.selvoza.android.sixsixneighborhoods.ui.main.user
 */
public class MyAttentionActivityFragment extends SSBaseFragment {
    private static final String TAG = MyAttentionActivityFragment.class.getSimpleName();

    /**
     * Value for EXTRA_TYPE; it matches page position 0 and CATEGORY_GET_MY_ATTENTION_ACTIVITY in
     * the item fragment.
     */
    public static final int TYPE_ATTENTION = 0;                     // 我关注的
    public static final int TYPE_ATTENTION_BY = 1;               // 关注我的

    /**
     * Argument key for the tab to open first, prefixed with TAG.
     */
    public static final String EXTRA_TYPE = TAG + "_type";

    private ViewPager pager;
    /**
     * Page titles, filled in initViews; initCell, getCount and getPageTitle all size themselves
     * from this array.
     */
    private static String[] CONTENT;
    private ArrayList<Fragment> fragments;

    private CommonTabPageIndicator indicator;
    /**
     * Public and static so each item fragment can check whether it is the selected page.
     */
    public static int currentItemIndex = 0;

    @Override
    protected int exInitLayout() {
        return R.layout.fragment_activity_my;
    }

    @Override
    protected void exInitBundle() {
        super.exInitBundle();
        // Bundle.getInt returns 0 when EXTRA_TYPE is absent, so the first tab opens by default.
        currentItemIndex = getArguments().getInt(EXTRA_TYPE);


    }

    @Override
    protected void exInitView(View rootView) {
        // Must come first, because CONTENT, pager and indicator are used by every later step here.
        initViews(rootView);
        fragments = initCell();
        // A limit equal to the page count keeps every page alive; with 2 titles the limit is 2,
        // which is at least the 1 neighbour page.
        pager.setOffscreenPageLimit(CONTENT.length);
        MutualAidCellAdapter adapter = new MutualAidCellAdapter(
                getChildFragmentManager());
        // The page listener is set on the indicator, which is then bound to the pager below.
        setViewPage();

        pager.setAdapter(adapter);

        indicator.setViewPager(pager);
        // Runs after the adapter and indicator are bound, so the tab from EXTRA_TYPE is shown and
        // highlighted.
        pager.setCurrentItem(currentItemIndex);

    }

    public void initViews(View v) {
        CONTENT = getResources().getStringArray(R.array.title_my_attention);
        pager = (ViewPager) v.findViewById(R.id.pager);
        indicator = (CommonTabPageIndicator) v.findViewById(R.id.indicator);
    }

    public void setViewPage() {
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the visible page so that item fragments can compare it with their own
                // index.
                currentItemIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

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
            // The modulo keeps the index inside the array; with 2 titles, position 3 gives title
            // 1.
            return CONTENT[position % CONTENT.length];
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }


    /**
     * Creates one item fragment per title and passes its position as EXTRA_INDEX; the item
     * fragment reads that value in onAttach to choose which list it loads.
     */
    public ArrayList<Fragment> initCell() {
        ArrayList<Fragment> lists = new ArrayList<>();
        for (int i = 0; i < CONTENT.length; i++) {
            MyAttentionActivityItemFragment cell = new MyAttentionActivityItemFragment();
            Bundle zBundle = new Bundle();
            zBundle.putInt(MyAttentionActivityItemFragment.EXTRA_INDEX, i);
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
}

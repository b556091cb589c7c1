/*
 * Shows the user's attention lists as two swipeable pages and opens the page chosen by an int
 * extra. start puts the page index in a Bundle. exInitBundle reads it into mType, and exInitView
 * builds the pager and then jumps to mType, so mType must be set before exInitView runs. The tab
 * titles are loaded into the static CONTENT array before the adapter needs them. The tab indicator
 * follows the pager, and onPageSelected keeps mType equal to the visible page.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;
import com.selvoza.android.sixsixneighborhoods.widget.ext.CommonTabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注
 */
public class MyAttentionNewActivity extends SSBaseActivity {

    private static final String TAG = MyAttentionNewActivity.class.getSimpleName();
    /**
     * The key is the class's simple name plus a suffix, giving "MyAttentionNewActivity_type".
     */
    private static final String EXTRA_TYPE = TAG + "_type";

    /**
     * These values are page indices in the order initFragment adds the pages: 0 opens the first
     * fragment and 1 opens the second.
     */
    public static final int TYPE_ATTENTION = 0;
    public static final int TYPE_ATTENTION_BY = 1;
    private int mType;

    @ViewInject(R.id.fmu_my_attention_title)
    private SSTittleBar mTitleBar;
    @ViewInject(R.id.fmu_my_attention_indicator)
    private CommonTabPageIndicator mMyAttentionIndicator;
    @ViewInject(R.id.fmu_my_attention_pager)
    private ViewPager mMyAttentionViewPager;

    private List<Fragment> fragments;

    /**
     * The type goes into the extra unchanged and is later passed straight to setCurrentItem as a
     * page index.
     */
    public static void start(Activity activity, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TYPE, type);
        ExActivity.getInstance(activity).start(MyAttentionNewActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_my_attention_new;
    }

    @Override
    protected void exInitBundle() {
        if (getIntent() != null) {
            // Without the extra, mType falls back to TYPE_ATTENTION, so the first page opens.
            mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_ATTENTION);
        }
    }

    @Override
    protected void exInitView() {
        mTitleBar.setTitle(R.string.my_attention, true);
        // The titles must be loaded before the adapter is set, because getPageTitle reads CONTENT.
        CONTENT = getResources().getStringArray(R.array.title_my_attention);
        initFragment();
        // The limit equals the page count (2), so neither fragment is destroyed when the user
        // swipes between them.
        mMyAttentionViewPager.setOffscreenPageLimit(fragments.size());
        mMyAttentionViewPager.setAdapter(new MyAttentionPagerAdapter(getSupportFragmentManager(), fragments));
        mMyAttentionViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps mType equal to the index of the page now on screen.
                mType = position ;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The indicator is attached after the adapter, so it can read the page count and titles
        // from it.
        mMyAttentionIndicator.setViewPager(mMyAttentionViewPager);

        //通过type控制跳转到哪个页面
        mMyAttentionViewPager.setCurrentItem(mType);
    }
    private void initFragment() {
        fragments = new ArrayList<>();

        MyAttentionFragment myAttentionFragment = new MyAttentionFragment();
        MyAttentionBeFragment myAttentionBeFragment = new MyAttentionBeFragment();

        // The order of these adds sets the page indices: 0 is MyAttentionFragment and 1 is
        // MyAttentionBeFragment.
        fragments.add(myAttentionFragment);
        fragments.add(myAttentionBeFragment);
    }

    @Override
    protected void exInitAfter() {
        super.exInitAfter();
    }


    /**
     * Serves fragments by index from the list passed in; it keeps that list object and does not
     * copy it.
     */
    class MyAttentionPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public MyAttentionPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo wraps the title index: with two titles, position 2 would get title 0.
            return CONTENT[position % CONTENT.length];
        }
    }

    /**
     * Static, so every instance shares it, and each run of exInitView overwrites it.
     */
    private static String[] CONTENT;
}

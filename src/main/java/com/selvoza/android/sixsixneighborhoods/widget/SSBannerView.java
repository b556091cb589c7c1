/*
 * Shows a paged banner of NetBanner items with a circle indicator, and moves on one page every
 * 4000 ms. The layout_banner layout is inflated into this LinearLayout. The adapter is built once
 * over mBannerList, and setList refills that list in place and restarts the timer. The indicator's
 * page listener keeps mCurPos in step with manual swipes, so the timer carries on from the page
 * the user left.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.ext.widget.indicator.CirclePageIndicator;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.SSBannerAdapter;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetBanner;

import java.util.ArrayList;
import java.util.List;

public class SSBannerView extends LinearLayout {

    private ViewGroup         mRootView;
    private ViewPager         mViewPager;
    private CirclePageIndicator mCpiIndicator;
    private SSBannerAdapter       mBannerAdapter;

    /**
     * The adapter holds this same list, and setList clears and refills it rather than replacing
     * it, so the adapter sees the new items.
     */
    private ArrayList<NetBanner> mBannerList = new ArrayList<NetBanner>();
    /**
     * Index of the page on screen; swipes update it through the listener below, and mRun updates
     * it when it moves the pager on.
     */
    private int                mCurPos    = 0;

    public SSBannerView(Context context){
        this(context, null);
    }

    public SSBannerView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public SSBannerView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_banner, this, true);
        initView(context);
    }

    private void initView(Context context){
        mRootView = (ViewGroup) findViewById(R.id.root_view);
        mViewPager = (ViewPager) findViewById(R.id.fmh_vp_pager);
        mCpiIndicator = (CirclePageIndicator) findViewById(R.id.fmh_cpi_indicator);

        mBannerAdapter = new SSBannerAdapter(context, mBannerList);
        mViewPager.setAdapter(mBannerAdapter);
        mCpiIndicator.setViewPager(mViewPager);
        mCpiIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
            }

            @Override
            public void onPageSelected(int position){
                mCurPos = position;

            }

            @Override
            public void onPageScrollStateChanged(int state){
            }
        });
    }

    public void setList(List<NetBanner> bannerList){
        mBannerList.clear();
        if (!ExIs.getInstance().isEmpty(bannerList)) {
            mBannerList.addAll(bannerList);
        }
        mBannerAdapter.notifyDataSetChanged();
        mViewPager.setAdapter(mBannerAdapter);
        // Removing and re-adding the indicator makes it the last child of the root view again
        // after the adapter is re-set.
        mRootView.removeView(mCpiIndicator);
        mRootView.addView(mCpiIndicator);

        // Any pending advance is cancelled before a new one is scheduled, so repeated setList
        // calls leave a single 4000 ms timer running.
        removeCallbacks(mRun);
        postDelayed(mRun, 4000);
    }

    private Runnable mRun = new Runnable() {
        @Override
        public void run(){
            if (mViewPager == null) {
                return;
            }

            // With zero or one banner, nothing moves and the runnable does not post itself again,
            // so the loop stops until setList posts it.
            if (mBannerList.size() <= 1) {
                return;
            }

            // Wrap-around: with 3 banners and mCurPos at 2, it becomes -1, and the pre-increment
            // below shows page 0.
            if (mCurPos == mBannerList.size() - 1) {
                mCurPos = -1;
            }
            mViewPager.setCurrentItem(++mCurPos);
            removeCallbacks(this);
            postDelayed(this, 4000);
        }
    };
}

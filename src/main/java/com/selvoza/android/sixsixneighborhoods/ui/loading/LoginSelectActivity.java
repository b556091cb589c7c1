/*
 * Shows a login-choice screen with an endlessly swiping, auto-scrolling carousel of three images
 * above register and login buttons. initView builds one ImageView and one indicator dot per
 * drawable, then installs an adapter that reports Integer.MAX_VALUE pages and maps each position
 * onto the images by remainder. The page listener keeps one dot highlighted using the same
 * remainder, and the pager starts near the middle of the range so it can be swiped both ways. Taps
 * pass a double-click guard before opening RegisterActivity or WXLoginActivity.
 */
package com.selvoza.android.sixsixneighborhoods.ui.loading;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.ui.login.RegisterActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSClickUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.widget.ext.AutoScrollViewPager;
import com.selvoza.android.sixsixneighborhoods.wxapi.WXLoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Login Select
 */

public class LoginSelectActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, View.OnClickListener {

    public static final String TAG = LoginSelectActivity.class.getSimpleName();

    /** AutoScrollViewPager */
    @ViewInject(R.id.als_vp_content)
    private AutoScrollViewPager mVpContent;
    /** Indicator Linearlayout */
    @ViewInject(R.id.als_ll_indicator)
    private LinearLayout mLlIndicator;

    /** 注册 */
    @ViewInject(R.id.als_tv_register)
    private TextView mTvRegister;
    /** 登陆 */
    @ViewInject(R.id.als_tv_login)
    private TextView mTvLogin;


    ///////////////////////////////// VpAdapter /////////////////////////////////

    /** VpAdapter */
    private int[] mImageIds = new int[]{
            R.drawable.bg_loginpage_one,
            R.drawable.bg_loginpage_two,
            R.drawable.bg_loginpage_three
    };

    /** Contral List */
    private List<ImageView> mImageViewList;

    /**
     * VpAdapter
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {
        // Each page's key object is its ImageView itself, as returned by instantiateItem, so
        // identity comparison is enough.
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            // The huge count gives endless swiping; any position maps to an image with position %
            // size, for example position 7 with 3 images shows image 1.
            return Integer.MAX_VALUE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // With the three images here, size is 3, so this never removes a view; instead,
            // instantiateItem detaches a reused view from its old parent before adding it again.
            if (mImageViewList.size() > 3) {
                container.removeView(mImageViewList.get(position % mImageViewList.size()));
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions with the same remainder share one ImageView, so the same view is handed
            // out again and again as the user swipes.
            ImageView tempImageView = mImageViewList.get(position % mImageViewList.size());

            if (tempImageView.getParent() != null) { // 已经有父类判断
                ViewGroup parentViewGroup = (ViewGroup) tempImageView.getParent();
                parentViewGroup.removeView(tempImageView);
            }

            container.addView(tempImageView, 0); // 默认, 不加这行是滑不动的

            // This returns the same view that was just added, which is what isViewFromObject
            // compares against.
            return mImageViewList.get(position % mImageViewList.size());
        }
    };

    /**
     * 启动UI界面
     */
    public static void start(Activity mContext) {
        // Opens this screen through ExActivity with clear-top and no extras.
        ExActivity.getInstance(mContext).startClearTop(LoginSelectActivity.class, null);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_login_select;
    }

    @Override
    protected void exInitBundle() {

    }

    @Override
    protected void exInitView() {
        initView(); // - ui

        // Both buttons share this activity's onClick, which tells them apart by view id.
        mTvLogin.setOnClickListener(this); // - listener
        mTvRegister.setOnClickListener(this); // - 两个点击事件
    }

    @Override
    protected void exInitAfter() {

    }

    @Override
    public Map<String, String> onInitNet(int what) {
        return null;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String pxResult) {

    }

    @Override
    public void onError(int what, int errCode, String errMsg, String pxResult) {

    }

    @Override
    public String[] onInitReceive() {
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    ///////////////////////////////// 开放访问代码段 /////////////////////////////////

    /**
     * OnClick
     */
    @Override
    public void onClick(View v) {
        // Taps that the utility judges too close to a previous one are ignored, which keeps a
        // double tap from opening two screens.
        if (!SSExtUtil.getInstance().isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.als_tv_register:
                    // Records a click event through SSClickUtil before opening the registration
                    // screen.
                    SSClickUtil.clickEvent(this, 44, "\u6ce8\u518c");
                    RegisterActivity.start(mActivity);
                    break;
                case R.id.als_tv_login:
                    // Passes the integer argument 1 to WXLoginActivity.start.
                    WXLoginActivity.start(mActivity, 1);
                    break;
            }
        }
    }

    ///////////////////////////////// 基础功能代码段 /////////////////////////////////

    private void initView() {
        /**
         * AutoViewPager
         */
        mImageViewList = new ArrayList<>();

        // Each pass creates the image for page i and its matching dot, so child index i of
        // mLlIndicator always corresponds to image i.
        for (int i = 0; i < mImageIds.length; i++) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(mImageIds[i]);

            mImageViewList.add(imageView);

            //Indicator Logic
            View indicatorView = new View(this);
            indicatorView.setBackgroundResource(R.drawable.view_indicator_dissle);

            // Each dot is 20 by 20 pixels with a 6-pixel margin on every side.
            LinearLayout.LayoutParams layoutParamsIndicator = new LinearLayout.LayoutParams(20, 20);
            layoutParamsIndicator.setMargins(6, 6, 6, 6);

            // The first dot starts selected, matching the starting page chosen at the end of
            // initView, whose remainder is 0.
            if (i == 0) { // Color Active
                indicatorView.setBackgroundResource(R.drawable.view_indicator_sle);
            }

            mLlIndicator.addView(indicatorView, layoutParamsIndicator);
        }

        //set adapter
        mVpContent.setAdapter(mPagerAdapter);

        // 监听当前页面
        mVpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) { }

            @Override
            public void onPageSelected(int i) {
                // Maps the huge page index back to a dot; for example page 1073741824 gives
                // 1073741824 % 3 = 1, the second dot.
                int currentPosition = i % mImageViewList.size();

                // 先把所有indicator设为未选中
                for (int pos = 0; pos < mLlIndicator.getChildCount(); pos++) {
                    mLlIndicator.getChildAt(pos).setBackgroundResource(R.drawable.view_indicator_dissle);
                }

                // 设置当前pageIndicator为选中
                mLlIndicator.getChildAt(currentPosition).setBackgroundResource(R.drawable.view_indicator_sle);
            }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });

        //设置自动轮播
        mVpContent.setInterval(5000);
        mVpContent.startAutoScroll();
        //是否循环轮播
        mVpContent.setCycle(true);
        //无限循环效果其实是，相当子一个很大的列表（M），通过有限次轮播（取模，n）实现的，所以至少要把滑动到mList.size()中间点
        int index = (Integer.MAX_VALUE / 2) - ((Integer.MAX_VALUE / 2) % mImageViewList.size());

        // Moves to the middle starting page with a smooth scroll, which fires onPageSelected and
        // keeps the dots in step.
        mVpContent.setCurrentItem(index, true);
    }
}

/*
 * Shows another user's profile header above a three-tab pager of that user's posts, activities and
 * replies. A caller passes the starting tab and a NetUserInfo through start. exInitBundle reads
 * them back. exInitView builds the fragments with the user's objId and wires up the pager, the tab
 * indicator and the starting tab. exInitAfter fills in the header. The room unit in the header is
 * hidden when the viewed user's community differs from the signed-in user's.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserInfo;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.OtherActivityFragment;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserIcon;
import com.selvoza.android.sixsixneighborhoods.widget.ext.CommonTabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 他人参加的活动
 *
 */
public class OtherActivityActivity extends SSBaseActivity implements View.OnClickListener {

    public static final String TAG = OtherActivityActivity.class.getSimpleName();

    /**
     * Key for the whole parcelled NetUserInfo, not just an id; the TAG prefix keeps the key
     * specific to this activity.
     */
    public static final String EXTRA_USER_ID = TAG + "userId";

    private static final String EXTRA_TYPE = TAG + "_type";

    /**
     * Tab indices; they match the order in which initFragments adds the fragments, so TYPE_REPLY
     * (2) opens the replies tab.
     */
    public static final int TYPE_POST = 0;
    public static final int TYPE_ACTIVITY = 1;
    public static final int TYPE_REPLY = 2;

    @ViewInject(R.id.fmu_other_detail_back)
    TextView mPersonBack;
    @ViewInject(R.id.fmu_other_detail_icon)
    SSUserIcon mPersonCircleIcon;
    @ViewInject(R.id.fmu_other_detail_username)
    TextView mPersonUserName;
    @ViewInject(R.id.fmu_other_detail_home_code)
    TextView mPersonHomeCode;
    @ViewInject(R.id.fmu_viewpager_other_person)
    private ViewPager mViewPager;
    @ViewInject(R.id.indicator)
    private CommonTabPageIndicator indicator;

    private List<Fragment> fragments;
    private String[] mTitles;
    private MyQAFragmentPagerAdapter adapter;
    /**
     * Selected tab: seeded from the start extra, then kept current by the indicator's page
     * listener.
     */
    private int mCurrIndex;

    private NetUserInfo userInfo;

    /**
     * Packs the starting tab and the user object into the bundle handed to ExActivity; type
     * becomes the pager position, so it should be one of the TYPE_ constants.
     */
    public static void start(Activity activity, int type, NetUserInfo userInfo) {

        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TYPE, type);
        bundle.putParcelable(EXTRA_USER_ID, userInfo);
        ExActivity.getInstance(activity).start(OtherActivityActivity.class, bundle);
    }

    @Override
    protected void exInitBundle() {
        super.exInitBundle();
        if (getIntent() != null) {
            // A missing extra falls back to TYPE_POST, the first tab.
            mCurrIndex = getIntent().getIntExtra(EXTRA_TYPE, TYPE_POST);
            userInfo = getIntent().getParcelableExtra(EXTRA_USER_ID);
        }
    }

    /**
     * Needs userInfo from exInitBundle, because initFragments reads its objId. The pager gets its
     * adapter before the indicator is bound to it, and the current item is set last so the saved
     * index lands on an attached adapter.
     */
    @Override
    protected void exInitView() {
        mTitles = getResources().getStringArray(R.array.title_other_activity);
        initFragments();

        // With three titles the limit is 3, so every tab's fragment stays alive when the user
        // switches tabs.
        mViewPager.setOffscreenPageLimit(mTitles.length);
        adapter = new MyQAFragmentPagerAdapter(getSupportFragmentManager(), fragments);

        setViewPage();
        mViewPager.setAdapter(adapter);
        indicator.setViewPager(mViewPager);
        mViewPager.setCurrentItem(mCurrIndex);
    }

    /**
     * Fills the header from userInfo. The first image becomes the avatar, and a missing nickname
     * or room unit gives blank text. A female or male icon goes to the right of the name,
     * depending on whether gender equals the localized female string; an empty gender gets no
     * icon.
     */
    private void configUI() {

        if (userInfo.images != null && userInfo.images.size() > 0) {
            mPersonCircleIcon.displayImageUserIcon(userInfo.images.get(0).imageURL);
        }

        if (!ExIs.getInstance().isEmpty(userInfo.nickName)) {
            mPersonUserName.setText(userInfo.nickName);
        } else {
            mPersonUserName.setText("");
        }

        if (!ExIs.getInstance().isEmpty(userInfo.roomUnit)) {
            mPersonHomeCode.setText(userInfo.roomUnit);
        } else {
            mPersonHomeCode.setText("");
        }

        if (!ExIs.getInstance().isEmpty(userInfo.gender)) {
            if (userInfo.gender.equals(getResources().getString(R.string.person_female))) {
                Drawable nav_up = getResources().getDrawable(R.drawable.common_default_female);
                // setCompoundDrawables draws nothing sensible without bounds, so the drawable is
                // sized to its minimum width and height.
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                mPersonUserName.setCompoundDrawables(null, null, nav_up, null);
            } else {
                Drawable nav_up = getResources().getDrawable(R.drawable.common_default_male);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                mPersonUserName.setCompoundDrawables(null, null, nav_up, null);
            }
        }

        // INVISIBLE rather than GONE keeps the room unit's space in the layout.
        if (!userInfo.community.objId.equals(SSApplication.getInstance().getAdminUser().userInfo.community.objId)) {
            mPersonHomeCode.setVisibility(View.INVISIBLE);
        }
    }

    private void setViewPage() {
        // The listener is registered on the indicator rather than on the pager; only
        // onPageSelected does any work, keeping mCurrIndex at the shown tab.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mCurrIndex = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_other_activity;
    }

    @Override
    protected void exInitAfter() {
        super.exInitAfter();

        configUI();

        mPersonBack.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each fragment gets the viewed user's objId under its own argument key; the add order fixes
     * the tab positions that the TYPE_ constants refer to.
     */
    public void initFragments() {
        fragments = new ArrayList<>();

        OtherPostFragment fragment_post = new OtherPostFragment();
        Bundle bundle = new Bundle();
        bundle.putString(OtherPostFragment.EXTRA_OTHER_POST_USER_ID, userInfo.objId);
        fragment_post.setArguments(bundle);

        OtherActivityFragment fragment_activity = new OtherActivityFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString(OtherActivityFragment.EXTRA_USER_ID, userInfo.objId);
        fragment_activity.setArguments(bundle1);

        OtherReplyFragment fragment_reply = new OtherReplyFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString(OtherReplyFragment.EXTRA_OTHER_REPLY_USER_ID, userInfo.objId);
        fragment_reply.setArguments(bundle2);

        fragments.add(fragment_post);
        fragments.add(fragment_activity);
        fragments.add(fragment_reply);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fmu_other_detail_back:
                finish();
                break;
        }
    }

    /**
     * Serves the list built in initFragments and takes titles from mTitles by position, so the
     * title array must have at least as many entries as there are fragments.
     */
    class MyQAFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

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
            return fragments.size();
        }

        public MyQAFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }
    }

}

/*
 * Embeds the same community choice as a fragment: own community only, or own plus all nearby
 * communities. The list arrives in the fragment arguments and is read in onAttach. exInitView
 * builds the adapter, wires both option rows and fills in the head counts. Unlike the activity, it
 * opens with the "other and nearby" check box ticked and has no confirm action; the host reads the
 * current choice through getSelecteCommunitys.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.pub;

import android.app.Activity;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.AroundCommunityAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.callback.SSOnCommunityChangeListener;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetAroundCommunityInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetAroundCommunityList;

import java.util.ArrayList;
import java.util.List;

/**
 * @用途：  1.用户选择 小区的列表
 */
public class SelectCommunityFragment extends SSBaseFragment implements View.OnClickListener {
    /**
     * 1.设置Log日志标识
     */
    private static final String TAG = SelectCommunityFragment.class.getSimpleName();

    /// 3.定义 启动扩展常量
    /**
     * 1.发送要显示的所有小区列表
     */
    public static final String EXTRA_AROUND_COMMUNITY = TAG + "_extra.around.community";

    /// 5.定义 成员参数
    /**
     * 1.定义 列表
     */
    @ViewInject(R.id.community_list)
    private ListView mCommunityList;
    /**
     * 2.定义 用户选择我的小区
     */
    @ViewInject(R.id.only_select_my_community)
    private View myCommunity;
    /**
     * 3.定义 用户选择其它小区
     */
    @ViewInject(R.id.select_other_community)
    private View otherCommunity;
    /**
     * 4.定义 我的小区名
     */
    private TextView mOnlyMyCommunity;
    /**
     * 5.用户小区人数
     */
    private TextView mMyCommunityNum;
    /**
     * 6.定义 我的小区选择器
     */
    private CheckBox mSelectMyCommunity;
    /**
     * 7.定义 其它小区选择器
     */
    private CheckBox mSelectOtherCommunity;
    /**
     * 8.定义 其它小区名
     */
    private TextView mOtherCommunity;
    /**
     * 9.定义 其它小区人数
     */
    private TextView mOtherCommunityNum;
    /**
     * 10/定义 小区列表适配器
     */
    private AroundCommunityAdapter mAdapter;
    /**
     * 11.附近小区内容
     */
    private NetAroundCommunityList mCommunityListInfo;
    /**
     * 12.提示小区内容
     */
    @ViewInject(R.id.empty_view)
    private View mEmptyView;
    /**
     * 13.定义 小区切换监听器
     */
    private SSOnCommunityChangeListener mListener;

    /**
     * @用途 1.抽取出初始化小区视图方法
     */
    private void initCommunityView() {
        /**
         * 1.初始化我的小区视图
         */
        mOnlyMyCommunity = (TextView) myCommunity.findViewById(R.id.community_name);
        mMyCommunityNum = (TextView) myCommunity.findViewById(R.id.community_persons);
        mSelectMyCommunity = (CheckBox) myCommunity.findViewById(R.id.community_selected_btn);
        /**
         * 2.初始化其它小区视图
         */
        mOtherCommunity = (TextView) otherCommunity.findViewById(R.id.community_name);
        // Lookups are scoped to each row because both rows reuse the same child ids.
        mOtherCommunityNum = (TextView) otherCommunity.findViewById(R.id.community_persons);
        mSelectOtherCommunity = (CheckBox) otherCommunity.findViewById(R.id.community_selected_btn);
        /**
         * 3.底部默认初始化参数
         */
        mOtherCommunity.setText(R.string.other_and_around_community);
        mOnlyMyCommunity.setText(R.string.only_choose_my_community);
        mOnlyMyCommunity.setTextColor(getResources().getColor(R.color.ss_a8a8a8));
        mOtherCommunity.setTextColor(Color.BLACK);
        //其他情况，默认选中附近小区
        mSelectOtherCommunity.setChecked(true);
        mSelectMyCommunity.setChecked(false);
        //监听
        myCommunity.setOnClickListener(this);
        // The CheckBox has already toggled when this runs, so calling onlySelectMe re-asserts the
        // checked state; tapping the ticked box would otherwise untick it.
        mSelectOtherCommunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onlySelectMe(false);
            }
        });
        mSelectMyCommunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onlySelectMe(true);
            }
        });
        otherCommunity.setOnClickListener(this);
        // A null listener still makes the empty view clickable, so it swallows taps instead of
        // passing them to views behind it.
        mEmptyView.setOnClickListener(null);
    }

    /**
     * @描述 1.抽取筛选出仅仅是我的小区方法
     */
    private void onlySelectMe(boolean only) {
        // true clears the adapter selection and hides the list; false shows the list and selects
        // every nearby community. Both branches need mAdapter to exist.
        if (only) {
            // 仅选择我的小区，隐藏附近小区列表
            mSelectMyCommunity.setVisibility(View.VISIBLE);
            mOnlyMyCommunity.setTextColor(Color.BLACK);
            mSelectMyCommunity.setChecked(true);
            mOtherCommunity.setTextColor(getResources().getColor(R.color.ss_a8a8a8));
            mSelectOtherCommunity.setChecked(false);
            mAdapter.setSelectedCommunitys(null);
            mCommunityList.setVisibility(View.GONE);
        } else {
            // 全部，或者别人+附近站点
            mSelectOtherCommunity.setVisibility(View.VISIBLE);
            mOtherCommunity.setTextColor(Color.BLACK);
            mSelectOtherCommunity.setChecked(true);
            mOnlyMyCommunity.setTextColor(getResources().getColor(R.color.ss_a8a8a8));
            mSelectMyCommunity.setChecked(false);
            mCommunityList.setVisibility(View.VISIBLE);
            /**
             * 1.全选
             */
            ArrayList<NetAroundCommunityInfo> list = (ArrayList<NetAroundCommunityInfo>) mCommunityListInfo.aroundList.clone();
            mAdapter.setSelectedCommunitys(list);
        }
    }

    /// 10.生命周期

    /**
     * {@inheritDoc}
     */
    @Override
    protected int exInitLayout() {
        return R.layout.fragment_select_community;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void exInitBundle() {
    }

    /**
     * @描述 读取传入的小区列表
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments are read on attach, before exInitView uses mCommunityListInfo; the creator
        // must supply EXTRA_AROUND_COMMUNITY or exInitView fails on null.
        mCommunityListInfo = getArguments().getParcelable(EXTRA_AROUND_COMMUNITY);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void exInitView(View rootView) {

        /**
         * 3.初始化列表
         */
        mAdapter = new AroundCommunityAdapter(getActivity(), mCommunityListInfo.aroundList, mCommunityListInfo.aroundList);
        mCommunityList.setAdapter(mAdapter);
        initCommunityView();
        /**
         * 4.初始化 小区数据
         */
        mMyCommunityNum.setText(getPersons(mCommunityListInfo.community.num));
        otherCommunity.setVisibility(View.VISIBLE);
        // Shows the combined count of nearby communities plus the user's own.
        mOtherCommunityNum.setText(getAroundCommunityPersons(mCommunityListInfo));
        mAdapter.setCommunitys(mCommunityListInfo.aroundList);


    }

    /**
     * @用途 1.根据当前小区内容，获取附近小区与本小区的总人数
     */
    private String getAroundCommunityPersons(NetAroundCommunityList communityListInfo) {
        int persons = 0;
        List<NetAroundCommunityInfo> aroundCommunityInfos = communityListInfo.aroundList;
        // Adds each nearby community's num, then the own community's: nearby 30, 45 and 25 with
        // own 100 gives 200.
        for (int i = 0; i < aroundCommunityInfos.size(); i++)
            persons += aroundCommunityInfos.get(i).num;
        persons += communityListInfo.community.num;
        return getPersons(persons);
    }

    /**
     * @用途 1.拼接字符串
     */
    private String getPersons(int persons) {
        // mContext is supplied by the base fragment; the total is used as the string resource's
        // format argument.
        return mContext.getResources().getString(R.string.community_persons, persons);
    }

    /**
     * @描述 设置小区切换监听器
     */
    public void setOnCommunityChangedListener(SSOnCommunityChangeListener listener) {
        mListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void exInitAfter() {
        super.exInitAfter();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void exMessage(int what, Message msg) {
        super.exMessage(what, msg);
    }

    /// 11.回调方法
    @Override
    public void onClick(View v) {
        // Only the two rows are handled here; the ticked boxes are handled by their own listeners.
        switch (v.getId()) {
            case R.id.only_select_my_community:// 用自己的小区
                onlySelectMe(true);
                break;

            case R.id.select_other_community:// 点击列表选择器
                onlySelectMe(false);
                break;
        }
    }

    /// 12.get和set方法

    public List<NetAroundCommunityInfo> getSelecteCommunitys() {
        // Returns null before exInitView has built the adapter.
        return mAdapter == null ? null : mAdapter.getSelectedCommunitys();
    }
}

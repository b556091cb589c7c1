/*
 * Lets the user choose which communities to target: only their own community, or their own plus
 * every nearby community in the list passed in through the Intent. The caller starts it through
 * start, which packs the community list and the initial mode. exInitBundle reads the list, and
 * exInitView builds the adapter, title bar and both option rows. onlySelectMe switches modes by
 * recolouring the rows, setting the check boxes, and either clearing the adapter's selection or
 * selecting every nearby community. Tapping the title bar's extra button returns the adapter's
 * selection with RESULT_OK.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.pub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.AroundCommunityAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetAroundCommunityInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetAroundCommunityList;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * @用途：  1.用户附近小区列表
 */
public class SelectCommunityActivity extends SSBaseActivity implements View.OnClickListener {
    /**
     * 1.设置Log日志标识
     */
    private static final String TAG = SelectCommunityActivity.class.getSimpleName();

    /// 3.定义 启动扩展常量
    /**
     * 1.发送要显示的所有小区列表
     */
    public static final String EXTRA_AROUND_COMMUNITY = TAG + "_extra.around.community";
    /**
     * 2.默认选择状态
     */
    public static final String EXTRA_SELECT_OTHER = TAG + "_extra.select.own";
    /**
     * 3.返回所有选中小区扩展常量
     */
    public static final String EXTRA_SELECT_COMMUNITY = TAG + "_extra.select.community";

    /// 5.定义 成员参数
    /**
     * 0.标题栏
     */
    @ViewInject(R.id.pub_bar_title)
    private SSTittleBar mTbTitle;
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
     * @用途 1.启动该类界面
     */
    public static void start(Activity activity, int requestCode, boolean isOtherSelect, NetAroundCommunityList aroundCommunity) {
        // isOtherSelect true opens with the "other and nearby" row chosen and all nearby
        // communities selected; false opens in own-community-only mode.
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_AROUND_COMMUNITY, aroundCommunity);
        bundle.putBoolean(EXTRA_SELECT_OTHER, isOtherSelect);
        // The result set in onClick comes back to the caller under requestCode.
        ExActivity.getInstance(activity).startForResult(SelectCommunityActivity.class, bundle, requestCode);
    }

    /**
     * @描述 1.抽取出初始化小区视图方法
     */
    private void initCommunityView() {
        /**
         * 1.初始化我的小区视图
         */
        mOnlyMyCommunity = (TextView) myCommunity.findViewById(R.id.community_name);
        // Both rows reuse the same child ids, so each lookup is scoped to its own row view;
        // searching the whole activity would hand both rows the same widgets.
        mMyCommunityNum = (TextView) myCommunity.findViewById(R.id.community_persons);
        mSelectMyCommunity = (CheckBox) myCommunity.findViewById(R.id.community_selected_btn);
        /**
         * 2.初始化其它小区视图
         */
        mOtherCommunity = (TextView) otherCommunity.findViewById(R.id.community_name);
        mOtherCommunityNum = (TextView) otherCommunity.findViewById(R.id.community_persons);
        mSelectOtherCommunity = (CheckBox) otherCommunity.findViewById(R.id.community_selected_btn);
        /**
         * 3.底部默认初始化参数
         */
        mOtherCommunity.setText(R.string.other_and_around_community);
        mOnlyMyCommunity.setText(R.string.only_choose_my_community);
        mOnlyMyCommunity.setTextColor(getResources().getColor(R.color.ss_a8a8a8));
        mOtherCommunity.setTextColor(Color.BLACK);
        /**
         * 4.判断是否相应选择了默认状态,其他或者附近
         */
        if (getIntent().getBooleanExtra(EXTRA_SELECT_OTHER, false)) {
            onlySelectMe(false);
        } else {
            onlySelectMe(true);
        }
        /**
         * 4.设置监听
         */
        myCommunity.setOnClickListener(this);
        // A tap toggles a CheckBox before its listener runs, so this call restores the intended
        // state; without it, tapping the already checked box would uncheck it.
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
        // Passing null still makes the empty view clickable, so taps on it are consumed rather
        // than reaching the views underneath.
        mEmptyView.setOnClickListener(null);
    }

    /**
     * @描述 1.抽取筛选出仅仅是我的小区方法
     */
    private void onlySelectMe(boolean only) {
        // For example, only == true gives a black own row, a grey other row, a cleared selection
        // and a hidden list. false reverses the colours, shows the list and selects every nearby
        // community.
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
        return R.layout.activity_send_select_community;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void exInitBundle() {
        // This must run before exInitView, which dereferences mCommunityListInfo; a missing extra
        // leaves it null and fails there.
        mCommunityListInfo = getIntent().getParcelableExtra(EXTRA_AROUND_COMMUNITY);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void exInitView() {
        /**
         * 1.初始化标题栏
         */
        mTbTitle.setTitle(R.string.title_propose_rigion, true);
        mTbTitle.getBack().setText(R.string.btn_text_return);
        mTbTitle.setExt(R.string.layout_success);
        // Strips the back button's icons and gives it a 15 dp left padding, converted to pixels
        // for this screen's density, so the text sits where the icon was.
        mTbTitle.getBack().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        mTbTitle.getBack().setPadding(ExConvert.getInstance().getDip2Px(mContext, 15), 0, 0, 0);
        mTbTitle.getExt().setOnClickListener(this);
        /**
         * 3.初始化列表
         */
        mAdapter = new AroundCommunityAdapter(this, mCommunityListInfo.aroundList, mCommunityListInfo.aroundList);
        mCommunityList.setAdapter(mAdapter);
        initCommunityView();
        /**
         * 4.初始化 小区数据
         */
        mMyCommunityNum.setText(getPersons(mCommunityListInfo.community.num));
        otherCommunity.setVisibility(View.VISIBLE);
        // The other row's count also includes the user's own community; see
        // getAroundCommunityPersons.
        mOtherCommunityNum.setText(getAroundCommunityPersons(mCommunityListInfo));
        mAdapter.setCommunitys(mCommunityListInfo.aroundList);

    }

    /**
     * @用途 1.根据当前小区内容，获取附近小区与本小区的总人数
     */
    private String getAroundCommunityPersons(NetAroundCommunityList communityListInfo) {
        // Sums num over every nearby community and then adds the user's own: nearby 120 and 80
        // plus own 50 gives 250. An empty list yields just the own count.
        int persons = 0;
        List<NetAroundCommunityInfo> aroundCommunityInfos = communityListInfo.aroundList;
        for (int i = 0; i < aroundCommunityInfos.size(); i++)
            persons += aroundCommunityInfos.get(i).num;
        persons += communityListInfo.community.num;
        return getPersons(persons);
    }


    /**
     * @用途 1.拼接字符串
     */
    private String getPersons(int persons) {
        // The count is passed as the format argument of the community_persons string resource.
        return mContext.getResources().getString(R.string.community_persons, persons);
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
        switch (v.getId()) {
            // Confirm action: places the adapter's current selection in the result Intent under
            // EXTRA_SELECT_COMMUNITY, marks RESULT_OK and closes the screen.
            case R.id.pub_tv_ext:
                Intent backIntent = new Intent();
                backIntent.putParcelableArrayListExtra(EXTRA_SELECT_COMMUNITY,getSelectCommunities());
                setResult(Activity.RESULT_OK, backIntent);
                finish();
                break;
            case R.id.only_select_my_community:// 用自己的小区
                onlySelectMe(true);
                break;

            case R.id.select_other_community:// 点击列表选择器
                onlySelectMe(false);
                break;
        }
    }

    /// 12.get和set方法

    /**
     * @用途 1.得到最终选项中的所有小区
     */
    public ArrayList<NetAroundCommunityInfo> getSelectCommunities() {
        // Returns null if called before exInitView has created the adapter.
        return mAdapter == null ? null : mAdapter.getSelectedCommunitys();
    }
}

/*
 * Shows a grid of sport options fetched from the server and lets the user pick one before moving
 * on. exInitView builds the adapter over mSportItems. exInitAfter sends a GET whose reply reaches
 * onSuccess under WHAT_MSG_GET_SPORTS_LIST, and onSuccess appends the parsed items to that same
 * list and refreshes the grid. Each grid tap updates the adapter's selection and sets the commit
 * button from whether a selected item remains. The commit click passes that item's value and objId
 * to IWantResultActivity.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.want;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.IWantSportAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSMessageNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSportItem;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我想要 选择运动
 */
public class IWantSelectOfSportActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, View.OnClickListener {
    /*常规*/
    public static final String TAG = IWantSelectOfSportActivity.class.getSimpleName();
    /*消息*/
    private static final int WHAT_MSG_GET_SPORTS_LIST = 1;
    /*变量*/
    private IWantSportAdapter mAdapter;
    /**
     * The adapter is built with this list, so onSuccess appends to it in place and then calls
     * notifyDataSetChanged rather than assigning a new list.
     */
    private ArrayList<NetSportItem> mSportItems = new ArrayList<>();
    /*控件*/
    @ViewInject(R.id.ais_tv_ok_btn)
    private TextView mCommitBtn;
    @ViewInject(R.id.ais_gv_select_list)
    private GridView mSportGridView;
    @ViewInject(R.id.ais_title_bar)
    SSTittleBar mTitleBar;
    @ViewInject(R.id.ais_content_container)
    private View mContentView;

    /*启动Activity*/
    public static void start(Activity mActivity) {
        // The bundle is empty because this screen reads no launch arguments.
        Bundle mBundle = new Bundle();
        ExActivity.getInstance(mActivity)
                .start(IWantSelectOfSportActivity.class, mBundle);
    }


    @Override
    protected int exInitLayout() {
        return R.layout.activity_iwant_select_sport;
    }

    @Override
    protected void exInitBundle() {
        /*必须要写*/
        initIble(this, this, null);
    }

    @Override
    protected void exInitView() {
        mTitleBar.setTitle(R.string.want_find_happy, true);
        // Clicks on the title bar's extra view go to onClick, whose pub_tv_ext case opens
        // MainActivity.
        mTitleBar.getExt().setBackgroundResource(R.drawable.back_home);
        mTitleBar.getExt().setVisibility(View.VISIBLE);
        mTitleBar.getExt().setOnClickListener(this);
        /*Adapter*/
        mAdapter = new IWantSportAdapter(IWantSelectOfSportActivity.this, mSportItems);
        mSportGridView.setAdapter(mAdapter);
        /*设置点击事件*/
        mSportGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The button state is read from getSelectItem after the update rather than from
                // the tapped position, because updateSelect decides whether anything stays
                // selected. Non-null enables the button with the ss_fb714c color, and null
                // disables it and turns it gray.
                mAdapter.updateSelect(position);
                if (mAdapter.getSelectItem() != null) {
                    mCommitBtn.setEnabled(true);
                    mCommitBtn.setBackgroundColor(getResources().getColor(R.color.ss_fb714c));
                } else {
                    mCommitBtn.setEnabled(false);
                    mCommitBtn.setBackgroundColor(getResources()
                            .getColor(R.color.btn_gray_normal));
                }
            }
        });
        /*提交事件*/
        mCommitBtn.setOnClickListener(this);
    }

    /**
     * getActionCommon fills the path template with the admin user's token, and the reply comes
     * back to onSuccess tagged WHAT_MSG_GET_SPORTS_LIST.
     */
    @Override
    protected void exInitAfter() {
        /*网络请求*/
        requestGet(SSMessageNet.getInstance().getActionCommon("users/doSomethingList/<token>/",
                SSApplication.getInstance().getAdminUser().token),
                WHAT_MSG_GET_SPORTS_LIST, true);
    }

    /**
     * Supplies request parameters by message code; any code other than WHAT_MSG_GET_SPORTS_LIST
     * gets null.
     */
    @Override
    public Map<String, String> onInitNet(int what) {
        HashMap<String, String> params = null;
        switch (what) {
            case WHAT_MSG_GET_SPORTS_LIST:
                params = SSGenerateNet.getInstance().generateParamExt(null);
                break;
        }
        return params;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        if (!ExIs.getInstance().isEmpty(result)) {
            // Only a parsed result with status 1 counts as success. A null parse is only logged,
            // and any other status is logged and its server message shown as a toast.
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_MSG_GET_SPORTS_LIST:
                        // The data field is parsed without its element type, so it is turned back
                        // into JSON and parsed again as a list of NetSportItem.
                        String sportJson = new Gson().toJson(net.data);
                        List<NetSportItem> mSpiList = ExConvert.getInstance().getString2List(sportJson, NetSportItem.class);
                        // The content container is shown only for a non-empty list. Because items
                        // are appended, a second successful reply would add its items after the
                        // first ones.
                        if (!ExIs.getInstance().isEmpty(mSpiList)) {
                            mContentView.setVisibility(View.VISIBLE);
                            mSportItems.addAll(mSpiList);
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            } else {
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
                }
            }

        }
    }

    /**
     * Failures are not handled, so the grid and container stay as they were.
     */
    @Override
    public void onError(int what, int statusCode, String message, String userDef) {

    }

    @Override
    public String[] onInitReceive() {
        // An empty array registers no broadcast actions, so onReceive has nothing to handle.
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /*返回首页*/
            case R.id.pub_tv_ext:
                MainActivity.startNew(mActivity);
                break;
            /*提交选择*/
            case R.id.ais_tv_ok_btn:
                // The method reads curItem's fields without a null check, so it relies on the
                // button being enabled only while getSelectItem is non-null.
                NetSportItem curItem = mAdapter.getSelectItem();
                IWantResultActivity.startByPlay(IWantSelectOfSportActivity.this, curItem.value, curItem.objId);
                break;

        }
    }
}

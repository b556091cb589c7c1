/*
 * Shows the newcomer task screen: it fetches the user's task detail from the server, lists the
 * sub-tasks, shows the days remaining, and opens a lottery link once progress reaches 100.
 * exInitView wires up the list and the lottery button and marks the newcomer overlay as seen for
 * this user. exInitAfter sends the detail request, whose response arrives in onSuccess. The detail
 * request and the lottery-URL request both use request code 0, so the shared lotteryFlg field
 * decides in onSuccess whether a response is read as task detail or as a URL to open. The progress
 * field, filled from the detail, gates the lottery button.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExPerference;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.NoviceTaskAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetNoviceDetail;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSubTask;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.QuestionPublicSendActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.FragmentQuestionMain;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @ 描述：新手任务
 */
public class NoviceTaskActivity extends SSBaseActivity implements ExNetIble,View.OnClickListener{

    public static final String TAG = NoviceTaskActivity.class.getSimpleName();

    /**
     * Action values the server sends in each sub-task; onItemClick matches them to pick where an
     * unfinished task leads.
     */
    public static final String CLICK_ACTION_INVITATION = "invitation";
    public static final String CLICK_ACTION_RELEASE = "release";
    public static final String CLICK_ACTION_SHARE = "share";
    public static final String CLICK_ACTION_COMMENT = "comment";
    public static final String CLICK_ACTION_PRAISE = "praise";
    /**
     * Request code used by the detail request and, as a literal 0, by the lottery-URL request, so
     * onSuccess and onError cannot tell the two apart by this value alone.
     */
    private static final int WHAT_GET_NOVICE_DETAIL = 0;// 新手任务

    /**
     * Backing list handed to the adapter; it is cleared and refilled in place so the same instance
     * stays bound to the list view.
     */
    private ArrayList<NetSubTask> mSubTasks = new ArrayList<>();
    private NoviceTaskAdapter mAdapter;
    /**
     * Task completion percentage from the last detail response; it stays 0 until one arrives, so
     * until then the lottery button only shows the not-finished dialog.
     */
    public int progress ;
    @ViewInject(R.id.pub_title_bar)
    private SSTittleBar mTitleBar;
    @ViewInject(R.id.lv_novice_task_list)
    private ListView mListView;
    @ViewInject(R.id.tv_novice_finish_time)
    private TextView mFinishTime;
    @ViewInject(R.id.rl_novice_finish_time_container)
    private View mTimeContainer;
    @ViewInject(R.id.novice_lottery)
    private Button mNoviceLotteryBtn;
    /**
     * 0 while code-0 responses should be parsed as task detail, 1 after the lottery-URL request is
     * sent; only exInitView sets it back to 0.
     */
    private int lotteryFlg = 0;
    /**
     * @param activity 当前activity
     * @功能描述 启动新手任务页面
     */
    public static void start(Activity activity) {
        ExActivity.getInstance(activity).start(NoviceTaskActivity.class);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_novice_task;
    }

    @Override
    protected void exInitBundle() {
        // Registers this activity as the callback for requestGet, so responses reach onSuccess and
        // onError.
        initIble(this, null, null);
    }

    @Override
    protected void exInitView() {
        mTitleBar.setTitle(R.string.novice_gift, true);

        mNoviceLotteryBtn.setOnClickListener(this);
        lotteryFlg = 0;

        mAdapter = new NoviceTaskAdapter(this,mSubTasks);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                NetSubTask subTask = mSubTasks.get(position);
                // Finished tasks (status true) are ignored. For an unfinished task the action
                // picks a destination and this activity finishes, except when release is blocked
                // by verification; an action matching none of the constants does nothing.
                if(!subTask.status){ // 未完成任务
                    if(CLICK_ACTION_PRAISE.equals(subTask.action)){ // 去Tab2
                        // Praise and share both select tab 2 with type own, while comment selects
                        // tab 1 with an empty type.
                        MainActivity.sendBroadcastOfSelectTabByType(NoviceTaskActivity.this,2,"own");
                        finish();
                    }else if(CLICK_ACTION_COMMENT.equals(subTask.action)){ // 去tab2
                        MainActivity.sendBroadcastOfSelectTabByType(NoviceTaskActivity.this,1,"");
                        finish();
                    }else if(CLICK_ACTION_RELEASE.equals(subTask.action)){ // 去分享界面
                        // Without the authPostQuestion right the verification screen opens and
                        // this activity stays open.
                        if(!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authPostQuestion")) { // V认证
                            SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                        }else{
                            QuestionPublicSendActivity.start(mActivity,getResources().getString(R.string.tab_share), getResources().getString(R.string.hint_share), "share");
                            finish();
                        }
                    }else if(CLICK_ACTION_SHARE.equals(subTask.action)){ // 去会员中心
                        MainActivity.sendBroadcastOfSelectTabByType(NoviceTaskActivity.this,2,"own");
                        finish();
                    }else if(CLICK_ACTION_INVITATION.equals(subTask.action)){ // 去邀请界面
                        InventingGiftActivity.start(mActivity,"");
                        finish();
                    }
                }
            }
        });
        initNoviceTask();
    }

    /**
     * 功能描述:新手礼包蒙版显示
     *
     */
    private void initNoviceTask(){
        //新手任务蒙版
        String novice_task_window = ExPerference.getInstance(this).getString("novice_task_window","");
        // The stored value is a list of uids, each followed by a semicolon, e.g. 12;34;. Prefixing
        // a semicolon lets the first entry match too: ;12;34; contains ;12;. It also stops uid 3
        // from matching 13, because ;3; is absent. A uid not yet listed triggers the hide
        // broadcast once and is then appended.
        if (! (";" + novice_task_window).contains(";" + SSApplication.getInstance().getAdminUser().uid + ";")) {
            FragmentQuestionMain.sendBroadcastHideNovice(this);
            ExPerference.getInstance(this).putString("novice_task_window", novice_task_window + SSApplication.getInstance().getAdminUser().uid + ";");
        }
    }
    @Override
    protected void exInitAfter() {
        getNoviceDetail();
    }


    @Override
    public Map<String, String> onInitNet(int what) {
        Map<String, String> netParam = null;
        switch (what) {
            case WHAT_GET_NOVICE_DETAIL: // 获取新手详情
                netParam = SSGenerateNet.getInstance().generateParamExt();
                break;
        }

        return netParam;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String url) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        if (ExIs.getInstance().isEmpty(result)) {
            return;
        }
        RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
        // Only status 1 counts as success; any other status is logged and its server message is
        // shown as a toast.
        if (net != null && net.result.status == 1) {
            switch (what) {
                case WHAT_GET_NOVICE_DETAIL: // 获取详情
                    if(lotteryFlg == 1){
                        // For the lottery response, data is taken as the URL and handed to a VIEW
                        // intent, and the detail parse below is skipped.
                        link(net.data.toString());
                        break;
                    }
                    // data is untyped in RequestResult<?>, so it is written back to JSON with Gson
                    // and parsed again into NetNoviceDetail.
                    NetNoviceDetail data = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data),NetNoviceDetail.class);
                    if(data != null){
                        progress = data.progress;
                        // Below 100 the label shows the days left to finish the tasks; at 100 or
                        // more it shows the days left to use the lottery chance. The container is
                        // made visible in both cases.
                        if(data.progress < 100){
                            mTimeContainer.setVisibility(View.VISIBLE);
                            mFinishTime.setText(String.valueOf(data.diffDay) + "天完成任务，");
                        }else{
                            mTimeContainer.setVisibility(View.VISIBLE);
                            mFinishTime.setText("抽奖机会仅剩"+ String.valueOf(data.diffDay) + "天，");
                        }
                        // An empty or missing sub-task list leaves the rows already shown in
                        // place.
                        if(!ExIs.getInstance().isEmpty(data.subTask)){
                            mSubTasks.clear();
                            mSubTasks.addAll(data.subTask);
                            mAdapter.notifyDataSetChanged();
                        }
                    }else{
                        // A payload that does not parse into NetNoviceDetail is reported with the
                        // generic network-error toast.
                        SSToastUtil.getInstance().showBlackOnTop(mActivity,R.string.common_default_net_error);
                    }
                    break;
            }
        } else if (net == null) {
            ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
        } else {
            ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
            SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
        }
    }

    @Override
    public void onError(int what, int statusCode, String error_msg, String url) {
        switch (what) {
            case WHAT_GET_NOVICE_DETAIL: // 获取详情
                // Covers failures of both the detail request and the lottery-URL request, since
                // both use code 0.
                SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.common_default_net_error);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Returns early when the helper reports a rapid repeat click, so a quick double tap does
        // not run the lottery branch twice.
        if (SSExtUtil.getInstance().isFastDoubleClick()) {// 防重复
            return;
        }

        switch (v.getId()) {
            case R.id.novice_lottery:
                // progress comes from the last detail response; until it reaches 100 only an
                // information dialog appears and no request is sent.
                if(progress < 100){
                    new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("您没有完成所有任务~完成任务后可参与抽奖").setNegativeButton("知道了", null).show();
                }else{
                    requestGet(SSUserNet.getInstance().getActionCommon("score/getDuibaUrl/<token>/", SSApplication.getInstance().getAdminUser().userInfo.token), 0, true);
                    // Setting the flag makes onSuccess treat the next code-0 response as the
                    // lottery URL instead of task detail.
                    lotteryFlg = 1;
                }
                break;
        }
    }
    private void link(String url)
    {
        // Hands the URL to whatever app handles ACTION_VIEW for it; Android throws
        // ActivityNotFoundException from startActivity if no app can handle it.
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    };
    /**
     * @功能描述 获取详情
     */
    private void getNoviceDetail() {
        // Builds the request from the signed-in user's token, read through getAdminUser().userInfo
        // without a null check, so a logged-in user is required.
        requestGet(SSUserNet.getInstance().getActionCommon("task/novice/detail/<token>/", SSApplication.getInstance().getAdminUser().userInfo.token), WHAT_GET_NOVICE_DETAIL, true);
    }

}

/*
 * Shows the signed-in user's released questions in a pull-to-refresh list, loading pages by a ts
 * cursor that each response returns. exInitAfter starts the first load with ts 0. The list reply
 * comes back through onSuccess into loadQuestionList, which replaces or extends mAllList, the list
 * the adapter draws from. Row buttons reach onClick, which shares, opens the detail screen, or
 * sends praise and delete requests; their replies also land in onSuccess and are broadcast on to
 * FragmentQuestionSub. The static sendBroadcastOf* helpers let other screens report praise,
 * comment and delete changes; onReceive passes them to mHandler, and exMessage applies them to the
 * matching adapter row.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExCacheLru;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.MyPostQuestionAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.lib.UMengShare;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSQuestionNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPriaseResult;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetReleaseList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetShareDataBean;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.FragmentQuestionSub;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSClickUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSDetailShareDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSGenerateDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的发布界面
 * <p/>
 * <pre>
 * 备注：
 * 个人中心 -> 我发布的
 * </pre>
 */
public class MyPostActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**获取我的发布列表*/
    private static final int WHAT_GET_MY_POST_LIST = 1;
    /**获取我的发布列表-点赞*/
    private static final int WHAT_GET_MY_POST_PRAISE = 2;
    /**获取我的发布列表-删除*/
    private static final int WHAT_GET_MY_POST_DELETE = 3;
    /**获取我的发布列表-取消点赞*/
    private static final int WHAT_GET_MY_POST_CANCEL_PRAISE = 4;
    /**消息-更新我的发布点赞数量*/
    private static final int WHAT_MESSAGE_MY_POST_UPDATE_PRAISE = 1000;
    /**消息-更新我的发布评论数量*/
    private static final int WHAT_MESSAGE_MY_POST_UPDATE_COMMENT = 1001;
    /**消息-删除我的发布*/
    private static final int WHAT_MESSAGE_MY_POST_DELETE = 1002;

    /**
     * The class's simple name prefixes every action and extra key below, which keeps them apart
     * from other screens' broadcasts; the three actions are exactly the ones onInitReceive
     * registers.
     */
    public static final String TAG = MyPostActivity.class.getSimpleName();
    public static final String ACTION_MY_POST_UPDATE_PRAISE = TAG + "my_post_update_praise";
    public static final String ACTION_MY_POST_COMMENT_NUM = TAG + "my_post_comment_num";
    public static final String ACTION_MY_POST_DELETE = TAG + "my_post_delete";
    public static final String EXTRA_MY_POST_PRAISE_COUNT = TAG + "my_post_praise_count";
    public static final String EXTRA_MY_POST_IS_PRAISE = TAG + "my_post_is_praise";
    public static final String EXTRA_MY_POST_COMMENT_COUNT = TAG + "my_post_comment_count";
    public static final String EXTRA_MY_POST_ID = TAG + "my_post_id";


    @ViewInject(R.id.fmu_my_issue_title)
    private SSTittleBar mMyPostTitle;

    /**主OR新列表数据*/
    private ArrayList<NetQuestion> mAllList = new ArrayList<NetQuestion>();
    /**问题Adapter*/
    private MyPostQuestionAdapter mPostQuestionAdapter;
    /**Ts标记*/
    private long mTs = 0;
    /**是否分页*/
    private boolean mIsPage;
    /**主OR新刷新**/
    private boolean mIsRefresh;
    /**
     * Created in exInitView and set as the list's empty view; setRefresh switches it between
     * loading, retry and empty states, so exInitView must run before any setRefresh call, as
     * onNewIntent does.
     */
    private SSRefreshLayout mSflRefresh;
    /**问题列表*/
    @ViewInject(R.id.pub_lv_content)
    private PullToRefreshListView mLvMyPostContent;
    /**缓存页数*/
    private int mCachePageNum = 0;
    /**缓存页数据*/
    private Map<String, List> mCachePageMap = new HashMap<String, List>();

    /**
     * Holds the id of the post whose delete was last confirmed; onSuccess reads it back when the
     * delete reply arrives, to remove that row and broadcast the removal.
     */
    private String objId;

    //==============================================================================================
    // ====================================启动方式=================================================
    //==============================================================================================

    public static void sendBroadcastOfPraise(Context context, String myPostId, String praiseCount) {
        // Marks the post as praised with the new count; any registered MyPostActivity handles it
        // in exMessage under WHAT_MESSAGE_MY_POST_UPDATE_PRAISE.
        Bundle args = new Bundle();
        args.putString(EXTRA_MY_POST_ID, myPostId);
        args.putString(EXTRA_MY_POST_PRAISE_COUNT, praiseCount);
        args.putBoolean(EXTRA_MY_POST_IS_PRAISE, true);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_MY_POST_UPDATE_PRAISE, args);
    }

    /**
     * Same bundle as sendBroadcastOfPraise but with the praise flag false, so the receiver clears
     * isPraise while storing the count.
     */
    public static void sendBroadcastOfUnPraise(Context context, String myPostId, String praiseCount) {
        Bundle args = new Bundle();
        args.putString(EXTRA_MY_POST_ID, myPostId);
        args.putString(EXTRA_MY_POST_PRAISE_COUNT, praiseCount);
        args.putBoolean(EXTRA_MY_POST_IS_PRAISE, false);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_MY_POST_UPDATE_PRAISE, args);
    }

    /**
     * Carries only the id and the new comment count; exMessage writes the count into the row's
     * replyCountStr.
     */
    public static void sendBroadcastOfComment(Context context, String myPostId, String commentCount) {
        Bundle args = new Bundle();
        args.putString(EXTRA_MY_POST_ID, myPostId);
        args.putString(EXTRA_MY_POST_COMMENT_COUNT, commentCount);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_MY_POST_COMMENT_NUM, args);
    }

    /**
     * Only the id is sent; the receiver removes that row and drops the cached list pages.
     */
    public static void sendBroadcastOfDelete(Context context, String myPostId) {
        Bundle args = new Bundle();
        args.putString(EXTRA_MY_POST_ID, myPostId);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_MY_POST_DELETE, args);
    }

    public static void start(Activity activity) {
        ExActivity.getInstance(activity).start(MyPostActivity.class);
    }

    //==============================================================================================
    // ====================================基础方法=================================================
    //==============================================================================================

    @Override
    protected void exMessage(int what, Message msg) {
        // Runs the messages queued by onReceive; each case takes the Bundle from msg.obj and
        // changes only the row whose id matches.
        switch (what) {
            case WHAT_MESSAGE_MY_POST_UPDATE_PRAISE:
                Bundle bundlePraise = (Bundle) msg.obj;
                // If the bundle is missing or the adapter has not been built yet, the message is
                // dropped without effect.
                if (bundlePraise != null && mPostQuestionAdapter != null) {
                    String myPostId = bundlePraise.getString(EXTRA_MY_POST_ID);
                    String praiseCount = bundlePraise.getString(EXTRA_MY_POST_PRAISE_COUNT);
                    boolean isMyPostPraise = bundlePraise.getBoolean(EXTRA_MY_POST_IS_PRAISE);
                    // Returns null when the post is not among the loaded pages; then nothing is
                    // changed and the list is not redrawn.
                    NetQuestion netMyPost = mPostQuestionAdapter.getQuestionById(myPostId);
                    if (netMyPost != null) {
                        netMyPost.praiseCount = praiseCount;
                        netMyPost.isPraise = isMyPostPraise;
                        mPostQuestionAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case WHAT_MESSAGE_MY_POST_UPDATE_COMMENT:
                Bundle bundleComment = (Bundle) msg.obj;
                if (bundleComment != null && mPostQuestionAdapter != null) {
                    String myPostId = bundleComment.getString(EXTRA_MY_POST_ID);
                    String commentCount = bundleComment.getString(EXTRA_MY_POST_COMMENT_COUNT);
                    NetQuestion netMyPost = mPostQuestionAdapter.getQuestionById(myPostId);
                    if (netMyPost != null) {
                        netMyPost.replyCountStr = commentCount;
                        mPostQuestionAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case WHAT_MESSAGE_MY_POST_DELETE:
                Bundle bundleDelete = (Bundle) msg.obj;
                if (bundleDelete != null && mPostQuestionAdapter != null) {
                    String myPostId = bundleDelete.getString(EXTRA_MY_POST_ID);
                    // An empty id is ignored. Otherwise the row is removed and the list request's
                    // cache group is evicted, so a later cached read cannot bring the deleted post
                    // back.
                    if (!ExIs.getInstance().isEmpty(myPostId)) {
                        mPostQuestionAdapter.remove(myPostId);
                        // onInitNet is called again only to get the same "cacheGroupKey" that the
                        // list request's parameters carry.
                        ExCacheLru.getInstance(mContext).removeByGroupKey(onInitNet(WHAT_GET_MY_POST_LIST).get("cacheGroupKey"));
                        mPostQuestionAdapter.notifyDataSetChanged();
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_my_issue;
    }

    @Override
    protected void exInitBundle() {
        // Passes this activity for both its network-callback and broadcast-receiver interfaces;
        // the third argument is null.
        initIble(this, this, null);
    }

    @Override
    protected void exInitView() {
        // 设置刷新模式
        mLvMyPostContent.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置加载模式
        mLvMyPostContent.setOnRefreshListener(this);
        // 设置缺省布局
        mSflRefresh = new SSRefreshLayout(mActivity);
        // The empty view appears only while the adapter has no rows, so the loading, retry and
        // empty states set by setRefresh are seen only then.
        mLvMyPostContent.setEmptyView(mSflRefresh);
        // 设置Adapter
        mPostQuestionAdapter = new MyPostQuestionAdapter(mActivity, mAllList);
        // The adapter wraps mAllList itself, so loadQuestionList changes the rows by editing that
        // list and calling notifyDataSetChanged.
        mLvMyPostContent.setAdapter(mPostQuestionAdapter);
        // Button clicks inside rows are sent to this activity's onClick, which tells them apart by
        // view id and reads the NetQuestion from the view tag.
        mPostQuestionAdapter.setClickListener(this);

        // 禁止HeaderDividers
        mLvMyPostContent.getRefreshableView().setHeaderDividersEnabled(false);
        // 设置OnItemClickListener
        mLvMyPostContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mPostQuestionAdapter != null) {
                    // The click position is shifted down by one to get the adapter index, matching
                    // the header row the refreshable list carries, whose dividers are turned off
                    // above.
                    NetQuestion netQuestion = (NetQuestion) mPostQuestionAdapter.getItem(position - 1);
                    if (netQuestion != null) {
                        goToDetail(netQuestion, "");
                    }
                }
            }
        });
    }

    /**
     * 进入话题详情
     * @param netQuestion
     * @param commentType 普通详情为""，评论为"commentType"
     */
    private void goToDetail(NetQuestion netQuestion, String commentType) {
        // The same click-source string is passed to both detail entry points; onClick also parses
        // it to an int for share statistics.
        String clickSource = "602";
        // An empty commentType opens the plain detail screen; any other value opens it through the
        // comment entry and passes the type on.
        if (ExIs.getInstance().isEmpty(commentType)) {
            DetailPublicQuestionActivity.startOfQuestion(mActivity,netQuestion.categoryName, netQuestion, clickSource);
        } else {
            DetailPublicQuestionActivity.startOfQuestionComment(mActivity,netQuestion.categoryName, netQuestion, clickSource, commentType);
        }
    }

    @Override
    protected void exInitAfter() {
        // A cursor of 0 marks the first page, so the reply replaces the list instead of appending
        // to it.
        mTs = 0;
        mIsPage = true;
        mIsRefresh = true;

        // Sets the title bar text from resources; the true flag is passed through to the title
        // bar.
        mMyPostTitle.setTitle(getString(R.string.person_my_post), true);

        // 显示加载loading
        setRefresh(true, false, false);
        // 获取发布列表
        getMyPostList(false, 0);
    }

    /**
     * The list request gets cache-capable parameters under the "my_post_list" key, and praise,
     * cancel and delete get plain parameters; any other what returns null.
     */
    @Override
    public Map<String, String> onInitNet(int what) {
        Map<String, String> map = null;
        switch (what) {
            case WHAT_GET_MY_POST_LIST:
                map = SSGenerateNet.getInstance().generateParamExtCache(null, "my_post_list");
                break;
            case WHAT_GET_MY_POST_PRAISE:
            case WHAT_GET_MY_POST_DELETE:
            case WHAT_GET_MY_POST_CANCEL_PRAISE:
                map = SSGenerateNet.getInstance().generateParamExt(null);
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String response, boolean isHit, String userDef) {
        // Every raw reply is logged with its request code before any parsing.
        ExLog.getInstance().e(TAG + " ====> result:{" + response + "}/what:{" + what + "}");
        // An empty body counts as a failure for every request type, including praise and delete:
        // the refresh animation stops and the retry layout is shown.
        if (ExIs.getInstance().isEmpty(response)) {
            // 停止刷新
            stopRefreshing();
            // 显示错误
            setRefresh(false, true, false);
        } else {
            // Only the envelope is parsed first, so status can be checked before the typed payload
            // is read; status 1 is the only success value handled.
            RequestResult<?> netResult = ExConvert.getInstance().getString2Cls(response, RequestResult.class);
            if (netResult != null && netResult.result.status == 1) {
                switch (what) {
                    case WHAT_GET_MY_POST_LIST:
                        // 停止刷新
                        stopRefreshing();

                        // 解析列表数据
                        NetReleaseList netReleaseList = ExConvert.getInstance().getString2Cls(new Gson().toJson(netResult.data), NetReleaseList.class);
                        if (netReleaseList != null) {
                            // 加载数据集合
                            loadQuestionList(netReleaseList.questions, netReleaseList.ts, isHit, userDef);
                        } else {
                            // 显示错误
                            setRefresh(false, true, false);
                        }
                        break;
                    case WHAT_GET_MY_POST_DELETE:
                        // The confirmed post is removed by the stored objId, the cached list pages
                        // are dropped, and a success toast is shown; when no rows remain, the
                        // empty layout is set.
                        mPostQuestionAdapter.remove(objId);
                        ExCacheLru.getInstance(mContext).removeByGroupKey(onInitNet(WHAT_GET_MY_POST_LIST).get("cacheGroupKey"));
                        SSToastUtil.getInstance().showGreenOnTop(this, getString(R.string.my_post_delete_success));
                        mPostQuestionAdapter.notifyDataSetChanged();
                        if (mPostQuestionAdapter == null || mPostQuestionAdapter.getCount() == 0 )
                            setRefresh(false,false,true);

                        // Tells FragmentQuestionSub about the deletion, so its list can drop the
                        // same question.
                        FragmentQuestionSub.sendBroadcastOfDelete(mContext, objId);

                        break;
                    case WHAT_GET_MY_POST_PRAISE:
                    case WHAT_GET_MY_POST_CANCEL_PRAISE:
                        // A TypeToken keeps the generic parameter, so data.data is parsed as
                        // NetPriaseResult instead of an untyped value.
                        Type type = new TypeToken<RequestResult<NetPriaseResult>>() {}.getType();
                        Gson gson = new Gson();
                        RequestResult<NetPriaseResult> data = (RequestResult<NetPriaseResult>) ExConvert.getInstance().getString2Cls(response, type);
                        if( data.data != null ) {
                            NetQuestion netQuestion = null ;
                            // When both ids are present, the questionId lookup wins because it is
                            // assigned second.
                            if( !ExIs.getInstance().isEmpty(data.data.activityId)) {
                                netQuestion = mPostQuestionAdapter.getQuestionById(data.data.activityId);
                            }
                            if( !ExIs.getInstance().isEmpty(data.data.questionId)) {
                                netQuestion = mPostQuestionAdapter.getQuestionById(data.data.questionId) ;
                            }

                            // The server's flag and count replace the row's values, and the
                            // matching praise or unpraise broadcast is then sent to
                            // FragmentQuestionSub with the post's objId.
                            if(netQuestion != null) {
                                netQuestion.isPraise = data.data.isPraise;
                                netQuestion.praiseCount = data.data.praiseCount ;
                                mPostQuestionAdapter.notifyDataSetChanged();
                                if(netQuestion.isPraise) {
                                    FragmentQuestionSub.sendBroadcastOfPraise(mContext, netQuestion.objId, netQuestion.praiseCount);
                                } else {
                                    FragmentQuestionSub.sendBroadcastOfUnPraise(mContext, netQuestion.objId, netQuestion.praiseCount);
                                }

                            }
                        }
                        break;
                }
            } else {
                // Reached when the envelope fails to parse or status is not 1; the server message
                // is toasted only when the envelope was parsed, and the retry layout is shown in
                // both cases.
                if (netResult == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + netResult.result.status + "}/message:{" + netResult.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(this, netResult.result.message);
                }
                // 停止刷新
                stopRefreshing();
                // 显示错误
                setRefresh(false, true, false);
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String errorMessage, String userDef) {
        // Any network error, whatever the request, ends the refresh and shows the retry layout
        // after a generic error toast.
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/message{" + errorMessage + "}/what{" + what + "}");
        SSToastUtil.getInstance().showBlackOnTop(this, R.string.tip_net_error);
        // 停止刷新
        stopRefreshing();
        // 显示错误
        setRefresh(false, true, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Starts the refresh animation, then rebuilds the adapter and empty view over the same
        // mAllList and reloads from ts 0.
        super.onNewIntent(intent);
        // 开始刷新
        startRefreshing();
        exInitView();
        exInitAfter();
    }

    //==============================================================================================
    //====================================广播相关====================================================
    //==============================================================================================
    @Override
    public String[] onInitReceive() {
        // Exactly these three actions are handled by onReceive.
        return new String[]{ACTION_MY_POST_UPDATE_PRAISE, ACTION_MY_POST_COMMENT_NUM, ACTION_MY_POST_DELETE};
    }

    @Override
    public void onReceive(Intent intent) {
        // The extras are handed to mHandler as a message, so the row update itself happens in
        // exMessage; a broadcast without extras is ignored.
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        ExLog.getInstance().e("onReceive:" + action);

        if (action.equals(ACTION_MY_POST_UPDATE_PRAISE) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_MY_POST_UPDATE_PRAISE;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        } else if (action.equals(ACTION_MY_POST_COMMENT_NUM) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_MY_POST_UPDATE_COMMENT;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        } else if (action.equals(ACTION_MY_POST_DELETE) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_MY_POST_DELETE;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        }
    }

    //==============================================================================================
    //====================================列表加载====================================================
    //==============================================================================================

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down resets to ts 0, so the reply clears and refills the list; the cached page
        // counter is reset as well.
        mIsRefresh = true;
        mCachePageNum = 0;
        mIsPage = true;
        getMyPostList(true, 0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-up sends the ts saved from the last reply, so the server returns the page after
        // the rows already shown.
        mIsPage = true;
        getMyPostList(true, mTs);
    }

    /**
     * 加载问题列表
     *
     * @param netQuestions
     * @param ts
     */
    private void loadQuestionList(List netQuestions, long ts, boolean isHit, String userDef) {
        // 只要获取到列表接口数据，就应该隐藏加载布局
        long ts_request = ExConvert.getInstance().getString2Long(userDef, -1);
        // Once any list reply arrives, the loading state is cleared and the empty layout is set;
        // it is visible only if the list ends up with no rows.
        setRefresh(false, false, true);

        if (ts_request == 0) {
            mAllList.clear();
            if (!ExIs.getInstance().isEmpty(netQuestions)) {
                mAllList.addAll(netQuestions);
            }
            mPostQuestionAdapter.notifyDataSetChanged();

            ListView lv = mLvMyPostContent.getRefreshableView();
            // Pull-up stays on only when rows reach past the screen. Example: 20 rows with visible
            // positions 0 to 7 gives 7 < 19, so the mode is BOTH; 3 rows with the header fully
            // visible at positions 0 to 3 gives 3 < 2, which is false, so only pull-down stays on.
            if (!ExIs.getInstance().isEmpty(netQuestions) && lv.getLastVisiblePosition() - lv.getFirstVisiblePosition() < mPostQuestionAdapter.getCount() - 1) {
                setListMode(PullToRefreshBase.Mode.BOTH);
            } else {
                setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        } else {
            // An empty later page means there is nothing more to load, so pull-up is turned off; a
            // non-empty page is appended to the end.
            if (ExIs.getInstance().isEmpty(netQuestions)) {
                setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                mAllList.addAll(netQuestions);
                mPostQuestionAdapter.notifyDataSetChanged();
            }
        }

        // 标记ts
        mTs = ts;
    }

    /**
     * 设置List模式
     * @param mode
     */
    private void setListMode(final PullToRefreshBase.Mode mode) {
        // The mode change is posted on mHandler 50 ms later instead of being set right away; calls
        // made within that window run in the same order they were made.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLvMyPostContent.setMode(mode);
            }
        }, 50);
    }

    /**
     * 打开刷新动画的同时刷新数据
     */
    private void startRefreshing() {
        // Jumps back to the first row when the list has children, then starts the auto-refresh
        // animation.
        if (mLvMyPostContent.getChildCount() > 0) {
            mLvMyPostContent.getRefreshableView().setSelection(0);
        }
        mLvMyPostContent.setAutoRefreshing();
    }

    /**
     * 停止刷新动画
     */
    private void stopRefreshing() {
        mLvMyPostContent.onRefreshComplete();
    }

    //==============================================================================================
    //====================================类型方法====================================================
    //==============================================================================================

    @Override
    public void onClick(View v) {
        // The adapter's row buttons and the share dialog's buttons all arrive here, told apart by
        // view id, and each carries its NetQuestion in the view tag.
        switch (v.getId()) {
            case R.id.wdmp_tv_wechat_circles:
                // 分享到微信朋友圈
                NetQuestion netQuestion = (NetQuestion) v.getTag();
                NetShareDataBean cShare = new NetShareDataBean();
                // The share title is the community name plus a fixed suffix. The description is
                // cut to its first 200 characters, so a 350-character text sends characters 0 to
                // 199. The image is the first image's URL, if the question has one.
                cShare.obj.title = netQuestion.community.communityName + getString(R.string.question_text_share);
                if (!ExIs.getInstance().isEmpty(netQuestion.desc)) {
                    if (netQuestion.desc.length() > 200) {
                        cShare.obj.desc = netQuestion.desc.substring(0, 200);
                    } else {
                        cShare.obj.desc = netQuestion.desc;
                    }
                }
                cShare.obj.url = netQuestion.shareUrl;
                if (!ExIs.getInstance().isEmpty(netQuestion.images)) {
                    cShare.obj.image = SSImageUtil.getInstance().getUrl(netQuestion.images.get(0).imageURL);
                }
                cShare.share.feedsId = netQuestion.objId;
                cShare.share.feedsType = "question";
                cShare.share.userId = SSApplication.getInstance().getAdminUser().uid;
                UMengShare.getInstance(mActivity).shareWeChatMoments(cShare);
                SSDetailShareDialog.getInstance().dismiss();
                // 分享统计
                SSClickUtil.clickEvent(mActivity, 16, "分享", ExConvert.getInstance().getString2Int("602", 0));
                break;
            case R.id.wdmp_tv_wechat_friend:
                // 分享到微信好友
                NetQuestion netQuestionFriend = (NetQuestion) v.getTag();
                NetShareDataBean fShare = new NetShareDataBean();
                fShare.obj.title = netQuestionFriend.community.communityName + getString(R.string.question_text_share);
                if (!ExIs.getInstance().isEmpty(netQuestionFriend.desc)) {
                    if (netQuestionFriend.desc.length() > 200) {
                        fShare.obj.desc = netQuestionFriend.desc.substring(0, 200);
                    } else {
                        fShare.obj.desc = netQuestionFriend.desc;
                    }
                }
                fShare.obj.url = netQuestionFriend.shareUrl;
                if (!ExIs.getInstance().isEmpty(netQuestionFriend.images)) {
                    fShare.obj.image = SSImageUtil.getInstance().getUrl(netQuestionFriend.images.get(0).imageURL);
                }
                fShare.share.feedsId = netQuestionFriend.objId;
                fShare.share.feedsType = "question";
                fShare.share.userId = SSApplication.getInstance().getAdminUser().uid;
                UMengShare.getInstance(mActivity).shareWeChat(fShare);
                SSDetailShareDialog.getInstance().dismiss();
                // 分享统计
                SSClickUtil.clickEvent(mActivity, 16, "分享", ExConvert.getInstance().getString2Int("602", 0));
                break;
            case R.id.fmu_my_post_my_delete:
                // Deletion waits for the confirm dialog; only the right-hand button stores the id
                // and sends the delete request.
                final NetQuestion item = (NetQuestion) v.getTag();
                SSGenerateDialog.getInstance().showOperationByOkCancel(mActivity, R.string.my_post_delete_ok, new SSDialogCallback() {
                    @Override
                    public void onClick(int tag, Object object) {
                        if (tag == SSDialogCallback.DIALOG_RIGHT) {
                                objId = item.objId;
                                deleteQuestion(objId);
                        }
                    }
                });
                break;
            case R.id.ifql_etv_content:
                // When the text view reports a link hit, the tap belonged to a link inside the
                // text, so the detail screen is not opened.
                if (v instanceof EmojiconTextView && ((EmojiconTextView)v).linkHit) {
                    break;
                }
                final NetQuestion question = (NetQuestion) v.getTag();
                if (question != null) {
                    goToDetail(question, "");
                }
                break;
            case R.id.ifql_tv_zan_num:
                // Praising requires the "authQADetailPraise" check; if it fails, the verification
                // screen opens and no request is sent.
                if(!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authQADetailPraise")) {
                    SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                    return;
                }
                NetQuestion question_zan = (NetQuestion) v.getTag();
                if (question_zan != null) {
                    // The current isPraise chooses between cancel and praise; the row keeps its
                    // old state until onSuccess applies the server's reply.
                    if (question_zan.isPraise) {
                        requestGet(SSQuestionNet.getInstance().getActionQuestionDoUnPraise("Questions/cancelPraiseQuestion/<questionId>/<token>/", question_zan.objId, SSApplication.getInstance().getAdminUser().token), WHAT_GET_MY_POST_CANCEL_PRAISE, true);
                    } else {
                        requestGet(SSQuestionNet.getInstance().getActionQuestionDoPraise("Questions/praiseQuestion/<questionId>/<token>/", question_zan.objId, SSApplication.getInstance().getAdminUser().userInfo.token), WHAT_GET_MY_POST_PRAISE, true);
                    }
                }
                break;
            case R.id.ifql_tv_comment_num:
                NetQuestion question_comment = (NetQuestion) v.getTag();
                if (question_comment != null) {
                    // The comment counter opens the detail screen through the comment entry point.
                    goToDetail(question_comment, "commentType");
                }
                break;
            case R.id.wdmp_tv_qq:
                // Same share bundle again, sent with shareQQ.
                NetQuestion questionQQ = (NetQuestion) v.getTag();
                NetShareDataBean qShare = new NetShareDataBean();
                qShare.obj.title = questionQQ.community.communityName + getString(R.string.question_text_share);
                if (!ExIs.getInstance().isEmpty(questionQQ.desc)) {
                    if (questionQQ.desc.length() > 200) {
                        qShare.obj.desc = questionQQ.desc.substring(0, 200);
                    } else {
                        qShare.obj.desc = questionQQ.desc;
                    }
                }
                qShare.obj.url = questionQQ.shareUrl;
                if (!ExIs.getInstance().isEmpty(questionQQ.images)) {
                    qShare.obj.image = SSImageUtil.getInstance().getUrl(questionQQ.images.get(0).imageURL);
                }
                qShare.share.feedsId = questionQQ.objId;
                qShare.share.feedsType = "question";
                qShare.share.userId = SSApplication.getInstance().getAdminUser().uid;
                UMengShare.getInstance(mActivity).shareQQ(qShare);
                SSDetailShareDialog.getInstance().dismiss();
                // 分享统计
                SSClickUtil.clickEvent(mActivity, 16, "分享", ExConvert.getInstance().getString2Int("602", 0));
                break;
            case R.id.wdmp_tv_qq_zone:
                // Same share bundle again, sent with shareQZone.
                NetQuestion questionQz = (NetQuestion) v.getTag();
                NetShareDataBean qzShare = new NetShareDataBean();
                qzShare.obj.title = questionQz.community.communityName + getString(R.string.question_text_share);
                if (!ExIs.getInstance().isEmpty(questionQz.desc)) {
                    if (questionQz.desc.length() > 200) {
                        qzShare.obj.desc = questionQz.desc.substring(0, 200);
                    } else {
                        qzShare.obj.desc = questionQz.desc;
                    }
                }
                qzShare.obj.url = questionQz.shareUrl;
                if (!ExIs.getInstance().isEmpty(questionQz.images)) {
                    qzShare.obj.image = SSImageUtil.getInstance().getUrl(questionQz.images.get(0).imageURL);
                }
                qzShare.share.feedsId = questionQz.objId;
                qzShare.share.feedsType = "question";
                qzShare.share.userId = SSApplication.getInstance().getAdminUser().uid;
                UMengShare.getInstance(mActivity).shareQZone(qzShare);
                SSDetailShareDialog.getInstance().dismiss();
                // 分享统计
                SSClickUtil.clickEvent(mActivity, 16, "分享", ExConvert.getInstance().getString2Int("602", 0));
                break;
        }
    }
    //==============================================================================================
    //====================================删除问题====================================================
    //==============================================================================================

    private void deleteQuestion(final String objectId) {
        // Sends a DELETE request to the template path filled with the question id and the user's
        // token; the reply returns to onSuccess as WHAT_GET_MY_POST_DELETE.
        requestDelete(SSUserNet.getInstance().deleteQuestion(
                "Questions/deleteQuestion/<questionId>/<token>/",
                objectId, SSApplication.getInstance().getAdminUser().userInfo.token), WHAT_GET_MY_POST_DELETE, true);
    }

    //==============================================================================================
    //====================================获取问题====================================================
    //==============================================================================================

    private void getMyPostList(boolean isHit, long ts) {
        // ts 0 asks for the first page. The same ts goes into userDef as a string, which is how
        // loadQuestionList later knows which page a reply answers. isHit is false on the first
        // load and true for pull refreshes.
        requestGet(SSUserNet.getInstance().getReleaseQuestions(
                "Questions/myReleasedQuestions/<ts>/<token>/",
                ts, SSApplication.getInstance().getAdminUser().token), WHAT_GET_MY_POST_LIST, isHit, String.valueOf(ts));
    }


    //==============================================================================================
    //====================================辅助方法====================================================
    //==============================================================================================

    /**
     * 设置View
     *
     * @param isLoading 是否正在加载
     * @param isRetry   是否重试
     * @param isEmpty   是否空布局
     */
    private void setRefresh(boolean isLoading, boolean isRetry, boolean isEmpty) {
        // Shows the state layout in the requested state and attaches a new retry listener on each
        // call; pressing retry runs the same path as a pull-down refresh.
        mSflRefresh.show();
        mSflRefresh.setVisibility(isLoading, isRetry, isEmpty);
        mSflRefresh.getError().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPullDownToRefresh(mLvMyPostContent);
            }
        });
    }

    private void setNoMore(ListView lv) {
    }

    private void removeNoMore(ListView lv) {
    }
}

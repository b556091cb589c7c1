/*
 * Shows the signed-in user's collected questions in a pull-to-refresh list that pages by a server
 * timestamp, and keeps those rows in step with changes made on other screens. The static senders
 * broadcast praise, comment-count and delete updates. onReceive turns them into mHandler messages,
 * and exMessage patches or removes the matching adapter row. Requests are keyed by the WHAT_GET
 * codes; onInitNet supplies their parameters, and onSuccess or onError handle the replies. List
 * replies go through loadMyCollectionList, which merges cached and fresh pages using mTs,
 * mIsRefresh, mIsPage and mCachePageMap. Row controls call back into onClick for sharing,
 * praising, opening details and cancelling a follow.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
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
import com.selvoza.android.sixsixneighborhoods.adapter.MyCollectionAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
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
import com.selvoza.android.sixsixneighborhoods.util.ext.HttpUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSDetailShareDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own click, network, broadcast and refresh listener, so every callback below
 * runs against the same fields and adapter.
 */
public class MyCollectionFragment extends SSBaseFragment implements View.OnClickListener, ExNetIble, ExReceiveIble, PullToRefreshBase.OnRefreshListener2<ListView>, RadioGroup.OnCheckedChangeListener {
    /**
     * Request codes passed to requestGet or requestPutByBody; onInitNet and onSuccess switch on
     * the same values.
     */
    private static final int WHAT_GET_MY_COLLECTION_LIST = 1;//我的收藏
    private static final int WHAT_GET_MY_COLLECTION_CANCEL = 2;//取消收藏
    private static final int WHAT_GET_My_COLLECTION_DO_PRAISE = 3;//赞
    private static final int WHAT_GET_MY_COLLECTION_CANCEL_PRAISE = 4;//取消赞
    /**
     * Handler message codes set by onReceive and consumed by exMessage; they sit apart from the
     * request codes 1 to 4.
     */
    private static final int WHAT_MESSAGE_MY_COLLECTION_UPDATE_PRAISE = 1000;
    private static final int WHAT_MESSAGE_MY_COLLECTION_UPDATE_COMMENT = 1001;
    private static final int WHAT_MESSAGE_MY_COLLECTION_DELETE = 1002;
    public static final String TAG = MyCollectionFragment.class.getSimpleName();
    /**
     * Action names are prefixed with TAG, so this one reads
     * "MyCollectionFragmentmy_collection_update_praise".
     */
    public static final String ACTION_MY_COLLECTION_UPDATE_PRAISE = TAG + "my_collection_update_praise";
    public static final String ACTION_MY_COLLECTION_UPDATE_COMMENT_NUM = TAG + "my_collection_update_comment_num";
    public static final String ACTION_MY_COLLECTION_DELETE = TAG + "my_collection_delete";
    /**
     * Bundle keys shared by the static senders and exMessage; all values except the praise flag
     * travel as strings.
     */
    public static final String EXTRA_MY_COLLECTION_ID = TAG + "my_collection_id";
    public static final String EXTRA_MY_COLLECTION_PRAISE_COUNT = TAG + "my_collection_praise_count";
    public static final String EXTRA_MY_COLLECTION_IS_PRAISE = TAG + "my_collection_is_praise";
    public static final String EXTRA_MY_COLLECTION_COMMENT_COUNT = TAG + "my_collection_comment_count";
    @ViewInject(R.id.pub_lv_content)
    private PullToRefreshListView mLvMyCollectionContent;
    /**
     * Zero means the first page; after a page loads, loadMyCollectionList replaces it with the
     * reply's ts, and the next pull-up sends that value.
     */
    private long mTs = 0L;//分页时间戳
    /**
     * Sent as the userDef of each list request and compared with the reply's otherData, so cached
     * pages for another page number are ignored.
     */
    private int mCachePageNum = 0;//本地缓存的页数
    /**
     * Holds each cached page, keyed by its page-number string, until the network reply for that
     * page arrives and is merged with it.
     */
    private Map<String, List> mCachePageMap = new HashMap<>();//缓存数据map
    /**
     * Row list handed to the adapter in exInitView; a refresh clears and refills it.
     */
    private List<NetQuestion> mAllList = new ArrayList<>();
    /**
     * Id of the row whose follow is being cancelled; the WHAT_GET_MY_COLLECTION_CANCEL success
     * branch reads it.
     */
    private String objId;
    private SSRefreshLayout mSflRefresh;
    /**
     * When true, the next list reply that reaches the end of loadMyCollectionList stores its ts
     * into mTs and clears the flag.
     */
    private boolean mIsPage;
    /**
     * When true, the next list reply replaces all rows instead of going through the adapter's
     * setData path.
     */
    private boolean mIsRefresh;
    /**
     * Footer built only when needed; removeNoMore nulls it.
     */
    private SSNoMoreLayout mVNoMore;
    private NetReleaseList myCollectionList;
    private MyCollectionAdapter myCollectionAdapter;

    /**
     * 收藏帖子时，操作页与栏目列表点赞
     */
    public static void sendBroadcastOfPraise(Context context, String myCollectionId, String praiseCount) {
        Bundle bundle = new Bundle();
        bundle.putString(MyCollectionFragment.EXTRA_MY_COLLECTION_ID, myCollectionId);
        bundle.putString(MyCollectionFragment.EXTRA_MY_COLLECTION_PRAISE_COUNT, praiseCount);
        bundle.putBoolean(MyCollectionFragment.EXTRA_MY_COLLECTION_IS_PRAISE, true);
        ExAndroid.getInstance(context).sendBroadcast(MyCollectionFragment.ACTION_MY_COLLECTION_UPDATE_PRAISE, bundle);
    }

    /**
     * 收藏帖子时，操作页与栏目列表取消点赞
     */
    public static void sendBroadcastOfUnPraise(Context context, String myCollectionId, String praiseCount) {
        Bundle bundle = new Bundle();
        bundle.putString(MyCollectionFragment.EXTRA_MY_COLLECTION_ID, myCollectionId);
        bundle.putString(MyCollectionFragment.EXTRA_MY_COLLECTION_PRAISE_COUNT, praiseCount);
        bundle.putBoolean(MyCollectionFragment.EXTRA_MY_COLLECTION_IS_PRAISE, false);
        ExAndroid.getInstance(context).sendBroadcast(MyCollectionFragment.ACTION_MY_COLLECTION_UPDATE_PRAISE, bundle);
    }

    /**
     * 收藏帖子时，更新评论数量
     */
    public static void sendBroadcastOfComment(Context context, String myCollectionId, String commentCount) {
        Bundle bundle = new Bundle();
        bundle.putString(MyCollectionFragment.EXTRA_MY_COLLECTION_ID, myCollectionId);
        bundle.putString(MyCollectionFragment.EXTRA_MY_COLLECTION_COMMENT_COUNT, commentCount);
        ExAndroid.getInstance(context).sendBroadcast(MyCollectionFragment.ACTION_MY_COLLECTION_UPDATE_COMMENT_NUM, bundle);
    }

    /**
     * 收藏帖子时，操作页与栏目列表取消收藏
     */
    public static void sendBroadcastOfDelete(Context context, String myCollectionId) {
        Bundle bundle = new Bundle();
        bundle.putString(MyCollectionFragment.EXTRA_MY_COLLECTION_ID, myCollectionId);
        ExAndroid.getInstance(context).sendBroadcast(MyCollectionFragment.ACTION_MY_COLLECTION_DELETE, bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_my_collection;
    }

    @Override
    protected void exInitBundle() {
        initIble(this, this, null);
    }

    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            case WHAT_MESSAGE_MY_COLLECTION_UPDATE_PRAISE: {
                Bundle bundle = (Bundle) msg.obj;
                if (bundle != null) {
                    if (myCollectionAdapter != null) {
                        String myCollectionId = bundle.getString(EXTRA_MY_COLLECTION_ID);
                        String praiseCount = bundle.getString(EXTRA_MY_COLLECTION_PRAISE_COUNT);
                        boolean isPraise = bundle.getBoolean(EXTRA_MY_COLLECTION_IS_PRAISE);
                        // Looks the row up by id, so an update for a question that is not loaded
                        // here changes nothing.
                        NetQuestion question = myCollectionAdapter.getQuestionById(myCollectionId);
                        if (question != null) {
                            question.isPraise = isPraise;
                            question.praiseCount = praiseCount;
                            myCollectionAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case WHAT_MESSAGE_MY_COLLECTION_UPDATE_COMMENT: {
                Bundle bundle = (Bundle) msg.obj;
                if (bundle != null) {
                    if (myCollectionAdapter != null) {
                        String myCollectionId = bundle.getString(EXTRA_MY_COLLECTION_ID);
                        String commentCount = bundle.getString(EXTRA_MY_COLLECTION_COMMENT_COUNT);
                        NetQuestion question = myCollectionAdapter.getQuestionById(myCollectionId);
                        if (question != null) {
                            question.replyCountStr = commentCount;
                            myCollectionAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case WHAT_MESSAGE_MY_COLLECTION_DELETE: {
                Bundle bundle = (Bundle) msg.obj;
                if (bundle != null) {
                    if (myCollectionAdapter != null) {
                        String myCollectionId = bundle.getString(EXTRA_MY_COLLECTION_ID);
                        // An empty id is skipped, so no row removal or cache clearing happens for
                        // it.
                        if (!ExIs.getInstance().isEmpty(myCollectionId)) {
                            myCollectionAdapter.remove(myCollectionId);
                            // Drops the cached collection pages under the group key from the same
                            // map onInitNet builds for the list request, so a later cached load
                            // cannot bring back the removed row.
                            ExCacheLru.getInstance(mContext).removeByGroupKey(onInitNet(MyCollectionFragment.WHAT_GET_MY_COLLECTION_LIST).get("cacheGroupKey"));
                            myCollectionAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
        }
    }


    @Override
    protected void exInitView(View rootView) {
        // Created before the adapter because it becomes the list's empty view at the end of this
        // method and is reused by setRefresh.
        mSflRefresh = new SSRefreshLayout(mActivity);
        // BOTH enables pull-down refresh and pull-up paging; loadMyCollectionList narrows it to
        // PULL_FROM_START when no more pages exist.
        mLvMyCollectionContent.setMode(PullToRefreshBase.Mode.BOTH);
        mLvMyCollectionContent.setOnRefreshListener(this);
        mLvMyCollectionContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are shifted by one for the refresh header, so tapping position 1
                // opens adapter item 0; the bound check skips taps past the last row, such as the
                // no-more footer.
                if (myCollectionAdapter != null && position - 1 < myCollectionAdapter.getCount()) {
                    NetQuestion question = (NetQuestion) myCollectionAdapter.getItem(position - 1);
                    goToDetail(question, "");
                }
            }
        });
        mLvMyCollectionContent.getRefreshableView().setHeaderDividersEnabled(false);

        // The adapter gets mAllList here, which loadMyCollectionList later clears and refills on
        // refresh.
        myCollectionAdapter = new MyCollectionAdapter(mActivity, mAllList);
        mLvMyCollectionContent.setAdapter(myCollectionAdapter);
        mLvMyCollectionContent.setEmptyView(mSflRefresh);

    }

    @Override
    protected void exInitAfter() {
        mTs = 0L;
        mIsPage = true;
        mIsRefresh = true;
        setRefresh(true, false, false);
        getFollowupQuestions( false);
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        Map<String, String> map = null;
        switch (what) {
            case WHAT_GET_MY_COLLECTION_LIST://我的收藏
                map = SSGenerateNet.getInstance().generateParamExtCache(null, "my_collection_list");
                break;
            case WHAT_GET_MY_COLLECTION_CANCEL://取消关注
            case WHAT_GET_My_COLLECTION_DO_PRAISE://赞
            case WHAT_GET_MY_COLLECTION_CANCEL_PRAISE://取消赞
                map = SSGenerateNet.getInstance().generateParamExt(null);
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        // 操作成功
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        // 服务器消息返回为空的判断，此处根据需求而定、
        if (ExIs.getInstance().isEmpty(result)) {
            setRefresh(false, true, false);
            return;
        }

        // 数据类按Gson规则设置，并解析
        RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
        if (net == null || net.result.status != 1) {
            // 操作处理失败
            if (net == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                // Shows the server's own message on failure.
                SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
            }
            setRefresh(false, true, false);
            return;
        }
        // 处理正常的业务逻辑等
        switch (what) {
            case WHAT_GET_MY_COLLECTION_LIST:
                // Stops the pull spinner before the list is parsed and merged.
                stopRefreshing();
                // net.data is untyped in the envelope, so it is turned back into JSON and parsed
                // as NetReleaseList.
                myCollectionList = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetReleaseList.class);
                // userDef carries the page number string sent by getFollowupQuestions, e.g. "0",
                // which loadMyCollectionList checks against mCachePageNum.
                loadMyCollectionList(myCollectionList.questions, myCollectionList.ts, isCache, userDef);
                break;

            case WHAT_GET_MY_COLLECTION_CANCEL:
                // Uses the objId saved in onClick, then clears the cached list group so it is not
                // reused.
                myCollectionAdapter.remove(objId);
                myCollectionAdapter.notifyDataSetChanged();
                ExCacheLru.getInstance(mContext).removeByGroupKey(onInitNet(WHAT_GET_MY_COLLECTION_LIST).get("cacheGroupKey"));
                SSToastUtil.getInstance().showGreenOnTop(mActivity,getString(R.string.my_collection_follow_up_cancel));
                // If that was the last row, switches the empty view to its empty state.
                if(myCollectionAdapter==null||myCollectionAdapter.getCount()==0){
                    setRefresh(false, false, true);
                }
                break;
             case WHAT_GET_My_COLLECTION_DO_PRAISE://赞
            case WHAT_GET_MY_COLLECTION_CANCEL_PRAISE://取消赞
                // A TypeToken keeps the generic NetPriaseResult type, which a plain class literal
                // would lose, so the whole reply is parsed again with a typed payload.
                Type priseType = new TypeToken<RequestResult<NetPriaseResult>>() {
                }.getType();
                Gson gson = new Gson();
                RequestResult<NetPriaseResult> data = (RequestResult<NetPriaseResult>) ExConvert.getInstance().getString2Cls(result, priseType);
                if (data.data != null) {
                    NetQuestion question = null;
                    // The row is found by activityId or questionId; when both are set, the
                    // questionId lookup runs last and wins.
                    if (!ExIs.getInstance().isEmpty(data.data.activityId)) {
                        question = myCollectionAdapter.getQuestionById(data.data.activityId);
                    }
                    if (!ExIs.getInstance().isEmpty(data.data.questionId)) {
                        question = myCollectionAdapter.getQuestionById(data.data.questionId);
                    }
                    if (question != null) {
                        question.isPraise = data.data.isPraise;
                        question.praiseCount = data.data.praiseCount;
                        myCollectionAdapter.notifyDataSetChanged();
                        // Sends the new praise state to FragmentQuestionSub's list so it shows the
                        // same count.
                        if (question.isPraise) {
                            FragmentQuestionSub.sendBroadcastOfPraise(mContext, question.objId, question.praiseCount);
                        } else {
                            FragmentQuestionSub.sendBroadcastOfUnPraise(mContext, question.objId, question.praiseCount);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/mesaage{" + message + "}/what{" + what + "}");
        SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
        stopRefreshing();
        setRefresh(false, true, false);
    }

    @Override
    public String[] onInitReceive() {
        return new String[]{ACTION_MY_COLLECTION_UPDATE_PRAISE, ACTION_MY_COLLECTION_UPDATE_COMMENT_NUM, ACTION_MY_COLLECTION_DELETE};
    }

    @Override
    public void onReceive(Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        ExLog.getInstance().e("onReceive:" + action);
        if (action.equals(ACTION_MY_COLLECTION_UPDATE_PRAISE) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_MY_COLLECTION_UPDATE_PRAISE;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        } else if (action.equals(ACTION_MY_COLLECTION_UPDATE_COMMENT_NUM) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_MY_COLLECTION_UPDATE_COMMENT;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        } else if (action.equals(ACTION_MY_COLLECTION_DELETE) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_MY_COLLECTION_DELETE;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        mTs = 0L;
        mIsRefresh = true;
        mCachePageNum = 0;
        mIsPage = true;
        // Pull-down passes false and pull-up passes true to requestGet's third argument.
        getFollowupQuestions( false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        mIsPage = true;
        // 加载更多获取下一页数据
        getFollowupQuestions( true);
    }

    private void getFollowupQuestions( boolean isRefresh) {
        // Fills the ts and token slots of the path and sends mCachePageNum as a string as userDef,
        // which comes back to onSuccess.
        requestGet(SSUserNet.getInstance().getFollowupQuestions("Questions/myFollowupQuestions/<ts>/<token>/", mTs, SSApplication.getInstance().getAdminUser().token), WHAT_GET_MY_COLLECTION_LIST, isRefresh, mCachePageNum + "");
    }

    private void getCancelFollowUp(String category, String objectId) {
        // The reply is handled as WHAT_GET_MY_COLLECTION_CANCEL, which reads objId; the body comes
        // from SSGenerateNet.
        requestPutByBody(SSUserNet.getInstance().getCancelFollowup("users/cancelFollowup/<category>/<id>/<token>/", category, objectId, SSApplication.getInstance().getAdminUser().userInfo.token), SSGenerateNet.getInstance().getBody(), WHAT_GET_MY_COLLECTION_CANCEL, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wdmp_tv_wechat_circles://微信朋友圈分享
                NetQuestion netQuestion = (NetQuestion) v.getTag();
                NetShareDataBean cShare = new NetShareDataBean();
                // The share title is the community name plus a fixed share suffix string.
                cShare.obj.title = netQuestion.community.communityName + getString(R.string.question_text_share);
                if (!ExIs.getInstance().isEmpty(netQuestion.desc)) {
                    // Descriptions longer than 200 characters are cut to the first 200, so a
                    // 350-character text keeps characters 0 to 199; an empty one leaves desc
                    // unset.
                    if (netQuestion.desc.length() > 200) {
                        cShare.obj.desc = netQuestion.desc.substring(0, 200);
                    } else {
                        cShare.obj.desc = netQuestion.desc;
                    }
                }

                cShare.obj.url = netQuestion.shareUrl;
                if (!ExIs.getInstance().isEmpty(netQuestion.images)) {
                    // Only the first image is shared, resolved to a full address by SSImageUtil.
                    cShare.obj.image = SSImageUtil.getInstance().getUrl(netQuestion.images.get(0).imageURL);
                }
                cShare.share.feedsId = netQuestion.objId;
                cShare.share.feedsType = "question";
                cShare.share.userId = SSApplication.getInstance().getAdminUser().uid;
                UMengShare.getInstance(mActivity).shareWeChatMoments(cShare);
                // Closes the share dialog and records the click with the same arguments that every
                // share case here uses.
                SSDetailShareDialog.getInstance().dismiss();
                SSClickUtil.clickEvent(mActivity, 16, "分享", ExConvert.getInstance().getString2Int("601", 0));
                break;
            case R.id.wdmp_tv_wechat_friend://微信朋友分享
                // Builds the same share data as the case above and sends it to a different share
                // target.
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
                SSClickUtil.clickEvent(mActivity, 16, "分享", ExConvert.getInstance().getString2Int("601", 0));
                break;

            case R.id.ifql_etv_content://到帖子详情
                NetQuestion question = (NetQuestion) v.getTag();
                if (question != null) {
                    goToDetail(question, "");
                }
                break;
            case R.id.ifql_tv_zan_num://赞
                // Without praise permission, opens the verification screen and sends no request.
                if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authQADetailPraise")) {
                    SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                    return;
                }
                NetQuestion item1 = (NetQuestion) v.getTag();
                if (item1 != null) {
                    // The row's current isPraise chooses between the cancel and the praise
                    // request; the row is only updated once onSuccess gets the server's new state.
                    if (item1.isPraise) {
                        requestGet(SSQuestionNet.getInstance().getActionQuestionDoUnPraise("Questions/cancelPraiseQuestion/<questionId>/<token>/", item1.objId, SSApplication.getInstance().getAdminUser().token), WHAT_GET_MY_COLLECTION_CANCEL_PRAISE, true);
                    } else {
                        requestGet(SSQuestionNet.getInstance().getActionQuestionDoPraise("Questions/praiseQuestion/<questionId>/<token>/", item1.objId, SSApplication.getInstance().getAdminUser().userInfo.token), WHAT_GET_My_COLLECTION_DO_PRAISE, true);
                    }
                }
                break;

            case R.id.ifql_tv_comment_num://跳转到回复列表
                NetQuestion questionComment = (NetQuestion) v.getTag();
                if (questionComment != null) {
                    // A non-empty type makes goToDetail open the comment view instead of the plain
                    // detail.
                    goToDetail(questionComment, "commentType");
                }
                break;
            case R.id.ifql_tv_star://取消关注
                // Repeated quick taps are ignored; with no network a toast is shown and nothing is
                // removed.
                if (!Utility.isFastClick()) {
                    if (!HttpUtil.isNetworkAvailable(mActivity)) {
                        SSToastUtil.getInstance().showBlackOnTop(mActivity, getString(R.string.common_default_net_error));
                        return;
                    }
                    NetQuestion item = (NetQuestion) v.getTag();
                    // Saved for onSuccess, and the row is removed at once, before the server
                    // answers.
                    objId = item.objId;
                    myCollectionAdapter.remove(objId);
                    getCancelFollowUp("question", objId);
                }
                break;
            case R.id.wdmp_tv_qq:
                // Same share building as the cases above, for another share target.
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
                SSClickUtil.clickEvent(mActivity, 16, "分享", ExConvert.getInstance().getString2Int("601", 0));
                break;
            case R.id.wdmp_tv_qq_zone:
                // Same share building as the cases above, for another share target.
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
                SSClickUtil.clickEvent(mActivity, 16, "分享", ExConvert.getInstance().getString2Int("601", 0));
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    /**
     * An empty commentType opens the question detail; any other value opens its comment view. Both
     * pass the fixed source "601".
     */
    private void goToDetail(NetQuestion question, String commentType) {
        String clickSource = "601";
        if (ExIs.getInstance().isEmpty(commentType)) {
            DetailPublicQuestionActivity.startOfQuestion(mActivity, question.categoryName, question, clickSource);
        } else {
            DetailPublicQuestionActivity.startOfQuestionComment(mActivity, question.categoryName, question, clickSource, commentType);
        }

    }


    /**
     * 加载更多，刷新数据
     *
     * @param list      数据
     * @param ts        分页值
     * @param otherData 缓存页码
     */
    private void loadMyCollectionList(List list, long ts, boolean isCache, String otherData) {
        if (null == list) {
            setRefresh(false, false, true);
            return;
        }

        if (0 == list.size()) {
            // An empty first page shows the empty view and turns pull-up off.
            if (0L == mTs) {
                // 数据为空需要处理的数据
                setRefresh(false, false, true);
                mLvMyCollectionContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // 执行分页
            if (0L < mTs
                    && !isCache) {
                setNoMore(mLvMyCollectionContent.getRefreshableView());
                setRefresh(false, false, true);
                mLvMyCollectionContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            return;
        }

        // A cached reply for a page number other than mCachePageNum is stale; e.g. with
        // mCachePageNum 0, only otherData "0" gets through.
        if (isCache
                && !otherData.equals(mCachePageNum + "")) {
            return;
        }

        if (isCache) {
            // Keeps the cached page so the network reply for the same page number can be merged
            // with it below.
            mCachePageMap.put(otherData, list);
        }

        // A non-empty page means more may follow, so the no-more footer goes and pull-up paging
        // returns.
        removeNoMore(mLvMyCollectionContent.getRefreshableView());
        mLvMyCollectionContent.setMode(PullToRefreshBase.Mode.BOTH);

        // 下拉刷新，直接清除数据加载
        if (mIsRefresh) {
            // Refresh replaces every row and clears the flag, so later replies in this session
            // take the merge path.
            mAllList.clear();
            mAllList.addAll(list);
            myCollectionAdapter.notifyDataSetChanged();
            mIsRefresh = false;
        } else {
            if (isCache) {
                myCollectionAdapter.setData(list);
            } else {
                // A network reply passes the adapter both the cached rows stored for this page and
                // the fresh rows, then drops the cached entry.
                List removeList = mCachePageMap.get(otherData);
                myCollectionAdapter.setData(removeList, list);
                mCachePageMap.remove(otherData);
            }
            myCollectionAdapter.setData(list);
            myCollectionAdapter.notifyDataSetChanged();
        }

        myCollectionAdapter.setClickListener(this);
        // mTs moves only once per request: if the cached reply comes first it stores its ts and
        // clears mIsPage, so the network reply for the same request leaves mTs as the cache set
        // it.
        if (mIsPage) {
            mTs = ts;
            mIsPage = false;
        }
    }

    /**
     * 启动刷新，显示刷新的进度条
     */
    private void startRefreshing() {
        // Scrolls to the top first when rows exist, then triggers the refresh as if pulled.
        if (mLvMyCollectionContent.getChildCount() > 0) {
            mLvMyCollectionContent.getRefreshableView().setSelection(0);
        }
        mLvMyCollectionContent.setAutoRefreshing();
    }

    /**
     * 停止刷新，隐藏加载进度条
     */
    private void stopRefreshing() {
        mLvMyCollectionContent.onRefreshComplete();
    }

    /**
     * Removing before adding keeps a single no-more footer even when this runs more than once.
     */
    private void setNoMore(ListView listView) {
        if (null == mVNoMore) {
            mVNoMore = new SSNoMoreLayout(mContext);
        }
        listView.removeFooterView(mVNoMore);
        listView.addFooterView(mVNoMore);
    }

    /**
     * The three flags choose loading, error or empty; each call sets a new click handler on the
     * error view that re-runs the pull-down refresh from page zero.
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        mSflRefresh.show();
        mSflRefresh.setVisibility(isLoading, isError, isEmpty);
        mSflRefresh.getError().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPullDownToRefresh(mLvMyCollectionContent);
            }
        });
    }

    /**
     * Nulls the footer after removing it, so the next setNoMore creates a fresh one.
     */
    private void removeNoMore(ListView listView) {
        if (null != mVNoMore) {
            listView.removeFooterView(mVNoMore);
            mVNoMore = null;
        }
    }
}

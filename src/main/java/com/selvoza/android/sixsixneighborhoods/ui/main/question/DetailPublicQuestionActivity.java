/*
 * Shows one neighbourhood post as a header view above a paged, pull-to-refresh list of its
 * comments, and carries out praise, collection, report, delete, adopt, thank, copy and share
 * actions on it. It opens either with an ID only, fetching the full detail, or with a list object
 * that is drawn at once while a partial request fetches the current user's fields. Each request
 * carries a WHAT code: onInitNet supplies parameters and cache keys for it, and onSuccess
 * dispatches on the same code to update mQuestion and the adapters and to broadcast changes to the
 * list screens. Comments page by the timestamp cursor mTs, and cached pages are swapped for
 * network pages through mCachePageMap.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.selvoza.android.sixsixneighborhoods.adapter.EmptyAdapter;
import com.selvoza.android.sixsixneighborhoods.adapter.QuestionCommentAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.lib.UMengShare;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSQuestionNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetAdoptedReply;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetComment;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCommentList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCommentOperResult;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCommentReply;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetMyReply;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPriaseResult;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetShareDataBean;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetTag;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.FragmentHomeMain;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.CommentSendActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.DetailImageActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MyCollectionFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MyPostActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MyReplyFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.OtherPostFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.OtherReplyFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAtStringUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSQuestionUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.QImgGridLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSDetailCommentDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSDetailMoreDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSDetailShareDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSGenerateDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserIcon;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邻里详情（求助、分享、广告帖子）
 */
public class DetailPublicQuestionActivity extends SSBaseActivity
        implements
        ExNetIble,
        ExReceiveIble,
        View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * TAG is the prefix of the broadcast action and of every extra key below.
     */
    public static final String TAG = DetailPublicQuestionActivity.class
            .getSimpleName();
    // 其他Activity发来的
    // 新评论
    public static final String ACTION_ADD_COMMENT_OBJECT = TAG
            + "add_comment_object";
    /**
     * Keys are concatenated with no separator, so EXTRA_TITLE is
     * "DetailPublicQuestionActivitytitle".
     */
    public static final String EXTRA_TITLE = TAG + "title";
    public static final String EXTRA_QUESTION_ID = TAG + "question_id";
    public static final String EXTRA_CLICK_SOURCE = TAG + "click_source";
    public static final String EXTRA_COMMENT_TYPE = TAG + "comment_type";
    public static final String EXTRA_COMMENT_OBJECT = TAG + "comment_object";
    public static final String EXTRA_QUESTION_OBJECT = TAG + "question_object";
    public static final String EXTRA_COMMENT_REPLY_COUNT = TAG
            + "comment_reply_count";
    /**
     * EXTRA_TYPE decides which extra exInitBundle reads: the ID for TYPE_DEFAULT or the parcelled
     * post for TYPE_QUESTION_LIST.
     */
    public static final String EXTRA_TYPE = TAG + "type";

    /**
     * Request codes go out with each request and come back to onInitNet and onSuccess, which
     * choose parameters and result handling by them.
     */
    private static final int WHAT_QUESTION_GET_DETAIL = 1;
    private static final int WHAT_QUESTION_GET_COMMENT_LIST = 2;
    private static final int WHAT_QUESTION_DO_PRAISE = 4;
    private static final int WHAT_QUESTION_DO_UN_PRAISE = 5;
    private static final int WHAT_QUESTION_DO_REPORT = 6;
    private static final int WHAT_QUESTION_COMMENT_DO_GOOD = 7;
    private static final int WHAT_QUESTION_COMMENT_DO_THANKS = 8;
    private static final int WHAT_QUESTION_DO_DELETE = 9;
    private static final int WHAT_QUESTION_COMMENT_DO_DELETE = 10;
    /**
     * Partial-detail request used when the page opens from a list object; onSuccess merges only
     * its user-related fields into mQuestion.
     */
    private static final int WHAT_QUESTION_GET_DETAIL_18 = 11;
    private static final int WHAT_QUESTION_DO_COLLECTION = 12;
    private static final int WHAT_QUESTION_DO_CANCEL_COLLECTION = 13;

    /**
     * Handler message, not a network request: onReceive posts it with the comment broadcast's
     * bundle as obj.
     */
    private static final int WHAT_MESSAGE_ADD_COMMENT_OBJECT = 1000;

    // 启动类型
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_QUESTION_LIST = 2;

    /**
     * Placeholder adapter for the loading, error, empty and no-comment states. The list switches
     * to mQuestionCommentAdapter once the first comments arrive.
     */
    private EmptyAdapter mEmptyAdapter;
    @ViewInject(R.id.aqd_tv_back)
    private TextView mTvBack;
    @ViewInject(R.id.pub_bar_title)
    private SSTittleBar mTbTitle;
    /**
     * Pull-down reloads the detail and the first comment page; pull-up loads the next comment
     * page. The post header is added to its inner ListView.
     */
    @ViewInject(R.id.pub_lv_content)
    private PullToRefreshListView mLvContent;
    @ViewInject(R.id.aqd_tv_share)
    private TextView mTvShare;
    @ViewInject(R.id.aqd_rl_comment)
    private RelativeLayout mRlComment;
    /**
     * Jump bar, shown by the scroll listener once the header has scrolled away; it mirrors the
     * post text and first image, and a tap scrolls back to the top.
     */
    @ViewInject(R.id.aqd_rl_content)
    private RelativeLayout mRlContent;
    @ViewInject(R.id.aqd_iv_content)
    private ImageView mIvContent;
    @ViewInject(R.id.aqd_tv_content)
    private EmojiconTextView mTvContent;
    @ViewInject(R.id.root)
    private View mRootView;

    // Question Head View
    private View mQuestionHead;
    /**
     * Header views are looked up in initHeadView, so they stay null until the first post is drawn;
     * handlers that use tvCommentNum or tvZan rely on that having happened.
     */
    private TextView tvQuestionTop;
    private TextView tvCategory;
    private SSUserIcon suiIcon;
    private TextView tvUserName;
    private TextView tvUserDan;
    private TextView tvTime;
    private EmojiconTextView etvContent;
    private RelativeLayout rlImages;
    private QImgGridLayout qglImages;
    private ImageView ivImageOne;
    private LinearLayout llTags;
    private TextView tvPraiseNum;
    private TextView tvCommentNum;
    private TextView tvZan;
    private TextView tvShare;

    /**
     * mPageNum and mCachePageNum count loaded comment pages. mCachePageNum is sent as userDef with
     * each comment request so a cached response can be matched to the page it was asked for.
     */
    private int mPageNum = 0;
    private int mCachePageNum = 0;
    /**
     * Timestamp cursor for the next comment page: 0 asks for the first page, and after each page
     * it takes the ts that page returned.
     */
    private long mTs = 0;
    /**
     * Keyed by page number as a string, it holds the cached page already shown so the network page
     * for the same key can replace exactly those items; the entry is dropped after the swap.
     */
    private Map<String, List> mCachePageMap = new HashMap<String, List>();

    private QuestionCommentAdapter mQuestionCommentAdapter;
    /**
     * Null until a detail arrives or the list object is passed. setRefresh treats null as nothing
     * loaded yet, and several click handlers dereference it.
     */
    private NetQuestion mQuestion;
    private SSNoMoreLayout mVNoMore;
    private int mType;

    private String mTitle;
    private String mQuestionId;
    /**
     * Sent with the detail request parameters, then cleared in onSuccess on the first successful
     * response of any request code.
     */
    private String mClickSource;
    /**
     * When non-empty, the first comment adapter scrolls to position 2 and this is cleared, so the
     * jump happens only once.
     */
    private String mCommentType;

    /**
     * True during a full reload: loadComment then builds a new adapter instead of appending, and
     * is cleared once that adapter is set.
     */
    private boolean mIsRefresh;
    /**
     * Makes loadHeadQuestion request comments only on its first call; later header redraws, such
     * as a network detail after a cached one, request them only while mIsRefresh is set.
     */
    private boolean mIsOnce;
    /**
     * Allows one page advance per request. It is set before a request and cleared when the
     * counters advance, so a cached and a network response to the same request advance the page
     * once.
     */
    private boolean mIsPage;
    // 本页打开过评论页，只有此时才接收评论广播
    private boolean mIsWaitComment;

    /**
     * @param activity
     * @param title
     * @param questionId
     * @param clickSoure 点击来源
     */
    public static void start(Activity activity, final String title,
                             final String questionId, final String clickSoure) {
        // Delegates with a null comment type, so the page does not jump to the comments after
        // loading.
        start(activity, title, questionId, null, clickSoure);
    }

    /**
     * @param activity
     * @param title
     * @param questionId
     * @param commentType 非空时，加载后定位到评论
     * @param clickSoure  点击来源
     */
    public static void start(Activity activity, final String title,
                             final String questionId, final String commentType,
                             final String clickSoure) {
        // 只有ID，详情全部从网络获取
        Bundle bundle = new Bundle();
        // Only the ID travels; TYPE_DEFAULT makes exInitBundle read it and exInitAfter call init
        // for the full detail.
        bundle.putString(EXTRA_TITLE, title);
        bundle.putInt(EXTRA_TYPE, TYPE_DEFAULT);
        bundle.putString(EXTRA_QUESTION_ID, questionId);
        bundle.putString(EXTRA_COMMENT_TYPE, commentType);
        bundle.putString(EXTRA_CLICK_SOURCE, clickSoure);
        ExActivity.getInstance(activity).start(
                DetailPublicQuestionActivity.class, bundle);
    }

    /**
     * @param activity
     * @param title
     * @param question
     * @param clickSoure 点击来源
     */
    public static void startOfQuestion(Activity activity, final String title,
                                       final NetQuestion question, final String clickSoure) {
        startOfQuestionComment(activity, title, question, clickSoure, null);
    }

    /**
     * @param activity
     * @param title
     * @param question
     * @param clickSoure  点击来源
     * @param commentType 非空时，加载后定位到评论
     */
    public static void startOfQuestionComment(Activity activity, final String title,
                                              final NetQuestion question, final String clickSoure,
                                              final String commentType) {
        // 活动打开活动详情页
        if (SSQuestionUtil.getInstance().getTypeByCategory(question.category) == 5) {
            DetailActivityQuestionActivity.startOfQuestion(activity, title, question, clickSoure);
            return;
        }
        // 列表中已有的对象，先显示，再获取与当前用户相关的字段
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE, title);
        bundle.putInt(EXTRA_TYPE, TYPE_QUESTION_LIST);
        // The same post is read back as a Parcelable in exInitBundle and drawn before any request
        // returns.
        bundle.putParcelable(EXTRA_QUESTION_OBJECT, question);
        bundle.putString(EXTRA_COMMENT_TYPE, commentType);
        bundle.putString(EXTRA_CLICK_SOURCE, clickSoure);
        ExActivity.getInstance(activity).start(
                DetailPublicQuestionActivity.class, bundle);
    }

    /**
     * 评论成功广播（帖子和活动的评论页都从这里发出）
     *
     * @param context
     * @param comment
     * @param replyCount
     */
    public static void sendBroadcastOfComment(final Context context,
                                              final NetComment comment, final String replyCount) {
        // exMessage reads these two keys and drops the comment when replyCount is empty.
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_COMMENT_OBJECT, comment);
        bundle.putString(EXTRA_COMMENT_REPLY_COUNT, replyCount);
        // One broadcast reaches every open detail page; each acts on it only if it opened the
        // comment page itself.
        ExAndroid.getInstance(context).sendBroadcast(ACTION_ADD_COMMENT_OBJECT,
                bundle);
        // 活动详情页
        DetailActivityQuestionActivity.sendBroadcastOfComment(context, comment,
                replyCount);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_question_detail;
    }

    @Override
    protected void exInitBundle() {
        // This activity fills the first two slots, as it implements both ExNetIble and
        // ExReceiveIble; the chat page passes itself only in the second.
        initIble(this, this, null);
        Intent intent = getIntent();
        // With no intent mType stays 0, which matches neither type; mQuestionId stays null and
        // exInitAfter finishes the page.
        if (intent != null) {
            mType = intent.getIntExtra(EXTRA_TYPE, TYPE_DEFAULT);
            mTitle = intent.getStringExtra(EXTRA_TITLE);
            mClickSource = intent.getStringExtra(EXTRA_CLICK_SOURCE);
            mCommentType = intent.getStringExtra(EXTRA_COMMENT_TYPE);
            if (mType == TYPE_DEFAULT) {
                mQuestionId = intent.getStringExtra(EXTRA_QUESTION_ID);
            } else if (mType == TYPE_QUESTION_LIST) {
                mQuestion = (NetQuestion) intent
                        .getParcelableExtra(EXTRA_QUESTION_OBJECT);
            }
        }
    }

    @Override
    protected void exInitView() {
        if (!ExIs.getInstance().isEmpty(mTitle)) {
            mTbTitle.setTitle(mTitle, true);
        } else {
            mTbTitle.setTitle(R.string.tab_question, true);
        }
        // The more button is shown now, but its click listener is attached only in
        // loadHeadQuestion, so taps do nothing until a post is drawn.
        mTbTitle.getExt().setVisibility(View.VISIBLE);
        mTbTitle.getExt().setBackgroundResource(R.drawable.view_bar_more);
        mRlContent.setOnClickListener(this);
        mTvShare.setOnClickListener(this);
        mTvBack.setOnClickListener(this);
        mRlComment.setOnClickListener(this);
        mLvContent.setOnRefreshListener(this);
        // With no post and no comments this shows the loading placeholder; on the list path
        // mQuestion is already set, so setRefresh does nothing.
        setRefresh(true, false, false);
        // 头部加载前不能拉动
        mLvContent.setMode(PullToRefreshBase.Mode.DISABLED);
        mLvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 滚过头部后显示跳转条，点击回到顶部
                if (firstVisibleItem <= 1) {
                    mRlContent.setVisibility(View.GONE);
                } else {
                    mRlContent.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void exInitAfter() {
        // Lets the first comment response advance the page counters.
        mIsPage = true;
        // The token is read from the admin user without a null check, so this path expects a
        // logged-in user.
        if (mType == TYPE_QUESTION_LIST && mQuestion != null) {
            // 先显示列表中的对象，再获取与当前用户相关的字段
            mQuestionId = mQuestion.objId;
            loadHeadQuestion(mQuestion, false);
            // The path template and values go to SSQuestionNet to build the URL; the third
            // argument is the refresh flag, as in init and requestComment.
            requestGet(SSQuestionNet.getInstance().getActionQuestionDetail(
                            "Questions/partDetail/<questionId>/<token>/",
                            mQuestionId,
                            SSApplication.getInstance().getAdminUser().token),
                    WHAT_QUESTION_GET_DETAIL_18, true);
        } else if (!ExIs.getInstance().isEmpty(mQuestionId)) {
            // Fetches the full detail; the header and the first comment request follow from
            // onSuccess through loadHeadQuestion.
            init();
        } else {
            // 没有帖子ID，无法显示
            finish();
        }
    }

    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            case WHAT_MESSAGE_ADD_COMMENT_OBJECT:
                // obj is the broadcast bundle that onReceive attached.
                Bundle bundle = (android.os.Bundle) msg.obj;
                // Broadcasts arriving before the post has loaded are ignored.
                if (bundle != null && mQuestion != null) {
                    NetComment comment = bundle
                            .getParcelable(EXTRA_COMMENT_OBJECT);
                    String replyCount = bundle.getString(EXTRA_COMMENT_REPLY_COUNT);
                    if (comment != null && !ExIs.getInstance().isEmpty(replyCount)) {
                        // 回复成功
                        if (ExIs.getInstance().isEmpty(comment.replyTo.objId)) {
                            SSToastUtil.getInstance().showGreenOnTop(this,
                                    R.string.tip_comment_success);
                        } else {
                            SSToastUtil.getInstance().showGreenOnTop(this,
                                    R.string.tip_receive_success);
                        }
                        // The new count is stored on the post and broadcast to the list screens
                        // that show it.
                        mQuestion.replyCountStr = replyCount;
                        sendComment(replyCount);
                        // 通知我回复的修改
                        NetMyReply myReply = new NetMyReply();
                        myReply.replyDesc = comment.replyDesc;
                        myReply.objId = comment.objId;
                        myReply.dateReplied = comment.dateReplied;
                        if (!ExIs.getInstance().isEmpty(comment.uList)) {
                            TextView tvTemp = new TextView(mContext);
                            SSAtStringUtil.getInstance().setAtString(mActivity,
                                    comment.replyDesc, comment.uList, tvTemp);
                            myReply.replyDesc = tvTemp.getText().toString();
                        }
                        mQuestion.myReply = myReply;
                        MyReplyFragment.sendBroadcastOfMyQuestion(mContext,
                                mQuestion);
                        OtherReplyFragment.sendBroadcastOfMyQuestion(mContext,
                                mQuestion);

                        showCommentNum(replyCount);
                        if (mQuestionCommentAdapter != null) {
                            // The comment is appended at the end and selected; for example, with 4
                            // comments the count becomes 5 and selection goes to index 4.
                            mQuestionCommentAdapter.add(comment);
                            mQuestionCommentAdapter.notifyDataSetChanged();
                            // 选择
                            int index = mQuestionCommentAdapter.getCount() - 1;
                            mLvContent.getRefreshableView().setSelection(index);
                        } else {
                            // 列表还是空布局，新评论作为第一页
                            List<NetComment> replies = new ArrayList<NetComment>();
                            replies.add(comment);
                            mIsRefresh = true;
                            mIsPage = true;
                            mCachePageNum = 0;
                            mPageNum = 0;
                            loadComment(replies, false, "", mTs);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // Returns null for any code not listed.
        Map<String, String> map = null;
        switch (what) {
            case WHAT_QUESTION_GET_COMMENT_LIST:
                // The comment list carries a cache key and no click source; for post ID "42" the
                // key is "question_comment_list42".
                map = SSGenerateNet.getInstance().generateParamExtCache(null,
                        "question_comment_list" + mQuestionId);
                break;
            case WHAT_QUESTION_GET_DETAIL:
            case WHAT_QUESTION_GET_DETAIL_18:
                // Both detail codes share the "question_detail"+ID key and send the click source
                // while it is still set.
                map = SSGenerateNet.getInstance().generateParamExtCache(
                        mClickSource, "question_detail" + mQuestionId);
                break;
            case WHAT_QUESTION_DO_PRAISE:
            case WHAT_QUESTION_DO_UN_PRAISE:
            case WHAT_QUESTION_DO_REPORT:
            case WHAT_QUESTION_COMMENT_DO_GOOD:
            case WHAT_QUESTION_COMMENT_DO_THANKS:
            case WHAT_QUESTION_DO_DELETE:
            case WHAT_QUESTION_COMMENT_DO_DELETE:
            case WHAT_QUESTION_DO_COLLECTION:
            case WHAT_QUESTION_DO_CANCEL_COLLECTION:
                // Action requests use plain parameters with no cache key, so their results are
                // never served from cache.
                map = SSGenerateNet.getInstance().generateParamExt();
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache,
                          String userDef) {
        ExLog.getInstance().e(
                TAG + " ====> isCache:{" + isCache + "}/what:{" + what
                        + "}/result:{" + result + "}");
        // An empty body stops the spinner and shows the error placeholder, which only appears if
        // nothing is loaded.
        if (ExIs.getInstance().isEmpty(result)) {
            stopRefreshing();
            setRefresh(false, true, false);
            return;
        }
        // The body is parsed first as a generic RequestResult to check status; each case then
        // re-serialises data with Gson into its own class. Status 1 means success, and result is
        // read without a null check.
        RequestResult<?> net = (RequestResult<?>) ExConvert.getInstance()
                .getString2Cls(result, RequestResult.class);
        if (net != null && net.result.status == 1) {
            // 点击来源只随第一次成功的详情请求发送
            mClickSource = null;
            stopRefreshing();
            switch (what) {
                case WHAT_QUESTION_GET_COMMENT_LIST:
                    // data is turned back into JSON and parsed as NetCommentList.
                    NetCommentList comment = ExConvert
                            .getInstance().getString2Cls(
                                    new Gson().toJson(net.data),
                                    NetCommentList.class);
                    if (comment != null) {
                        // A non-empty page shows the total. Only network data is broadcast, so
                        // cached counts do not spread to the list screens.
                        if (!ExIs.getInstance().isEmpty(comment.replies)) {
                            String count = comment.replyCountStr;
                            showCommentNum(count);
                            // 非缓存数据，发送广播
                            if (!isCache) {
                                mQuestion.replyCountStr = count;
                                sendComment(count);
                            }
                        } else if (mIsRefresh) {
                            tvCommentNum.setVisibility(View.GONE);
                            EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
                            mEmptyAdapter = new EmptyAdapter(mActivity, empty, EmptyAdapter.TYPE_COMMENT);
                            mLvContent.setAdapter(mEmptyAdapter);
                        } else if (!isCache && mQuestionCommentAdapter != null) {
                            // 没有更多评论
                            setNoMore(mLvContent.getRefreshableView());
                            mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        // Called in every case; loadComment itself ignores empty lists and cached
                        // pages that belong to another page.
                        loadComment(comment.replies, isCache, userDef, comment.ts);
                    }
                    break;
                case WHAT_QUESTION_GET_DETAIL:
                    NetQuestion question = ExConvert.getInstance()
                            .getString2Cls(new Gson().toJson(net.data),
                                    NetQuestion.class);
                    // A detail without objId counts as missing and shows the empty placeholder
                    // instead of a header.
                    if (question != null && !ExIs.getInstance().isEmpty(question.objId)) {
                        mQuestion = question;
                        loadHeadQuestion(mQuestion, isCache);
                    } else {
                        setRefresh(false, false, true);
                    }
                    break;
                case WHAT_QUESTION_GET_DETAIL_18:
                    NetQuestion questionPart = ExConvert
                            .getInstance().getString2Cls(
                                    new Gson().toJson(net.data),
                                    NetQuestion.class);
                    // isPraise, followup and shareData are always taken from the partial result.
                    // Praise count, share URL and adopted reply are replaced only when non-empty,
                    // so values from the list object survive blanks.
                    if (questionPart != null) {
                        // 只取与当前用户相关的字段
                        mQuestion.isPraise = questionPart.isPraise;
                        mQuestion.followup = questionPart.followup;
                        mQuestion.shareData = questionPart.shareData;
                        if (!ExIs.getInstance().isEmpty(questionPart.praiseCount)) {
                            mQuestion.praiseCount = questionPart.praiseCount;
                        }
                        if (!ExIs.getInstance().isEmpty(questionPart.shareUrl)) {
                            mQuestion.shareUrl = questionPart.shareUrl;
                        }
                        if (questionPart.adoptedReply != null
                                && !ExIs.getInstance().isEmpty(questionPart.adoptedReply.objId)) {
                            mQuestion.adoptedReply = questionPart.adoptedReply;
                        }
                        // Redraws the header; no comments are requested here because the first
                        // loadHeadQuestion call already did.
                        loadHeadQuestion(mQuestion, isCache);
                    }
                    break;
                case WHAT_QUESTION_COMMENT_DO_DELETE:
                    SSToastUtil.getInstance().showGreenOnTop(this,
                            R.string.tip_delete_success);
                    // The full body is parsed again with a typed token to read the new reply
                    // count.
                    Type commenttype = new TypeToken<RequestResult<NetCommentOperResult>>() {
                    }.getType();
                    RequestResult<NetCommentOperResult> dataComment = new Gson()
                            .fromJson(result, commenttype);
                    if (mQuestionCommentAdapter != null) {
                        // userDef 为删除的评论ID
                        mQuestionCommentAdapter.remove(userDef);
                        mQuestionCommentAdapter.notifyDataSetChanged();
                    }
                    // When the count is empty or the adapter has no comments left, the empty
                    // placeholder is shown and the comment adapter is dropped, so the next new
                    // comment builds a fresh one in exMessage.
                    String replyCount = dataComment.data != null
                            ? SSExtUtil.getInstance().dealEmptyAnd0(dataComment.data.replyCountStr)
                            : "";
                    if (ExIs.getInstance().isEmpty(replyCount)
                            || mQuestionCommentAdapter == null
                            || mQuestionCommentAdapter.getCount() == 0) {
                        tvCommentNum.setVisibility(View.GONE);
                        EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
                        mEmptyAdapter = new EmptyAdapter(mActivity, empty, EmptyAdapter.TYPE_COMMENT);
                        mLvContent.setAdapter(mEmptyAdapter);
                        mQuestionCommentAdapter = null;
                    } else {
                        showCommentNum(replyCount);
                    }
                    mQuestion.replyCountStr = replyCount;
                    // 删除评论发送广播
                    sendComment(replyCount);
                    MyReplyFragment.sendBroadcastOfMyReplyDelete(mContext, userDef);
                    OtherReplyFragment.sendBroadcastOfOtherReplyDelete(mContext, userDef);
                    // 删除所有cache
                    ExCacheLru.getInstance(mContext).removeByGroupKey(
                            onInitNet(WHAT_QUESTION_GET_COMMENT_LIST)
                                    .get("cacheGroupKey"));
                    break;
                case WHAT_QUESTION_DO_DELETE:
                    SSToastUtil.getInstance().showGreenOnTop(this,
                            R.string.tip_delete_success);
                    // 删除发送广播
                    FragmentHomeMain.sendBroadcastOfDelete(mContext, mQuestionId);
                    FragmentQuestionSub.sendBroadcastOfDelete(mContext, mQuestionId);
                    TagListQuestionActivity.sendBroadcastOfDelete(mContext, mQuestionId);
                    MyPostActivity.sendBroadcastOfDelete(mContext, mQuestionId);
                    MyCollectionFragment.sendBroadcastOfDelete(mContext, mQuestionId);
                    OtherPostFragment.sendBroadcastOfDelete(mContext, mQuestionId);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500L);
                    break;
                case WHAT_QUESTION_COMMENT_DO_GOOD:
                    // userDef 为采纳的评论ID
                    NetComment commentG = mQuestionCommentAdapter != null
                            ? mQuestionCommentAdapter.getCommentById(userDef) : null;
                    if (commentG != null) {
                        SSToastUtil.getInstance().showGreenOnTop(this,
                                R.string.layout_comment_oper_gooded);
                        commentG.replyStatus = ExAndroid.getInstance(mContext)
                                .string(R.string.layout_comment_oper_gooded);
                        mQuestionCommentAdapter.setIsGood(true);
                        mQuestionCommentAdapter.notifyDataSetChanged();
                        mQuestion.adoptedReply = new NetAdoptedReply(commentG);
                        FragmentQuestionSub.sendBroadcastOfGoodComment(mContext,
                                mQuestionId, mQuestion.adoptedReply);
                        TagListQuestionActivity.sendBroadcastOfGoodComment(mContext,
                                mQuestionId, mQuestion.adoptedReply);
                    }
                    break;
                case WHAT_QUESTION_COMMENT_DO_THANKS:
                    // userDef 为感谢的评论ID
                    NetComment commentT = mQuestionCommentAdapter != null
                            ? mQuestionCommentAdapter.getCommentById(userDef) : null;
                    if (commentT != null) {
                        SSToastUtil.getInstance().showGreenOnTop(this,
                                R.string.tip_thanks_success);
                        // 确认"谢"成功
                        commentT.isThank = "true";
                        mQuestionCommentAdapter.notifyDataSetChanged();
                    }
                    break;
                case WHAT_QUESTION_DO_REPORT:
                    SSToastUtil.getInstance().showGreenOnTop(this,
                            R.string.tip_report_success);
                    break;
                case WHAT_QUESTION_DO_COLLECTION:
                    SSToastUtil.getInstance().showGreenOnTop(this,
                            R.string.tip_collection_success);
                    // followup is the string that isCollected checks, so the next more-dialog
                    // shows the cancel text.
                    mQuestion.followup = "true";
                    break;
                case WHAT_QUESTION_DO_CANCEL_COLLECTION:
                    SSToastUtil.getInstance().showGreenOnTop(this,
                            R.string.tip_cancel_collection_success);
                    mQuestion.followup = "false";
                    break;
                case WHAT_QUESTION_DO_UN_PRAISE:
                case WHAT_QUESTION_DO_PRAISE:
                    // The server's praise state and count win over the tapped state; for example
                    // an unpraise that returns false and "3" turns the button grey, shows 3 with
                    // the praise label and sends the unpraise broadcasts.
                    Type prisaetype = new TypeToken<RequestResult<NetPriaseResult>>() {
                    }.getType();
                    RequestResult<NetPriaseResult> dataP = new Gson().fromJson(
                            result, prisaetype);
                    // 以服务器返回的状态和数量为准
                    if (dataP.data != null) {
                        mQuestion.isPraise = dataP.data.isPraise;
                        mQuestion.praiseCount = dataP.data.praiseCount;
                        sendPriase(mQuestion.isPraise);
                        doPriase(mQuestion.isPraise);
                        showPraiseNum();
                    }
                    break;
            }
        } else {
            // Failure path: status other than 1 or an unparsable body.
            stopRefreshing();
            if (net == null) {
                ExLog.getInstance().e(
                        TAG + " ====> 操作失败：net == null");
            } else {
                ExLog.getInstance().e(
                        TAG + " ====> 操作失败：status:{" + net.result.status
                                + "}/message:{" + net.result.message + "}");
                SSToastUtil.getInstance().showBlackOnTop(this,
                        net.result.message);
                // 详情取不到（如已删除）时关闭
                if (mQuestion == null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1500L);
                }
            }
            // The error placeholder shows only while nothing is loaded.
            setRefresh(false, true, false);
        }
    }

    @Override
    public void onError(int what, int statusCode, String message,
                        String userDef) {
        ExLog.getInstance().e(
                "Exception " + TAG + "=e{" + statusCode + "}/mesaage{"
                        + message + "}/what{" + what + "}");
        // Network errors toast and leave whatever is already shown in place.
        SSToastUtil.getInstance().showBlackOnTop(this, R.string.tip_net_error);
        setRefresh(false, true, false);
        stopRefreshing();
    }

    @Override
    public String[] onInitReceive() {
        return new String[]{ACTION_ADD_COMMENT_OBJECT};
    }

    @Override
    public void onReceive(Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        // Comment broadcasts are handled only after this page opened the comment screen, so other
        // open detail pages ignore them.
        if (ACTION_ADD_COMMENT_OBJECT.equals(action) && bundle != null
                && mIsWaitComment) {
            // The bundle goes through the handler so exMessage does the list and header updates.
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_ADD_COMMENT_OBJECT;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onClick(View v) {
        // The double-click guard covers every click here, including the dialog and share buttons
        // routed to this listener.
        if (SSExtUtil.getInstance().isFastDoubleClick()) {
            return;
        }
        // 评论列表中点击评论：回复该评论
        Object replyTag = v.getTag(R.id.comment_reply);
        if (replyTag instanceof NetCommentReply) {
            NetCommentReply reply = (NetCommentReply) replyTag;
            // Without reply permission the verification page opens instead of the comment page.
            if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission(
                    "authReplyQuestion")) {
                SSAuthValidateUtil.getInstance().startActivityV(mActivity);
            } else {
                mIsWaitComment = true;
                CommentSendActivity.start(mActivity, reply.replyObjId,
                        reply.nickName, mQuestionId,
                        CommentSendActivity.TYPE_COMMENT_QUESTION);
            }
            return;
        }
        switch (v.getId()) {
            case R.id.aqd_tv_share: // 分享按钮
            case R.id.hqp_tv_share: // 分享按钮
                // Sharing needs a loaded post. The platform buttons below read the post back from
                // their view tag.
                if (mQuestion == null) {
                    break;
                }
                if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission(
                        "authShare")) {
                    SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                } else {
                    SSDetailShareDialog.getInstance().show(mActivity);
                    SSDetailShareDialog.getInstance().setListener(this, mQuestion);
                }
                break;
            case R.id.aqd_rl_content:
                mLvContent.getRefreshableView().setSelection(0);
                break;
            case R.id.hqp_tv_zan:
                if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission(
                        "authQADetailPraise")) {
                    SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                } else if (mQuestion.isPraise) {
                    requestGet(SSQuestionNet.getInstance().getActionQuestionDoUnPraise(
                                    "Questions/cancelPraiseQuestion/<questionId>/<token>/",
                                    mQuestionId,
                                    SSApplication.getInstance().getAdminUser().token),
                            WHAT_QUESTION_DO_UN_PRAISE, true);
                } else {
                    requestGet(SSQuestionNet.getInstance().getActionQuestionDoPraise(
                                    "Questions/praiseQuestion/<questionId>/<token>/",
                                    mQuestionId,
                                    SSApplication.getInstance().getAdminUser().token),
                            WHAT_QUESTION_DO_PRAISE, true);
                }
                break;
            case R.id.hqp_tv_praise_num:
                // 点赞的人
                PraiseListQuestionActivity.start(mActivity, mQuestionId,
                        mQuestion.category);
                break;
            case R.id.aqd_tv_back:
                finish();
                break;
            case R.id.aqd_rl_comment:
                if (mQuestion == null) {
                    break;
                }
                if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission(
                        "authReplyQuestion")) {
                    SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                } else {
                    mIsWaitComment = true;
                    CommentSendActivity.start(mActivity, null, null,
                            mQuestionId, CommentSendActivity.TYPE_COMMENT_QUESTION);
                }
                break;
            case R.id.pub_tv_ext:
                // 收藏，举报，删除
                SSDetailMoreDialog.getInstance().show(mActivity);
                SSDetailMoreDialog.getInstance().setListener(this);
                if (isOwner()) {
                    SSDetailMoreDialog.getInstance().setVisibility(true, false,
                            false, false, true);
                } else {
                    SSDetailMoreDialog.getInstance().setVisibility(true, false,
                            false, true, false);
                }
                if (isCollected()) {
                    SSDetailMoreDialog.getInstance().setText(ExAndroid.getInstance(mContext)
                            .string(R.string.layout_cancel_collection), null);
                } else {
                    SSDetailMoreDialog.getInstance().setText(ExAndroid.getInstance(mContext)
                            .string(R.string.layout_collection), null);
                }
                break;
            case R.id.wdmp_tv_collection:
                // 收藏
                SSDetailMoreDialog.getInstance().dismiss();
                // Cancelling a collection uses PUT and adding one uses POST, both with the generic
                // body.
                if (isCollected()) {
                    requestPutByBody(SSQuestionNet.getInstance().getActionQuestionDoCancelCollection(
                                    "users/cancelFollowup/<category>/<id>/<token>/", mQuestionId,
                                    SSApplication.getInstance().getAdminUser().token),
                            SSGenerateNet.getInstance().getBody(),
                            WHAT_QUESTION_DO_CANCEL_COLLECTION, true);
                } else {
                    requestPostByBody(SSQuestionNet.getInstance().getActionQuestionDoCollection(
                                    "users/followup/<category>/<id>/<token>/", mQuestionId,
                                    SSApplication.getInstance().getAdminUser().token),
                            SSGenerateNet.getInstance().getBody(),
                            WHAT_QUESTION_DO_COLLECTION, true);
                }
                break;
            case R.id.wdcd_tv_copy:
                SSDetailCommentDialog.getInstance().dismiss();
                // 复制
                ClipboardManager clipboard = (ClipboardManager) mActivity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // The copy button's tag holds the comment text.
                clipboard.setText(v.getTag().toString().trim());
                SSToastUtil.getInstance().showGreenOnTop(this,
                        R.string.tip_copy_success);
                break;
            case R.id.wdcd_tv_delete:
                SSDetailCommentDialog.getInstance().dismiss();
                // 删除评论
                final NetComment delComment = (NetComment) v.getTag();
                if (delComment != null) {
                    SSGenerateDialog.getInstance().showOperationByOkCancel(
                            mActivity, R.string.tip_is_ok_you_delete_comment,
                            new SSDialogCallback() {
                                @Override
                                public void onClick(int code, Object obj) {
                                    if (code == SSDialogCallback.DIALOG_RIGHT) {
                                        requestDelete(SSQuestionNet.getInstance()
                                                        .getActionQuestionCommentDelete(
                                                                "Questions/deleteReply/<questionId>/<replyId>/<token>/",
                                                                mQuestionId,
                                                                delComment.objId,
                                                                SSApplication.getInstance()
                                                                        .getAdminUser().token),
                                                WHAT_QUESTION_COMMENT_DO_DELETE,
                                                true, delComment.objId);
                                    }
                                }
                            });
                }
                break;
            case R.id.iadqcl_ll_good_click:
                // 采纳该评论
                final NetComment commentG = (NetComment) v.getTag();
                if (commentG != null && isOwner()) {
                    SSGenerateDialog.getInstance().showOperationAdopt(mActivity,
                            new SSDialogCallback() {
                                @Override
                                public void onClick(int code, Object obj) {
                                    if (code == SSDialogCallback.DIALOG_RIGHT) {
                                        requestGet(SSQuestionNet.getInstance()
                                                        .getActionQuestionDoGood(
                                                                "Questions/adoptReply/<questionId>/<replyId>/<token>/",
                                                                commentG.objId,
                                                                mQuestionId,
                                                                SSApplication.getInstance()
                                                                        .getAdminUser().token),
                                                WHAT_QUESTION_COMMENT_DO_GOOD, true,
                                                commentG.objId);
                                    }
                                }
                            });
                }
                break;
            case R.id.iadqcl_ll_thanks_click:
                // "谢"该评论
                final NetComment commentT = (NetComment) v.getTag();
                // Thanks are sent only when isThank is exactly "false"; the request includes the
                // comment author's ID.
                if (commentT != null && "false".equals(commentT.isThank)) {
                    requestGet(SSQuestionNet.getInstance().getActionQuestionDoThanks(
                                    "Questions/thankReply/<questionId>/<replyId>/<replyBy>/<token>/",
                                    commentT.objId,
                                    mQuestionId,
                                    commentT.repliedBy.objId,
                                    SSApplication.getInstance().getAdminUser().token),
                            WHAT_QUESTION_COMMENT_DO_THANKS, true, commentT.objId);
                }
                break;
            case R.id.wdmp_tv_delete:
                SSDetailMoreDialog.getInstance().dismiss();
                // 删除
                SSGenerateDialog.getInstance().showOperation(mActivity,
                        "确定删除该帖子吗？", R.string.layout_cannel, R.string.layout_ok,
                        new SSDialogCallback() {
                            @Override
                            public void onClick(int code, Object obj) {
                                // Only the right-hand button of the confirmation sends the delete
                                // request.
                                if (code == SSDialogCallback.DIALOG_RIGHT) {
                                    requestDelete(SSQuestionNet.getInstance()
                                                    .getActionQuestionDelete(
                                                            "Questions/deleteQuestion/<questionId>/<token>/",
                                                            mQuestionId,
                                                            SSApplication.getInstance()
                                                                    .getAdminUser().token),
                                            WHAT_QUESTION_DO_DELETE, true);
                                }
                            }
                        });
                break;
            case R.id.wdmp_tv_report:
                // 举报
                SSDetailMoreDialog.getInstance().dismiss();
                SSGenerateDialog.getInstance().showOperationByOkCancel(mActivity,
                        R.string.tip_is_ok_you_report_question,
                        new SSDialogCallback() {
                            @Override
                            public void onClick(int code, Object obj) {
                                if (code == SSDialogCallback.DIALOG_RIGHT) {
                                    // Permission is checked after the user confirms the report.
                                    if (!SSAuthValidateUtil.getInstance()
                                            .checkVAuthOrPermission("authQADetailReport")) {
                                        SSAuthValidateUtil.getInstance()
                                                .startActivityV(mActivity);
                                    } else {
                                        requestGet(SSQuestionNet.getInstance()
                                                        .getActionQuestionDoReport(
                                                                "Questions/reportQuestion/<questionId>/<token>/",
                                                                mQuestionId,
                                                                SSApplication.getInstance()
                                                                        .getAdminUser().token),
                                                WHAT_QUESTION_DO_REPORT, true);
                                    }
                                }
                            }
                        });
                break;
            case R.id.wdmp_tv_wechat_friend:
                // 分享微信好友
                UMengShare.getInstance(mActivity).shareWeChat(getShareData((NetQuestion) v.getTag()));
                SSDetailShareDialog.getInstance().dismiss();
                break;
            case R.id.wdmp_tv_wechat_circles:
                // 分享微信朋友圈
                UMengShare.getInstance(mActivity).shareWeChatMoments(getShareData((NetQuestion) v.getTag()));
                SSDetailShareDialog.getInstance().dismiss();
                break;
            case R.id.wdmp_tv_qq:
                // 分享QQ好友
                UMengShare.getInstance(mActivity).shareQQ(getShareData((NetQuestion) v.getTag()));
                SSDetailShareDialog.getInstance().dismiss();
                break;
            case R.id.wdmp_tv_qq_zone:
                // 分享QQ空间
                UMengShare.getInstance(mActivity).shareQZone(getShareData((NetQuestion) v.getTag()));
                SSDetailShareDialog.getInstance().dismiss();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Runs before mIsRefresh is set, so an existing placeholder is updated rather than
        // replaced.
        setRefresh(true, false, false);
        // 从第一页重新加载，头部加载后再请求评论
        mPageNum = 0;
        mCachePageNum = 0;
        mTs = 0;
        mIsRefresh = true;
        mIsPage = true;
        // The no-more footer is dropped because paging starts again from the first page.
        removeNoMore(mLvContent.getRefreshableView());
        // init re-requests the detail. With mIsRefresh set, loadHeadQuestion then requests the
        // first comment page and loadComment rebuilds the adapter.
        init();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Requests the page after the last one using the current mTs, without the refresh flag.
        mIsPage = true;
        requestComment(false);
    }

    // ------------------------private method------------------------

    private void init() {
        // The refresh flag follows mIsRefresh: false on first open, true after a pull-down.
        requestGet(SSQuestionNet.getInstance().getActionQuestionDetail(
                        "Questions/getDetailOfQuestion/<questionId>/<token>/",
                        mQuestionId,
                        SSApplication.getInstance().getAdminUser().token),
                WHAT_QUESTION_GET_DETAIL, mIsRefresh);
    }

    /**
     * The page's ts cursor is in the path: 0 for the first page, then the ts of the previous page.
     */
    private void requestComment(boolean isRefresh) {
        // userDef 为当前页号，用来匹配缓存页
        requestGet(SSQuestionNet.getInstance().getActionQuestionDetailComment(
                        "mutualAid/reply/list/<id>/<ts>/<token>/",
                        mQuestionId,
                        mTs,
                        SSApplication.getInstance().getAdminUser().token),
                WHAT_QUESTION_GET_COMMENT_LIST, isRefresh, "" + mCachePageNum);
    }

    private boolean isOwner() {
        // Owner means the post's creator objId equals the logged-in uid; createdBy is dereferenced
        // without a check.
        return mQuestion != null && mQuestion.createdBy.objId.equals(
                SSApplication.getInstance().getAdminUser().uid);
    }

    private boolean isCollected() {
        return mQuestion != null && "true".equals(mQuestion.followup);
    }

    /**
     * The title is the community name plus the share suffix. The description is cut to 200
     * characters, so a 350-character post shares only its first 200. The image is the first
     * picture's full URL, and the feed is tagged with the post ID, type "question" and the
     * sharer's uid.
     */
    private NetShareDataBean getShareData(NetQuestion question) {
        NetShareDataBean share = new NetShareDataBean();
        share.obj.title = question.community.communityName
                + ExAndroid.getInstance(mContext).string(R.string.question_text_share);
        if (!ExIs.getInstance().isEmpty(question.desc)) {
            // 分享内容最多200字
            if (question.desc.length() > 200) {
                share.obj.desc = question.desc.substring(0, 200);
            } else {
                share.obj.desc = question.desc;
            }
        }
        share.obj.url = question.shareUrl;
        if (!ExIs.getInstance().isEmpty(question.images)) {
            share.obj.image = SSImageUtil.getInstance().getUrl(
                    question.images.get(0).imageURL);
        }
        share.share.feedsId = question.objId;
        share.share.feedsType = "question";
        share.share.userId = SSApplication.getInstance().getAdminUser().uid;
        return share;
    }

    // 初始化头部View
    private void initHeadView() {
        // Inflated without a parent and added as a header with empty data. It stays hidden until
        // loadHeadQuestion fills it, and its optional parts start hidden.
        mQuestionHead = LayoutInflater.from(this).inflate(
                R.layout.head_question_public, null);
        tvQuestionTop = (TextView) mQuestionHead.findViewById(R.id.hqp_tv_flag);
        tvCategory = (TextView) mQuestionHead.findViewById(R.id.hqp_tv_category);
        suiIcon = (SSUserIcon) mQuestionHead.findViewById(R.id.hqp_sui_user_icon);
        tvUserName = (TextView) mQuestionHead.findViewById(R.id.hqp_tv_user_name);
        tvUserDan = (TextView) mQuestionHead.findViewById(R.id.hqp_tv_user_dan);
        tvTime = (TextView) mQuestionHead.findViewById(R.id.hqp_tv_time);
        etvContent = (EmojiconTextView) mQuestionHead.findViewById(R.id.hqp_etv_content);
        rlImages = (RelativeLayout) mQuestionHead.findViewById(R.id.hqp_rl_images);
        qglImages = (QImgGridLayout) mQuestionHead.findViewById(R.id.hqp_qgl_images);
        ivImageOne = (ImageView) mQuestionHead.findViewById(R.id.hqp_iv_one_image);
        llTags = (LinearLayout) mQuestionHead.findViewById(R.id.hqp_ll_tags);
        tvPraiseNum = (TextView) mQuestionHead.findViewById(R.id.hqp_tv_praise_num);
        tvCommentNum = (TextView) mQuestionHead.findViewById(R.id.hqp_tv_comment_num);
        tvZan = (TextView) mQuestionHead.findViewById(R.id.hqp_tv_zan);
        tvShare = (TextView) mQuestionHead.findViewById(R.id.hqp_tv_share);

        tvUserDan.setVisibility(View.GONE);
        rlImages.setVisibility(View.GONE);
        llTags.setVisibility(View.GONE);
        tvCommentNum.setVisibility(View.GONE);
        // Header buttons route to this activity's onClick by their hqp_ IDs.
        tvShare.setOnClickListener(this);
        tvZan.setOnClickListener(this);
        tvPraiseNum.setOnClickListener(this);
        ListView listView = mLvContent.getRefreshableView();
        listView.addHeaderView(mQuestionHead, "", true);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        mQuestionHead.setVisibility(View.GONE);
    }

    private void loadHeadQuestion(final NetQuestion question,
                                  final boolean isCache) {
        // The first call builds the header and sets the comment placeholder, so the post shows
        // with an empty comment state until comments arrive.
        if (mQuestionHead == null) {
            initHeadView();
            EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
            mEmptyAdapter = new EmptyAdapter(mActivity, empty, EmptyAdapter.TYPE_COMMENT);
            mLvContent.setAdapter(mEmptyAdapter);
        }
        // Pulling is enabled both ways now that the header exists.
        mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
        mQuestionHead.setVisibility(View.VISIBLE);
        mTbTitle.getExt().setOnClickListener(this);
        // The toolbar title becomes the category name when one is known; the category label
        // prefers the post's own categoryName.
        String categoryName = SSQuestionUtil.getInstance().getNameByCategory(
                question.category);
        if (!ExIs.getInstance().isEmpty(categoryName)) {
            mTbTitle.setTitle(categoryName, true);
        }
        tvCategory.setText(!ExIs.getInstance().isEmpty(question.categoryName)
                ? question.categoryName : categoryName);
        // The avatar is shown only when the author has images; tapping it opens the author's
        // profile.
        if (!ExIs.getInstance().isEmpty(question.createdBy.images)) {
            suiIcon.displayImageUserIcon(question.createdBy.images.get(0).imageURL);
        }
        suiIcon.setVisiblityByUserType(question.createdBy.userType);
        suiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonInformationActivity.start(mActivity,
                        question.createdBy.objId, "",
                        question.createdBy.userType);
            }
        });
        // The friendly time and the community name share one line, separated by two spaces.
        tvTime.setText(SSExtUtil.getInstance().getFriendlyTimeByUTC(
                question.dateCreated)
                + "  " + question.community.communityName);
        // The owner sees a highlighted "me" label; others see the nickname and, when present, the
        // room unit.
        if (isOwner()) {
            tvUserName.setTextColor(ExAndroid.getInstance(mContext)
                    .resources().getColor(R.color.ss_f7744a));
            tvUserName.setText(R.string.layout_me);
        } else {
            tvUserName.setTextColor(ExAndroid.getInstance(mContext)
                    .resources().getColor(R.color.ss_333333));
            tvUserName.setText(question.createdBy.nickName);
            // 设置楼号
            if (!ExIs.getInstance().isEmpty(question.createdBy.roomUnit)) {
                tvUserDan.setVisibility(View.VISIBLE);
                tvUserDan.setText(question.createdBy.roomUnit);
            }
        }
        // The top flag follows isTop; the praise button and count are redrawn from the post's
        // current fields.
        tvQuestionTop.setVisibility(question.isTop ? View.VISIBLE : View.GONE);
        doPriase(question.isPraise);
        showPraiseNum();

        // LinkMovementMethod makes links in the text clickable; a long press offers to copy the
        // whole text.
        etvContent.setMovementMethod(new LinkMovementMethod());
        etvContent.setText(question.desc);
        etvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SSGenerateDialog.getInstance().showCopy(mActivity,
                        ((TextView) v).getText().toString(),
                        new SSDialogCallback() {
                            @Override
                            public void onClick(int code, Object obj) {
                                if (code == SSDialogCallback.DIALOG_OK) {
                                    SSToastUtil.getInstance().showGreenOnTop(
                                            DetailPublicQuestionActivity.this,
                                            R.string.tip_copy_success);
                                }
                            }
                        });
                return true;
            }
        });
        // 跳转条显示内容和第一张图
        mTvContent.setText(question.desc);
        if (!ExIs.getInstance().isEmpty(question.images)) {
            mIvContent.setVisibility(View.VISIBLE);
            mIvContent.setImageResource(R.color.ss_image_bg);
            SSImageUtil.getInstance().displayImageByOptions(
                    SSImageUtil.getInstance().getImageMiddle(
                            question.images.get(0).imageURL), mIvContent);
        } else {
            mIvContent.setVisibility(View.GONE);
        }

        // 图片布局
        if (!ExIs.getInstance().isEmpty(question.images)) {
            rlImages.setVisibility(View.VISIBLE);
            // A single picture gets its own view that opens the full-screen viewer at index 0; two
            // or more go to the grid.
            if (question.images.size() == 1) {
                ivImageOne.setVisibility(View.VISIBLE);
                qglImages.setVisibility(View.GONE);
                ivImageOne.setImageResource(R.color.ss_image_bg);
                SSImageUtil.getInstance().displayImageByNoMem(
                        SSImageUtil.getInstance().getImageMiddle(
                                question.images.get(0).imageURL), ivImageOne);
                ivImageOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> image = new ArrayList<String>();
                        image.add(question.images.get(0).imageURL);
                        DetailImageActivity.start(mActivity, 0, image);
                    }
                });
            } else {
                qglImages.setVisibility(View.VISIBLE);
                ivImageOne.setVisibility(View.GONE);
                qglImages.updateItem(question.images);
            }
        } else {
            rlImages.setVisibility(View.GONE);
        }

        // 显示标签
        llTags.removeAllViews();
        if (!ExIs.getInstance().isEmpty(question.tag)) {
            llTags.setVisibility(View.VISIBLE);
            for (final NetTag tag : question.tag) {
                View root = LayoutInflater.from(mContext).inflate(
                        R.layout.item_fsq_question_tag_textview, null);
                TextView tvTab = (TextView) root.findViewById(R.id.ifqtt_tv_tag);
                tvTab.setText(tag.value);
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TagListQuestionActivity.start(mActivity, tag.value,
                                tag.objId);
                    }
                });
                llTags.addView(root);
            }
        } else {
            llTags.setVisibility(View.GONE);
        }

        // Praise state is broadcast only for network data, so cached state does not overwrite the
        // list screens.
        if (!isCache) {
            sendPriase(mQuestion.isPraise);
        }
        // The comment bar becomes visible once a post is drawn.
        mRlComment.setVisibility(View.VISIBLE);
        // 第一次加载头部和刷新时请求评论
        if (!mIsOnce || mIsRefresh) {
            // First open: mIsOnce is false, so comments are requested once; later redraws skip
            // this unless a pull-down set mIsRefresh.
            mIsOnce = true;
            requestComment(mIsRefresh);
        }
    }

    // 加载评论
    private void loadComment(List netQuestionComment, boolean isCache,
                             String userDef, long nextTs) {
        // 缓存页只在属于当前页时使用
        if (netQuestionComment != null && netQuestionComment.size() != 0
                && (!isCache || userDef.equals("" + mCachePageNum))) {
            if (isCache) {
                // The cached page is remembered under its page key so the network copy can replace
                // it.
                mCachePageMap.put(userDef, netQuestionComment);
            }
            removeNoMore(mLvContent.getRefreshableView());
            mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
            // With an adapter and no refresh, a cached page is added directly, while a network
            // page replaces the cached items stored under the same key; the stored list is null
            // when no cache came first.
            if (mQuestionCommentAdapter != null && !mIsRefresh) {
                if (isCache) {
                    mQuestionCommentAdapter.setData(netQuestionComment);
                } else {
                    // 网络数据替换同一页的缓存数据
                    List removelList = mCachePageMap.get(userDef);
                    mQuestionCommentAdapter.setData(removelList,
                            netQuestionComment);
                    mCachePageMap.remove(userDef);
                }
                mQuestionCommentAdapter.notifyDataSetChanged();
            } else {
                // Owners get the owner adapter type. adoptedReply is dereferenced without a null
                // check, and a non-empty adopted ID disables adoption.
                int type = QuestionCommentAdapter.TYPE_DEFAULT;
                if (isOwner()) {
                    type = QuestionCommentAdapter.TYPE_OWNER_QUESTION;
                }
                mQuestionCommentAdapter = new QuestionCommentAdapter(mActivity,
                        netQuestionComment, type, mQuestionId,
                        mQuestion.category, CommentSendActivity.TYPE_COMMENT_QUESTION);
                mQuestionCommentAdapter.setListener(this);
                mQuestionCommentAdapter.setStatus(mQuestion.status);
                // 已有采纳的回复时不能再采纳
                mQuestionCommentAdapter.setIsGood(!ExIs.getInstance().isEmpty(
                        mQuestion.adoptedReply.objId));
                mLvContent.setAdapter(mQuestionCommentAdapter);
                // Cleared here so later pages append to this adapter instead of replacing it.
                mIsRefresh = false;
                // 从评论入口进入时定位到评论
                if (!ExIs.getInstance().isEmpty(mCommentType)) {
                    mCommentType = null;
                    mLvContent.getRefreshableView().setSelection(2);
                }
            }
            // 一次请求只翻一页
            if (mIsPage) {
                mPageNum++;
                mCachePageNum++;
                mTs = nextTs;
                mIsPage = false;
            }
        }
    }

    /**
     * Fills the all-comments tip's format placeholder with the count string.
     */
    private void showCommentNum(String count) {
        tvCommentNum.setVisibility(View.VISIBLE);
        String tip = ExAndroid.getInstance(mContext)
                .string(R.string.layout_all_comment_tip);
        tvCommentNum.setText(String.format(tip, count));
    }

    private void showPraiseNum() {
        // The praise count is hidden when dealEmptyAnd0 returns an empty string.
        String count = SSExtUtil.getInstance().dealEmptyAnd0(mQuestion.praiseCount);
        if (ExIs.getInstance().isEmpty(count)) {
            tvPraiseNum.setVisibility(View.GONE);
        } else {
            tvPraiseNum.setVisibility(View.VISIBLE);
            tvPraiseNum.setText(count + ExAndroid.getInstance(mContext)
                    .string(R.string.layout_zan));
        }
    }

    /**
     * The same count goes to all six list screens that show this post.
     */
    private void sendComment(String count) {
        FragmentHomeMain.sendBroadcastOfComment(mContext, mQuestionId, count);
        FragmentQuestionSub.sendBroadcastOfComment(mContext, mQuestionId, count);
        TagListQuestionActivity.sendBroadcastOfComment(mContext, mQuestionId, count);
        MyCollectionFragment.sendBroadcastOfComment(mContext, mQuestionId, count);
        MyPostActivity.sendBroadcastOfComment(mContext, mQuestionId, count);
        OtherPostFragment.sendBroadcastOfComment(mContext, mQuestionId, count);
    }

    /**
     * The current praise count is sent with either the praise or the unpraise broadcast to the
     * same six screens.
     */
    private void sendPriase(boolean isPraise) {
        if (isPraise) {
            FragmentHomeMain.sendBroadcastOfPraise(mContext, mQuestionId,
                    mQuestion.praiseCount);
            FragmentQuestionSub.sendBroadcastOfPraise(mContext, mQuestionId,
                    mQuestion.praiseCount);
            TagListQuestionActivity.sendBroadcastOfPraise(mContext,
                    mQuestionId, mQuestion.praiseCount);
            MyPostActivity.sendBroadcastOfPraise(mContext, mQuestionId,
                    mQuestion.praiseCount);
            MyCollectionFragment.sendBroadcastOfPraise(mContext, mQuestionId,
                    mQuestion.praiseCount);
            OtherPostFragment.sendBroadcastOfPraise(mContext, mQuestionId,
                    mQuestion.praiseCount);
        } else {
            FragmentHomeMain.sendBroadcastOfUnPraise(mContext, mQuestionId,
                    mQuestion.praiseCount);
            FragmentQuestionSub.sendBroadcastOfUnPraise(mContext, mQuestionId,
                    mQuestion.praiseCount);
            TagListQuestionActivity.sendBroadcastOfUnPraise(mContext,
                    mQuestionId, mQuestion.praiseCount);
            MyPostActivity.sendBroadcastOfUnPraise(mContext, mQuestionId,
                    mQuestion.praiseCount);
            MyCollectionFragment.sendBroadcastOfUnPraise(mContext, mQuestionId,
                    mQuestion.praiseCount);
            OtherPostFragment.sendBroadcastOfUnPraise(mContext, mQuestionId,
                    mQuestion.praiseCount);
        }
    }

    /**
     * Praised shows the highlight colour and selected icon; otherwise grey with the plain icon.
     */
    private void doPriase(boolean isPraise) {
        if (isPraise) {
            tvZan.setText(R.string.layout_zan_ed);
            tvZan.setTextColor(ExAndroid.getInstance(mContext).resources()
                    .getColor(R.color.ss_f7744a));
            tvZan.setCompoundDrawablesWithIntrinsicBounds(ExAndroid
                            .getInstance(mContext).resources()
                            .getDrawable(R.drawable.view_item_adopt_select), null,
                    null, null);
        } else {
            tvZan.setText(R.string.layout_zan_new);
            tvZan.setTextColor(ExAndroid.getInstance(mContext).resources()
                    .getColor(R.color.ss_a8a8a8));
            tvZan.setCompoundDrawablesWithIntrinsicBounds(ExAndroid
                    .getInstance(mContext).resources()
                    .getDrawable(R.drawable.view_item_adopt), null, null, null);
        }
    }

    private void stopRefreshing() {
        mLvContent.onRefreshComplete();
    }

    /**
     * The current placeholder is reused unless a refresh is running; a new one gets a retry click
     * that calls onPullDownToRefresh.
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        // 没有任何内容时才显示占位
        if (mQuestion == null
                && (mQuestionCommentAdapter == null || mQuestionCommentAdapter
                .getCount() <= 0)) {
            EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
            empty.isLoading = isLoading;
            empty.isError = isError;
            empty.isEmpty = isEmpty;
            if (mEmptyAdapter != null && !mIsRefresh) {
                mEmptyAdapter.setEmpty(empty);
                mEmptyAdapter.notifyDataSetChanged();
            } else {
                mEmptyAdapter = new EmptyAdapter(mActivity, empty, EmptyAdapter.TYPE_REFRESH);
                mEmptyAdapter.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPullDownToRefresh(mLvContent);
                    }
                });
                mLvContent.setAdapter(mEmptyAdapter);
            }
        }
    }

    /**
     * The footer is removed before it is added so it appears only once.
     */
    private void setNoMore(ListView listView) {
        if (mVNoMore == null) {
            mVNoMore = new SSNoMoreLayout(mContext);
        }
        listView.removeFooterView(mVNoMore);
        listView.addFooterView(mVNoMore);
    }

    /**
     * The footer is discarded; setNoMore creates a fresh one when it is needed again.
     */
    private void removeNoMore(ListView listView) {
        if (mVNoMore != null) {
            listView.removeFooterView(mVNoMore);
            mVNoMore = null;
        }
    }

}

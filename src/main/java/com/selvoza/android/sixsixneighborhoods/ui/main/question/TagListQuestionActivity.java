/*
 * Shows the questions filed under one tag in a pull-to-refresh list, with a row of users fetched
 * for the same tag above it. The tag and tag id come from the launch intent, exInitAfter resets
 * paging, and init sends the list request plus, on the first page only, the users request.
 * Responses reach onSuccess or onError keyed by a request code; question pages go through
 * loadQuestionList, which merges a cached page with the network page carrying the same page number
 * in userDef, and users go to loadTagUser. Broadcasts built by the static senders arrive in
 * onReceive, are posted through mHandler, and exMessage patches the matching loaded question in
 * place. Praise taps go through onClick, and the server's answer is rebroadcast to
 * FragmentQuestionSub and FragmentHomeMain.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.selvoza.android.sixsixneighborhoods.adapter.QuestionAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSQuestionNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetAdoptedReply;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCreateUser;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPriaseResult;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestionListOld;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserTop;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserTopList;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.FragmentHomeMain;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSQuestionUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserIcon;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements network callbacks (ExNetIble), broadcast handling (ExReceiveIble), clicks from views
 * inside the question rows, and the list's pull-down and pull-up events.
 */
public class TagListQuestionActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    // ---------------------------------------------------------
    // - 对象常量 -
    // ---------------------------------------------------------
    public static final String TAG = TagListQuestionActivity.class.getSimpleName();
    /**
     * Each action string is prefixed with this class's simple name, so it is scoped to this
     * activity; the same actions appear in onInitReceive, which is what makes them reach
     * onReceive.
     */
    public static final String ACTION_UPDATE_QUESTION_PRAISE_NUM = TAG + "update_question_praise_num";
    public static final String ACTION_UPDATE_QUESTION_COMMENT_NUM = TAG + "update_question_comment_num";

    public static final String ACTION_UPDATE_QUESTION_GOOD_COMMENT = TAG + "update_question_good_comment";

    // 活动参加人数及用户头像更新
    public static final String ACTION_UPDATE_QUESTION_ACTIVITY_JOIN = TAG + "update_question_activity_id";

    public static final String ACTION_UPDATE_QUESTION_ACTIVITY_MODIFY = TAG + "update_question_activity_modify";

    /**
     * When this action arrives, exMessage removes the question from the adapter and also clears
     * the cache group of the tag's list request.
     */
    public static final String ACTION_DELETE_QUESTION_OBEJCT = TAG + "add_delete_object";

    /**
     * Extra keys shared by the static senders and exMessage; a value only gets through when both
     * sides use the same key.
     */
    public static final String EXTRA_QUESTION_ID = TAG + "question_id";
    public static final String EXTRA_QUESTION_PRAISE_COUNT = TAG + "question_praise_count";
    public static final String EXTRA_QUESTION_COMMENT_COUNT = TAG + "question_comment_count";
    public static final String EXTRA_QUESTION_IS_PRAISE = TAG + "question_is_praise";
    // 活动参加用户数
    public static final String EXTRA_QUESTION_ACTIVITY_JOIN_COUNT = TAG + "question_activity_join_count";

    public static final String EXTRA_QUESTION_OBJECT = TAG + "question_object";
    // 最佳答案
    public static final String EXTRA_QUESTION_REPLY_OBJECT = TAG + "question_reply_object";
    // 活动参加用户头像
    public static final String EXTRA_QUESTION_CREATE_USER_OBJECT = TAG + "question_create_user_object";

    /**
     * Launch extras, written by start and read back in exInitBundle and onNewIntent.
     */
    public static final String EXTRA_TAG = TAG + "tag";
    public static final String EXTRA_TAG_ID = TAG + "tag_id";

    /**
     * Handler message codes, used only between onReceive and exMessage; they never reach the
     * network callbacks, so they cannot clash with the request codes below.
     */
    private static final int WHAT_MESSAGE_UPDATE_PRAISE_NUM = 1000;
    private static final int WHAT_MESSAGE_UPDATE_GOOD_COMMENT = 1001;
    private static final int WHAT_MESSAGE_UPDATE_COMMENT_NUM = 1003;
    private static final int WHAT_MESSAGE_UPDATE_ACTIVITY_JOIN = 1004;
    private static final int WHAT_MESSAGE_UPDATE_QUESTION = 1005;
    private static final int WHAT_MESSAGE_DELETE_QUESTION = 1006;

    /**
     * Request codes given to requestGet; the same value comes back in onInitNet, onSuccess and
     * onError to tell the requests apart.
     */
    private static final int WHAT_QUESTION_GET_LIST_BY_TAG = 1;
    private static final int WHAT_QUESTION_GET_USER_BY_TAG = 2;
    private static final int WHAT_QUESTION_DO_PRAISE = 3;
    private static final int WHAT_QUESTION_DO_UN_PRAISE = 4;
    private static final int WHAT_QUESTION_ACTIVITY_DO_PRAISE = 5;
    private static final int WHAT_QUESTION_ACTIVITY_DO_UN_PRAISE = 6;


    // ---------------------------------------------------------
    // - 对象变量 -
    // ---------------------------------------------------------
    private String mTag;
    private String mTagId;

    /**
     * Paging cursor sent with the list request; 0 means the first page, and loadQuestionList sets
     * it to the ts of the last accepted page. init also uses 0 to decide whether to fetch the tag
     * users.
     */
    private long mTs = 0;
    /**
     * Number of pages accepted so far, sent as the userDef string of each list request; a cache
     * response is only used when its userDef equals the current value.
     */
    private int mCachePageNum = 0;
    /**
     * Cache pages kept under their page-number string until the network page with the same key
     * arrives and is handed to the adapter together with them.
     */
    private Map<String, List> mCachePageMap = new HashMap<String, List>();
    /**
     * True during a full reload: loadQuestionList then builds a new QuestionAdapter instead of
     * updating the old one, and setRefresh builds a new EmptyAdapter. It is cleared once the new
     * question adapter is in place.
     */
    private boolean mIsRefresh;
    /**
     * Set before each page request so that the cursor and page number advance only once per page,
     * even when both a cache and a network response arrive for it.
     */
    private boolean mIsPage;
    /**
     * Footer shown when a later page comes back empty; created lazily in setNoMore and dropped in
     * removeNoMore.
     */
    private SSNoMoreLayout mVNoMore;

    /**
     * Placeholder adapter put on the list while loading, after an error, or when the tag has no
     * questions.
     */
    private EmptyAdapter mEmptyAdapter;
    private QuestionAdapter mQuestionAdapter;


    // ---------------------------------------------------------
    // - 控件变量 -
    // ---------------------------------------------------------
    @ViewInject(R.id.pub_lv_content)
    private PullToRefreshListView mLvContent;

    @ViewInject(R.id.pub_bar_title)
    private SSTittleBar mTbTitle;

    /**
     * Shows the tag wrapped in double quotes.
     */
    @ViewInject(R.id.aqtl_tv_tag_flag)
    private TextView mTvTagFlag;

    /**
     * Holds one inflated view per tag user; rebuilt by loadTagUser and emptied on pull-down.
     */
    @ViewInject(R.id.aqtl_ll_content)
    private LinearLayout mLlTagUsers;


    // ---------------------------------------------------------
    // - 静态方法 -
    // ---------------------------------------------------------
    public static void start(Activity activity, String tag, String tagId) {
        // Puts the tag and tag id under the same keys that exInitBundle and onNewIntent read from
        // the intent.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TAG, tag);
        bundle.putString(EXTRA_TAG_ID, tagId);
        ExActivity.getInstance(activity).startNew(TagListQuestionActivity.class, bundle);
    }

    /**
     * Each sender builds a bundle with the keys exMessage reads and broadcasts one of the actions
     * in onInitReceive. Praise and un-praise share an action and differ only in the boolean, which
     * exMessage copies onto the question.
     */
    public static void sendBroadcastOfPraise(Context context, String questionId, String praiseCount) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_QUESTION_ID, questionId);
        bundle.putString(EXTRA_QUESTION_PRAISE_COUNT, praiseCount);
        bundle.putBoolean(EXTRA_QUESTION_IS_PRAISE, true);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_UPDATE_QUESTION_PRAISE_NUM, bundle);
    }

    /**
     * Same action as sendBroadcastOfPraise, with the praise flag false.
     */
    public static void sendBroadcastOfUnPraise(Context context, String questionId, String praiseCount) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_QUESTION_ID, questionId);
        bundle.putString(EXTRA_QUESTION_PRAISE_COUNT, praiseCount);
        bundle.putBoolean(EXTRA_QUESTION_IS_PRAISE, false);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_UPDATE_QUESTION_PRAISE_NUM, bundle);
    }

    /**
     * Carries only the question id; exMessage ignores the message when that id is empty.
     */
    public static void sendBroadcastOfDelete(Context context, String questionId) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_QUESTION_ID, questionId);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_DELETE_QUESTION_OBEJCT, bundle);
    }

    /**
     * The count stays a string and is stored as the question's replyCountStr.
     */
    public static void sendBroadcastOfComment(Context context, String questionId, String commentCount) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_QUESTION_ID, questionId);
        bundle.putString(EXTRA_QUESTION_COMMENT_COUNT, commentCount);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_UPDATE_QUESTION_COMMENT_NUM, bundle);
    }

    /**
     * Sends the whole question; exMessage copies only its non-empty deadline, desc and uList onto
     * the loaded question with the same objId.
     */
    public static void sendBroadcastOfActivityModify(Context context, NetQuestion question) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_QUESTION_OBJECT, question);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_UPDATE_QUESTION_ACTIVITY_MODIFY, bundle);
    }

    /**
     * The activity id travels under EXTRA_QUESTION_ID, so exMessage looks it up like any question
     * id. pakeNum becomes partakeNum only when the user is not already in uList.
     */
    public static void sendBroadcastOfActivityJoin(Context context, String activityId, NetCreateUser createUser, String pakeNum) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_QUESTION_ID, activityId);
        bundle.putString(EXTRA_QUESTION_ACTIVITY_JOIN_COUNT, pakeNum);
        bundle.putParcelable(EXTRA_QUESTION_CREATE_USER_OBJECT, createUser);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_UPDATE_QUESTION_ACTIVITY_JOIN, bundle);
    }

    /**
     * The reply becomes the question's adoptedReply, replacing any earlier one.
     */
    public static void sendBroadcastOfGoodComment(Context context, String questionId, NetAdoptedReply reply) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_QUESTION_ID, questionId);
        bundle.putParcelable(EXTRA_QUESTION_REPLY_OBJECT, reply);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_UPDATE_QUESTION_GOOD_COMMENT, bundle);
    }


    // ---------------------------------------------------------
    // - 重写方法 -
    // ---------------------------------------------------------
    @Override
    protected int exInitLayout() {
        return R.layout.activity_question_tag_list;
    }

    @Override
    protected void exInitBundle() {
        // Runs before the intent is read, so the setup it performs is in place before exInitView
        // and exInitAfter.
        initIble(this, this, null);

        // When there is no intent the tag fields stay null, and mTagId then ends up in the request
        // and cache keys as the text "null".
        Intent intent = getIntent();
        if (intent != null) {
            mTag = intent.getStringExtra(EXTRA_TAG);
            mTagId = intent.getStringExtra(EXTRA_TAG_ID);
        }
    }

    @Override
    protected void exInitView() {
        // Pulling stays disabled until a page of questions arrives; loadQuestionList then switches
        // to BOTH. This method runs again from onNewIntent, which disables pulling again and
        // resets both listeners.
        mTbTitle.setTitle(mTag, true);
        mLvContent.setMode(PullToRefreshBase.Mode.DISABLED);
        mLvContent.setOnRefreshListener(this);

        mTvTagFlag.setText("\"" + mTag + "\"");

        // Shows the loading placeholder, but only if there is no adapter or it has no rows (see
        // setRefresh).
        setRefresh(true, false, false, false);

        mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is the row position minus one, because the list counts one row
                // ahead of the adapter items.
                if (mQuestionAdapter != null && position - 1 < mQuestionAdapter.getCount()) {
                    NetQuestion question = (NetQuestion) mQuestionAdapter.getItem(position - 1);
                    if (question != null) {
                        // Category type 5 opens the activity detail screen and every other type
                        // the public question detail; both get the category name, the id and the
                        // fixed "209" argument. onClick repeats this choice for taps on the row
                        // content.
                        if (SSQuestionUtil.getInstance().getTypeByCategory(question.category) == 5) {
                            DetailActivityQuestionActivity.start(mActivity, question.categoryName, question.objId, "209");
                        } else {
                            DetailPublicQuestionActivity.start(mActivity, question.categoryName, question.objId, "209");
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void exInitAfter() {
        // Resets paging to the first page; mIsPage must be true so the first accepted page moves
        // mTs and mCachePageNum forward.
        mIsPage = true;
        mTs = 0;
        mCachePageNum = 0;
        init();
    }

    @Override
    protected void exMessage(int what, Message msg) {
        // Each case finds the loaded question by id and changes it in place before
        // notifyDataSetChanged. If the adapter is not built yet or the question is not loaded, the
        // update is dropped and nothing changes on screen.
        switch (what) {
            case WHAT_MESSAGE_UPDATE_PRAISE_NUM:
                Bundle praiseNumBundle = (Bundle) msg.obj;
                if (praiseNumBundle != null && mQuestionAdapter != null) {
                    String praiseQuestionId = praiseNumBundle.getString(EXTRA_QUESTION_ID);
                    String praiseCount = praiseNumBundle.getString(EXTRA_QUESTION_PRAISE_COUNT);
                    boolean isPraise = praiseNumBundle.getBoolean(EXTRA_QUESTION_IS_PRAISE);
                    NetQuestion praiseQuestion = mQuestionAdapter.getQuestionById(praiseQuestionId);
                    if (praiseQuestion != null) {
                        // Both the flag and the count are copied exactly as sent; nothing is
                        // recomputed here.
                        praiseQuestion.isPraise = isPraise;
                        praiseQuestion.praiseCount = praiseCount;
                        mQuestionAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case WHAT_MESSAGE_UPDATE_GOOD_COMMENT:
                Bundle goodAdoptBundle = (Bundle) msg.obj;
                if (goodAdoptBundle != null && mQuestionAdapter != null) {
                    String adoptQuestionId = goodAdoptBundle.getString(EXTRA_QUESTION_ID);
                    NetAdoptedReply adoptedReply = (NetAdoptedReply) goodAdoptBundle.getParcelable(EXTRA_QUESTION_REPLY_OBJECT);
                    NetQuestion adoptQuestion = mQuestionAdapter.getQuestionById(adoptQuestionId);
                    if (adoptQuestion != null) {
                        adoptQuestion.adoptedReply = adoptedReply;
                        mQuestionAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case WHAT_MESSAGE_UPDATE_COMMENT_NUM:
                Bundle commentBundle = (Bundle) msg.obj;
                if (commentBundle != null && mQuestionAdapter != null) {
                    String commentQuestionId = commentBundle.getString(EXTRA_QUESTION_ID);
                    String commentCount = commentBundle.getString(EXTRA_QUESTION_COMMENT_COUNT);
                    NetQuestion commentQuestion = mQuestionAdapter.getQuestionById(commentQuestionId);
                    if (commentQuestion != null) {
                        commentQuestion.replyCountStr = commentCount;
                        mQuestionAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case WHAT_MESSAGE_UPDATE_ACTIVITY_JOIN:
                Bundle activityJoinBundle = (Bundle) msg.obj;
                if (activityJoinBundle != null && mQuestionAdapter != null) {
                    NetCreateUser netCreateUser = activityJoinBundle.getParcelable(EXTRA_QUESTION_CREATE_USER_OBJECT);
                    String joinCount = activityJoinBundle.getString(EXTRA_QUESTION_ACTIVITY_JOIN_COUNT);
                    String joinQuestionId = activityJoinBundle.getString(EXTRA_QUESTION_ID);
                    NetQuestion joinQuestion = mQuestionAdapter.getQuestionById(joinQuestionId);
                    // All three values are required: the loaded question, the joining user and a
                    // non-empty count. If any is missing, nothing changes.
                    if (joinQuestion != null && netCreateUser != null && !ExIs.getInstance().isEmpty(joinCount)) {
                        if (joinQuestion.uList == null) {
                            joinQuestion.uList = new ArrayList<NetCreateUser>();
                        }
                        int joinSize = joinQuestion.uList.size();
                        boolean joinIsRresult = false;
                        // Users are matched by objId. With uList [A, B], a join for A changes
                        // neither the list nor the count; a join for C with count "3" gives [C, A,
                        // B] and partakeNum "3".
                        for (int i = 0; i < joinSize; i++) {
                            NetCreateUser createUser = joinQuestion.uList.get(i);
                            if (createUser.objId.equals(netCreateUser.objId)) {
                                joinIsRresult = true;
                                break;
                            }
                        }
                        if (!joinIsRresult) {
                            joinQuestion.uList.add(0, netCreateUser);
                            joinQuestion.partakeNum = joinCount;
                            mQuestionAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case WHAT_MESSAGE_UPDATE_QUESTION:
                Bundle modityBundle = (Bundle) msg.obj;
                if (modityBundle != null && mQuestionAdapter != null) {
                    NetQuestion netQuestion = modityBundle.getParcelable(EXTRA_QUESTION_OBJECT);
                    if (netQuestion != null && !ExIs.getInstance().isEmpty(netQuestion.objId)) {
                        NetQuestion modityQuestion = mQuestionAdapter.getQuestionById(netQuestion.objId);
                        if (modityQuestion != null) {
                            // Only fields that are non-empty in the broadcast overwrite the loaded
                            // question, so an empty desc keeps the old one. A non-empty uList
                            // replaces the whole list by reference.
                            if (!ExIs.getInstance().isEmpty(netQuestion.deadline)) {
                                modityQuestion.deadline = netQuestion.deadline;
                            }

                            if (!ExIs.getInstance().isEmpty(netQuestion.desc)) {
                                modityQuestion.desc = netQuestion.desc;
                            }

                            if (!ExIs.getInstance().isEmpty(netQuestion.uList)) {
                                modityQuestion.uList = netQuestion.uList;
                            }

                            mQuestionAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case WHAT_MESSAGE_DELETE_QUESTION:
                Bundle deleteBundle = (Bundle) msg.obj;
                if (deleteBundle != null && mQuestionAdapter != null) {
                    String deleteQuestionId = deleteBundle.getString(EXTRA_QUESTION_ID);
                    // After removing the row, onInitNet is called again only to rebuild the list
                    // request's parameters and read their cacheGroupKey. That whole group is then
                    // cleared, so later cache reads for this tag's list do not return pages saved
                    // before the deletion.
                    if (!ExIs.getInstance().isEmpty(deleteQuestionId)) {
                        mQuestionAdapter.remove(deleteQuestionId);
                        mQuestionAdapter.notifyDataSetChanged();

                        Map<String, String> quesionTagNet = onInitNet(WHAT_QUESTION_GET_LIST_BY_TAG);
                        String cacheGroupKey = quesionTagNet.get("cacheGroupKey");
                        ExCacheLru.getInstance(mContext).removeByGroupKey(cacheGroupKey);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // Both list requests get cache parameters whose key is a fixed prefix plus mTagId, so each
        // tag has its own cache entries; praise requests get plain parameters, and any other code
        // returns null.
        Map<String, String> map = null;
        switch (what) {
            case WHAT_QUESTION_GET_LIST_BY_TAG:
                map = SSGenerateNet.getInstance().generateParamExtCache(null, "question_tag_list" + mTagId);
                break;
            case WHAT_QUESTION_GET_USER_BY_TAG:
                map = SSGenerateNet.getInstance().generateParamExtCache(null, "question_tag_user_list" + mTagId);
                break;
            case WHAT_QUESTION_DO_PRAISE:
            case WHAT_QUESTION_DO_UN_PRAISE:
            case WHAT_QUESTION_ACTIVITY_DO_PRAISE:
            case WHAT_QUESTION_ACTIVITY_DO_UN_PRAISE:
                map = SSGenerateNet.getInstance().generateParamExt();
                break;
            default:
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        // The first part decides whether the result is usable. An empty body, a body that does not
        // parse, or a status other than 1 all count as failure; for the list request a failure
        // shows the error placeholder and stops the spinner, and a server message is shown as a
        // toast.
        ExLog.getInstance().e(TAG + " ====> isCache:{" + isCache + "}/what:{" + what + "}/result:{" + result + "}");
        boolean isResonResult = true;
        RequestResult<?> net = null;
        if (ExIs.getInstance().isEmpty(result)) {
            switch (what) {
                case WHAT_QUESTION_GET_LIST_BY_TAG:
                    setRefresh(false, true, false, false);
                    stopRefreshing();
                    break;
            }
            isResonResult = false;
        } else {
            // Parsed with the raw RequestResult class, so data is left as a generic structure;
            // each case below turns it into a concrete type.
            net = (RequestResult<?>) ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (net == null || net.result.status != 1) {
                isResonResult = false;
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
                }
                switch (what) {
                    case WHAT_QUESTION_GET_LIST_BY_TAG:
                        setRefresh(false, true, false, false);
                        stopRefreshing();
                        break;
                }
            }
        }
        if (isResonResult) {
            NetQuestionListOld netQuestionList = null;
            NetUserTopList netUserTopList = null;
            switch (what) {
                case WHAT_QUESTION_GET_LIST_BY_TAG:
                    stopRefreshing();
                    // net.data is written back to JSON with Gson and parsed as NetQuestionListOld
                    // to get typed items and the next ts.
                    netQuestionList = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetQuestionListOld.class);
                    if (netQuestionList != null) {
                        // An empty first page during a reload shows the empty placeholder;
                        // loadQuestionList still runs and decides about the footer and pull mode.
                        if (ExIs.getInstance().isEmpty(netQuestionList.tagList) && mIsRefresh) {
                            setRefresh(false, false, true, true);
                        }
                        loadQuestionList(netQuestionList.tagList, netQuestionList.ts, isCache, userDef);
                    }
                    break;
                case WHAT_QUESTION_GET_USER_BY_TAG:
                    // Here the whole response, not only data, is re-serialized and parsed as
                    // NetUserTopList; its data holds the users.
                    netUserTopList = ExConvert.getInstance().getString2Cls(new Gson().toJson(net), NetUserTopList.class);
                    if (netUserTopList != null) {
                        loadTagUser(netUserTopList.data);
                    }
                    break;
                case WHAT_QUESTION_DO_PRAISE:
                case WHAT_QUESTION_DO_UN_PRAISE:
                case WHAT_QUESTION_ACTIVITY_DO_PRAISE:
                case WHAT_QUESTION_ACTIVITY_DO_UN_PRAISE:
                    // The raw result is parsed again with a TypeToken, so data comes out as
                    // NetPriaseResult. questionId is checked after activityId, so when both are
                    // set the question id decides which row is updated.
                    Type priaseType = new TypeToken<RequestResult<NetPriaseResult>>() {
                    }.getType();
                    Gson gson = new Gson();
                    RequestResult<NetPriaseResult> data = gson.fromJson(result, priaseType);
                    if (data.data != null) {
                        NetQuestion netPraiseOption = null;
                        if (!ExIs.getInstance().isEmpty(data.data.activityId)) {
                            netPraiseOption = mQuestionAdapter.getQuestionById(data.data.activityId);
                        }
                        if (!ExIs.getInstance().isEmpty(data.data.questionId)) {
                            netPraiseOption = mQuestionAdapter.getQuestionById(data.data.questionId);
                        }
                        if (netPraiseOption != null) {
                            netPraiseOption.isPraise = data.data.isPraise;
                            netPraiseOption.praiseCount = data.data.praiseCount;
                            mQuestionAdapter.notifyDataSetChanged();

                            // After the local row is updated, the server's praise state and count
                            // are broadcast to two other screens under the same objId.
                            if (netPraiseOption.isPraise) {
                                FragmentQuestionSub.sendBroadcastOfPraise(mContext, netPraiseOption.objId, netPraiseOption.praiseCount);
                                FragmentHomeMain.sendBroadcastOfPraise(mContext, netPraiseOption.objId, netPraiseOption.praiseCount);
                            } else {
                                FragmentQuestionSub.sendBroadcastOfUnPraise(mContext, netPraiseOption.objId, netPraiseOption.praiseCount);
                                FragmentHomeMain.sendBroadcastOfUnPraise(mContext, netPraiseOption.objId, netPraiseOption.praiseCount);
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/mesaage{" + message + "}/what{" + what + "}");
        SSToastUtil.getInstance().showBlackOnTop(this, R.string.tip_net_error);
        switch (what) {
            case WHAT_QUESTION_GET_LIST_BY_TAG:
                setRefresh(false, true, false, false);
                break;
        }
        stopRefreshing();
    }

    @Override
    public String[] onInitReceive() {
        // The six actions this activity accepts; onReceive maps each of them to one handler
        // message.
        return new String[]{
                ACTION_DELETE_QUESTION_OBEJCT,
                ACTION_UPDATE_QUESTION_ACTIVITY_MODIFY,
                ACTION_UPDATE_QUESTION_ACTIVITY_JOIN,
                ACTION_UPDATE_QUESTION_PRAISE_NUM,
                ACTION_UPDATE_QUESTION_COMMENT_NUM,
                ACTION_UPDATE_QUESTION_GOOD_COMMENT};
    }

    @Override
    public void onReceive(Intent intent) {
        // Work is not done here but posted to mHandler with the whole extras bundle, so the
        // adapter is changed in exMessage. A broadcast without extras is ignored.
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        if (action.equals(ACTION_UPDATE_QUESTION_PRAISE_NUM) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_UPDATE_PRAISE_NUM;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        }
        if (action.equals(ACTION_UPDATE_QUESTION_GOOD_COMMENT) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_UPDATE_GOOD_COMMENT;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        }
        if (action.equals(ACTION_UPDATE_QUESTION_COMMENT_NUM) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_UPDATE_COMMENT_NUM;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        }
        if (action.equals(ACTION_UPDATE_QUESTION_ACTIVITY_JOIN) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_UPDATE_ACTIVITY_JOIN;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        }
        if (action.equals(ACTION_UPDATE_QUESTION_ACTIVITY_MODIFY) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_UPDATE_QUESTION;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        }
        if (action.equals(ACTION_DELETE_QUESTION_OBEJCT) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_DELETE_QUESTION;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            mTag = intent.getStringExtra(EXTRA_TAG);
            mTagId = intent.getStringExtra(EXTRA_TAG_ID);
        }
        setIntent(intent);

        startRefreshing();
        mIsRefresh = true;
        exInitView();
        exInitAfter();
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are ignored.
        if (SSExtUtil.getInstance().isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ifql_etv_content:
                NetQuestion question = (NetQuestion) v.getTag();
                if (question != null) {
                    if (SSQuestionUtil.getInstance().getTypeByCategory(question.category) == 5) {
                        DetailActivityQuestionActivity.start(mActivity, question.categoryName, question.objId, "209");
                    } else {
                        DetailPublicQuestionActivity.start(mActivity, question.categoryName, question.objId, "209");
                    }
                }
                break;
            case R.id.ifql_tv_zan_num:
                // Praising needs the "authQADetailPraise" check; without it the user is sent on
                // through startActivityV and no request goes out.
                if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authQADetailPraise")) {
                    SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                    break;
                }
                NetQuestion praiseQuestion = (NetQuestion) v.getTag();
                if (praiseQuestion != null) {
                    // One of four requests is chosen by the current praise state and whether the
                    // category type is 5. The row itself only changes when onSuccess gets the
                    // server's answer for that request code.
                    if (praiseQuestion.isPraise) {
                        if (SSQuestionUtil.getInstance().getTypeByCategory(praiseQuestion.category) == 5) {
                            requestGet(SSQuestionNet.getInstance().getActionQuestionActivityDoUnPraise("activity/cancelPraiseActivity/<activityId>/<token>/", praiseQuestion.objId, SSApplication.getInstance().getAdminUser().token), WHAT_QUESTION_ACTIVITY_DO_UN_PRAISE, true);
                        } else {
                            requestGet(SSQuestionNet.getInstance().getActionQuestionDoUnPraise("Questions/cancelPraiseQuestion/<questionId>/<token>/", praiseQuestion.objId, SSApplication.getInstance().getAdminUser().token), WHAT_QUESTION_DO_UN_PRAISE, true);
                        }
                    } else {
                        if (SSQuestionUtil.getInstance().getTypeByCategory(praiseQuestion.category) == 5) {
                            requestGet(SSQuestionNet.getInstance().getActionQuestionActivityDoPraise("activity/praiseActivity/<activityId>/<token>/", praiseQuestion.objId, SSApplication.getInstance().getAdminUser().token), WHAT_QUESTION_ACTIVITY_DO_PRAISE, true);
                        } else {
                            requestGet(SSQuestionNet.getInstance().getActionQuestionDoPraise("Questions/praiseQuestion/<questionId>/<token>/", praiseQuestion.objId, SSApplication.getInstance().getAdminUser().token), WHAT_QUESTION_DO_PRAISE, true);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Full reload, also used by the retry click of the empty placeholder. It clears the user
        // row, resets the cursor and page number, and sets mIsRefresh so both the placeholder and
        // the question adapter are rebuilt.
        setRefresh(true, false, false, false);
        mLlTagUsers.removeAllViews();
        mTs = 0;
        mCachePageNum = 0;
        mIsPage = true;
        mIsRefresh = true;
        init();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for the next page with the current mTs and sends the current page number as
        // userDef, so loadQuestionList can match cache and network responses for this page.
        mIsPage = true;
        requestGet(SSQuestionNet.getInstance().getActionQuestionListByTag("Questions/getQuestionListByTag/<ts>/<tagId>/<token>/", mTagId, SSApplication.getInstance().getAdminUser().token, mTs), WHAT_QUESTION_GET_LIST_BY_TAG, false, true, "" + mCachePageNum);
    }

    // ---------------------------------------------------------
    // - 自定义方法 -
    // ---------------------------------------------------------
    private void init() {
        // The list request passes mIsRefresh and the page number as userDef. Tag users are fetched
        // only when mTs is 0, that is on the first page.
        requestGet(SSQuestionNet.getInstance().getActionQuestionListByTag("Questions/getQuestionListByTag/<ts>/<tagId>/<token>/", mTagId, SSApplication.getInstance().getAdminUser().token, mTs), WHAT_QUESTION_GET_LIST_BY_TAG, mIsRefresh, true, "" + mCachePageNum);
        if (mTs == 0) {
            requestGet(SSQuestionNet.getInstance().getActionQuestionUserListByTag("Questions/getTalentList/<tagId>/<token>/", mTagId, SSApplication.getInstance().getAdminUser().token), WHAT_QUESTION_GET_USER_BY_TAG, true, mIsRefresh);
        }
    }

    private void loadTagUser(List list) {
        // A null or empty list returns early and keeps whatever users are already shown; any other
        // list rebuilds the row from scratch.
        if (list == null || list.size() == 0) {
            return;
        }
        final int size = list.size();
        mLlTagUsers.removeAllViews();
        for (int i = 0; i < size; i++) {
            final NetUserTop user = (NetUserTop) list.get(i);
            View root = LayoutInflater.from(mContext).inflate(R.layout.item_aqtl_user_linearlayout, null);
            SSUserIcon suiUserIcon = (SSUserIcon) root.findViewById(R.id.iaul_sui_user_icon);
            TextView tvUserName = (TextView) root.findViewById(R.id.iaul_tv_user_name);
            // The icon uses the first image's URL only when the user has images; the visibility
            // setting and the name are applied either way.
            if (!ExIs.getInstance().isEmpty(user.user.images)) {
                suiUserIcon.displayImageUserIcon(user.user.images.get(0).imageURL);
            }
            suiUserIcon.setVisiblityByUserType(user.user.userType);
            tvUserName.setText(user.user.nickName);
            suiUserIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the tapped user's profile with an empty second argument and the user
                    // type.
                    PersonInformationActivity.start(mActivity, user.user.objId, "", user.user.userType);
                }
            });
            mLlTagUsers.addView(root);
        }
    }

    private void loadQuestionList(List list, long ts, boolean isCache, String userDef) {
        // Four outcomes: null shows the empty placeholder even over existing rows; an empty later
        // page from the network (mTs > 0) adds the no-more footer and limits pulling to pull-down;
        // a non-empty page is taken if it came from the network or is the cache page for the
        // current page number; anything else is ignored.
        if (list == null) {
            setRefresh(false, false, true, true);
        } else if (list.size() == 0) {
            if (mTs > 0 && !isCache) {
                setNoMore(mLvContent.getRefreshableView());
                mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        } else if (!isCache || userDef.equals("" + mCachePageNum)) {
            // 缓存页先展示，网络数据返回后替换对应的缓存页
            if (isCache) {
                mCachePageMap.put(userDef, list);
            }
            removeNoMore(mLvContent.getRefreshableView());
            mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
            // When a page is added to an existing adapter, a cache page goes in through
            // setData(list), while a network page goes in with the cache page stored under the
            // same key, which is then dropped from the map.
            if (mQuestionAdapter != null && !mIsRefresh) {
                if (isCache) {
                    mQuestionAdapter.setData(list);
                } else {
                    List removeList = mCachePageMap.get(userDef);
                    mQuestionAdapter.setData(removeList, list);
                    mCachePageMap.remove(userDef);
                }
                mQuestionAdapter.notifyDataSetChanged();
            } else {
                // During a reload, or when there is no adapter yet, a new adapter replaces the
                // placeholder and mIsRefresh is cleared, so later pages are added to this adapter.
                mQuestionAdapter = new QuestionAdapter(mActivity, list, 1);
                mQuestionAdapter.setListener(this);
                mLvContent.setAdapter(mQuestionAdapter);
                mIsRefresh = false;
            }

            // Example: page 0 comes from the cache first, so mTs becomes its ts, mCachePageNum
            // becomes 1 and mIsPage is cleared. The network page 0 then still matches on "0" and
            // is merged, but does not advance paging again. If the network page comes first, the
            // later cache page with "0" no longer matches 1 and is ignored.
            if (mIsPage) {
                mTs = ts;
                mCachePageNum += 1;
                mIsPage = false;
            }
        }
    }

    private void startRefreshing() {
        // Scrolls back to the top only when the list has child views, then shows the refresh
        // indicator.
        if (mLvContent.getChildCount() > 0) {
            mLvContent.getRefreshableView().setSelection(0);
        }
        mLvContent.setAutoRefreshing();
    }

    private void stopRefreshing() {
        mLvContent.onRefreshComplete();
    }

    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty, boolean isRefresh) {
        // Only acts when forced, or when no question rows are showing, so a failed later page
        // never replaces a visible list. An error also disables pulling, leaving retry to the
        // placeholder's click.
        if (isRefresh || mQuestionAdapter == null || mQuestionAdapter.getCount() <= 0) {
            if (isError) {
                mLvContent.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
            empty.isLoading = isLoading;
            empty.isError = isError;
            empty.isEmpty = isEmpty;
            // The existing placeholder is reused unless a reload is in progress; otherwise a new
            // one is built whose click triggers onPullDownToRefresh, and it is set on the list in
            // place of the question adapter.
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

    private void setNoMore(ListView listView) {
        if (mVNoMore == null) {
            mVNoMore = new SSNoMoreLayout(mContext);
        }
        // Removing the footer before adding it means repeated calls leave a single footer.
        listView.removeFooterView(mVNoMore);
        listView.addFooterView(mVNoMore);
    }

    private void removeNoMore(ListView listView) {
        if (mVNoMore != null) {
            // The view is dropped after removal, so the next setNoMore creates a new one.
            listView.removeFooterView(mVNoMore);
            mVNoMore = null;
        }
    }
}

/*
 * Shows one category of the neighborhood help feed as a pull-to-refresh list. The adapter reads
 * three lists by reference: pinned top items with a banner placeholder at their head, local
 * drafts, and the paged feed. Network replies reach onSuccess and onError keyed by the
 * WHAT_QUESTION_* codes. Changes made elsewhere arrive as broadcasts, which onReceive turns into
 * handler messages for exMessage. Pages are cached under the category key group plus a timestamp,
 * first in memory and then on disk through CacheSaveTask, and pending edits are written into them
 * in onStop. Drafts are sent by uploading their images first and then posting, with a static
 * per-draft throttle.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.question;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.selvoza.android.sixsixneighborhoods.adapter.AllQuestionAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.callback.SSOnUploadCallback;
import com.selvoza.android.sixsixneighborhoods.callback.UploadImageItem;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.lib.UMengShare;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSQuestionNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetAdoptedReply;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCreateUser;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetParentCommList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPostResult;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPriaseResult;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPublishInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestionList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetShareDataBean;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.CitySelectActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.FragmentUserMain;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSClickUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSDraftBox;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSListCacheUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSQuestionUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.UploadUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSDetailShareDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSLoadingFootView;
import com.selvoza.android.sixsixneighborhoods.widget.SSPublishWindow;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 互助子Fragment
 *
 */


public class FragmentQuestionSub extends SSBaseFragment implements ExNetIble, ExReceiveIble, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

    /**
     * Prefix for every action and extra key below, so the strings belong to this class; the static
     * senders write these extras and onReceive reads them back.
     */
    public static final String TAG = FragmentQuestionSub.class.getSimpleName();

    // to action
    public static final String ACTION_UPDATE_QUESTION_PRAISE_NUM = TAG + "update_question_praise_num";
    public static final String ACTION_UPDATE_QUESTION_COMMENT_NUM = TAG + "update_question_comment_num";
    public static final String ACTION_UPDATE_QUESTION_GOOD_COMMENT = TAG + "update_question_good_comment";
    public static final String ACTION_UPDATE_QUESTION_ACTIVITY_JOIN = TAG + "update_question_activity_id";
    public static final String ACTION_UPDATE_QUESTION_ACTIVITY_MODIFY = TAG + "update_question_activity_modify";
    public static final String ACTION_ADD_QUESTION_OBJECT = TAG + "add_question_object";
    public static final String ACTION_DELETE_QUESTION_OBJECT = TAG + "add_delete_object";
    public static final String ACTION_REFRESH_UI = TAG + "refresh_ui";
    public static final String ACTION_REFRESH_DRAFT = TAG + "refresh_draft";
    /**
     * Unlike the other actions, this one carries only an id; the updated object itself is read
     * from SSListCacheUtil.updateMap when the message is handled.
     */
    public static final String ACTION_UPDATE_QUESTION = TAG + ".update.question.detail";

    /**
     * Ids and counts travel as strings, while user, reply and question objects travel as
     * Parcelables; the draft md5 identifies a draft in SSDraftBox.
     */
    public static final String EXTRA_QUESTION_ID = TAG + "question_id";
    public static final String EXTRA_QUESTION_PRAISE_COUNT = TAG + "question_praise_count";
    public static final String EXTRA_QUESTION_IS_PRAISE = TAG + "question_is_praise";
    public static final String EXTRA_QUESTION_COMMENT_COUNT = TAG + "question_comment_count";
    public static final String EXTRA_QUESTION_ACTIVITY_JOIN_COUNT = TAG + "question_activity_join_count";
    public static final String EXTRA_CATEGORY = TAG + ".extra.category";
    public static final String EXTRA_QUESTION_OBJECT = TAG + "question_object";
    public static final String EXTRA_QUESTION_REPLY_OBJECT = TAG + "question_reply_object";
    public static final String EXTRA_QUESTION_CREATE_USER_OBJECT = TAG + "question_create_user_object";
    public static final String EXTRA_SEND_DRAFT_MD5 = TAG + "send_draft_md5";

    // value
    private static final int WHAT_QUESTION_GET_ALL_LIST = 1;
    /**
     * Request codes 1 to 9 are passed to requestGet or requestPostByBody and come back as what in
     * onInitNet, onSuccess and onError.
     */
    private static final int WHAT_QUESTION_GET_ALL_LIST_DOWN = 2;
    private static final int WHAT_QUESTION_DO_PRAISE = 3;
    private static final int WHAT_QUESTION_DO_UN_PRAISE = 4;

    private static final int WHAT_QUESTION_ACTIVITY_DO_PRAISE = 5;
    private static final int WHAT_QUESTION_ACTIVITY_DO_UN_PRAISE = 6;
    private static final int WHAT_MSG_UPLOAD = 7;
    private static final int WHAT_MSG_UPLOAD_TOPIC = 8;
    private static final int WHAT_GET_PARENT_COMM_LIST = 9;

    /**
     * Upload progress codes sent from postByQiniu, with the total or the current progress in arg1.
     */
    private static final int MSG_SHOW_PROGRESS = 10001;
    private static final int MSG_UPDATE_PROGRESS = 10002;

    /**
     * Handler codes, one per received broadcast action, consumed by exMessage after onReceive has
     * forwarded the bundle.
     */
    private static final int WHAT_MESSAGE_UPDATE_PRAISE_NUM = 1000;
    private static final int WHAT_MESSAGE_UPDATE_GOOD_COMMENT = 1001;
    private static final int WHAT_MESSAGE_ADD_QUESTION_OBJECT = 1002;
    private static final int WHAT_MESSAGE_UPDATE_COMMENT_NUM = 1003;
    private static final int WHAT_MESSAGE_UPDATE_ACTIVITY_JOIN = 1004;
    private static final int WHAT_MESSAGE_UPDATE_QUESTION = 1005;
    private static final int WHAT_MESSAGE_DELETE_QUESTION = 1006;
    private static final int WHAT_MESSAGE_REFRESH_UI = 1007;
    private static final int WHAT_MESSAGE_REFRESH_DRAFT = 1008;
    private static final int WHAT_MESSAGE_UPDATE_QUESTION_DETAIL = 1009;

    // find
    @ViewInject(R.id.pub_lv_content)
    private PullToRefreshListView mLvContent;
    /**
     * Shown only for the around category when both the feed and the draft list are empty; toggled
     * in the adapter's notifyDataSetChanged.
     */
    @ViewInject(R.id.iv_empty_question_around)
    private View mAroundEmpty;
    /**
     * Button on the panel that initData shows for the parent category; its click opens city
     * selection.
     */
    @ViewInject(R.id.tv_add_parent_comm)
    private TextView mAddParentCommBtn;
    @ViewInject(R.id.tv_add_parent_text)
    private TextView mAddParentText;
    @ViewInject(R.id.fsq_iv_top)
    private ImageView mIvTop;
    /**
     * Overlay driven by setLoading; made visible at view setup only for the parent category, whose
     * community list has to load before the feed.
     */
    @ViewInject(R.id.rl_loading_view)
    private SSRefreshLayout mLoadingView;
    @ViewInject(R.id.rl_parent_container)
    private View mParentContainer; // 用于只有添加圈子用

    // no find
    private FragmentQuestionMain mFramentQuestionMain;
    /**
     * Empty, error and loading view attached as the list's empty view in initListView and driven
     * by setRefresh.
     */
    private SSRefreshLayout mSflRefresh;
    /**
     * Footer whose status gates paging: onPullUpToRefresh fetches only when it is STATUS_MORE.
     */
    private SSLoadingFootView mUpLoadingView;

    // evar
    private String mCategory;
    /**
     * Timestamp of the next page; zero or less means there is no further page. It is set by
     * loadQuestionTop, loadQuestionTop2 and loadQuestionDown.
     */
    private long mNextTs = 0;
    /**
     * Prefix of all cache keys for this category; a page key is this prefix followed by a
     * timestamp, and replies whose key falls outside it are not rendered.
     */
    private String mCurrentKeyGroup;

    /**
     * Pages fetched but not yet written to disk, keyed by cache key. getCache reads here before
     * disk, and saveCacheToDisk hands the whole map to a background task and starts a fresh one.
     */
    private Map<String, NetQuestionList> mUnSaveCache = new HashMap<>();
    /**
     * Praise TextView last tapped for each question id, so a praise reply can restyle that view
     * directly instead of redrawing the list.
     */
    private Map<String, TextView> mZanMaps = new HashMap<>();
    /**
     * These three lists are passed to the adapter by reference, so the code only clears and
     * refills them and never reassigns them. The index ranges in the item click handler show the
     * row order: top, drafts, feed.
     */
    private List<NetQuestion> mDraftQuestions = new ArrayList<>();
    private List<NetQuestion> mTopQuestions = new ArrayList<>();
    private List<NetQuestion> mAllList = new ArrayList<>();
    /**
     * Local copies of drafts that posted successfully and were put at the head of mAllList;
     * loadQuestionTop removes them when a first page is prepended, then this list is cleared.
     */
    private List<NetQuestion> mDraftSent = new ArrayList<>(); // 已经发送的草稿
    /**
     * Static, so every instance shares it: maps a draft md5 to the time its post was sent. post
     * skips a draft sent less than 2000 ms earlier, and the entry is removed when the request
     * returns.
     */
    private static ConcurrentHashMap<String, Long> mSending = new ConcurrentHashMap<>();

    private AllQuestionAdapter mAllQuestionAdapter;
    /**
     * Whole questions replaced after a detail update, keyed by id. Together with mZanMap,
     * mDeleteMap, mCommentNumMap and mGoodCommentMap it holds pending edits that updateCacheFile
     * writes into cached pages and then clears.
     */
    public HashMap<String, NetQuestion> updateMap = new HashMap<>();
    /**
     * Pending praise state per id; a second tap before the next onStop removes the entry instead
     * of storing the opposite value.
     */
    private HashMap<String, Boolean> mZanMap = new HashMap<>();
    private HashMap<String, Boolean> mDeleteMap = new HashMap<>();
    private HashMap<String, String> mCommentNumMap = new HashMap<>();

    private HashMap<String, NetAdoptedReply> mGoodCommentMap = new HashMap<>();

    //统计用
    private String mClickSorce;
    /**
     * Placeholder row carrying the banner list. exInitBundle sets its category to banner,
     * notifyDataSetChanged puts it at the head of the top list, and goToDetail ignores it.
     */
    private NetQuestion mNewBannerItem = new NetQuestion();

    /**
     * Asks every registered instance to reload; an empty category becomes all, which the
     * REFRESH_UI handler accepts in any category.
     */
    public static void sendBroadcastRefreshUI(Context mContext, String category) {
        Bundle bundle = new Bundle();
        category = ExIs.getInstance().isEmpty(category) ? "all" : category;
        bundle.putString(EXTRA_CATEGORY, category);
        ExAndroid.getInstance(mContext).sendBroadcast(ACTION_REFRESH_UI, bundle);
    }

    /**
     * Nothing is sent for an empty md5, and receivers act only when the category equals their own.
     */
    public static void sendBroadcastRefreshDraft(Context mContext, String md5, String categroy) {
        Bundle bundle = new Bundle();
        if (!ExIs.getInstance().isEmpty(md5)) {
            bundle.putString(EXTRA_SEND_DRAFT_MD5, md5);
            bundle.putString(EXTRA_CATEGORY, categroy);
            ExAndroid.getInstance(mContext).sendBroadcast(ACTION_REFRESH_DRAFT, bundle);
        }
    }

    /**
     * Praise and unpraise share one action and differ only in the boolean extra. This fragment
     * also sends them after its own praise reply; its handler then returns early because the state
     * already matches.
     */
    public static void sendBroadcastOfPraise(Context mContext, String id, String praiseCount) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_QUESTION_ID, id);
        bundle.putString(EXTRA_QUESTION_PRAISE_COUNT, praiseCount);
        bundle.putBoolean(EXTRA_QUESTION_IS_PRAISE, true);
        ExAndroid.getInstance(mContext).sendBroadcast(ACTION_UPDATE_QUESTION_PRAISE_NUM, bundle);
    }

    public static void sendBroadcastOfUnPraise(Context mContext, String id, String praiseCount) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_QUESTION_ID, id);
        bundle.putString(EXTRA_QUESTION_PRAISE_COUNT, praiseCount);
        bundle.putBoolean(EXTRA_QUESTION_IS_PRAISE, false);
        ExAndroid.getInstance(mContext).sendBroadcast(ACTION_UPDATE_QUESTION_PRAISE_NUM, bundle);
    }

    /**
     * Receivers remove the question from their list, drop the list cache group and record the id
     * so cached pages lose it too.
     */
    public static void sendBroadcastOfDelete(Context mContext, String id) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_QUESTION_ID, id);
        ExAndroid.getInstance(mContext).sendBroadcast(ACTION_DELETE_QUESTION_OBJECT, bundle);
    }

    public static void sendBroadcastOfComment(Context mContext, String id, String commentCount) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_QUESTION_ID, id);
        bundle.putString(EXTRA_QUESTION_COMMENT_COUNT, commentCount);
        ExAndroid.getInstance(mContext).sendBroadcast(ACTION_UPDATE_QUESTION_COMMENT_NUM, bundle);
    }

    /**
     * Handled as a partial merge: only a non-empty deadline, description and participant list are
     * copied onto the listed item.
     */
    public static void sendBroadcastOfActivityModify(Context mContext, NetQuestion netQuestionList) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_QUESTION_OBJECT, netQuestionList);
        ExAndroid.getInstance(mContext).sendBroadcast(ACTION_UPDATE_QUESTION_ACTIVITY_MODIFY, bundle);
    }

    /**
     * pakeNum is the new participant count; receivers put the user at the head of the participant
     * list unless a user with the same objId is already there.
     */
    public static void sendBroadcastOfActivityJoin(Context mContext, String id, NetCreateUser user, String pakeNum) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_QUESTION_ID, id);
        bundle.putString(EXTRA_QUESTION_ACTIVITY_JOIN_COUNT, pakeNum);
        bundle.putParcelable(EXTRA_QUESTION_CREATE_USER_OBJECT, user);
        ExAndroid.getInstance(mContext).sendBroadcast(ACTION_UPDATE_QUESTION_ACTIVITY_JOIN, bundle);
    }

    /**
     * A null reply is forwarded too; receivers store it, and in the list they mark the item
     * resolved only when the reply is non-null.
     */
    public static void sendBroadcastOfGoodComment(Context mContext, String id, NetAdoptedReply replay) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_QUESTION_ID, id);
        bundle.putParcelable(EXTRA_QUESTION_REPLY_OBJECT, replay);
        ExAndroid.getInstance(mContext).sendBroadcast(ACTION_UPDATE_QUESTION_GOOD_COMMENT, bundle);
    }

    /**
     * Carries only the id; the receiver looks the question up in SSListCacheUtil.updateMap, so the
     * question must be put there before this is sent.
     */
    public static void sendBroadcastUpdateQuestion(Context mContext, String questionId) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_QUESTION_ID, questionId);
        ExAndroid.getInstance(mContext).sendBroadcast(ACTION_UPDATE_QUESTION, bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.fragment_sub_question;
    }

    /**
     * Reads the category argument, which must be present because a switch on a null string throws.
     * Own, around and parent each get a fixed click-source string, which is passed to the adapter,
     * detail pages and share events; other categories leave it null.
     */
    @Override
    protected void exInitBundle() {
        initIble(this, this, null);
        mCategory = getArguments().getString(EXTRA_CATEGORY);
        switch (mCategory) {
            case "own":
                mClickSorce = "112";
                break;
            case "around":
                mClickSorce = "113";
                break;
            case "parent":
                mClickSorce = "114";
                break;
        }
        // cache key group
        mCurrentKeyGroup = SSListCacheUtil.getInstance().getCacheKeyGroup(mCategory);
        mNewBannerItem.category = "banner";
    }

    /**
     * Wires the views. The parent fragment is kept only when it is a FragmentQuestionMain, so that
     * stopRefreshing can stop its sort animation.
     */
    @Override
    protected void exInitView(View rootView) {
        if (mCategory.equals("parent")) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        mAddParentCommBtn.setOnClickListener(this);
        Fragment framgent = getParentFragment();
        if (framgent instanceof FragmentQuestionMain) {
            mFramentQuestionMain = (FragmentQuestionMain) framgent;
        }
        initListView();
        mIvTop.setOnClickListener(this);
        mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mAllQuestionAdapter == null) {
                    return;
                }
                // The footer view is a list row as well; taps on it are ignored.
                if (view.equals(mUpLoadingView)) {
                    return;
                }
                // The row position is shifted down by one to index the adapter. Only top and feed
                // rows open detail: with 2 top items and 3 drafts, indexes 0-1 and 5 onward open
                // it, while the draft indexes 2-4 are ignored.
                position = position - 1;
                if (position >= 0 && (position < mTopQuestions.size() || position >= (mDraftQuestions.size() + mTopQuestions.size()))) {
                    NetQuestion item = (NetQuestion) mAllQuestionAdapter.getItem(position);
                    if (item != null) {
                        goToDetail(item, "");
                    }
                }
            }
        });
    }

    /**
     * Drafts load asynchronously, and only for the own category. The list load starts without
     * waiting for them, and the task refreshes the draft rows when it finishes.
     */
    @Override
    protected void exInitAfter() {
        if ("own".equals(mCategory)) {   //加载草稿箱
            loadDraftInfo();
        }

        initData(true);
    }

    /**
     * 加载草稿箱
     */
    private void loadDraftInfo() {
        // Loading runs on a background thread; LoadPubInfoTask.onPostExecute calls
        // addDraftQuestion back on the main thread.
        LoadPubInfoTask task = new LoadPubInfoTask();
        task.execute();
    }

    /**
     * Applies broadcast updates to the rows the adapter holds. Each case needs a bundle and an
     * adapter, finds the row by id through getQuestionById, changes it in place and notifies. Most
     * cases also record the change in a pending map, so updateCacheFile can patch cached pages in
     * onStop.
     */
    @Override
    protected void exMessage(int what, Message msg) {

        switch (what) {

            case WHAT_MESSAGE_UPDATE_PRAISE_NUM:
                Bundle praise = (Bundle) msg.obj;
                if (praise == null) {
                    return;
                }
                if (mAllQuestionAdapter == null) {
                    return;
                }

                String pId = praise.getString(EXTRA_QUESTION_ID);
                String pCount = praise.getString(EXTRA_QUESTION_PRAISE_COUNT);
                boolean isPraise = praise.getBoolean(EXTRA_QUESTION_IS_PRAISE);

                NetQuestion pList = mAllQuestionAdapter.getQuestionById(pId);
                if (pList != null) {
                    // A broadcast that matches the current state is ignored. This is the case when
                    // this fragment receives its own praise broadcast after onSuccess has already
                    // updated the item.
                    if (pList.isPraise == isPraise) {
                        return;
                    }
                    pList.isPraise = isPraise;
                    pList.praiseCount = pCount;
                    mAllQuestionAdapter.notifyDataSetChanged();
                    mZanMap.put(pId, isPraise);
                }
                break;
            case WHAT_MESSAGE_UPDATE_GOOD_COMMENT:
                Bundle gComment = (Bundle) msg.obj;
                if (gComment == null) {
                    return;
                }
                if (mAllQuestionAdapter == null) {
                    return;
                }
                String gId = gComment.getString(EXTRA_QUESTION_ID);
                NetAdoptedReply gReply = gComment.getParcelable(EXTRA_QUESTION_REPLY_OBJECT);

                NetQuestion gList = mAllQuestionAdapter.getQuestionById(gId);
                if (gList != null) {
                    gList.adoptedReply = gReply;
                    // The status changes only when a reply is present; the reply, null or not, is
                    // still stored for the cache patch.
                    if (gReply != null) {
                        gList.status = getString(R.string.has_resolved);
                    }
                    mAllQuestionAdapter.notifyDataSetChanged();
                }

                // Stored even when the question is not in the current list, so updateCacheFile can
                // still apply it to cached pages.
                mGoodCommentMap.put(gId, gReply);

                break;
            case WHAT_MESSAGE_UPDATE_COMMENT_NUM:
                Bundle comment = (Bundle) msg.obj;
                if (comment == null) {
                    return;
                }
                if (mAllQuestionAdapter == null) {
                    return;
                }

                String cId = comment.getString(EXTRA_QUESTION_ID);
                String cCount = comment.getString(EXTRA_QUESTION_COMMENT_COUNT);

                NetQuestion cList = mAllQuestionAdapter.getQuestionById(cId);
                if (cList != null) {
                    cList.replyCountStr = cCount;
                    mAllQuestionAdapter.notifyDataSetChanged();
                }

                mCommentNumMap.put(cId, cCount);

                break;
            case WHAT_MESSAGE_UPDATE_ACTIVITY_JOIN:
                Bundle pk = (Bundle) msg.obj;
                if (pk == null) {
                    return;
                }
                if (mAllQuestionAdapter == null) {
                    return;
                }

                NetCreateUser pkUser = pk.getParcelable(EXTRA_QUESTION_CREATE_USER_OBJECT);
                String aId = pk.getString(EXTRA_QUESTION_ACTIVITY_JOIN_COUNT);
                String id = pk.getString(EXTRA_QUESTION_ID);

                NetQuestion pkList = mAllQuestionAdapter.getQuestionById(id);
                // Requires the row, the user and a non-empty count; the count changes only when
                // the user is newly added.
                if (pkList != null && pkUser != null && !ExIs.getInstance().isEmpty(aId)) {
                    if (pkList.uList == null) {
                        pkList.uList = new ArrayList<>();
                    }
                    boolean hasContain = false;
                    // The duplicate check by objId keeps a repeated join broadcast from adding the
                    // same user twice.
                    for (int i = 0, size = pkList.uList.size(); i < size; i++) {
                        NetCreateUser u = pkList.uList.get(i);
                        if (u.objId.equals(pkUser.objId)) {
                            hasContain = true;
                            break;
                        }
                    }
                    if (!hasContain) {
                        pkList.uList.add(0, pkUser);  // 插入第一条参与人
                        pkList.partakeNum = aId;  // 设置参与人数
                        mAllQuestionAdapter.notifyDataSetChanged();
                    }
                }

                break;
            case WHAT_MESSAGE_UPDATE_QUESTION:
                Bundle modify = (Bundle) msg.obj;
                if (modify == null) {
                    return;
                }
                if (mAllQuestionAdapter == null) {
                    return;
                }

                NetQuestion q = modify.getParcelable(EXTRA_QUESTION_OBJECT);
                if (q == null) {
                    return;
                }
                if (ExIs.getInstance().isEmpty(q.objId)) {
                    return;
                }

                NetQuestion mQuestion = mAllQuestionAdapter.getQuestionById(q.objId);
                if (mQuestion == null) {
                    return;
                }
                // Partial merge: empty fields in the broadcast object never blank out the listed
                // values.
                if (!ExIs.getInstance().isEmpty(q.deadline)) {
                    mQuestion.deadline = q.deadline;
                }
                if (!ExIs.getInstance().isEmpty(q.desc)) {
                    mQuestion.desc = q.desc;
                }
                if (!ExIs.getInstance().isEmpty(q.uList)) {
                    mQuestion.uList = q.uList;
                }
                mAllQuestionAdapter.notifyDataSetChanged();

                break;
            case WHAT_MESSAGE_UPDATE_QUESTION_DETAIL:

                Bundle updateQuestionBundle = (Bundle) msg.obj;
                if (updateQuestionBundle == null) {
                    return;
                }

                if (mAllQuestionAdapter == null) {
                    return;
                }

                String updateQuestionId = updateQuestionBundle.getString(EXTRA_QUESTION_ID);
                // The complete updated object comes from the shared SSListCacheUtil.updateMap;
                // when it is absent, only a notify happens.
                NetQuestion question = SSListCacheUtil.getInstance().updateMap.get(updateQuestionId);
                if (question != null) {
                    // Keeping the object in this fragment's updateMap lets onStop write it into
                    // cached pages. The per-field edits for the same id are dropped because the
                    // whole object supersedes them.
                    updateMap.put(updateQuestionId, question);
                    mZanMap.remove(updateQuestionId);
                    mCommentNumMap.remove(updateQuestionId);
                    mGoodCommentMap.remove(updateQuestionId);
                    NetQuestion mTempNetQuestion = null;
                    if (!ExIs.getInstance().isEmpty(mTopQuestions)) {
                        // Both lists are searched by objId, and the match is replaced at the same
                        // index so row order is kept: a match at index 3 is removed and the new
                        // object is inserted at 3.
                        List<NetQuestion> mTopQuestionsTemp = mTopQuestions;
                        for (NetQuestion topTempItem : mTopQuestionsTemp) {
                            if (topTempItem.objId.equals(updateQuestionId)) {
                                mTempNetQuestion = topTempItem;
                                break;
                            }
                        }
                    }
                    if (mTempNetQuestion != null) {
                        int index = mTopQuestions.indexOf(mTempNetQuestion);
                        if (index >= 0) {
                            mTopQuestions.remove(mTempNetQuestion);
                            mTopQuestions.add(index, question);
                        }
                        // Reset so that the feed search below cannot reuse a match from the top
                        // list.
                        mTempNetQuestion = null;
                    }

                    if (!ExIs.getInstance().isEmpty(mAllList)) {
                        List<NetQuestion> mAllListTemp = mAllList;
                        for (NetQuestion allTempItem : mAllListTemp) {
                            if (allTempItem.objId.equals(updateQuestionId)) {
                                mTempNetQuestion = allTempItem;
                                break;
                            }
                        }
                    }

                    if (mTempNetQuestion != null) {
                        int index = mAllList.indexOf(mTempNetQuestion);
                        if (index >= 0) {
                            mAllList.remove(mTempNetQuestion);
                            mAllList.add(index, question);
                        }
                    }
                }
                mAllQuestionAdapter.notifyDataSetChanged();
                break;
            case WHAT_MESSAGE_DELETE_QUESTION:
                Bundle delet = (Bundle) msg.obj;
                if (delet == null) {
                    return;
                }
                if (mAllQuestionAdapter == null) {
                    return;
                }
                String dId = delet.getString(EXTRA_QUESTION_ID);
                NetQuestion deleteQuestion = mAllQuestionAdapter.getQuestionById(dId);
                // The row must be in the adapter; a delete for an id not shown here does nothing,
                // and the cache is left unchanged.
                if (deleteQuestion == null) {
                    return;
                }
                if (ExIs.getInstance().isEmpty(dId)) {
                    return;
                }
                String categroy = deleteQuestion.category;
                mAllQuestionAdapter.remove(dId);
                mAllQuestionAdapter.notifyDataSetChanged();
                // Removing the last row shows the empty state.
                if (mAllQuestionAdapter.getCount() == 0) {
                    setRefresh(false, false, true, false);
                }
                // Drops the cache group named by the cacheGroupKey entry of the first-page request
                // parameters, so cached pages of this list are removed.
                ExCacheLru.getInstance(mContext).removeByGroupKey(onInitNet(WHAT_QUESTION_GET_ALL_LIST).get("cacheGroupKey"));
                // Also recorded so updateCacheFile removes the id from any cached page it still
                // reads.
                mDeleteMap.put(dId, true);

                break;
            case WHAT_MESSAGE_REFRESH_UI:
                Bundle b = (Bundle) msg.obj;
                String category = b.getString(EXTRA_CATEGORY);
                // A fragment not attached to an activity ignores the request.
                if (!isAdded()) {
                    return;
                }
                // The value all matches every category. The feed is cleared and reloaded, and
                // isInit true also fetches the community list again.
                if ("all".equals(category) || mCategory.equals(category)) {
                    if (mAllList != null) {
                        mAllList.clear();
                    }
                    setRefresh(true, false, false, false);
                    initData(true);
                }
                break;
            case WHAT_MESSAGE_REFRESH_DRAFT:

                if (!isAdded() || msg.obj == null) {
                    return;
                }

                Bundle bundle = (Bundle) msg.obj;
                String md5 = bundle.getString(EXTRA_SEND_DRAFT_MD5, "");
                String cat = bundle.getString(EXTRA_CATEGORY, "");
                // Only the fragment whose category matches reacts, and only once the adapter
                // exists.
                if (!cat.equals(mCategory) || mAllQuestionAdapter == null) {
                    return;
                }

                // The adapter's sending set prevents a second post of a draft that is already in
                // flight. The draft rows are rebuilt before posting, so the row shows its sending
                // state.
                if (!mAllQuestionAdapter.isSending(md5)) {
                    mAllQuestionAdapter.addSending(md5);
                    addDraftQuestion();
                    NetPublishInfo publishInfo = SSDraftBox.getInstance().getDraft(md5);
                    if (publishInfo != null) {
                        postByQiniu(publishInfo);
                    }
                }

                break;

        }

    }

    /**
     * Supplies parameters per request code. Both list requests use the sort-rule cache builder
     * with the stored parent community, or null when none is stored. The flag is true for the
     * first page and false for paging, and both use the cache name question_list plus the
     * category. Every other listed code gets the generic parameters, and an unknown code returns
     * null.
     */
    @Override
    public Map<String, String> onInitNet(int what) {
        Map<String, String> param = null;
        switch (what) {
            case WHAT_QUESTION_GET_ALL_LIST: // 拉取最新 下拉刷新
                NetParentCommList parentComm = SSQuestionUtil.getInstance().getParentComm();
                param = SSGenerateNet.getInstance().generateParamExtWithSortRuleCache(mCategory, parentComm != null ? parentComm.parentCommunity : null, true, null, "question_list" + mCategory);
                break;
            case WHAT_QUESTION_GET_ALL_LIST_DOWN: // 上拉加载更多
                NetParentCommList p = null;
                p = SSQuestionUtil.getInstance().getParentComm();
                param = SSGenerateNet.getInstance().generateParamExtWithSortRuleCache(mCategory, p != null ? p.parentCommunity : null, false, null, "question_list" + mCategory);
                break;
            case WHAT_QUESTION_DO_PRAISE: // 点赞
                param = SSGenerateNet.getInstance().generateParamExt(null);
                break;
            case WHAT_QUESTION_DO_UN_PRAISE: // 取消点赞
                param = SSGenerateNet.getInstance().generateParamExt(null);
                break;
            case WHAT_QUESTION_ACTIVITY_DO_PRAISE:
                param = SSGenerateNet.getInstance().generateParamExt(null);
                break;
            case WHAT_QUESTION_ACTIVITY_DO_UN_PRAISE:
                param = SSGenerateNet.getInstance().generateParamExt(null);
                break;
            case WHAT_MSG_UPLOAD:
                param = SSGenerateNet.getInstance().generateParamExt(null);
                break;
            case WHAT_MSG_UPLOAD_TOPIC:
                param = SSGenerateNet.getInstance().generateParamExt(null);
                break;
            case WHAT_GET_PARENT_COMM_LIST:
                param = SSGenerateNet.getInstance().generateParamExt(null);
                break;
        }
        return param;
    }

    /**
     * Handles every reply. Sending marks are cleared first for uploads and first-page loads, using
     * userDef, which for uploads is the draft md5. An empty body shows the error state. Otherwise
     * status 1 counts as success and is dispatched by request code, and any other status logs and
     * shows the server message.
     */
    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {

        ExLog.getInstance().e(TAG + " ====> isCache:{" + isCache + "}" + "/what:{" + what + "}" + "/result:{" + result + "}");

        switch (what) {
            case WHAT_MSG_UPLOAD:
            case WHAT_MSG_UPLOAD_TOPIC:
            case WHAT_QUESTION_GET_ALL_LIST:
                if (mAllQuestionAdapter != null) {
                    mAllQuestionAdapter.removeSending(userDef);
                    mAllQuestionAdapter.notifyDataSetChanged();
                }
                mSending.remove(userDef);
                break;
            default:
                break;
        }

        if (ExIs.getInstance().isEmpty(result)) {
            setRefresh(false, true, false, false);
            return;
        }

        // The body is first parsed untyped to read the status; most branches then re-serialize
        // data with Gson and parse it into their own class.
        RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);

        if (net != null && (net.result.status == 1)) {

            stopRefreshing();

            switch (what) {

                case WHAT_QUESTION_GET_ALL_LIST_DOWN:  // 加载更多成功
                    NetQuestionList netQuestionListDown = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetQuestionList.class);
                    // A page whose key lies outside this category's key group is dropped.
                    if (netQuestionListDown == null || !userDef.startsWith(mCurrentKeyGroup)) {
                        return;
                    }
                    loadQuestionDown(netQuestionListDown, userDef);
                    // Only list_sign_ keys are cached in memory; the page is rendered first either
                    // way.
                    if (userDef.startsWith("list_sign_")) {
                        cacheList(userDef, netQuestionListDown);
                    }
                    break;
                case WHAT_QUESTION_GET_ALL_LIST: // 刷新成功
                    NetQuestionList netQuestionList = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetQuestionList.class);

                    if (netQuestionList == null) {  // 没有数据
                        setRefresh(false, false, true, true);
                        return;
                    }

                    // The banner list is taken from every first page, even an empty one, and shown
                    // by the adapter's notifyDataSetChanged.
                    mNewBannerItem.bannerList = netQuestionList.bannerList;

                    // list_sign_ keys take the cached path: the final key combines the request key
                    // with latestTs, and the disk cache is reshaped before rendering.
                    if (userDef.startsWith("list_sign_")) {
                        String k = SSListCacheUtil.getKey(userDef, netQuestionList.latestTs);
                        // When the reply has no next page and the request key carried a timestamp,
                        // the page is merged with the page cached under the resulting key, if one
                        // exists (TYPE_SPLIT). Otherwise, or when a next page exists, the group is
                        // deleted and this page is saved alone (TYPE_DELETE).
                        if (netQuestionList.latestTs > 0) {// 下拉刷新极限后的 缓存
                            SSListCacheUtil.getInstance().handleFirstTs(netQuestionList.latestTs, k);
                            if (netQuestionList.latestTs > 0 && netQuestionList.nextTs <= 0 && !SSListCacheUtil.isKeyGroup(userDef)) {
                                NetQuestionList nextCache = getCache(k);
                                String keyGroup = SSListCacheUtil.getKeyGroup(k);
                                if (nextCache != null && nextCache.list != null && !ExIs.getInstance().isEmpty(keyGroup)) {
                                    splitCacheDisk(netQuestionList, k);
                                } else {
                                    deleteCacheDisk(netQuestionList, k);
                                }
                                // The server's refresh message is shown only when the page brought
                                // items.
                                if (!ExIs.getInstance().isEmpty(netQuestionList.list) && !ExIs.getInstance().isEmpty(netQuestionList.refreshMsg)) {
                                    SSToastUtil.getInstance().showGreenOnTop(mActivity, netQuestionList.refreshMsg);
                                }
                            } else {// 非下拉到新节点
                                deleteCacheDisk(netQuestionList, k);
                            }
                        }
                        if (k.startsWith(mCurrentKeyGroup)) {
                            loadQuestionTop(netQuestionList, k);
                        } else {
                            mAllQuestionAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Other keys replace the list outright through loadQuestionTop2.
                        if (userDef.startsWith(mCurrentKeyGroup)) {
                            loadQuestionTop2(netQuestionList, userDef);
                        } else {
                            mAllQuestionAdapter.notifyDataSetChanged();
                        }
                    }
                    setRefresh(false, false, true, true);

                    break;
                case WHAT_QUESTION_DO_PRAISE: // 点赞/取消赞
                case WHAT_QUESTION_DO_UN_PRAISE:
                case WHAT_QUESTION_ACTIVITY_DO_PRAISE:
                case WHAT_QUESTION_ACTIVITY_DO_UN_PRAISE:
                    // Praise replies are parsed again with a typed token to reach NetPriaseResult.
                    Type type = new TypeToken<RequestResult<NetPriaseResult>>() {
                    }.getType();
                    Gson gson = new Gson();
                    RequestResult<NetPriaseResult> praiseResult = (RequestResult<NetPriaseResult>) ExConvert.getInstance().getString2Cls(result, type);
                    if (praiseResult.data != null) {
                        NetQuestion updateQuestion = null;

                        // When both ids are present, the question id wins because it is looked up
                        // second.
                        if (!ExIs.getInstance().isEmpty(praiseResult.data.activityId)) {
                            updateQuestion = mAllQuestionAdapter.getQuestionById(praiseResult.data.activityId);
                        }
                        if (!ExIs.getInstance().isEmpty(praiseResult.data.questionId)) {
                            updateQuestion = mAllQuestionAdapter.getQuestionById(praiseResult.data.questionId);
                        }
                        if (updateQuestion != null) {
                            updateQuestion.isPraise = praiseResult.data.isPraise;
                            updateQuestion.praiseCount = praiseResult.data.praiseCount;
                            // If the tapped view is still known, only that view is restyled;
                            // otherwise the whole list is redrawn from the updated item.
                            TextView mTVZan = mZanMaps.get(updateQuestion.objId);
                            if (mTVZan != null) {//赞的样式改变
                                if (updateQuestion.isPraise) {
                                    mTVZan.setCompoundDrawablesWithIntrinsicBounds(ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.view_adopt_num_sel),
                                            null, null, null);
                                    mTVZan.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_f7744a));
                                } else {
                                    mTVZan.setCompoundDrawablesWithIntrinsicBounds(ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.view_adopt_num),
                                            null, null, null);
                                    mTVZan.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_a8a8a8));
                                }

                                // When the helper returns empty text, the praise label resource is
                                // shown instead of a number.
                                String daZanNums = SSExtUtil.getInstance().dealEmptyAnd0(updateQuestion.praiseCount);
                                if (ExIs.getInstance().isEmpty(daZanNums)) {
                                    mTVZan.setText(R.string.layout_zan);
                                } else {
                                    mTVZan.setText(daZanNums);
                                }
                            } else {
                                mAllQuestionAdapter.notifyDataSetChanged();
                            }
                            // The broadcast lets other instances that show the same item update
                            // it; this instance skips it in exMessage because the state already
                            // matches.
                            if (updateQuestion.isPraise) {
                                sendBroadcastOfPraise(mContext, updateQuestion.objId, updateQuestion.praiseCount);
                            } else {
                                sendBroadcastOfUnPraise(mContext, updateQuestion.objId, updateQuestion.praiseCount);
                            }
                        }
                    }
                    break;
                case WHAT_GET_PARENT_COMM_LIST:
                    NetParentCommList parentCommList = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetParentCommList.class);
                    // With the community list stored, initData decides between the feed and the
                    // join panel, and the overlay is hidden.
                    if (parentCommList != null) {
                        SSQuestionUtil.getInstance().setParentComm(parentCommList);
                        initData(false);
                        setLoading(false, false, false);
                    } else {
                        setLoading(false, true, false);
                    }
                    break;
                case WHAT_MSG_UPLOAD:
                case WHAT_MSG_UPLOAD_TOPIC:
                    // On upload success, the draft is removed from the box by md5. Its question
                    // copy is completed with server values (id, share data, images, topic link)
                    // and a current UTC creation time, then shown at the head of the feed and kept
                    // in mDraftSent.
                    NetPostResult postResult = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetPostResult.class);
                    if (postResult != null) {
                        // Plain posts show a message here; topic posts report through a
                        // WebActivity broadcast.
                        if (what == WHAT_MSG_UPLOAD) {
                            SSToastUtil.getInstance().showGreenOnTop(mActivity, net.result.message);
                        } else {
                            WebActivity.sendBroadcastRefreshAndToast(mActivity, 1, net.result.message, true);
                        }
                        ExLog.getInstance().e(TAG, "exUpload ====> onUploadSuccess message = " + result);
                        mAllQuestionAdapter.removeSending(userDef);
                        NetQuestion question = SSDraftBox.getInstance().removeDraft(userDef);
                        if (question != null) {
                            question.dateCreated = SSExtUtil.getInstance().getCurUTCStr();
                            question.objId = postResult.objId;
                            question.shareData = postResult.shareData;
                            question.shareUrl = postResult.shareData.url;
                            question.images = postResult.images;
                            question.topicUrl = postResult.topicUrl;
                            mDraftSent.add(question);
                            mAllList.add(0, question);
                        }
                        addDraftQuestion();
                    }
                    // Sent for every successful upload reply, even when data did not parse.
                    FragmentUserMain.sendBroadcastRefreshUI(mActivity);
                    break;
            }

        } else {

            if (net == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：" + "status:{" + net.result.status + "}" + "/message:{" + net.result.message + "}");

                // Failed topic posts are reported through the WebActivity broadcast, and all other
                // failures as a message on top.
                if (what == WHAT_MSG_UPLOAD_TOPIC) {
                    WebActivity.sendBroadcastRefreshAndToast(mActivity, 1, net.result.message, true);
                } else {
                    SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
                }
            }

            setRefresh(false, true, false, false);

        }

    }

    /**
     * Handles transport failures: for every code, refreshing stops and the error state shows, and
     * then each code adds its own reaction.
     */
    @Override
    public void onError(int what, int error, String message, String userDef) {
        ExLog.getInstance().e("Exception " + TAG + "=e" + "{" + error + "}" + "/mesaage{" + message + "}/what{" + what + "}");
        stopRefreshing();
        setRefresh(false, true, false, false);
        switch (what) {
            case WHAT_QUESTION_GET_ALL_LIST:
                SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
                break;
            case WHAT_QUESTION_GET_ALL_LIST_DOWN:
                // The footer goes back to STATUS_MORE, so a later scroll can request the page
                // again.
                mUpLoadingView.setStatus(SSLoadingFootView.Status.STATUS_MORE);
                SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
                break;
            case WHAT_MSG_UPLOAD:
            case WHAT_MSG_UPLOAD_TOPIC:
                // Sending marks are cleared, so the failed draft can be resent.
                if (mAllQuestionAdapter != null) {
                    mAllQuestionAdapter.removeSending(userDef);
                    mAllQuestionAdapter.notifyDataSetChanged();
                }
                mSending.remove(userDef);
                if (what == WHAT_MSG_UPLOAD) {
                    SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
                } else {
                    // The topic variant reports through the WebActivity broadcast with -1, where
                    // the success path passes 1.
                    WebActivity.sendBroadcastRefreshAndToast(mActivity, -1, getString(R.string.tip_net_error), true);
                }
                break;
            case WHAT_GET_PARENT_COMM_LIST:
                // The overlay shows its error, and clicking it retries through initData(true).
                setLoading(false, true, false);
                break;
        }
    }

    /**
     * Registers for every action this class broadcasts; each one arrives in onReceive.
     */
    @Override
    public String[] onInitReceive() {
        //do reg
        return new String[]{
                ACTION_UPDATE_QUESTION,
                ACTION_REFRESH_UI,
                ACTION_REFRESH_DRAFT,
                ACTION_DELETE_QUESTION_OBJECT,
                ACTION_UPDATE_QUESTION_ACTIVITY_MODIFY,
                ACTION_UPDATE_QUESTION_ACTIVITY_JOIN,
                ACTION_UPDATE_QUESTION_PRAISE_NUM,
                ACTION_UPDATE_QUESTION_COMMENT_NUM,
                ACTION_UPDATE_QUESTION_GOOD_COMMENT,
                ACTION_ADD_QUESTION_OBJECT,
        };
    }

    /**
     * Forwards each known action with non-null extras to the handler, with the bundle as msg.obj,
     * so the list changes happen in exMessage and not inside the receiver. Intents without extras
     * are dropped.
     */
    @Override
    public void onReceive(Intent network) {
        String action = network.getAction();
        Bundle bundle = network.getExtras();
        Message msg;

        if (action.equals(ACTION_UPDATE_QUESTION_PRAISE_NUM) && bundle != null) {
            msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_UPDATE_PRAISE_NUM;
            msg.obj = bundle;
            mHandler.sendMessage(msg);

        } else if (action.equals(ACTION_ADD_QUESTION_OBJECT) && bundle != null) {
            msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_ADD_QUESTION_OBJECT;
            msg.obj = bundle;
            mHandler.sendMessage(msg);

        } else if (action.equals(ACTION_UPDATE_QUESTION_GOOD_COMMENT) && bundle != null) {
            msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_UPDATE_GOOD_COMMENT;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        } else if (action.equals(ACTION_UPDATE_QUESTION_COMMENT_NUM) && bundle != null) {
            msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_UPDATE_COMMENT_NUM;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        } else if (action.equals(ACTION_UPDATE_QUESTION_ACTIVITY_JOIN) && bundle != null) {
            msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_UPDATE_ACTIVITY_JOIN;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        } else if (action.equals(ACTION_UPDATE_QUESTION_ACTIVITY_MODIFY) && bundle != null) {
            msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_UPDATE_QUESTION;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        } else if (action.equals(ACTION_DELETE_QUESTION_OBJECT) && bundle != null) {
            msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_DELETE_QUESTION;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        } else if (action.equals(ACTION_REFRESH_UI) && bundle != null) {
            msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_REFRESH_UI;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        } else if (action.equals(ACTION_REFRESH_DRAFT) && bundle != null) {
            msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_REFRESH_DRAFT;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        } else if (action.equals(ACTION_UPDATE_QUESTION) && bundle != null) {
            msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_UPDATE_QUESTION_DETAIL;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Before the normal detach, the support Fragment's private mChildFragmentManager field is set
     * to null through reflection. A missing or inaccessible field is rethrown as a
     * RuntimeException, so detach stops there instead of continuing.
     */
    @Override
    public void onDetach() {
        // 清空子Fragment管理器
        try {
            Field mChildFragmentManager
                    = Fragment.class.getDeclaredField("mChildFragmentManager");
            mChildFragmentManager.setAccessible(true);
            mChildFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 加载第一页数据，圈子未加入时显示加入提示
     */
    private void initData(boolean isInit) {
        // Loads the first page or shows the parent-community panel. isInit true also requests the
        // community list, whose reply calls back with isInit false. A cached first page is
        // rendered at once and followed by a pull-down refresh; otherwise the page is fetched with
        // timestamp 0 under the cache key.
        if (isInit) {
            getParentCommList();
        }

        NetParentCommList mCommList = SSQuestionUtil.getInstance().getParentComm();
        // The feed loads for any category other than parent. For parent it loads only when a
        // community list is stored and its isAdd is false; otherwise the panel reflects
        // applyStatus.
        if (!"parent".equals(mCategory)
                || (mCommList != null && !mCommList.isAdd)) {

            mParentContainer.setVisibility(View.GONE);
            setRefresh(true, false, false, true);
            //加载第一页面，显示刷新进度条
            long ts = SSListCacheUtil.getInstance().getTsByCategory(mCategory);
            String k = mCurrentKeyGroup;
            // With a stored timestamp of, say, 1500, the key is the group followed by 1500. A page
            // cached under that key is shown immediately and then refreshed from the network.
            if (ts > 0) {
                k += ts;
                NetQuestionList cacheList = getCache(k);
                if (cacheList != null) {
                    loadQuestionTop(cacheList, "");
                    onPullDownToRefresh(mLvContent);
                    return;
                }
            }
            // On a cache miss the key still carries the timestamp, so the reply is handled under
            // the same key as on the cached path.
            requestGet(SSQuestionNet.getInstance().getActionQuestionAllList("mutualAid/pageData/<ts>/", 0L), WHAT_QUESTION_GET_ALL_LIST, true, false, k);    //拉取网络数据

        } else {

            // With no community list yet, the loading overlay waits for its reply.
            if (mCommList == null) {
                mParentContainer.setVisibility(View.GONE);
                setLoading(true, false, false);
            } else if (mCommList.applyStatus == 0) {
                mParentContainer.setVisibility(View.VISIBLE);
                mAddParentText.setText(R.string.parent_comm_applying);
                mAddParentCommBtn.setVisibility(View.GONE);
            } else if (mCommList.applyStatus == -1) {
                mParentContainer.setVisibility(View.VISIBLE);
                mAddParentText.setText(R.string.parent_comm_refused);
                mAddParentCommBtn.setVisibility(View.VISIBLE);
                mAddParentCommBtn.setText(R.string.reselect);
            } else {
                mParentContainer.setVisibility(View.VISIBLE);
                mAddParentCommBtn.setVisibility(View.VISIBLE);
                mAddParentCommBtn.setText(R.string.add_parent_comm);
            }
        }
    }

    /**
     * Requests the first page with the stored category timestamp and the user token. The key is
     * the group plus that timestamp, or the bare group when the timestamp is 0 or less; this
     * choice drives the split-or-delete cache handling in onSuccess.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        setRefresh(true, false, false, true);
        long ts = SSListCacheUtil.getInstance().getTsByCategory(mCategory);
        String k = mCurrentKeyGroup + (ts > 0 ? String.valueOf(ts) : "");
        requestGet(SSQuestionNet.getInstance().getActionQuestionAllList("mutualAid/pageData/<ts>/", SSApplication.getInstance().getAdminUser().token, ts), WHAT_QUESTION_GET_ALL_LIST, true, false, k);    //拉取网络数据

    }

    /**
     * Loads the next page only when the footer is STATUS_MORE. Switching the footer to
     * STATUS_REFRESHING first keeps repeat calls from starting a second load. A page cached under
     * the group plus mNextTs is used without a request, and with no next page the footer returns
     * to normal.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        if (mUpLoadingView.getStatus() == SSLoadingFootView.Status.STATUS_MORE) {
            //让加载更多显示Loading动画
            mUpLoadingView.setStatus(SSLoadingFootView.Status.STATUS_REFRESHING);
            //开始刷新列表并拉取数据
            if (mNextTs > 0) {
                String k = mCurrentKeyGroup + mNextTs;
                NetQuestionList cacheList = getCache(k);
                if (cacheList != null) {
                    loadQuestionDown(cacheList, "");
                    return;
                }
                requestGet(SSQuestionNet.getInstance().getActionQuestionAllList("mutualAid/pageData/<ts>/", SSApplication.getInstance().getAdminUser().token, mNextTs), WHAT_QUESTION_GET_ALL_LIST_DOWN, true, false, k);
            } else {
                mUpLoadingView.setStatus(SSLoadingFootView.Status.STATUS_NORMAL);
            }
        }

    }

    /**
     * Handles clicks from adapter rows, the empty view and the panels. The row item or draft md5
     * is read from the view tag, and fast double clicks are dropped.
     */
    @Override
    public void onClick(View v) {
        if (SSExtUtil.getInstance().isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {

            // Deleting a failed draft removes it by md5 and rebuilds the draft rows.
            case R.id.tv_failed_delete:
                String tagCategroy = (String) v.getTag();
                if (!ExIs.getInstance().isEmpty(tagCategroy)) {
                    SSDraftBox.getInstance().removeDraft(tagCategroy);
                    addDraftQuestion();
                }
                break;

            case R.id.tv_failed_resend:
                String tagCat = (String) v.getTag();
                // A resend is refused for a draft already marked as sending; otherwise the mark is
                // set and shown before the upload starts.
                if (ExIs.getInstance().isEmpty(tagCat) || mAllQuestionAdapter == null || mAllQuestionAdapter.isSending(tagCat)) {
                    return;
                }
                mAllQuestionAdapter.addSending(tagCat);
                mAllQuestionAdapter.notifyDataSetChanged();
                addDraftQuestion();
                NetPublishInfo publishInfo = SSDraftBox.getInstance().getDraft(tagCat);
                if (publishInfo != null) {
                    postByQiniu(publishInfo);
                }
                break;

            case R.id.tv_add_parent_comm:
                CitySelectActivity.start(mActivity, 3);
                break;
            case R.id.fsq_iv_top:
                goToTop();
                break;

            case R.id.fabushuoshuo:
                SSPublishWindow.getInstance().show((MainActivity) getActivity(), ((MainActivity) getActivity()).findViewById(R.id.input_container_layout), (MainActivity) getActivity());
                break;

            case R.id.ifql_etv_content://点击文本跳转到详情
                if (v instanceof EmojiconTextView) {
                    EmojiconTextView emojiconTextView = (EmojiconTextView) v;
                    // A tap that hit a link inside the text is left to the link.
                    if (emojiconTextView.linkHit) {
                        return;
                    }
                }
                NetQuestion item0 = (NetQuestion) v.getTag();
                if (item0 != null) {
                    goToDetail(item0, "");
                }
                break;
            case R.id.ifql_tv_zan_num:

                // Praising needs this permission; without it, the verification screen opens.
                if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authQADetailPraise")) {
                    SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                    return;
                }
                NetQuestion item1 = (NetQuestion) v.getTag();
                if (item1 != null) {
                    // The view is remembered so that onSuccess can restyle it directly.
                    mZanMaps.put(item1.objId, (TextView) v);
                    if (item1.isPraise) {
                        // An existing entry means an earlier tap is still pending, so the two taps
                        // cancel out; otherwise the new state is stored. For example, praising
                        // stores true, and tapping again, whether or not the reply has arrived,
                        // removes the entry.
                        if (mZanMap.containsKey(item1.objId)) {
                            mZanMap.remove(item1.objId);
                        } else {
                            mZanMap.put(item1.objId, false);
                        }
                        // Category type 5 goes to the activity praise endpoints, and every other
                        // type goes to the question endpoints.
                        if (SSQuestionUtil.getInstance().getTypeByCategory(item1.category) == 5) {
                            requestGet(SSQuestionNet.getInstance().getActionQuestionActivityDoUnPraise("activity/cancelPraiseActivity/<activityId>/<token>/", item1.objId, SSApplication.getInstance().getAdminUser().token), WHAT_QUESTION_ACTIVITY_DO_UN_PRAISE, true);
                        } else {
                            requestGet(SSQuestionNet.getInstance().getActionQuestionDoUnPraise("Questions/cancelPraiseQuestion/<questionId>/<token>/", item1.objId, SSApplication.getInstance().getAdminUser().token), WHAT_QUESTION_DO_UN_PRAISE, true);
                        }
                    } else {
                        if (mZanMap.containsKey(item1.objId)) {
                            mZanMap.remove(item1.objId);
                        } else {
                            mZanMap.put(item1.objId, true);
                        }
                        if (SSQuestionUtil.getInstance().getTypeByCategory(item1.category) == 5) {
                            requestGet(SSQuestionNet.getInstance().getActionQuestionActivityDoPraise("activity/praiseActivity/<activityId>/<token>/", item1.objId, SSApplication.getInstance().getAdminUser().token), WHAT_QUESTION_ACTIVITY_DO_PRAISE, true);
                        } else {
                            requestGet(SSQuestionNet.getInstance().getActionQuestionDoPraise("Questions/praiseQuestion/<questionId>/<token>/", item1.objId, SSApplication.getInstance().getAdminUser().token), WHAT_QUESTION_DO_PRAISE, true);
                        }
                    }
                }
                break;
            case R.id.ifql_tv_comment_num: // 评论跳转

                NetQuestion item2 = (NetQuestion) v.getTag();
                if (item2 != null) {
                    // Passing the commentType key makes goToDetail use the comment variant of the
                    // detail start method.
                    goToDetail(item2, "commentType");
                }
                break;

            case R.id.wdmp_tv_wechat_circles: //朋友圈

                // All four share cases build the payload the same way: the title is the community
                // name plus the share suffix, the description is cut to its first 200 characters,
                // the image is the first image's URL, and the feed id is the question id. The
                // dialog is then dismissed and a click event is logged with this fragment's click
                // source.
                NetQuestion netQuestion = (NetQuestion) v.getTag();
                NetShareDataBean cShare = new NetShareDataBean();
                cShare.obj.title = netQuestion.community.communityName + getString(R.string.question_text_share);
                if (ExIs.getInstance().isEmpty(netQuestion.desc)) {
                } else {
                    // For example, a 350-character description sends characters 0 to 199; an empty
                    // description or image list leaves that field unset.
                    if (netQuestion.desc.length() > 200) {
                        cShare.obj.desc = netQuestion.desc.substring(0, 200);
                    } else {
                        cShare.obj.desc = netQuestion.desc;
                    }
                }
                cShare.obj.url = netQuestion.shareUrl;
                if (ExIs.getInstance().isEmpty(netQuestion.images)) {
                } else {
                    cShare.obj.image = SSImageUtil.getInstance().getUrl(netQuestion.images.get(0).imageURL);
                }
                cShare.share.feedsId = netQuestion.objId;
                cShare.share.feedsType = "question";
                cShare.share.userId = SSApplication.getInstance().getAdminUser().uid;
                UMengShare.getInstance(mActivity).shareWeChatMoments(cShare);
                SSDetailShareDialog.getInstance().dismiss();
                SSClickUtil.clickEvent(mActivity, 16, "分享", ExConvert.getInstance().getString2Int(mClickSorce, 0));

                break;
            case R.id.wdmp_tv_wechat_friend://微信好友
                // Same payload as the moments case, sent through shareWeChat.
                NetQuestion netQuestionFriend = (NetQuestion) v.getTag();
                NetShareDataBean fShare = new NetShareDataBean();
                fShare.obj.title = netQuestionFriend.community.communityName + getString(R.string.question_text_share);
                if (ExIs.getInstance().isEmpty(netQuestionFriend.desc)) {
                } else {
                    if (netQuestionFriend.desc.length() > 200) {
                        fShare.obj.desc = netQuestionFriend.desc.substring(0, 200);
                    } else {
                        fShare.obj.desc = netQuestionFriend.desc;
                    }
                }
                fShare.obj.url = netQuestionFriend.shareUrl;
                if (ExIs.getInstance().isEmpty(netQuestionFriend.images)) {
                } else {
                    fShare.obj.image = SSImageUtil.getInstance().getUrl(netQuestionFriend.images.get(0).imageURL);
                }
                fShare.share.feedsId = netQuestionFriend.objId;
                fShare.share.feedsType = "question";
                fShare.share.userId = SSApplication.getInstance().getAdminUser().uid;
                UMengShare.getInstance(mActivity).shareWeChat(fShare);
                SSDetailShareDialog.getInstance().dismiss();
                SSClickUtil.clickEvent(mActivity, 16, "分享", ExConvert.getInstance().getString2Int(mClickSorce, 0));

                break;
            case R.id.wdmp_tv_qq:

                // Same payload again, sent through shareQQ.
                NetQuestion questionQQ = (NetQuestion) v.getTag();
                NetShareDataBean qShare = new NetShareDataBean();
                qShare.obj.title = questionQQ.community.communityName + getString(R.string.question_text_share);

                if (ExIs.getInstance().isEmpty(questionQQ.desc)) {
                } else {
                    if (questionQQ.desc.length() > 200) {
                        qShare.obj.desc = questionQQ.desc.substring(0, 200);
                    } else {
                        qShare.obj.desc = questionQQ.desc;
                    }
                }
                qShare.obj.url = questionQQ.shareUrl;
                if (ExIs.getInstance().isEmpty(questionQQ.images)) {
                } else {
                    qShare.obj.image = SSImageUtil.getInstance().getUrl(questionQQ.images.get(0).imageURL);
                }

                qShare.share.feedsId = questionQQ.objId;
                qShare.share.feedsType = "question";
                qShare.share.userId = SSApplication.getInstance().getAdminUser().uid;
                UMengShare.getInstance(mActivity).shareQQ(qShare);
                SSDetailShareDialog.getInstance().dismiss();
                SSClickUtil.clickEvent(mActivity, 16, "分享", ExConvert.getInstance().getString2Int(mClickSorce, 0));

                break;
            case R.id.wdmp_tv_qq_zone:

                // Same payload again, sent through shareQZone.
                NetQuestion questionQz = (NetQuestion) v.getTag();
                NetShareDataBean qzShare = new NetShareDataBean();
                qzShare.obj.title = questionQz.community.communityName + getString(R.string.question_text_share);
                if (ExIs.getInstance().isEmpty(questionQz.desc)) {
                } else {
                    if (questionQz.desc.length() > 200) {
                        qzShare.obj.desc = questionQz.desc.substring(0, 200);
                    } else {
                        qzShare.obj.desc = questionQz.desc;
                    }
                }
                qzShare.obj.url = questionQz.shareUrl;
                if (ExIs.getInstance().isEmpty(questionQz.images)) {
                } else {
                    qzShare.obj.image = SSImageUtil.getInstance().getUrl(questionQz.images.get(0).imageURL);
                }
                qzShare.share.feedsId = questionQz.objId;
                qzShare.share.feedsType = "question";
                qzShare.share.userId = SSApplication.getInstance().getAdminUser().uid;
                UMengShare.getInstance(mActivity).shareQZone(qzShare);
                SSDetailShareDialog.getInstance().dismiss();
                SSClickUtil.clickEvent(mActivity, 16, "分享", ExConvert.getInstance().getString2Int(mClickSorce, 0));

                break;

        }

    }

    /*****
     * method section
     *****/


    private void initListView() {
        // 设置下拉刷新
        mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Sets up pull-down only, an empty view whose publish button reports to this fragment, the
        // paging footer, and an adapter whose notifyDataSetChanged first tidies the shared lists.
        mLvContent.setOnRefreshListener(this);
        mSflRefresh = new SSRefreshLayout(mActivity);
        View v = View.inflate(mContext, R.layout.layout_empty_question, null);
        v.setVisibility(View.VISIBLE);
        v.findViewById(R.id.fabushuoshuo).setOnClickListener(this);
        mSflRefresh.setEmptyType(v);
        mSflRefresh.hide();
        mLvContent.setEmptyView(mSflRefresh);
        mUpLoadingView = new SSLoadingFootView(mActivity);
        mLvContent.getRefreshableView().addFooterView(mUpLoadingView);

        //设置内容
        mAllQuestionAdapter = new AllQuestionAdapter(mActivity, mAllList, mClickSorce, mDraftQuestions, mTopQuestions) {
            @Override
            public void notifyDataSetChanged() {
                // Every redraw first drops feed items whose id is in the top list or earlier in
                // the feed. It then puts the banner placeholder at the head of the top list when
                // there are banners; removing it first keeps a single copy.
                removeSame(mTopQuestions, mAllList);
                mTopQuestions.remove(mNewBannerItem);
                if (!ExIs.getInstance().isEmpty(mNewBannerItem.bannerList)) {
                    mTopQuestions.add(0, mNewBannerItem);
                }
                if (mAllList.isEmpty() && mDraftQuestions.isEmpty() && "around".equals(mCategory)) {
                    mAroundEmpty.setVisibility(View.VISIBLE);
                } else {
                    mAroundEmpty.setVisibility(View.GONE);
                }
                super.notifyDataSetChanged();
            }
        };
        mAllQuestionAdapter.setListener(this);
        mLvContent.setAdapter(mAllQuestionAdapter);
        mLvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Coming to rest within two rows of the end triggers the same path as a pull-up,
                // gated by the footer status.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                        && (view.getLastVisiblePosition() >= view
                        .getCount() - 2)) {

                    onPullUpToRefresh(mLvContent);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // The back-to-top button appears once the first visible row index is 10 or more.
                if (firstVisibleItem >= 10) {
                    mIvTop.setVisibility(View.VISIBLE);
                } else {
                    mIvTop.setVisibility(View.GONE);
                }

                // When nearly all rows fit on screen, for example 6 visible of 9 (6 + 4 > 9), the
                // footer is set to normal, so no paging fetch starts.
                if ((visibleItemCount + 4) > totalItemCount) {
                    mUpLoadingView.setStatus(SSLoadingFootView.Status.STATUS_NORMAL);
                }
            }
        });
    }

    /**
     * 加载第一页
     */
    private void loadQuestionTop(NetQuestionList netQuestionList, String key) {

        // Renders a first page. Feed rows change only for a non-empty list with latestTs above 0.
        // With a next page, the feed is replaced and paging resumes from nextTs. Without one, the
        // items are prepended, clearing first only for an empty key or the bare group, and copies
        // in mDraftSent are removed. The top list is always replaced, and left empty when none is
        // sent.
        if (!ExIs.getInstance().isEmpty(netQuestionList.list) && netQuestionList.latestTs > 0) {

            if (netQuestionList.nextTs > 0) {

                mAllList.clear();
                mAllList.addAll(netQuestionList.list);
                mNextTs = netQuestionList.nextTs;
                mUpLoadingView.setStatus(SSLoadingFootView.Status.STATUS_MORE);

            } else {

                // For example, a cached page rendered with an empty key replaces the feed, while a
                // reply under a timestamped key adds its items above the rows already shown.
                if (ExIs.getInstance().isEmpty(key) || key.equals(mCurrentKeyGroup)) {
                    mAllList.clear();
                }
                mAllList.addAll(0, netQuestionList.list);
                mAllList.removeAll(mDraftSent);

            }
            mDraftSent.clear();

        }
        mTopQuestions.clear();
        if (!ExIs.getInstance().isEmpty(netQuestionList.topList)) {
            mTopQuestions.addAll(netQuestionList.topList);
        }
        setRefresh(false, false, true, true);
        mLvContent.onRefreshComplete();
        mAllQuestionAdapter.notifyDataSetChanged();
    }

    /**
     * Renders a first page fetched under a key without the list_sign_ prefix: both lists are
     * replaced outright and paging resumes from nextTs. A reply with neither items nor top items
     * leaves the rows as they were and shows the empty state.
     */
    private void loadQuestionTop2(NetQuestionList netQuestionList, String key) {
        if (ExIs.getInstance().isEmpty(netQuestionList.list) && ExIs.getInstance().isEmpty(netQuestionList.topList)) {
            mLvContent.onRefreshComplete();
            setRefresh(false, false, true, true);
            return;
        }
        mAllList.clear();
        if (!ExIs.getInstance().isEmpty(netQuestionList.list)) {
            mAllList.addAll(netQuestionList.list);
        }
        mTopQuestions.clear();
        if (!ExIs.getInstance().isEmpty(netQuestionList.topList)) {
            mTopQuestions.addAll(netQuestionList.topList);
        }
        mNextTs = netQuestionList.nextTs;
        // The footer is set to more even when nextTs is 0; onPullUpToRefresh then resets it to
        // normal without a request.
        mUpLoadingView.setStatus(SSLoadingFootView.Status.STATUS_MORE);
        mDraftSent.clear();

        setRefresh(false, false, true, true);
        mLvContent.onRefreshComplete();
        mAllQuestionAdapter.notifyDataSetChanged();
    }

    /**
     * 加载下一页
     */
    private void loadQuestionDown(NetQuestionList netQuestionList, String key) {
        // Appends a page and sets the footer from its nextTs: 0 or less stops paging, and any
        // other value allows the next pull-up.
        mNextTs = netQuestionList.nextTs;
        mAllList.addAll(netQuestionList.list);
        mAllQuestionAdapter.notifyDataSetChanged();

        if (mNextTs <= 0) {

            mUpLoadingView.setStatus(SSLoadingFootView.Status.STATUS_NORMAL);
        } else {

            mUpLoadingView.setStatus(SSLoadingFootView.Status.STATUS_MORE);
        }
    }

    /**
     * 滑到顶部
     */
    public void goToTop() {
        // Jumps to the first row and hides the button until onScroll shows it again.
        mLvContent.getRefreshableView().setSelection(0);
        mIvTop.setVisibility(View.GONE);

    }

    /**
     * 跳转详情
     *
     */
    private void goToDetail(NetQuestion netQuestionList1, String key) {
        // Banner placeholders have no detail page. An empty key opens the question, and any other
        // key is passed to the comment variant.
        if ("banner".equals(netQuestionList1.category)) {
            return;
        }

        if (ExIs.getInstance().isEmpty(key)) {
            DetailPublicQuestionActivity.startOfQuestion(mActivity, netQuestionList1.categoryName, netQuestionList1, mClickSorce);
        } else {
            DetailPublicQuestionActivity.startOfQuestionComment(mActivity, netQuestionList1.categoryName, netQuestionList1, mClickSorce, key);
        }

    }

    private void startRefreshing() {

        if (isAdded()) {
            if (mLvContent.getChildCount() > 0) {
                mLvContent.getRefreshableView().setSelection(0);
            }

            mLvContent.setAutoRefreshing();
        }
    }

    /**
     * Ends the pull indicator and the parent fragment's sort animation, but only while the
     * fragment is attached.
     */
    private void stopRefreshing() {

        if (isAdded()) {
            if (mFramentQuestionMain != null) {
                mFramentQuestionMain.stopSortAnimation();
            }
            mLvContent.onRefreshComplete();
        }
    }

    private boolean isAdapterListEmpty() {
        return mAllList.isEmpty() && mDraftQuestions.isEmpty() && mTopQuestions.isEmpty();
    }

    /**
     * Drives the list's empty view. Pull-down is disabled only for an error while all three
     * adapter lists are empty, which leaves the error view as the retry; its click calls
     * initData(false).
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty, boolean isRefresh) {

        if (isError && isAdapterListEmpty()) {
            mLvContent.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        mSflRefresh.show();
        mSflRefresh.setVisibility(isLoading, isError, isEmpty);

        mSflRefresh.getError().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData(false);
            }

        });
    }

    /**
     * Drives the overlay used while the parent community list loads: any true flag shows it in
     * that state, and all false hides it. Its error click retries with initData(true) and switches
     * the overlay to loading.
     */
    private void setLoading(boolean isLoading, boolean isError, boolean isEmpty) {

        if (isLoading || isError || isEmpty) {
            mLoadingView.show();
            mLoadingView.setVisibility(isLoading, isError, isEmpty);
            mLoadingView.getError().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData(true);
                    mLoadingView.setVisibility(true, false, false);
                }

            });
        } else {
            mLoadingView.hide();
        }
    }

    /**
     * Fetches the user's community list; the reply under WHAT_GET_PARENT_COMM_LIST stores it and
     * runs initData(false).
     */
    private void getParentCommList() {
        requestGet(SSUserNet.getInstance().getMyAppStatistics("users/userCommunityList/<token>/", SSApplication.getInstance().getAdminUser().userInfo.token), WHAT_GET_PARENT_COMM_LIST, true);
    }

    /********
     * proxy class
     ********/
    private class LoadPubInfoTask extends AsyncTask<Boolean, Integer, Boolean> {

        public LoadPubInfoTask() {
            super();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {

            SSDraftBox.getInstance().loadPubInfo();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean s) {
            super.onPostExecute(s);
            // The attachment check keeps a task that finishes after the fragment has left from
            // updating the draft rows.
            if (isAdded()) {
                addDraftQuestion();
            }
        }

    }

    /**
     * First step of sending a draft. With no selected images it posts directly; otherwise
     * UploadUtil uploads the images, and their URLs are stored on the draft content before
     * posting. A failed upload clears the sending mark so the draft can be resent. Nothing happens
     * once the fragment is detached.
     */
    private void postByQiniu(final NetPublishInfo publishInfo) {

        if (!isAdded()) {
            return;
        }
        if (publishInfo.pubContent.mSelectImages == null || publishInfo.pubContent.mSelectImages.size() == 0) {
            post(publishInfo);
            return;
        }
        UploadUtil.getInstance().uploadItems(mActivity, publishInfo.pubContent.mSelectImages, new SSOnUploadCallback() {
            @Override
            public void onStart() {
                // Progress goes to the handler with the total, 100, or the current value in arg1.
                mHandler.obtainMessage(MSG_SHOW_PROGRESS, 100, 0).sendToTarget();
            }

            @Override
            public void onProgress(int v) {
                ExLog.getInstance().e(TAG, "v:" + v);
                mHandler.obtainMessage(MSG_UPDATE_PROGRESS, v, 0).sendToTarget();
            }

            @Override
            public void onSuccess(List<UploadImageItem> imageUrls) {
                publishInfo.pubContent.mImageUrls = imageUrls;
                ExLog.getInstance().e(TAG, "imgUrls:" + publishInfo.pubContent.mImageUrls);
                post(publishInfo);
            }

            @Override
            public void onFail(String error) {
                ExLog.getInstance().e(TAG, "onFail:" + error);
                if (mAllQuestionAdapter != null) {
                    mAllQuestionAdapter.removeSending(publishInfo.md5);
                    mAllQuestionAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Throttle example: a post of a draft at t=0 records 0, a second call at t=1500 ms is skipped,
     * and a call at t=2100 ms is sent again; the reply removes the entry. The reply's what is
     * WHAT_MSG_UPLOAD for a draft without a topic id and WHAT_MSG_UPLOAD_TOPIC otherwise, and the
     * md5 is passed as userDef so the reply can find the draft.
     */
    private void post(NetPublishInfo publishInfo) {
        if (!mSending.containsKey(publishInfo.md5) || System.currentTimeMillis() - mSending.get(publishInfo.md5) >= 2000) {

            mSending.put(publishInfo.md5, System.currentTimeMillis());
            String url = SSQuestionNet.getInstance().getActionQuestionActivityPost("Questions/newQuestion/<token>/", SSApplication.getInstance().getAdminUser().token);
            String paraStringBody = SSQuestionNet.getInstance().getParaStringBody(publishInfo);
            // url carries the user token, so only the body is logged
            ExLog.getInstance().e(TAG, "body:" + paraStringBody);
            requestPostByBody(url,
                    paraStringBody,
                    ExIs.getInstance().isEmpty(publishInfo.pubContent.topicId) ? WHAT_MSG_UPLOAD : WHAT_MSG_UPLOAD_TOPIC,
                    true, publishInfo.md5);
        }
    }

    /**
     * Rebuilds this category's draft rows from the draft box and redraws; it is called after every
     * draft change and needs the adapter that initListView creates.
     */
    public void addDraftQuestion() {
        List<NetQuestion> draftQuestions = SSDraftBox.getInstance().getDraftList(SSDraftBox.getInstance().getmPublishInfos(), mCategory);
        mDraftQuestions.clear();
        mDraftQuestions.addAll(draftQuestions);
        mAllQuestionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Persists state when the fragment stops: the shared detail-update map is cleared, pending
     * edits are applied to cached pages, unsaved pages are flushed and drafts are saved.
     * updateCache runs before the flush because getCache reads unsaved pages first, so those pages
     * are patched before they are written.
     */
    @Override
    public void onStop() {
        super.onStop();

        SSListCacheUtil.getInstance().updateMap.clear();

        updateCache(SSListCacheUtil.getInstance().getCacheKeyGroup(mCategory));
        saveCacheToDisk(false);
        SSDraftBox.getInstance().saveDraftList();
    }

    /**
     * ********* 缓存相关 *************
     */

    private void removeCache(String key) {
        // Drops a page both from the unsaved map and from disk under its key group.
        mUnSaveCache.remove(key);
        ExCacheLru.getInstance(mActivity).remove(SSListCacheUtil.getKeyGroup(key), key);
    }

    /**
     * Holds a page in memory; when a sixth distinct key arrives, the batch is written to disk in
     * the background.
     */
    private void cacheList(String key, NetQuestionList list) {
        mUnSaveCache.put(key, list);
        if (mUnSaveCache.size() > 5) {
            saveCacheToDisk(false);
        }
    }

    /**
     * The map is handed to the task and replaced by a new one, so the task owns the old map and
     * later pages go into the new one. With init true, initData(false) runs after the save, or at
     * once when nothing was pending.
     */
    private void saveCacheToDisk(boolean init) {
        if (mUnSaveCache != null && !mUnSaveCache.isEmpty()) {
            CacheSaveTask task = new CacheSaveTask(mUnSaveCache);
            mUnSaveCache = new HashMap<>();
            task.execute(init ? CacheSaveTask.TYPE_SAVE_INIT : CacheSaveTask.TYPE_SAVE);
        } else if (init) {
            if (isAdded()) {
                initData(false);
            }
        }
    }

    /**
     * Runs TYPE_DELETE in the background: the key's whole group is removed and this page is saved
     * as its only entry.
     */
    private void deleteCacheDisk(NetQuestionList list, String key) {
        if (list != null) {
            CacheSaveTask task = new CacheSaveTask(list, key);
            task.execute(CacheSaveTask.TYPE_DELETE);
        }
    }

    /**
     * Runs TYPE_SPLIT in the background: the page is merged with the one already cached under the
     * key, as described in CacheSaveTask.
     */
    private void splitCacheDisk(NetQuestionList list, String key) {
        if (list != null) {
            CacheSaveTask task = new CacheSaveTask(list, key);
            task.execute(CacheSaveTask.TYPE_SPLIT);
        }
    }

    /**
     * Reads unsaved pages first, then the disk cache, parsing the stored string; returns null when
     * neither holds the key.
     */
    private NetQuestionList getCache(String key) {
        NetQuestionList questionList = mUnSaveCache.get(key);
        if (questionList == null) {
            String cache = ExCacheLru.getInstance(SSApplication.getContext()).getAsString(key);
            if (!ExIs.getInstance().isEmpty(cache)) {
                questionList = ExConvert.getInstance().getString2Cls(cache, NetQuestionList.class);
            }
        }
        return questionList;
    }

    /**
     * Any exception while patching is swallowed. The clear calls at the end of updateCacheFile are
     * then skipped, so the pending edits stay for the next stop.
     */
    private void updateCache(String keyGroup) {
        // With no pending change, nothing is done.
        if (updateMap.isEmpty() && mZanMap.isEmpty() && mDeleteMap.isEmpty() && mCommentNumMap.isEmpty() && mGoodCommentMap.isEmpty()) {
            return;
        }
        try {
            updateCacheFile(keyGroup);
        } catch (Exception e) {

        }
    }

    /**
     * Applies pending edits to every cached page of the key group. For each item, a whole
     * replacement is applied first, and the praise, comment, good-comment and delete edits then
     * act on the item now in the list. Pages left empty are removed from disk and changed pages
     * are saved; all pending maps are cleared at the end.
     */
    private void updateCacheFile(String keyGroup) {
        List<ExCacheLru.KeyGroup> allKey = new ArrayList<>();

        if (!ExIs.getInstance().isEmpty(keyGroup)) {
            List<ExCacheLru.KeyGroup> keys = ExCacheLru.getInstance(SSApplication.getContext()).getKeyGroup(keyGroup);
            if (keys != null) {
                allKey.addAll(keys);
            }
        }
        List<NetQuestion> removeList = new ArrayList<>();
        for (ExCacheLru.KeyGroup k : allKey) {
            NetQuestionList list = getCache(k.key);
            if (list != null && !ExIs.getInstance().isEmpty(list.list)) {
                boolean isChange = false;
                for (int i = 0; i < list.list.size(); i++) {
                    NetQuestion item = list.list.get(i);
                    if (updateMap.containsKey(item.objId)) {
                        item = updateMap.get(item.objId);

                        list.list.remove(i);
                        list.list.add(i, item);

                        isChange = true;
                    }
                    if (mZanMap.containsKey(item.objId)) {
                        boolean isPraise = mZanMap.get(item.objId);
                        item.isPraise = isPraise;
                        // A cached count moves by one only when it parses above 0: 3 becomes 4
                        // with praise and 2 without, while 0 or an unparseable count, read as -1,
                        // stays as stored.
                        int praiseCount = ExConvert.getInstance().getString2Int(item.praiseCount, -1);
                        if (praiseCount > 0) {
                            praiseCount = praiseCount + (isPraise ? 1 : -1);
                            item.praiseCount = String.valueOf(praiseCount);
                        }
                        isChange = true;
                    }
                    if (mCommentNumMap.containsKey(item.objId)) {
                        item.replyCountStr = mCommentNumMap.get(item.objId);
                        isChange = true;
                    }
                    if (mGoodCommentMap.containsKey(item.objId)) {
                        item.adoptedReply = mGoodCommentMap.get(item.objId);
                        // The status resource is set whenever the id has an entry, whatever reply
                        // was stored.
                        item.status = getString(R.string.has_resolved);
                        isChange = true;
                    }
                    if (mDeleteMap.containsKey(item.objId)) {
                        isChange = true;
                        // Deleted items are collected and removed after the scan, so indexes stay
                        // valid during the loop.
                        removeList.add(item);
                    }

                }

                list.list.removeAll(removeList);
                removeList.clear();
                if (list.list.isEmpty()) {
                    ExCacheLru.getInstance(SSApplication.getContext()).remove(k.key);
                } else if (isChange) {
                    SSListCacheUtil.getInstance().saveCache(SSApplication.getContext(), k.key, ExConvert.getInstance().getCls2String(list));
                }
            }
        }
        mZanMap.clear();
        mCommentNumMap.clear();
        mGoodCommentMap.clear();
        mDeleteMap.clear();
        updateMap.clear();

    }

    /**
     * Writes cache pages in the background. TYPE_SAVE and TYPE_SAVE_INIT write a batch of pages,
     * TYPE_DELETE replaces a key group with one page, and TYPE_SPLIT merges a new first page into
     * the page cached under its key. Only TYPE_SAVE_INIT returns true, which makes onPostExecute
     * reload through initData(false).
     */
    private class CacheSaveTask extends AsyncTask<Integer, Integer, Boolean> {

        public static final int TYPE_SAVE = 1;
        public static final int TYPE_SAVE_INIT = 2;
        public static final int TYPE_DELETE = 3;
        public static final int TYPE_SPLIT = 4;
        private Map<String, NetQuestionList> mQuestionMap;
        private NetQuestionList mQuestionList;
        private String mKey;
        /**
         * Set only by TYPE_SPLIT's small-merge branch, so the main thread can move the merged page
         * into the memory cache.
         */
        private String mMergedKey;
        private NetQuestionList mMergedList;

        public CacheSaveTask(Map<String, NetQuestionList> questionMap) {
            mQuestionMap = questionMap;
        }

        public CacheSaveTask(NetQuestionList questionList, String key) {
            mQuestionList = questionList;
            mKey = key;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            int type = params[0];
            switch (type) {
                case TYPE_SAVE:
                case TYPE_SAVE_INIT:
                    if (mQuestionMap != null && !mQuestionMap.isEmpty()) {
                        for (Map.Entry<String, NetQuestionList> entry : mQuestionMap.entrySet()) {
                            SSListCacheUtil.getInstance().saveCache(SSApplication.getContext(), entry.getKey(),
                                    ExConvert.getInstance().getCls2String(entry.getValue()));
                        }
                    }
                    return type == TYPE_SAVE_INIT;
                case TYPE_DELETE:
                    // The group is removed only when the key yields one, and this page is then
                    // saved under the key.
                    String keyGroup = SSListCacheUtil.getKeyGroup(mKey);
                    if (!ExIs.getInstance().isEmpty(keyGroup)) {
                        ExCacheLru.getInstance(SSApplication.getContext()).removeByGroupKey(keyGroup);
                        SSListCacheUtil.getInstance().saveCache(SSApplication.getContext(), mKey,
                                ExConvert.getInstance().getCls2String(mQuestionList));
                    }
                    break;
                case TYPE_SPLIT:
                    // Reads the page under the same key, from memory or disk, and builds a new key
                    // from the group and the new page's latestTs.
                    NetQuestionList nextCache = getCache(mKey);

                    String group = SSListCacheUtil.getKeyGroup(mKey);
                    String newKey = SSListCacheUtil.getKey(group, mQuestionList.latestTs);
                    if (nextCache != null && nextCache.list != null && !ExIs.getInstance().isEmpty(newKey)) {
                        // A new page of more than 12 items is saved on its own under the new key
                        // and linked to the cached page by setting its nextTs to that page's
                        // latestTs.
                        if (mQuestionList.list != null && mQuestionList.list.size() > 12) {//新节点数据过多时单独保存
                            mQuestionList.nextTs = nextCache.latestTs;
                            SSListCacheUtil.getInstance().saveCache(SSApplication.getContext(), newKey,
                                    ExConvert.getInstance().getCls2String(mQuestionList));
                        } else if (!ExIs.getInstance().isEmpty(mQuestionList.list)) {
                            // Otherwise the items are prepended to the cached page. With 8 new and
                            // 25 cached, the 33 items exceed 30, so 16 go under the new key
                            // linking to the cached page and 17 stay under the old key without top
                            // items. With 8 new and 15 cached (23), the combined page takes the
                            // new latestTs and top list and is handed to onPostExecute.
                            nextCache.list.addAll(0, mQuestionList.list);
                            int count = nextCache.list.size();
                            if (count > 30) {
                                mQuestionList.list = nextCache.list.subList(0, count / 2);
                                mQuestionList.nextTs = nextCache.latestTs;
                                nextCache.list = nextCache.list.subList(count / 2, nextCache.list.size());
                                nextCache.topList = null;

                                SSListCacheUtil.getInstance().saveCache(SSApplication.getContext(), newKey,
                                        ExConvert.getInstance().getCls2String(mQuestionList));
                                SSListCacheUtil.getInstance().saveCache(SSApplication.getContext(), mKey,
                                        ExConvert.getInstance().getCls2String(nextCache));
                            } else {
                                nextCache.latestTs = mQuestionList.latestTs;
                                nextCache.topList = mQuestionList.topList;
                                mMergedKey = newKey;
                                mMergedList = nextCache;
                            }
                        }
                    }
                    break;
            }
            return false;

        }

        @Override
        protected void onPostExecute(Boolean s) {
            super.onPostExecute(s);
            // On the main thread, the merged page is stored in memory under the new key, and the
            // old key is removed from memory and disk.
            if (mMergedList != null) {
                cacheList(mMergedKey, mMergedList);
                removeCache(mKey);
                mMergedList = null;
            }
            if (s && isAdded()) {
                initData(false);
            }
            // References are released once the task has finished.
            if (mQuestionMap != null) {
                mQuestionMap.clear();
                mQuestionMap = null;
            }
            mQuestionList = null;
            mKey = null;
        }

    }

    /**
     * Removes from allList every item whose id is in topList or appeared earlier in allList,
     * keeping the first occurrence. The deep counter caps the scan at 52 iterations, including
     * those that removed an entry, so longer feeds are checked only at the head.
     */
    private void removeSame(List<NetQuestion> topList, List<NetQuestion> allList) {
        HashMap<String, Boolean> map = new HashMap<>();
        if (!ExIs.getInstance().isEmpty(topList)) {
            for (int i = 0; i < topList.size(); i++) {
                NetQuestion item = topList.get(i);
                map.put(item.objId, true);
            }
        }
        if (!ExIs.getInstance().isEmpty(allList)) {
            for (int i = 0, deep = 0; i < allList.size(); i++, deep++) {
                NetQuestion item = allList.get(i);
                if (map.containsKey(item.objId)) {
                    allList.remove(i);
                    ExLog.getInstance().e(TAG, "remove at " + i + " questionId " + item.objId);
                    // Stepping back keeps the item that shifted into this index from being
                    // skipped.
                    i--;
                } else {
                    map.put(item.objId, true);
                }
                if (deep > 50) {
                    break;
                }
            }
        }
        map.clear();
    }

}

/*
 * Shows the detail screen for one community activity post: a header with author, deadline or
 * countdown, images, tags, participants and praise, join and share buttons, then a comment list
 * that loads page by page inside a pull-to-refresh list. It opens in one of two ways. Opened by
 * id, it fetches the full detail, draws the header and then asks for the first comment page.
 * Opened with a post object, it draws the header at once and then fetches a partial detail that
 * updates only the join, praise and share fields. Every request carries a what code, onInitNet
 * supplies its parameters and cache key, and onSuccess or onError handles the reply. Changes go
 * out as broadcasts to other list screens, and incoming broadcasts go through mHandler to
 * exMessage; mQuestion and the paging counters hold the shared state.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;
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
import com.torsano.lib.core.utils.ExDevice;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.widget.FlowLayout;
import com.torsano.lib.ext.widget.SeeGridView;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.EmptyAdapter;
import com.selvoza.android.sixsixneighborhoods.adapter.QListImageAdapter;
import com.selvoza.android.sixsixneighborhoods.adapter.QuestionCommentAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.lib.UMengShare;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSQuestionNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetActivityJoin;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetActivityJoinResult;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetComment;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCommentList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCommentOperResult;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCreateUser;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetMyReply;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPriaseResult;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetShareDataBean;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetTag;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.ActivityItemFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.OtherActivityFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.ParticipantListActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.FragmentHomeMain;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.CommentSendActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.DetailImageActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.QuestionActivitySendActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MyCollectionFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MyPostActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MyReplyFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.OtherPostFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.OtherReplyFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAtStringUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSGuideUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSQuestionUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSActivityJoinDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSCountDownTimer;
import com.selvoza.android.sixsixneighborhoods.widget.SSDetailCommentDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSDetailMoreDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSDetailShareDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSGenerateDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSSendShareDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserIcon;
import com.selvoza.android.sixsixneighborhoods.widget.ext.CircleImageView;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动详情
 */
public class DetailActivityQuestionActivity extends SSBaseActivity
		implements
			ExNetIble,
			ExReceiveIble,
			View.OnClickListener,
			PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Every action and extra key below is this simple class name plus a suffix, which keeps this
	 * screen's broadcast actions and bundle keys apart from other screens built the same way.
	 */
	public static final String TAG = DetailActivityQuestionActivity.class
			.getSimpleName();
	// 其他Activity发来的
	// 新评论
	public static final String ACTION_ADD_COMMENT_OBJECT = TAG
			+ "add_comment_object";
	// 修改活动
	public static final String ACTION_UPDATE_QUESTION_ACTIVITY_MODIFY = TAG
			+ "update_question_activity_modify";
	/**
	 * exInitBundle reads these launch extras. EXTRA_TYPE decides whether EXTRA_QUESTION_ID or
	 * EXTRA_QUESTION_OBJECT is read. EXTRA_CLICK_SOURCE is sent with detail requests until the
	 * first successful response clears it.
	 */
	public static final String EXTRA_TITLE = TAG + "title";
	public static final String EXTRA_QUESTION_ID = TAG + "question_id";
	public static final String EXTRA_CLICK_SOURCE = TAG + "click_source";
	/**
	 * sendBroadcastOfComment and sendBroadcastOfActivityModify put values under these keys, and
	 * exMessage reads them back after onReceive hands the bundle to mHandler.
	 */
	public static final String EXTRA_COMMENT_OBJECT = TAG + "comment_object";
	public static final String EXTRA_QUESTION_OBJECT = TAG + "question_object";
	public static final String EXTRA_COMMENT_REPLY_COUNT = TAG
			+ "comment_reply_count";
	public static final String EXTRA_TYPE = TAG + "type";
	/**
	 * These share-data and praise keys are private, so only the static senders in this class build
	 * broadcasts with them, and onReceive here consumes them.
	 */
	private static final String ACTION_RECEIVE_SHARE_DATA = TAG
			+ "_action.share.data";
	private static final String EXTRA_BUNDLE_SHARE_DATA = TAG
			+ "_extra.share.data";
	private static final String EXTRA_PRAISE_COUNT = TAG
			+ "_extra.praise.count";
	private static final String EXTRA_IS_PRAISE = TAG
			+ "_extra.praise.ispraise";
	private static final String ACTION_UPDATE_PRAISE_NUM = TAG
			+ "_action.update.praise_count";
	/**
	 * Request codes passed as what to requestGet, requestPostByBody and requestDelete. onInitNet
	 * switches on them to choose parameters, and onSuccess switches on them to choose how the
	 * reply is parsed.
	 */
	private static final int WHAT_QUESTION_ACTIVITY_GET_DETAIL = 1;
	private static final int WHAT_QUESTION_ACTIVITY_GET_COMMENT_LIST = 2;
	private static final int WHAT_QUESTION_ACTIVITY_DO_PRAISE = 4;
	private static final int WHAT_QUESTION_ACTIVITY_DO_UN_PRAISE = 5;
	private static final int WHAT_QUESTION_ACTIVITY_DO_REPORT = 6;
	private static final int WHAT_QUESTION_ACTIVITY_DO_JOIN = 7;
	private static final int WHAT_QUESTION_ACTIVITY_COMMENT_DO_THANKS = 8;
	private static final int WHAT_QUESTION_ACTIVITY_DO_DELETE = 9;
	private static final int WHAT_QUESTION_ACTIVITY_COMMENT_DO_DELETE = 10;
	/**
	 * The partial-detail request made only when the screen starts with a post object. Its reply
	 * updates just isJoined, partakeInfo, isPraise and shareData on the existing mQuestion.
	 */
	private static final int WHAT_QUESTION_ACTIVITY_GET_DETAIL_18 = 11;

	/**
	 * Handler message codes for work moved from onReceive into exMessage, kept in a range separate
	 * from the request codes.
	 */
	private static final int WHAT_MESSAGE_ADD_COMMENT_OBJECT = 1000;
	private static final int WHAT_MESSAGE_UPDATE_QUESTION = 1001;
	private static final int WHAT_SHARE_DATA = 1002;

	/**
	 * The number of load replies (detail or comment list) after which onSuccess stops the refresh
	 * spinner. With 1, the first such reply stops it and stopRefreshing resets the count to 0.
	 */
	private static final int CONSTANT_REQUEST_NUM = 1;
	/**
	 * The upper limit handed to the join dialog together with the current join data.
	 */
	private static final int CONSTANT_JOIN_ACTIVITY_MAX_NUM = 99;
	// 启动类型
	public static final int TYPE_DEFAULT = 1;
	/**
	 * Launch modes: start() sets TYPE_DEFAULT and startOfQuestion() sets TYPE_QUESTION_LIST.
	 * exInitBundle falls back to TYPE_DEFAULT when the extra is missing.
	 */
	public static final int TYPE_QUESTION_LIST = 2;

	/**
	 * A placeholder adapter the list shows while loading, after a failure or when there are no
	 * comments. loadComment replaces it with a QuestionCommentAdapter once a non-empty page
	 * arrives.
	 */
	private EmptyAdapter mEmptyAdapter;
	@ViewInject(R.id.aqd_tv_back)
	private TextView mTvBack;
	@ViewInject(R.id.pub_bar_title)
	private SSTittleBar mTbTitle;
	@ViewInject(R.id.pub_lv_content)
	private PullToRefreshListView mLvContent;
	@ViewInject(R.id.aqd_tv_share)
	private TextView mTvShare;
	@ViewInject(R.id.aqd_rl_comment)
	private RelativeLayout mRlComment;
	/**
	 * A floating bar that the scroll listener shows once the list is scrolled past position 1;
	 * tapping it scrolls back to the top. mIvContent and mTvContent fill it with the post's first
	 * image and its text.
	 */
	@ViewInject(R.id.aqd_rl_content)
	private RelativeLayout mRlContent;
	@ViewInject(R.id.aqd_iv_content)
	private ImageView mIvContent;
	@ViewInject(R.id.aqd_tv_content)
	private EmojiconTextView mTvContent;
	@ViewInject(R.id.root)
	private View mRootView;

	/**
	 * The image grid's original layout params, captured in initHeadView. A post with 3 or more
	 * images other than 4 restores them after a 4-image post has narrowed the grid.
	 */
	private RelativeLayout.LayoutParams mGridViewParams;

	// QuestionActivity Head View
	private EmojiconTextView etvActivityTitle;
	/**
	 * Header views found by initHeadView. They stay null until the first loadHeadQuestion call, so
	 * code that touches them, such as tvCommentNum in exMessage, needs the header built first.
	 */
	private TextView tvActivityTop;
	private SSUserIcon suiIcon;
	private TextView tvUserName;
	private TextView tvUserDan;
	private TextView tvTime;
	private EmojiconTextView etvContent;
	private LinearLayout llEndTime;
	private LinearLayout llDownCount;
	private TextView tvDownHour;
	private TextView tvDownMinute;
	private TextView tvDownSecond;
	private TextView tvEndDay;
	private TextView tvEndDayUnit;
	private TextView tvActivityFlag;
	private RelativeLayout rlImages;
	private SeeGridView sgvImages;
	private ImageView ivImageOne;
	private LinearLayout llTags;
	private TextView tvCommentNum;
	private TextView tvShare;
	private TextView tvZan;
	private ImageView ivShare;
	private RelativeLayout rlJoinUsers;
	private TextView tvJoinFlag;
	private FlowLayout flJoinUser;
	private LinearLayout llJoinNum;
	private TextView tvJoinNum;
	private TextView tvJoinGo;
	/**
	 * Besides holding the inflated header, a null value here tells loadHeadQuestion that the
	 * header must still be built and added to the list.
	 */
	private View mQuestionHead;

	/**
	 * mPageNum is the page index sent to the server. mCachePageNum tags each comment request, as a
	 * string in userDef, so loadComment can match cached replies to the current page. Both start
	 * at 0, return to 0 on refresh and advance together when a page loads.
	 */
	private int mPageNum = 0;
	private int mCachePageNum = 0;
	/**
	 * Holds the cached comment list of a page, keyed by its page tag, until the network copy of
	 * the same page arrives and both go to the adapter together.
	 */
	private Map<String, List> mCachePageMap = new HashMap<String, List>();

	/**
	 * Drives the countdown shown when the deadline is one day away. It is replaced on each header
	 * redraw and cancelled in onDestroy.
	 */
	private SSCountDownTimer mTimer;
	private QuestionCommentAdapter mQuestionCommentAdapter;
	/**
	 * The post on screen. In TYPE_DEFAULT it stays null until the first detail reply, and
	 * setRefresh draws the loading or error placeholder only while it is null and no comments are
	 * shown.
	 */
	private NetQuestion mQuestion;
	/**
	 * Created when the join dialog opens and updated by the dialog callback. The DO_JOIN reply
	 * copies its values into mQuestion, so the dialog must have set it before that request is
	 * sent.
	 */
	private NetActivityJoin mJoinData;
	private SSNoMoreLayout mVNoMore;
	private int mType;

	private String mTitle;
	private String mActivityId;
	private String mClickSource;
	/**
	 * Counts load replies toward CONSTANT_REQUEST_NUM. stopRefreshing sets it back to 0.
	 */
	private int mLoadOverNum;

	/**
	 * True during a pull-down refresh or when the first comment arrives by broadcast. It makes
	 * loadHeadQuestion request comments again and loadComment build a new adapter instead of
	 * merging. loadComment clears it once the new adapter is set.
	 */
	private boolean mIsRefresh;
	/**
	 * Set after loadHeadQuestion first requests comments, so later header redraws (broadcast
	 * edits, partial detail, cached then fresh detail) do not request the list again unless
	 * refreshing.
	 */
	private boolean mIsOnce;
	/**
	 * Lets the page counters advance only once per requested page. Example: the cached reply for
	 * page tag "0" arrives, both counters go to 1 and this flag clears. The network reply for "0"
	 * then merges with the cached list without moving the counters.
	 */
	private boolean mIsPage;

	/**
	 * 
	 * @param activity
	 * @param title
	 * @param questionId
	 * @param clickSoure
	 *            点击来源
	 */
	public static void start(Activity activity, final String title,
			final String questionId, final String clickSoure) {
		// Launches in TYPE_DEFAULT mode with only an id, so the screen fetches the detail and
		// comments itself.
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_TITLE, title);
		bundle.putInt(EXTRA_TYPE, TYPE_DEFAULT);
		bundle.putString(EXTRA_QUESTION_ID, questionId);
		bundle.putString(EXTRA_CLICK_SOURCE, clickSoure);
		ExActivity.getInstance(activity).start(
				DetailActivityQuestionActivity.class, bundle);
	}

	/**
	 * 
	 * @param activity
	 * @param title
	 * @param question
	 * @param clickSoure
	 *            点击来源
	 */
	public static void startOfQuestion(Activity activity, final String title,
			final NetQuestion question, final String clickSoure) {
		// Launches with a parcelled post so the header can be drawn before any request.
		// exInitAfter reads its objId as the activity id.
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_TITLE, title);
		bundle.putInt(EXTRA_TYPE, TYPE_QUESTION_LIST);
		bundle.putParcelable(EXTRA_QUESTION_OBJECT, question);
		bundle.putString(EXTRA_CLICK_SOURCE, clickSoure);
		ExActivity.getInstance(activity).start(
				DetailActivityQuestionActivity.class, bundle);
	}

	public static void sendBroadcastOfComment(final Context context,
			final NetComment comment, final String replyCount) {
		// onReceive passes this bundle to exMessage, which acts only when the comment is present
		// and the reply count is non-empty.
		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_COMMENT_OBJECT, comment);
		bundle.putString(EXTRA_COMMENT_REPLY_COUNT, replyCount);
		ExAndroid.getInstance(context).sendBroadcast(ACTION_ADD_COMMENT_OBJECT,
				bundle);
	}

	/**
	 * 发送修改广播
	 * 
	 * @param context
	 * @param question
	 */
	public static void sendBroadcastOfActivityModify(final Context context,
			final NetQuestion question) {
		// exMessage copies only the non-empty deadline, desc and uList from this object into the
		// shown post.
		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_QUESTION_OBJECT, question);
		ExAndroid.getInstance(context).sendBroadcast(
				ACTION_UPDATE_QUESTION_ACTIVITY_MODIFY, bundle);
	}

	/**
	 * 分享广播
	 * 
	 * @param context
	 * @param shareData
	 */
	public static void sendBroadcastShareData(final Context context,
			final NetShareDataBean shareData) {
		// When this action arrives, onReceive closes an open detail screen.
		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_BUNDLE_SHARE_DATA, shareData);
		ExAndroid.getInstance(context).sendBroadcast(ACTION_RECEIVE_SHARE_DATA,
				bundle);
	}

	/**
	 * 取消点赞广播
	 * 
	 * @param context
	 * @param activityId
	 */
	public static void sendBroadcastOfUnPraise(Context context,
			String activityId, String praiseCount) {
		// onReceive here reads only EXTRA_IS_PRAISE, which this sender always sets to false, so
		// the praise button switches to its unpraised look. The id and count are carried but not
		// read in this class.
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_QUESTION_ID, activityId);
		bundle.putString(EXTRA_PRAISE_COUNT, praiseCount);
		bundle.putBoolean(EXTRA_IS_PRAISE, false);
		ExAndroid.getInstance(context).sendBroadcast(ACTION_UPDATE_PRAISE_NUM,
				bundle);
	}

	@Override
	protected int exInitLayout() {
		// The layout provides the title bar, the pull-to-refresh list, the floating content bar
		// and the bottom comment and share controls injected above.
		return R.layout.activity_question_detail;
	}

	/**
	 * initIble registers this screen for network and receive callbacks before any request is made.
	 * Exactly one of mActivityId or mQuestion is set here, depending on the launch type.
	 * exInitAfter derives the id from the post in list mode, and the detail reply supplies the
	 * post in default mode.
	 */
	@Override
	protected void exInitBundle() {
		initIble(this, this, null);
		Intent intent = getIntent();
		if (intent != null) {
			mType = intent.getIntExtra(EXTRA_TYPE, TYPE_DEFAULT);
			mTitle = intent.getStringExtra(EXTRA_TITLE);
			mClickSource = intent.getStringExtra(EXTRA_CLICK_SOURCE);
			if (mType == TYPE_DEFAULT) {
				mActivityId = intent.getStringExtra(EXTRA_QUESTION_ID);
			} else if (mType == TYPE_QUESTION_LIST) {
				mQuestion = (NetQuestion) intent
						.getParcelableExtra(EXTRA_QUESTION_OBJECT);
			}
		}
	}

	/**
	 * The list starts with pulls disabled and a loading placeholder. loadHeadQuestion switches the
	 * mode to BOTH once there is data, so the user cannot pull before the first load.
	 */
	@Override
	protected void exInitView() {
		mTbTitle.setTitle(R.string.tab_activity, true);
		mTbTitle.getExt().setVisibility(View.VISIBLE);
		mTbTitle.getExt().setBackgroundResource(R.drawable.view_bar_more);
		mRlContent.setOnClickListener(this);
		mTvShare.setOnClickListener(this);
		mTvBack.setOnClickListener(this);
		mRlComment.setOnClickListener(this);
		mLvContent.setOnRefreshListener(this);
		setRefresh(true, false, false);
		mLvContent.setMode(PullToRefreshBase.Mode.DISABLED);
		// The floating bar is hidden while position 0 or 1 is the first visible row and shown past
		// that. When scrolling stops past position 1, the slide guide is offered on mRootView.
		mLvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (view.getFirstVisiblePosition() > 1
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 第二页引导
					SSGuideUtil.getInstance().showGuideQuestionDetailSlide(
							DetailActivityQuestionActivity.this, mRootView);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem <= 1) {
					mRlContent.setVisibility(View.GONE);
				} else {
					mRlContent.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * mIsPage starts true so the first comment page advances the counters. Default mode fetches
	 * the full detail. List mode draws the header at once from the parcelled post, which must not
	 * be null, shows the detail guide when the viewer is the creator, and then fetches the partial
	 * detail.
	 */
	@Override
	protected void exInitAfter() {
		mIsPage = true;
		if (mType == TYPE_DEFAULT) {
			init();
		} else if (mType == TYPE_QUESTION_LIST) {
			// The id comes from the post in this mode. Every request URL and the cache keys in
			// onInitNet need it before the header triggers the comment request.
			mActivityId = mQuestion.objId;
			loadHeadQuestion(mQuestion, false);
			if (mQuestion.createdBy.objId.equals(SSApplication.getInstance()
					.getAdminUser().uid)) {
				// 展示详情引导
				SSGuideUtil.getInstance().showGuideQuestionDetail(this,
						mRootView);
			}
			requestGet(SSQuestionNet.getInstance()
					.getActionQuestionDetailActivity(
							"activity/partDetail/<activityId>/<token>/",
							mActivityId,
							SSApplication.getInstance().getAdminUser().token),
					WHAT_QUESTION_ACTIVITY_GET_DETAIL_18, true);
		}
	}

	/**
	 * Runs work that onReceive posted to mHandler. Adding a comment updates the count, the reply
	 * lists of other screens and this list. Editing the post updates fields and redraws the
	 * header. Share data opens the share dialog.
	 */
	@Override
	protected void exMessage(int what, Message msg) {
		switch (what) {
		case WHAT_MESSAGE_ADD_COMMENT_OBJECT:
			Bundle bundle = (android.os.Bundle) msg.obj;
			if (bundle != null) {
				NetComment comment = bundle
						.getParcelable(EXTRA_COMMENT_OBJECT);
				String replyCount = bundle.getString(EXTRA_COMMENT_REPLY_COUNT);
				// Both the comment and a non-empty reply count are needed; the count fills the
				// header label and goes to the other screens.
				if (comment != null && !ExIs.getInstance().isEmpty(replyCount)) {
					// 回复成功
					if (ExIs.getInstance().isEmpty(comment.replyTo.objId)) {
						SSToastUtil.getInstance().showGreenOnTop(this,
								R.string.tip_comment_success);
					} else {
						SSToastUtil.getInstance().showGreenOnTop(this,
								R.string.tip_receive_success);
					}
					FragmentHomeMain.sendBroadcastOfComment(mContext,
							mActivityId, replyCount);
					FragmentQuestionSub.sendBroadcastOfComment(mContext,
							mActivityId, replyCount);
					TagListQuestionActivity.sendBroadcastOfComment(mContext,
							mActivityId, replyCount);
					ActivityItemFragment.sendBroadcastOfComment(mContext,
							mActivityId, replyCount);
					OtherActivityFragment.sendBroadcastOfComment(mContext,
							mActivityId, replyCount);
					// 通知我回复的修改
					NetQuestion question = mQuestion;
					// The NetMyReply is attached to mQuestion itself, since question refers to the
					// same object, and the whole post is then broadcast to the my-reply and
					// other-reply lists.
					NetMyReply myReply = new NetMyReply();
					myReply.replyDesc = comment.replyDesc;
					myReply.objId = comment.objId;
					myReply.dateReplied = comment.dateReplied;
					// When mentions exist, setAtString renders them into a throwaway TextView, and
					// its displayed text replaces the raw description.
					if (!ExIs.getInstance().isEmpty(comment.uList)) {
						TextView tvTemp = new TextView(mContext);
						SSAtStringUtil.getInstance().setAtString(mActivity,
								comment.replyDesc, comment.uList, tvTemp);
						myReply.replyDesc = tvTemp.getText().toString();
					}
					question.myReply = myReply;
					MyReplyFragment.sendBroadcastOfMyQuestion(mContext,
							question);
					OtherReplyFragment.sendBroadcastOfMyQuestion(mContext,
							question);

					tvCommentNum.setVisibility(View.VISIBLE);
					String tip = ExAndroid.getInstance(mContext)
							.string(R.string.layout_all_comment_tip);
					tvCommentNum.setText(String.format(tip, replyCount));
					// With an adapter in place, the comment is appended and the list jumps to the
					// adapter's last index. For example, 5 items after the add gives
					// setSelection(4).
					if (mQuestionCommentAdapter != null) {
						mQuestionCommentAdapter.add(comment);
						mQuestionCommentAdapter.notifyDataSetChanged();
						// 选择
						int index = mQuestionCommentAdapter.getCount() - 1;
						mLvContent.getRefreshableView().setSelection(index);
					} else {
						List<NetComment> replies = new ArrayList<NetComment>();
						replies.add(comment);
						mIsRefresh = true;
						mIsPage = true;
						mCachePageNum = 0;
						mPageNum = 0;
						loadComment(replies, false, "");
					}
				}
			}
			break;
		case WHAT_MESSAGE_UPDATE_QUESTION:
			// The success toast is shown as soon as a bundle arrives, even before checking that it
			// holds a post.
			Bundle bundleUpdateQuestion = (android.os.Bundle) msg.obj;
			if (bundleUpdateQuestion != null) {
				// 更新活动
				SSToastUtil.getInstance().showGreenOnTop(this,
						R.string.update_activity_success);
				NetQuestion questionActivity = (NetQuestion) bundleUpdateQuestion
						.getParcelable(EXTRA_QUESTION_OBJECT);
				if (questionActivity != null) {
					// Only non-empty fields overwrite the shown post, so an empty deadline or
					// description in the broadcast keeps the current value.
					if (!ExIs.getInstance()
							.isEmpty(questionActivity.deadline)) {
						mQuestion.deadline = questionActivity.deadline;
					}
					if (!ExIs.getInstance().isEmpty(questionActivity.desc)) {
						mQuestion.desc = questionActivity.desc;
					}
					if (!ExIs.getInstance().isEmpty(questionActivity.uList)) {
						mQuestion.uList = questionActivity.uList;
					}
					FragmentQuestionSub.sendBroadcastOfActivityModify(
							mContext, mQuestion);
					TagListQuestionActivity.sendBroadcastOfActivityModify(
							mContext, mQuestion);
					// Passing isCache false makes the redraw broadcast the edited post and its
					// praise state again.
					loadHeadQuestion(mQuestion, false);
				}
			}
			break;
		case WHAT_SHARE_DATA:
			// msg.obj must hold the share bean for this case.
			SSSendShareDialog.getInstance().show(this,
					(NetShareDataBean) msg.obj);
			break;
		}
	}

	/**
	 * The comment list and the two detail requests get cache-enabled parameters keyed by the
	 * activity id. For id "42", the comment key is "question_activity_comment_list42". Detail
	 * requests also carry mClickSource. Action requests use plain parameters. Any other code
	 * returns null.
	 */
	@Override
	public Map<String, String> onInitNet(int what) {
		Map<String, String> map = null;
		switch (what) {
		case WHAT_QUESTION_ACTIVITY_GET_COMMENT_LIST:
			map = SSGenerateNet.getInstance().generateParamExtCache(null,
					"question_activity_comment_list" + mActivityId);
			break;
		case WHAT_QUESTION_ACTIVITY_GET_DETAIL:
		case WHAT_QUESTION_ACTIVITY_GET_DETAIL_18:
			map = SSGenerateNet.getInstance().generateParamExtCache(
					mClickSource, "question_activity_detail" + mActivityId);
			break;
		case WHAT_QUESTION_ACTIVITY_DO_PRAISE:
		case WHAT_QUESTION_ACTIVITY_DO_UN_PRAISE:
		case WHAT_QUESTION_ACTIVITY_DO_REPORT:
		case WHAT_QUESTION_ACTIVITY_DO_JOIN:
		case WHAT_QUESTION_ACTIVITY_COMMENT_DO_THANKS:
		case WHAT_QUESTION_ACTIVITY_DO_DELETE:
		case WHAT_QUESTION_ACTIVITY_COMMENT_DO_DELETE:
			map = SSGenerateNet.getInstance().generateParamExt();
			break;
		}
		return map;
	}

	/**
	 * Load replies count toward stopping the spinner first. An empty body sets the error
	 * placeholder. Otherwise the reply envelope is parsed, and status 1 sends it to the handler
	 * for its code. Any other outcome shows the failure.
	 */
	@Override
	public void onSuccess(int what, String result, boolean isCache,
			String userDef) {
		ExLog.getInstance().e(
				TAG + " ====> isCache:{" + isCache + "}/what:{" + what
						+ "}/result:{" + result + "}");
		switch (what) {
		case WHAT_QUESTION_ACTIVITY_GET_COMMENT_LIST:
		case WHAT_QUESTION_ACTIVITY_GET_DETAIL:
		case WHAT_QUESTION_ACTIVITY_GET_DETAIL_18:
			// Example: with CONSTANT_REQUEST_NUM at 1, the first detail or comment reply makes the
			// count 1 and stops refreshing, which resets the count to 0 for the next reply.
			mLoadOverNum++;
			if (mLoadOverNum == CONSTANT_REQUEST_NUM) {
				stopRefreshing();
			}
			break;
		}
		if (ExIs.getInstance().isEmpty(result)) {
			setRefresh(false, true, false);
		} else {
			// The envelope is parsed loosely. For most codes, net.data is written back to JSON
			// with Gson and parsed again into the concrete type; the join, delete, thanks and
			// praise codes reparse the full result with a TypeToken instead.
			RequestResult<?> net = (RequestResult<?>) ExConvert.getInstance()
					.getString2Cls(result, RequestResult.class);
			if (net != null && net.result.status == 1) {
				// Clearing the click source here means only requests made before the first
				// successful reply carry it.
				mClickSource = null;
				stopRefreshing();
				switch (what) {
				case WHAT_QUESTION_ACTIVITY_GET_COMMENT_LIST:
					NetCommentList comment = ExConvert
							.getInstance().getString2Cls(
									new Gson().toJson(net.data),
									NetCommentList.class);
					if (comment != null) {
						// A non-empty page updates the count label. Only fresh, non-cached replies
						// broadcast the count to other screens, so a cached count never overwrites
						// theirs.
						if (!ExIs.getInstance().isEmpty(comment.replies)) {
							tvCommentNum.setVisibility(View.VISIBLE);
							String tip = ExAndroid.getInstance(mContext)
									.string(R.string.layout_all_comment_tip);
							String count = comment.replyCountStr;
							tvCommentNum.setText(String.format(tip, count));
							// 非缓存数据，发送广播
							if (!isCache) {
								FragmentHomeMain.sendBroadcastOfComment(
										mContext, mActivityId, count);
								FragmentQuestionSub.sendBroadcastOfComment(
										mContext, mActivityId, count);
								TagListQuestionActivity.sendBroadcastOfComment(
										mContext, mActivityId, count);
								MyCollectionFragment.sendBroadcastOfComment(
										mContext, mActivityId, count);
								MyPostActivity.sendBroadcastOfComment(mContext,
										mActivityId, count);
								OtherPostFragment.sendBroadcastOfComment(
										mContext, mActivityId, count);
							}
						}
						// An empty page during a refresh hides the count and puts up the
						// empty-comment placeholder. loadComment still runs but ignores an empty
						// list.
						if (ExIs.getInstance().isEmpty(comment.replies)) {
							if (mIsRefresh) {
								tvCommentNum.setVisibility(View.GONE);
								EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
								mEmptyAdapter = new EmptyAdapter(mActivity,
										empty, EmptyAdapter.TYPE_COMMENT);
								mLvContent.setAdapter(mEmptyAdapter);
							}
						}
						loadComment(comment.replies, isCache, userDef);
					}
					break;
				case WHAT_QUESTION_ACTIVITY_GET_DETAIL:
					NetQuestion question = ExConvert.getInstance()
							.getString2Cls(new Gson().toJson(net.data),
									NetQuestion.class);
					if (question != null) {
						mQuestion = question;
						loadHeadQuestion(mQuestion, isCache);
					} else {
						setRefresh(false, false, true);
					}
					break;
				// This needs mQuestion from startOfQuestion: only four fields are replaced, and
				// the rest keep the parcelled values.
				case WHAT_QUESTION_ACTIVITY_GET_DETAIL_18:
					NetQuestion questionActivity = ExConvert
							.getInstance().getString2Cls(
									new Gson().toJson(net.data),
									NetQuestion.class);
					if (questionActivity != null) {
						mQuestion.isJoined = questionActivity.isJoined;
						mQuestion.partakeInfo = questionActivity.partakeInfo;
						mQuestion.isPraise = questionActivity.isPraise;
						mQuestion.shareData = questionActivity.shareData;
						loadHeadQuestion(mQuestion, isCache);
					} else {
						setRefresh(false, false, true);
					}
					break;
				case WHAT_QUESTION_ACTIVITY_DO_JOIN:
					// A join counts as successful only when the reply has data with a non-empty
					// partakeNum.
					Type praiseType = new TypeToken<RequestResult<NetActivityJoinResult>>() {
					}.getType();
					RequestResult<NetActivityJoinResult> addData = new Gson()
							.fromJson(result, praiseType);
					if (addData.data != null
							&& !ExIs.getInstance().isEmpty(
									addData.data.partakeNum)) {
						// 报名成功
						if (mQuestion.isJoined) {
							SSToastUtil.getInstance().showGreenOnTop(this,
									R.string.tip_activity_modify_success);
						} else {
							SSToastUtil.getInstance().showGreenOnTop(this,
									R.string.tip_activity_join_success);
						}
						mQuestion.partakeNum = addData.data.partakeNum;
						mQuestion.isJoined = true;
						// The dialog values kept in mJoinData are copied into partakeInfo, which
						// must be non-null, so reopening the dialog prefills what was just sent.
						mQuestion.partakeInfo.address = mJoinData.address;
						mQuestion.partakeInfo.note = mJoinData.note;
						mQuestion.partakeInfo.number = mJoinData.number;
						mQuestion.partakeInfo.phone = mJoinData.phone;
						mQuestion.myNote = mJoinData.note;
						mQuestion.myNumber = mJoinData.number;
						// isJoined was set just above, so the button takes the modify label here.
						if (mQuestion.isJoined) {
							tvJoinGo.setText(R.string.layout_question_join_modify);
						} else {
							tvJoinGo.setText(R.string.layout_question_join_me);
						}

						NetCreateUser user = new NetCreateUser(SSApplication
								.getInstance().getAdminUser().userInfo);
						if (mQuestion.uList == null) {
							mQuestion.uList = new ArrayList<NetCreateUser>();
						}
						// The current user is looked up by objId in uList. Only when absent is the
						// user prepended, broadcast as a new participant to the sub and tag lists,
						// and the count and avatars redrawn, so a repeat join adds no second
						// avatar.
						int userSize = mQuestion.uList.size();
						boolean isResult = false;
						for (int i = 0; i < userSize; i++) {
							NetCreateUser temp = mQuestion.uList.get(i);
							if (temp.objId.equals(user.objId)) {
								isResult = true;
								break;
							}
						}
						if (mQuestion.isJoined) {
							// 更新我参与的广播
							ActivityItemFragment.sendPartiActivityBroadCast(
									this, mActivityId, mQuestion);
						}
						if (!isResult) {
							FragmentQuestionSub.sendBroadcastOfActivityJoin(
									mContext, mActivityId, user,
									mQuestion.partakeNum);
							TagListQuestionActivity
									.sendBroadcastOfActivityJoin(mContext,
											mActivityId, user,
											mQuestion.partakeNum);
							mQuestion.uList.add(0, user);
							tvJoinNum.setText(mQuestion.partakeNum);
							loadUserList(mQuestion.uList);
						}
					}
					break;
				// userDef holds the deleted comment's id, passed as the last argument to
				// requestDelete. The comment is removed by that id, and the normalised count
				// either puts up the empty placeholder when empty or fills the count label.
				case WHAT_QUESTION_ACTIVITY_COMMENT_DO_DELETE:
					SSToastUtil.getInstance().showGreenOnTop(this,
							R.string.tip_delete_success);
					Type commenttype = new TypeToken<RequestResult<NetCommentOperResult>>() {
					}.getType();
					Gson gsonComment = new Gson();
					RequestResult<NetCommentOperResult> dataComment = gsonComment
							.fromJson(result, commenttype);
					if (dataComment.data != null) {
						mQuestionCommentAdapter.remove(userDef);
						mQuestionCommentAdapter.notifyDataSetChanged();
						String replyCount = dataComment.data.replyCountStr;
						replyCount = SSExtUtil.getInstance().dealEmptyAnd0(
								replyCount);
						if (ExIs.getInstance().isEmpty(replyCount)) {
							tvCommentNum.setVisibility(View.GONE);
							EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
							mEmptyAdapter = new EmptyAdapter(mActivity, empty,
									EmptyAdapter.TYPE_COMMENT);
							mLvContent.setAdapter(mEmptyAdapter);
						}
						String tip = ExAndroid.getInstance(mContext).string(
								R.string.layout_all_comment_tip);
						tvCommentNum.setText(String.format(tip, replyCount));
						// 删除评论发送广播Activity
						FragmentHomeMain.sendBroadcastOfComment(mContext,
								mActivityId, replyCount);
						FragmentQuestionSub.sendBroadcastOfComment(mContext,
								mActivityId, dataComment.data.replyCountStr);
						ActivityItemFragment.sendBroadcastOfComment(mContext,
								mActivityId, dataComment.data.replyCountStr);
						OtherActivityFragment.sendBroadcastOfComment(mContext,
								mActivityId, dataComment.data.replyCountStr);
						TagListQuestionActivity.sendBroadcastOfComment(
								mContext, mActivityId,
								dataComment.data.replyCountStr);
						// The reply lists get the deleted id. Then the whole cached comment-list
						// group of this activity is dropped, using the cacheGroupKey that
						// onInitNet builds, so cached pages cannot bring the deleted comment back.
						MyReplyFragment.sendBroadcastOfMyReplyDelete(mContext,
								userDef);
						OtherReplyFragment.sendBroadcastOfOtherReplyDelete(
								mContext, userDef);
						// 删除所有cache
						ExCacheLru.getInstance(mContext).removeByGroupKey(
								onInitNet(
										WHAT_QUESTION_ACTIVITY_GET_COMMENT_LIST)
										.get("cacheGroupKey"));
					}
					break;
				// After the deletion is broadcast to the list screens, the screen closes 500 ms
				// later through mHandler.
				case WHAT_QUESTION_ACTIVITY_DO_DELETE:
					SSToastUtil.getInstance().showGreenOnTop(this,
							R.string.tip_delete_success);
					// 删除发送广播Activity
					FragmentHomeMain.sendBroadcastOfDelete(mContext,
							mActivityId);
					FragmentQuestionSub.sendBroadcastOfDelete(mContext,
							mActivityId);
					TagListQuestionActivity.sendBroadcastOfDelete(mContext,
							mActivityId);
					ActivityItemFragment.sendDeleteActivityBroadCast(this,
							mActivityId);
					OtherActivityFragment.sendDeleteActivityBroadCast(this,
							mActivityId);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 500L);
					break;
				// The thanked comment is found by the reply id in the response and its isThank
				// string is set to "true". This is the same string flag that onClick compares with
				// "false" before allowing a thank.
				case WHAT_QUESTION_ACTIVITY_COMMENT_DO_THANKS:
					SSToastUtil.getInstance().showGreenOnTop(this,
							R.string.tip_thanks_success);
					Type commentTType = new TypeToken<RequestResult<NetCommentOperResult>>() {
					}.getType();
					Gson gsonCommentT = new Gson();
					RequestResult<NetCommentOperResult> dataT = gsonCommentT
							.fromJson(result, commentTType);
					if (dataT != null) {
						NetComment commentT = mQuestionCommentAdapter
								.getCommentById(dataT.data.replyId);
						if (commentT != null) {
							// 确认"谢"成功
							commentT.isThank = "true";
							mQuestionCommentAdapter.notifyDataSetChanged();
						}
					}
					break;
				case WHAT_QUESTION_ACTIVITY_DO_REPORT:
					SSToastUtil.getInstance().showGreenOnTop(this,
							R.string.tip_report_success);
					break;
				// Both praise codes apply the server's isPraise and praiseCount to mQuestion,
				// broadcast the new state and then restyle the button, so the button follows the
				// server rather than the tap.
				case WHAT_QUESTION_ACTIVITY_DO_UN_PRAISE:
				case WHAT_QUESTION_ACTIVITY_DO_PRAISE:
					Type prisaetype = new TypeToken<RequestResult<NetPriaseResult>>() {
					}.getType();
					Gson gsonPraise = new Gson();
					RequestResult<NetPriaseResult> dataP = gsonPraise.fromJson(
							result, prisaetype);
					if (dataP.data != null) {
						mQuestion.isPraise = dataP.data.isPraise;
						mQuestion.praiseCount = dataP.data.praiseCount;
						sendPriase(mQuestion.isPraise);
						doPriase(mQuestion.isPraise);
					}
					break;
				}
			} else {
				// An unparseable reply is only logged. A non-success status shows the server's
				// message and closes the screen after 1500 ms. Both paths then set the error
				// placeholder.
				if (net == null) {
					ExLog.getInstance().e(
							TAG + " ====> 操作失败：net == null");
				} else {
					ExLog.getInstance().e(
							TAG + " ====> 操作失败：status:{" + net.result.status
									+ "}/message:{" + net.result.message + "}");
					SSToastUtil.getInstance().showBlackOnTop(this,
							net.result.message);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 1500L);
				}
				setRefresh(false, true, false);
			}
		}
	}

	/**
	 * Any transport error shows the network-error toast, sets the error placeholder (drawn only
	 * while nothing is loaded) and stops the spinner.
	 */
	@Override
	public void onError(int what, int statusCode, String message,
			String userDef) {
		ExLog.getInstance().e(
				"Exception " + TAG + "=e{" + statusCode + "}/mesaage{"
						+ message + "}/what{" + what + "}");
		SSToastUtil.getInstance().showBlackOnTop(this, R.string.tip_net_error);
		setRefresh(false, true, false);
		stopRefreshing();
	}

	/**
	 * The four actions this screen listens for; onReceive tells them apart.
	 */
	@Override
	public String[] onInitReceive() {
		return new String[]{ACTION_UPDATE_QUESTION_ACTIVITY_MODIFY,
				ACTION_ADD_COMMENT_OBJECT, ACTION_RECEIVE_SHARE_DATA,
				ACTION_UPDATE_PRAISE_NUM};
	}

	/**
	 * New-comment and edit bundles are passed through mHandler to exMessage. The share-data action
	 * closes this screen. The praise action only restyles the button from its flag and leaves
	 * mQuestion unchanged.
	 */
	@Override
	public void onReceive(Intent intent) {
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		if (action.equals(ACTION_ADD_COMMENT_OBJECT)) {
			if (bundle != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = WHAT_MESSAGE_ADD_COMMENT_OBJECT;
				msg.obj = bundle;
				mHandler.sendMessage(msg);
			}
		}
		if (action.equals(ACTION_UPDATE_QUESTION_ACTIVITY_MODIFY)
				&& bundle != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = WHAT_MESSAGE_UPDATE_QUESTION;
			msg.obj = bundle;
			mHandler.sendMessage(msg);
		} else if (ACTION_RECEIVE_SHARE_DATA.equals(action)) {
			finish();
		} else if (ACTION_UPDATE_PRAISE_NUM.equals(action)) {
			boolean isPraise = intent.getBooleanExtra(EXTRA_IS_PRAISE, false);
			doPriase(isPraise);
		}
	}

	/**
	 * Handles clicks from this screen's views and from the dialogs and comment adapter that take
	 * this screen as their listener. Those views carry their payload in getTag. Fast repeated
	 * clicks are dropped before any case runs.
	 */
	@Override
	public void onClick(View v) {
		if (SSExtUtil.getInstance().isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.aqd_tv_share: // 分享按钮
		case R.id.hqa_tv_share: // 分享按钮
		case R.id.hqa_iv_share: // 分享按钮
			// Each gated action first checks the named permission; without it the verification
			// screen opens instead.
			if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission(
					"authShare")) {
				SSAuthValidateUtil.getInstance().startActivityV(mActivity);
			} else {
				SSDetailShareDialog.getInstance().show(mActivity);
				SSDetailShareDialog.getInstance().setListener(this, mQuestion);
			}
			break;
		// Scrolling to position 0 brings the header back and, through the scroll listener, hides
		// the floating bar.
		case R.id.aqd_rl_content:
			mLvContent.getRefreshableView().setSelection(0);
			break;
		case R.id.hqa_tv_zan:
			if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission(
					"authQADetailPraise")) {
				SSAuthValidateUtil.getInstance().startActivityV(mActivity);
			} else {
				// The request is chosen from the current isPraise, so a tap toggles: a praised
				// post sends the cancel request and an unpraised one sends the praise request.
				if (mQuestion.isPraise) {
					requestGet(SSQuestionNet
							.getInstance()
							.getActionQuestionActivityDoUnPraise(
									"activity/cancelPraiseActivity/<activityId>/<token>/",
									mActivityId,
									SSApplication.getInstance()
											.getAdminUser().token),
							WHAT_QUESTION_ACTIVITY_DO_UN_PRAISE, true);
				} else {
					requestGet(SSQuestionNet
							.getInstance()
							.getActionQuestionActivityDoPraise(
									"activity/praiseActivity/<activityId>/<token>/",
									mActivityId,
									SSApplication.getInstance()
											.getAdminUser().token),
							WHAT_QUESTION_ACTIVITY_DO_PRAISE, true);
				}
			}
			break;
		case R.id.aqd_tv_back:
			finish();
			break;
		case R.id.aqd_rl_comment:
			if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission(
					"authReplyQuestion")) {
				SSAuthValidateUtil.getInstance().startActivityV(mActivity);
			} else {
				CommentSendActivity.start(mActivity, null, null,
						mQuestion.objId, 101);
			}
			break;
		// The five visibility flags differ only in the last two: the creator gets (false, true)
		// and everyone else (true, false).
		case R.id.pub_tv_ext:
			// 举报，删除
			SSDetailMoreDialog.getInstance().show(mActivity);
			SSDetailMoreDialog.getInstance().setListener(this);
			if (mQuestion.createdBy.objId.equals(SSApplication.getInstance()
					.getAdminUser().uid)) {
				SSDetailMoreDialog.getInstance().setVisibility(false, false,
						false, false, true);
			} else {
				SSDetailMoreDialog.getInstance().setVisibility(false, false,
						false, true, false);
			}
			break;
		// 编辑，结束重新开始，参加活动，编辑
		case R.id.hqa_tv_go_join:
			if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission(
					"authJoinGroupActivity")) {
				SSAuthValidateUtil.getInstance().startActivityV(mActivity);
			} else {
				// The creator's button edits the post, or restarts it with argument 1 when
				// activityStatus is false. Other users get the join dialog.
				if (mQuestion.createdBy.objId.equals(SSApplication
						.getInstance().getAdminUser().uid)) {
					// 活动编辑
					if (!mQuestion.activityStatus) {
						// 重新开始
						QuestionActivitySendActivity.restart(mActivity,
								mActivityId, 1);
					} else {
						// 编辑
						QuestionActivitySendActivity
								.start(mActivity,
										QuestionActivitySendActivity.ACTION_EDIT_ACTIVITY,
										mActivityId);
					}
				} else {
					// 参与活动
					mJoinData = new NetActivityJoin();
					// The dialog is prefilled from partakeInfo, which must be non-null at this
					// point.
					mJoinData.number = mQuestion.partakeInfo.number;
					mJoinData.phone = mQuestion.partakeInfo.phone;
					mJoinData.note = mQuestion.partakeInfo.note;
					mJoinData.address = mQuestion.partakeInfo.address;
					SSActivityJoinDialog
							.getInstance()
							.showJoin(mActivity, mQuestion.activityType,
									mQuestion.isJoined, mJoinData,
									CONSTANT_JOIN_ACTIVITY_MAX_NUM,
									new SSDialogCallback() {
										@Override
										public void onClick(int code, Object obj) {
											// Only an OK result with data sends the join. The
											// edited values are copied back into mJoinData first
											// because the DO_JOIN reply applies mJoinData to
											// mQuestion.
											if (code == SSDialogCallback.DIALOG_OK
													&& obj != null) {
												NetActivityJoin join = (NetActivityJoin) obj;
												join.activityId = mActivityId;
												mJoinData.number = join.number;
												mJoinData.phone = join.phone;
												mJoinData.note = join.note;
												mJoinData.address = join.address;
												String body = SSQuestionNet
														.getInstance()
														.getBodyQuestionActivityDoJoin(
																join);
												requestPostByBody(
														SSQuestionNet
																.getInstance()
																.getActionQuestionActivityDoJoin(
																		"activity/joinInActivityNew/<token>/",
																		SSApplication
																				.getInstance()
																				.getAdminUser().token),
														body,
														WHAT_QUESTION_ACTIVITY_DO_JOIN,
														true);
											}
										}
									});
				}
			}
			break;
		case R.id.wdmp_tv_collection:
			// 收藏
			SSDetailMoreDialog.getInstance().dismiss();
			break;
		case R.id.wdcd_tv_copy:
			SSDetailCommentDialog.getInstance().dismiss();
			// 复制
			ClipboardManager clipboard = (ClipboardManager) mActivity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// The copy button's tag carries the comment text, trimmed before it goes to the
			// clipboard.
			clipboard.setText(v.getTag().toString().trim());
			SSToastUtil.getInstance().showGreenOnTop(this,
					R.string.tip_copy_success);
			break;
		case R.id.wdcd_tv_delete:
			SSDetailCommentDialog.getInstance().dismiss();
			// 删除评论
			final NetComment delComment = (NetComment) v.getTag();
			// After the confirm dialog returns DIALOG_RIGHT, the delete request is sent with the
			// comment id as userDef, which lets onSuccess remove the right row.
			if (delComment != null) {
				SSGenerateDialog.getInstance().showOperationByOkCancel(
						mActivity, R.string.tip_is_ok_you_delete_comment,
						new SSDialogCallback() {
							@Override
							public void onClick(int code, Object obj) {
								if (code == SSDialogCallback.DIALOG_RIGHT) {
									requestDelete(SSQuestionNet
											.getInstance()
											.getActionQuestionActivityCommentDelete(
													"activity/deleteActivityReply/<activityId>/<replyId>/<token>/",
													mActivityId,
													delComment.objId,
													SSApplication.getInstance()
															.getAdminUser().token),
											WHAT_QUESTION_ACTIVITY_COMMENT_DO_DELETE,
											true, delComment.objId);
								}
							}
						});
			}
			break;
		case R.id.iadqcl_ll_thanks_click:
			// "谢"该评论
			final NetComment commentT = (NetComment) v.getTag();
			// A thank is sent only when the comment's isThank string equals "false"; a null flag
			// would throw here.
			if (commentT != null && commentT.isThank.equals("false")) {
				requestGet(SSQuestionNet
						.getInstance()
						.getActionQuestionActivityDoThanks(
								"activity/thankActivityReply/<activityId>/<replyId>/<replyBy>/<token>/",
								commentT.objId,
								mActivityId,
								commentT.repliedBy.objId,
								SSApplication.getInstance().getAdminUser().token),
						WHAT_QUESTION_ACTIVITY_COMMENT_DO_THANKS, true);
			}
			break;
		case R.id.wdmp_tv_delete:
			SSDetailMoreDialog.getInstance().dismiss();
			// 删除
			SSGenerateDialog.getInstance().showOperationByOkCancel(mActivity,
					R.string.tip_is_ok_you_delete_activity,
					new SSDialogCallback() {
						@Override
						public void onClick(int code, Object obj) {
							// Deleting the whole post needs DIALOG_RIGHT from the confirm dialog;
							// the reply broadcasts the deletion and closes the screen.
							if (code == SSDialogCallback.DIALOG_RIGHT) {
								requestDelete(SSQuestionNet
										.getInstance()
										.getActionQuestionActivityDelete(
												"activity/deleteActivity/<activityId>/<token>/",
												mActivityId,
												SSApplication.getInstance()
														.getAdminUser().token),
										WHAT_QUESTION_ACTIVITY_DO_DELETE,
										true);
							}
						}
					});
			break;
		case R.id.wdmp_tv_report:
			// 举报
			SSDetailMoreDialog.getInstance().dismiss();
			SSGenerateDialog.getInstance().showOperationByOkCancel(mActivity,
					R.string.tip_is_ok_you_report_activity,
					new SSDialogCallback() {
						@Override
						public void onClick(int code, Object obj) {
							if (code == SSDialogCallback.DIALOG_RIGHT) {
								// The report permission is checked only after the user confirms,
								// so a user without it still sees the confirm dialog first.
								if (!SSAuthValidateUtil.getInstance()
										.checkVAuthOrPermission(
												"authQADetailReport")) {
									SSAuthValidateUtil.getInstance()
											.startActivityV(mActivity);
								} else {
									requestGet(SSQuestionNet
											.getInstance()
											.getActionQuestionActivityDoReport(
													"activity/reportActivity/<activityId>/<token>/",
													mActivityId,
													SSApplication.getInstance()
															.getAdminUser().token),
											WHAT_QUESTION_ACTIVITY_DO_REPORT,
											true);
								}
							}
						}
					});
			break;
		case R.id.wdmp_tv_wechat_friend:
			// 分享微信好友
			NetQuestion netQuestionFriend = (NetQuestion) v.getTag();
			NetShareDataBean shareFriend = new NetShareDataBean();
			// The share title is the community name followed by the category name. A description
			// longer than 200 characters is cut: a 350-character description sends its first 200.
			// The first image, if any, becomes the thumbnail.
			shareFriend.obj.title = netQuestionFriend.community.communityName
					+ SSQuestionUtil
							.getInstance()
							.getNameByCategory(netQuestionFriend.category);
			if (!ExIs.getInstance().isEmpty(netQuestionFriend.desc)) {
				if (netQuestionFriend.desc.length() > 200) {
					shareFriend.obj.desc = netQuestionFriend.desc.substring(0,
							200);
				} else {
					shareFriend.obj.desc = netQuestionFriend.desc;
				}
			}
			shareFriend.obj.url = netQuestionFriend.shareUrl;
			if (!ExIs.getInstance().isEmpty(netQuestionFriend.images)) {
				shareFriend.obj.image = SSImageUtil.getInstance().getUrl(
						netQuestionFriend.images.get(0).imageURL);
			}

			// The share record carries the post id, the fixed feed type "question" and the current
			// user's uid.
			shareFriend.share.feedsId = netQuestionFriend.objId;
			shareFriend.share.feedsType = "question";
			shareFriend.share.userId = SSApplication.getInstance()
					.getAdminUser().uid;

			UMengShare.getInstance(mActivity).shareWeChat(shareFriend);
			SSDetailShareDialog.getInstance().dismiss();
			break;
		case R.id.wdmp_tv_wechat_circles:
			// 分享微信朋友圈
			NetQuestion netQuestion = (NetQuestion) v.getTag();
			NetShareDataBean share = new NetShareDataBean();
			// This builds the same bean as the friend share, with the same 200-character
			// description limit, but hands it to the moments share method.
			share.obj.title = netQuestion.community.communityName
					+ SSQuestionUtil.getInstance().getNameByCategory(
							netQuestion.category);
			if (!ExIs.getInstance().isEmpty(netQuestion.desc)) {
				if (netQuestion.desc.length() > 200) {
					share.obj.desc = netQuestion.desc.substring(0, 200);
				} else {
					share.obj.desc = netQuestion.desc;
				}
			}
			share.obj.url = netQuestion.shareUrl;
			if (!ExIs.getInstance().isEmpty(netQuestion.images)) {
				share.obj.image = SSImageUtil.getInstance().getUrl(
						netQuestion.images.get(0).imageURL);
			}

			share.share.feedsId = netQuestion.objId;
			share.share.feedsType = "question";
			share.share.userId = SSApplication.getInstance().getAdminUser().uid;

			UMengShare.getInstance(mActivity).shareWeChatMoments(share);
			SSDetailShareDialog.getInstance().dismiss();
			break;
		}
	}

	/**
	 * A pull-down resets paging and marks a refresh, then reloads the detail. Because mIsRefresh
	 * is set, loadHeadQuestion requests comment page 0 again and loadComment builds a fresh
	 * adapter.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		setRefresh(true, false, false);
		mPageNum = 0;
		mCachePageNum = 0;
		mIsRefresh = true;
		mIsPage = true;
		init();
	}

	/**
	 * A pull-up asks for page mPageNum without cache, tagged with the current mCachePageNum.
	 * mIsPage lets a non-empty reply advance both counters.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		mIsPage = true;
		requestGet(
				SSQuestionNet
						.getInstance()
						.getActionQuestionDetailActivityComment(
								"activity/getDetailReplyOfActivity/<activityId>/<page>/<token>/",
								mActivityId,
								mPageNum,
								SSApplication.getInstance().getAdminUser().token),
				WHAT_QUESTION_ACTIVITY_GET_COMMENT_LIST, false, ""
						+ mCachePageNum);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops countdown ticks from updating views after the screen is gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	// ------------------------private method------------------------

	private void init() {
		// The full-detail request. Its reply replaces mQuestion and draws the header, and the
		// first draw triggers the comment request.
		requestGet(
				SSQuestionNet
						.getInstance()
						.getActionQuestionDetailActivity(
								"activity/getDetailOfActivity/<activityId>/<token>/",
								mActivityId,
								SSApplication.getInstance().getAdminUser().token),
				WHAT_QUESTION_ACTIVITY_GET_DETAIL, mIsRefresh);
	}

	// 初始化头部View
	private void initHeadView() {
		// The header is inflated once, its views found and listeners set, and it is added to the
		// list hidden; loadHeadQuestion makes it visible.
		mQuestionHead = LayoutInflater.from(this).inflate(
				R.layout.head_question_activity, null);
		etvActivityTitle = (EmojiconTextView) mQuestionHead
				.findViewById(R.id.hqa_tv_group_title);
		tvActivityTop = (TextView) mQuestionHead.findViewById(R.id.hqa_tv_flag);
		suiIcon = (SSUserIcon) mQuestionHead
				.findViewById(R.id.hqa_sui_user_icon);
		tvUserName = (TextView) mQuestionHead
				.findViewById(R.id.hqa_tv_user_name);
		tvUserDan = (TextView) mQuestionHead.findViewById(R.id.hqa_tv_user_dan);
		tvTime = (TextView) mQuestionHead.findViewById(R.id.hqa_tv_time);
		etvContent = (EmojiconTextView) mQuestionHead
				.findViewById(R.id.hqa_etv_content);
		llEndTime = (LinearLayout) mQuestionHead
				.findViewById(R.id.hqa_ll_end_time);
		llDownCount = (LinearLayout) mQuestionHead
				.findViewById(R.id.hqa_ll_down_count);
		tvDownHour = (TextView) mQuestionHead
				.findViewById(R.id.hqa_tv_down_hour);
		tvDownMinute = (TextView) mQuestionHead
				.findViewById(R.id.hqa_tv_down_mintue);
		tvDownSecond = (TextView) mQuestionHead
				.findViewById(R.id.hqa_tv_down_second);
		tvEndDay = (TextView) mQuestionHead.findViewById(R.id.hqa_tv_day);
		tvEndDayUnit = (TextView) mQuestionHead
				.findViewById(R.id.hqa_tv_day_unit);
		tvActivityFlag = (TextView) mQuestionHead
				.findViewById(R.id.nhl_tv_flag);
		rlImages = (RelativeLayout) mQuestionHead.findViewById(R.id.hqa_ll_images);
		sgvImages = (SeeGridView) mQuestionHead.findViewById(R.id.hqa_sgv_images);
		ivImageOne = (ImageView) mQuestionHead.findViewById(R.id.hqa_iv_one_image);
		// The grid's starting layout params are saved here, before any 4-image post changes its
		// width.
		mGridViewParams = (RelativeLayout.LayoutParams) sgvImages.getLayoutParams();
		llTags = (LinearLayout) mQuestionHead.findViewById(R.id.hqa_ll_tags);
		tvCommentNum = (TextView) mQuestionHead
				.findViewById(R.id.hqa_tv_comment_num);
		tvShare = (TextView) mQuestionHead.findViewById(R.id.hqa_tv_share);
		tvZan = (TextView) mQuestionHead.findViewById(R.id.hqa_tv_zan);
		ivShare = (ImageView) mQuestionHead.findViewById(R.id.hqa_iv_share);
		rlJoinUsers = (RelativeLayout) mQuestionHead
				.findViewById(R.id.hqa_rl_users);
		tvJoinFlag = (TextView) mQuestionHead
				.findViewById(R.id.hqa_tv_join_flag);
		flJoinUser = (FlowLayout) mQuestionHead.findViewById(R.id.hqp_fl_content);
		llJoinNum = (LinearLayout) mQuestionHead
				.findViewById(R.id.hqa_ll_join_num);
		tvJoinNum = (TextView) mQuestionHead.findViewById(R.id.hqa_tv_join_num);
		tvJoinGo = (TextView) mQuestionHead.findViewById(R.id.hqa_tv_go_join);

		// The room number, images and tags start hidden, and loadHeadQuestion shows each one only
		// when the post has data for it.
		tvUserDan.setVisibility(View.GONE);
		rlImages.setVisibility(View.GONE);
		llTags.setVisibility(View.GONE);
		tvJoinGo.setOnClickListener(this);
		tvShare.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		tvZan.setOnClickListener(this);
		ListView listView = mLvContent.getRefreshableView();
		listView.addHeaderView(mQuestionHead, "", true);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		mQuestionHead.setVisibility(View.GONE);
	}

	// 初始化倒计时
	private void initCountDown(final long millisUntilFinished) {
		// Splits the remaining time into zero-padded hours, minutes and seconds. Example:
		// 3,725,000 ms is 3725 s, so hour 1, minute 2, second 5, shown as "01", "02", "05". Hours
		// are not wrapped at 24.
		long diff = millisUntilFinished / 1000;
		int hour = (int) (diff / (60 * 60));
		int minute = (int) (diff % (60 * 60) / 60);
		int second = (int) ((diff % (60 * 60)) % 60);
		tvDownHour.setText(hour < 10 ? "0" + hour : "" + hour);
		tvDownMinute.setText(minute < 10 ? "0" + minute : "" + minute);
		tvDownSecond.setText(second < 10 ? "0" + second : "" + second);
	}

	private void loadHeadQuestion(final NetQuestion question,
			final boolean isCache) {
		// On the first call the header is built and the empty-comment adapter set, so the header
		// shows even before any comment page arrives.
		if (mQuestionHead == null) {
			initHeadView();
			EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
			mEmptyAdapter = new EmptyAdapter(mActivity, empty, EmptyAdapter.TYPE_COMMENT);
			mLvContent.setAdapter(mEmptyAdapter);
		}
		// Both pulls are allowed from here on, since there is now a post to refresh.
		mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
		mQuestionHead.setVisibility(View.VISIBLE);
		mTbTitle.getExt().setOnClickListener(this);
		// The share icon wobbles on every header draw, including cached and refreshed ones.
		startShareAnim(ivShare);
		mTbTitle.setTitle(
				SSQuestionUtil.getInstance().getNameByCategory(
						question.category), true);
		if (!ExIs.getInstance().isEmpty(question.createdBy.images)) {
			suiIcon.displayImageUserIcon(question.createdBy.images
					.get(0).imageURL);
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
		tvTime.setText(SSExtUtil.getInstance().getFriendlyTimeByUTC(
				question.dateCreated)
				+ "  " + question.community.communityName);

		// The creator's own post shows the "me" label in the accent colour; other authors show
		// their nickname and, when present, their room unit.
		if (question.createdBy.objId.equals(SSApplication.getInstance()
				.getAdminUser().uid)) {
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
		if (question.isTop) {
			tvActivityTop.setVisibility(View.VISIBLE);
		}
		doPriase(mQuestion.isPraise);
		// 判断按钮状态
		if (question.isJoined) {
			tvJoinGo.setText(R.string.layout_question_join_modify);
		} else {
			tvJoinGo.setText(R.string.layout_question_join_me);
		}
		// For the creator the edit label replaces the joined or join label set just above.
		if (question.createdBy.objId.equals(SSApplication.getInstance()
				.getAdminUser().uid)) {
			tvJoinGo.setText(R.string.layout_question_edit);
		}
		// 判断活动是否结束
		if (question.activityStatus
				&& !ExIs.getInstance().isEmpty(question.deadline)) {
			// A post counts as running only if activityStatus is true and it has a deadline. A day
			// value above -1 shows the end time: exactly 1 runs a live countdown, and any other
			// value such as 3 shows "3" with its unit. A negative value falls through to the ended
			// state.
			int day = SSExtUtil.getInstance().getDayToNow(question.deadline);
			if (day > -1) {
				llEndTime.setVisibility(View.VISIBLE);
				if (day == 1) {
					llDownCount.setVisibility(View.VISIBLE);
					tvEndDayUnit.setVisibility(View.GONE);
					tvEndDay.setVisibility(View.GONE);
					long millisUntilFinished = SSExtUtil.getInstance()
							.getDayToNewMillis(question.deadline);
					initCountDown(millisUntilFinished);
					// Any previous timer is cancelled before replacement, so a redraw never leaves
					// two timers writing the same countdown views.
					if (mTimer != null) {
						mTimer.cancel();
					}
					// Ticks come every 1000 ms and redraw the countdown. onFinish switches the
					// header to the same ended state as the branches below: restart for the
					// creator, a greyed and disabled button for others.
					mTimer = new SSCountDownTimer(millisUntilFinished, 1000) {
						@Override
						public void onTick(long millisUntilFinished,
								int percent) {
							initCountDown(millisUntilFinished);
						}

						@Override
						public void onFinish() {
							llEndTime.setVisibility(View.GONE);
							tvActivityFlag.setVisibility(View.VISIBLE);
							tvActivityFlag
									.setText(R.string.layout_question_the_ended);
							if (question.createdBy.objId.equals(SSApplication
									.getInstance().getAdminUser().uid)) {
								tvJoinGo.setText(R.string.layout_question_restart);
							} else {
								// 活动已结束
								tvJoinGo.setBackgroundColor(mContext
										.getResources().getColor(
												R.color.ss_999999));
								tvJoinGo.setEnabled(false);
								tvJoinGo.setText(R.string.layout_question_the_ended);
							}
						}
					};
					mTimer.start();
				} else {
					tvEndDayUnit.setVisibility(View.VISIBLE);
					tvEndDay.setVisibility(View.VISIBLE);
					llDownCount.setVisibility(View.GONE);
					tvEndDay.setText("" + day);
				}
			} else {
				// An ended post offers restart to its creator. For everyone else the join button
				// is greyed, disabled and labelled as ended.
				llEndTime.setVisibility(View.GONE);
				tvActivityFlag.setVisibility(View.VISIBLE);
				tvActivityFlag.setText(R.string.layout_question_the_ended);
				if (question.createdBy.objId.equals(SSApplication
						.getInstance().getAdminUser().uid)) {
					tvJoinGo.setText(R.string.layout_question_restart);
				} else {
					// 活动已结束
					tvJoinGo.setBackgroundColor(mContext.getResources()
							.getColor(R.color.ss_999999));
					tvJoinGo.setEnabled(false);
					tvJoinGo.setText(R.string.layout_question_the_ended);
				}
			}
		} else {
			llEndTime.setVisibility(View.GONE);
			tvActivityFlag.setVisibility(View.VISIBLE);
			tvActivityFlag.setText(R.string.layout_question_the_ended);
			if (question.createdBy.objId.equals(SSApplication
					.getInstance().getAdminUser().uid)) {
				tvJoinGo.setText(R.string.layout_question_restart);
			} else {
				// 活动已结束
				tvJoinGo.setBackgroundColor(mContext.getResources()
						.getColor(R.color.ss_999999));
				tvJoinGo.setEnabled(false);
				tvJoinGo.setText(R.string.layout_question_the_ended);
			}
		}

		// activityType 1 lets getTypeByCategory build the title from the category, type and title
		// after clearing the text. Other types show the plain title with setUserDef(false).
		if (question.activityType == 1) {
			etvActivityTitle.setText("");
			SSExtUtil.getInstance().getTypeByCategory(mContext,
					etvActivityTitle, question.category, question.activityType,
					question.title);
		} else {
			etvActivityTitle.setUserDef(false);
			etvActivityTitle.setText(question.title);
		}
		// The description is ellipsized, keeps links clickable and opens a copy dialog on long
		// press. The long press returns true so the click does not also fire.
		etvContent.setEllipsize(TextUtils.TruncateAt.END);
		etvContent.setMovementMethod(new LinkMovementMethod());
		etvContent.setText(question.desc);
		etvContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				SSGenerateDialog.getInstance().showCopy(
						mActivity,
						((TextView) v).getText().toString(),
						new SSDialogCallback() {
							@Override
							public void onClick(int code, Object obj) {
								if (code == SSDialogCallback.DIALOG_OK) {
									SSToastUtil.getInstance().showGreenOnTop(
											DetailActivityQuestionActivity.this,
											R.string.tip_copy_success);
								}
							}
						});
				return true;
			}
		});
		// The floating bar repeats the description and the first image, so it shows the post while
		// the header is scrolled away.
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
			// A single image gets its own view, which opens the image viewer at index 0. Two or
			// more images go into the grid.
			if (question.images.size() == 1) {
				ivImageOne.setVisibility(View.VISIBLE);
				sgvImages.setVisibility(View.GONE);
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
				sgvImages.setVisibility(View.VISIBLE);
				ivImageOne.setVisibility(View.GONE);
				// Exactly 4 images use 2 columns at width (screen width - 180) * 2 / 3; a
				// 1080-pixel screen gives 600. Other counts restore the saved params and use 3
				// columns.
				if (question.images.size() == 4) {
					ViewGroup.LayoutParams params = sgvImages
							.getLayoutParams();
					params.width = (ExDevice.getInstance().getResolutionWidth(
							mActivity) - 180) * 2 / 3;
					sgvImages.setLayoutParams(params);
					sgvImages.setNumColumns(2);
				} else {
					sgvImages.setLayoutParams(mGridViewParams);
					sgvImages.setNumColumns(3);
				}
				QListImageAdapter adapter = new QListImageAdapter(mActivity,
						question.images);
				sgvImages.setAdapter(adapter);
			}
		}

		// 显示标签
		if (!ExIs.getInstance().isEmpty(question.tag)) {
			// The tag row is cleared before adding views, so a redraw does not duplicate tags.
			// Each tag opens the tag list for its value and id.
			llTags.setVisibility(View.VISIBLE);
			int size = question.tag.size();
			llTags.removeAllViews();
			for (int i = 0; i < size; i++) {
				final NetTag tag = question.tag.get(i);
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
		}

		// The participants and count are redrawn from the post, and the count row opens the full
		// participant list for this activity.
		loadUserList(question.uList);
		tvJoinNum.setText(question.partakeNum);
		llJoinNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ParticipantListActivity.start(
						DetailActivityQuestionActivity.this, mActivityId,
						mQuestion.createdBy.objId);
			}
		});

		// Only fresh data is broadcast to the list screens, including the praise state, so cached
		// details never overwrite them.
		if (!isCache) {
			FragmentQuestionSub.sendBroadcastOfActivityModify(mContext,
					mQuestion);
			TagListQuestionActivity.sendBroadcastOfActivityModify(mContext,
					mQuestion);
			sendPriase(mQuestion.isPraise);
		}
		mRlComment.setVisibility(View.VISIBLE);
		// Comments are requested on the first header draw and on each refresh, tagged with the
		// current cache page so loadComment can match the replies.
		if (!mIsOnce || mIsRefresh) {
			mIsOnce = true;
			requestGet(
					SSQuestionNet
							.getInstance()
							.getActionQuestionDetailActivityComment(
									"activity/getDetailReplyOfActivity/<activityId>/<page>/<token>/",
									mActivityId,
									mPageNum,
									SSApplication.getInstance().getAdminUser().token),
					WHAT_QUESTION_ACTIVITY_GET_COMMENT_LIST, mIsRefresh, ""
							+ mCachePageNum);
		}
	}

	/**
	 * A non-empty list shows one avatar per user, rebuilt after removeAllViews. Users whose
	 * userType is "talent" also show the ivV image, and tapping an avatar opens that user's
	 * profile. An empty or null list keeps the row visible but shows the not-joined text and hides
	 * the avatars and count.
	 */
	private void loadUserList(final List usersReal) {
		final List users = usersReal;
		if (!ExIs.getInstance().isEmpty(users)) {
			rlJoinUsers.setVisibility(View.VISIBLE);
			flJoinUser.setVisibility(View.VISIBLE);
			llJoinNum.setVisibility(View.VISIBLE);
			tvJoinFlag.setText(R.string.layout_question_joined);
			int size = users.size();
			flJoinUser.removeAllViews();
			for (int i = 0; i < size; i++) {
				final NetCreateUser user = (NetCreateUser) users.get(i);
				View root = LayoutInflater.from(mContext).inflate(
						R.layout.item_fsq_question_user_imageview, null);
				CircleImageView civIcon = (CircleImageView) root
						.findViewById(R.id.wfq_civ_user);
				ImageView ivV = (ImageView) root.findViewById(R.id.wfq_iv_v);
				if (!ExIs.getInstance().isEmpty(user.images)
						&& user.images.size() > 0) {
					SSImageUtil.getInstance().displayImageUserByOptionsAndSize(
							user.images.get(0).imageURL, civIcon);
				}
				// userType must be non-null here because equals is called on it.
				if (user.userType.equals("talent")) {
					ivV.setVisibility(View.VISIBLE);
				} else {
					ivV.setVisibility(View.INVISIBLE);
				}
				civIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PersonInformationActivity.start(mActivity, user.objId,
								"", user.userType);
					}
				});
				flJoinUser.addView(root);
			}
		} else {
			rlJoinUsers.setVisibility(View.VISIBLE);
			flJoinUser.setVisibility(View.GONE);
			llJoinNum.setVisibility(View.GONE);
			tvJoinFlag.setText(R.string.layout_question_join_not);
		}
	}

	// 加载数据
	private void loadComment(List netQuestionComment, boolean isCache,
			String userDef) {
		// A page is used only when it is non-empty and either fresh or cached for the page now
		// expected. Example: mCachePageNum is 2, so a cached reply tagged "1" is ignored while one
		// tagged "2" is stored in mCachePageMap and shown.
		if (netQuestionComment != null && netQuestionComment.size() != 0
				&& (!isCache || userDef.equals("" + mCachePageNum))) {
			if (isCache) {
				mCachePageMap.put(userDef, netQuestionComment);
			}
			removeNoMore(mLvContent.getRefreshableView());
			mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
			// With an adapter and no refresh, a cached page goes in through setData. A fresh page
			// is passed with the cached list of the same tag, and that cache entry is then
			// dropped.
			if (mQuestionCommentAdapter != null && !mIsRefresh) {
				if (isCache) {
					mQuestionCommentAdapter.setData(netQuestionComment);
				} else {
					List removelList = mCachePageMap.get(userDef);
					mQuestionCommentAdapter.setData(removelList,
							netQuestionComment);
					mCachePageMap.remove(userDef);
				}
				mQuestionCommentAdapter.notifyDataSetChanged();
			} else {
				// A new adapter gets type 2 when the viewer created the post and 3 otherwise, and
				// it uses this screen as its click listener.
				int type = 3;
				if (mQuestion.createdBy.objId.equals(SSApplication
						.getInstance().getAdminUser().uid)) {
					type = 2;
				}
				mQuestionCommentAdapter = new QuestionCommentAdapter(mActivity,
						netQuestionComment, type, mActivityId,
						mQuestion.category, 101);
				mQuestionCommentAdapter.setListener(this);
				mLvContent.setAdapter(mQuestionCommentAdapter);
				mIsRefresh = false;
			}
			// The counters advance only while mIsPage is set, so a page's cached and fresh replies
			// move them by one in total.
			if (mIsPage) {
				mPageNum++;
				mCachePageNum++;
				mIsPage = false;
			}
		}
	}

	/**
	 * Sends the current praiseCount to five list screens, as praise or unpraise according to the
	 * flag.
	 */
	private void sendPriase(boolean isPraise) {
		if (isPraise) {
			ActivityItemFragment.sendBroadcastOfPraise(mContext, mActivityId,
					mQuestion.praiseCount);
			FragmentHomeMain.sendBroadcastOfPraise(mContext, mActivityId,
					mQuestion.praiseCount);
			OtherActivityFragment.sendBroadcastOfPraise(mContext, mActivityId,
					mQuestion.praiseCount);
			FragmentQuestionSub.sendBroadcastOfPraise(mContext, mActivityId,
					mQuestion.praiseCount);
			TagListQuestionActivity.sendBroadcastOfPraise(mContext,
					mActivityId, mQuestion.praiseCount);
		} else {
			FragmentHomeMain.sendBroadcastOfUnPraise(mContext, mActivityId,
					mQuestion.praiseCount);
			FragmentQuestionSub.sendBroadcastOfUnPraise(mContext, mActivityId,
					mQuestion.praiseCount);
			TagListQuestionActivity.sendBroadcastOfUnPraise(mContext,
					mActivityId, mQuestion.praiseCount);
			ActivityItemFragment.sendBroadcastOfUnPraise(mContext, mActivityId,
					mQuestion.praiseCount);
			OtherActivityFragment.sendBroadcastOfUnPraise(mContext,
					mActivityId, mQuestion.praiseCount);
		}
	}

	/**
	 * Sets the praise button's text, colour and left icon from the flag alone; the count is not
	 * shown here.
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

	/**
	 * After 300 ms, rotates the view between 15 and -15 degrees about its centre. Each pass lasts
	 * 150 ms, and with 8 reversing repeats there are 9 passes, about 1350 ms in all.
	 */
	private void startShareAnim(final View view) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				RotateAnimation rotate = new RotateAnimation(15f, -15f,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				rotate.setDuration(150);
				rotate.setRepeatMode(RotateAnimation.REVERSE);
				rotate.setInterpolator(new AccelerateDecelerateInterpolator());
				rotate.setRepeatCount(8);
				view.startAnimation(rotate);
			}
		}, 300);

	}

	/**
	 * Resets the load counter along with ending the spinner, so the next round of loads counts
	 * from 0.
	 */
	private void stopRefreshing() {
		mLoadOverNum = 0;
		mLvContent.onRefreshComplete();
	}

	/**
	 * Draws the loading, error or empty state only while no post and no comments are shown. It
	 * updates the existing placeholder in place, or creates a refresh-type one whose tap triggers
	 * a pull-down refresh when none exists or a refresh is under way.
	 */
	private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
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
	 * One footer view is reused. It is removed before being added, so calling this twice does not
	 * attach it twice.
	 */
	private void setNoMore(ListView listView) {
		if (mVNoMore == null) {
			mVNoMore = new SSNoMoreLayout(mContext);
		}
		listView.removeFooterView(mVNoMore);
		listView.addFooterView(mVNoMore);
	}

	/**
	 * Dropping the reference after removal makes the next setNoMore create a new footer view.
	 */
	private void removeNoMore(ListView listView) {
		if (mVNoMore != null) {
			listView.removeFooterView(mVNoMore);
			mVNoMore = null;
		}
	}

}

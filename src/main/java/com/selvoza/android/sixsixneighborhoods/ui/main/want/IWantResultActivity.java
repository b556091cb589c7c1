/*
 * Shows the results of a "want" search of one of three kinds (friend, play or location) and lets
 * the user post an activity or a question built from the same criteria. The static start methods
 * pack either the criteria themselves or a notice map id into extras, exInitBundle reads them
 * back, and exInitAfter shows a loading placeholder and calls init to fetch the first page.
 * onSuccess parses each response; on a first page it fills the title, key, tags, recommendation
 * and saved user info, and puts a synthetic entry for the user's own request at the top.
 * loadQuestionList then binds the rows and moves the mTs paging cursor that pull-up requests send.
 * Broadcasts come in through onReceive and are handed to exMessage on the handler, and two guide
 * popups are shown at most once while their preference flags stay set.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.want;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExPerference;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.EmptyAdapter;
import com.selvoza.android.sixsixneighborhoods.adapter.IWantResultAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainDataOfTag;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSWantNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetChildren;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCreateUser;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetShareDataBean;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetTag;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserHomeTown;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetWant;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetWantList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetWantUser;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.QuestionActivitySendActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.QuestionPublicSendActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailActivityQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSQuestionUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSSendShareDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;
import com.selvoza.android.sixsixneighborhoods.widget.ext.CircleImageView;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the network callback, the broadcast callback, the click listener for the title bar and
 * send buttons, and the pull-to-refresh listener for the result list.
 */
public class IWantResultActivity extends SSBaseActivity implements ExNetIble,
        ExReceiveIble, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Handler message codes, sent from onReceive and the guide popup runnables and handled in
     * exMessage.
     */
    private static final int WHAT_MESSAGE_REFRESH_RECOMMEND = 1000;
    private static final int WHAT_MESSAGE_SEND_SUCCESS = 1004;
    private static final int WHAT_SHARE_DATA = 10001;
    private static final int MSG_DISMISS_SEND_QA_WINDOW = 10002;
    private static final int MSG_DISMISS_SEND_ACTIVITY_WINDOW = 10003;

    /**
     * Milliseconds a guide popup stays up before its delayed dismiss message closes it.
     */
    private static final long DURATION_SHOW_SEND_WINDOW = 5000;

    public static final String TAG = IWantResultActivity.class.getSimpleName();
    /**
     * Broadcast action that makes the screen ask for a new recommendation using its current
     * criteria.
     */
    public static final String ACTION_REFRESH_RECOMMEND = TAG
            + "refresh_recommend";
    /**
     * Carries a NetShareDataBean under EXTRA_BUNDLE_SHARE_DATA; onReceive passes it to the
     * handler, which opens the share dialog.
     */
    private static final String ACTION_RECEIVE_SHARE_DATA = TAG + "_action.share.data";
    private static final String ACTION_SEND_SUCCESS = "_action.send.success";

    /**
     * Where the screen was started from; this decides which extras exInitBundle reads and which
     * request init sends.
     */
    public static final int TYPE_FROM_NOTICE = 1;
    public static final int TYPE_FROM_ACTIVITY = 2;

    /**
     * Search kinds; each one picks the title, the request body builder and the text templates used
     * when sending.
     */
    public static final int TYPE_FIND_FRIEND = 1;
    public static final int TYPE_FIND_PLAY = 2;
    public static final int TYPE_FIND_LOCATION = 3;
    /**
     * Extra keys are prefixed with the class name so they match between the start methods and
     * exInitBundle.
     */
    public static final String EXTRA_TYPE = TAG + "type";
    public static final String EXTRA_TYPE_FROM = TAG + "type_from";
    public static final String EXTRA_MAP_ID = TAG + "map_id";
    public static final String EXTRA_FRIEND_GENDER = TAG + "friend_gender";
    public static final String EXTRA_FRIEND_BIRTHDAY = TAG + "friend_birthday";
    public static final String EXTRA_PLAY_SOMETHING_VALUE = TAG + "play_something_value";
    public static final String EXTRA_PLAY_SOMETHING_ID = TAG + "play_something_id";
    public static final String EXTRA_LOCATION_HOME_TOWN = TAG + "location_home_town";
    private static final String EXTRA_BUNDLE_SHARE_DATA = TAG + "_extra.share.data";

    /**
     * Request codes passed to requestPostByBody and requestGet and handed back to onSuccess and
     * onError; the two list codes are handled the same way.
     */
    private static final int WHAT_WANT_GET_LIST = 1;
    private static final int WHAT_WANT_GET_LIST_BY_FROM_NOTICE = 2;
    private static final int WHAT_WANT_GET_RECOMMEND = 3;

    /**
     * 启动之后存储信息
     */
    private int mType;
    /**
     * Defaults to TYPE_FROM_ACTIVITY when the extra is missing; see exInitBundle.
     */
    private int mTypeFrom;
    /**
     * Set only on the notice path; init puts it into the notice request.
     */
    private String mMapId = "";
    private String mFGender = "";
    private String mFBirthday = "";
    /**
     * Filled only from the first page response's birthday field, then used in the friend entry,
     * the send texts and the title.
     */
    private String mFAge = "";
    private String mPValue = "";
    private String mPId = "";
    /**
     * Key taken from the first page response and handed to both send screens.
     */
    private String mKey = "";
    /**
     * Tags from the first page response; the question button turns them into TBMainDataOfTag
     * items.
     */
    private List<NetTag> mTags;
    /**
     * Starts as an empty instance; it is replaced by the start extra, or rebuilt from the response
     * body on the notice path.
     */
    private NetUserHomeTown mLHomeTown = new NetUserHomeTown();
    /**
     * 头部控件
     */
    @ViewInject(R.id.pub_bar_title)
    private SSTittleBar mTbTitle;
    @ViewInject(R.id.air_tv_result_title)
    private TextView mTvResultTitle;
    @ViewInject(R.id.air_rl_recommend)
    private RelativeLayout mRlRecommend;
    @ViewInject(R.id.air_iv_recommend_image)
    private ImageView mIvRecommendImg;
    @ViewInject(R.id.air_tv_recommend_content)
    private EmojiconTextView mTvRecommendContent;
    @ViewInject(R.id.pub_civ_user)
    private CircleImageView mCivUserIcon;
    @ViewInject(R.id.pub_iv_v)
    private ImageView mIvUserV;
    @ViewInject(R.id.air_tv_user_nickname)
    private TextView mIvRecommendNickName;
    @ViewInject(R.id.air_tv_user_dan)
    private TextView mIvRecommendDan;
    @ViewInject(R.id.air_tv_user_time)
    private TextView mIvRecommendTime;
    @ViewInject(R.id.air_rl_bord)
    private RelativeLayout mRlBord;
    /**
     * 列表控件
     */
    @ViewInject(R.id.pub_lv_content)
    private PullToRefreshListView mLvContent;
    /**
     * Paging cursor sent in the page URL; 0 means no network page has been applied yet, which
     * onSuccess reads as "next response is a first page".
     */
    private long mTs = 0;
    private int mPageNum = 0;
    private EmptyAdapter mEmptyAdapter;
    private IWantResultAdapter mQuestionAdapter;
    /**
     * Set by each page request and cleared once a network response has moved mTs, so each request
     * moves the cursor only once.
     */
    private boolean mIsPage;
    /**
     * When true, the next adapter bind builds new list and placeholder adapters instead of
     * updating the ones already there.
     */
    private boolean mIsRefresh;
    private int mLoadOverNum;
    private SSNoMoreLayout mVNoMore;
    /**
     * 发问题布局
     */
    @ViewInject(R.id.air_ll_send)
    private LinearLayout mLlSend;
    @ViewInject(R.id.air_tv_send_activity)
    private TextView mTvSendActivity;
    @ViewInject(R.id.air_tv_send_question)
    private TextView mTvSendQuestion;
    /**
     * 发问题和发活动引导
     */
    private PopupWindow mSendQaWindow;
    private PopupWindow mSendActivityWindow;

    /**
     * Notice variants carry only the map id; the criteria come back later in the body of the first
     * response.
     */
    public static void startByFriend(Activity act, String mapId) {
        Bundle b = new Bundle();
        b.putInt(EXTRA_TYPE, TYPE_FIND_FRIEND);
        b.putInt(EXTRA_TYPE_FROM, TYPE_FROM_NOTICE);
        b.putString(EXTRA_MAP_ID, mapId);
        ExActivity.getInstance(act).start(IWantResultActivity.class, b);
    }

    public static void startByPlay(Activity act, String mapId) {
        Bundle b = new Bundle();
        b.putInt(EXTRA_TYPE, TYPE_FIND_PLAY);
        b.putInt(EXTRA_TYPE_FROM, TYPE_FROM_NOTICE);
        b.putString(EXTRA_MAP_ID, mapId);
        ExActivity.getInstance(act).start(IWantResultActivity.class, b);
    }

    public static void startByLocation(Activity act, String mapId) {
        Bundle b = new Bundle();
        b.putInt(EXTRA_TYPE, TYPE_FIND_LOCATION);
        b.putInt(EXTRA_TYPE_FROM, TYPE_FROM_NOTICE);
        b.putString(EXTRA_MAP_ID, mapId);
        ExActivity.getInstance(act).start(IWantResultActivity.class, b);
    }

    /**
     * Activity variants carry the criteria directly, so the first request can be built from them.
     */
    public static void startByFriend(Activity act, String fGender, String fBirthday) {
        Bundle b = new Bundle();
        b.putInt(EXTRA_TYPE, TYPE_FIND_FRIEND);
        b.putInt(EXTRA_TYPE_FROM, TYPE_FROM_ACTIVITY);
        b.putString(EXTRA_FRIEND_GENDER, fGender);
        b.putString(EXTRA_FRIEND_BIRTHDAY, fBirthday);
        ExActivity.getInstance(act).start(IWantResultActivity.class, b);
    }

    public static void startByPlay(Activity act, String pValue, String pId) {
        Bundle b = new Bundle();
        b.putInt(EXTRA_TYPE, TYPE_FIND_PLAY);
        b.putInt(EXTRA_TYPE_FROM, TYPE_FROM_ACTIVITY);
        b.putString(EXTRA_PLAY_SOMETHING_VALUE, pValue);
        b.putString(EXTRA_PLAY_SOMETHING_ID, pId);
        ExActivity.getInstance(act).start(IWantResultActivity.class, b);
    }

    public static void startByLocation(Activity act, NetUserHomeTown home) {
        Bundle b = new Bundle();
        b.putInt(EXTRA_TYPE, TYPE_FIND_LOCATION);
        b.putInt(EXTRA_TYPE_FROM, TYPE_FROM_ACTIVITY);
        b.putParcelable(EXTRA_LOCATION_HOME_TOWN, home);
        ExActivity.getInstance(act).start(IWantResultActivity.class, b);
    }

    /**
     * Has onReceive post WHAT_MESSAGE_REFRESH_RECOMMEND, so the recommendation is fetched again
     * from the criteria held at that time.
     */
    public static void sendBroadcastOfRecommend(Context c) {
        Bundle b = new Bundle();
        ExAndroid.getInstance(c).sendBroadcast(ACTION_REFRESH_RECOMMEND, b);
    }

    public static void sendBroadcastOfSendSuccess(Context c) {
        Bundle b = new Bundle();
        ExAndroid.getInstance(c).sendBroadcast(ACTION_SEND_SUCCESS, b);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_iwant_result;
    }

    @Override
    protected void exInitBundle() {
        // Passes this activity, which implements both the network and the receive interfaces, to
        // the base class.
        initIble(this, this, null);
        Intent i = getIntent();
        if (i != null) {
            // mType defaults to 0, which matches no case, so no criteria are read and no title is
            // set for an unknown kind.
            mTypeFrom = i.getIntExtra(EXTRA_TYPE_FROM, TYPE_FROM_ACTIVITY);
            mType = i.getIntExtra(EXTRA_TYPE, 0);
            if (mTypeFrom == TYPE_FROM_ACTIVITY) {
                switch (mType) {
                    case TYPE_FIND_FRIEND:
                        mFGender = i.getStringExtra(EXTRA_FRIEND_GENDER);
                        mFBirthday = i.getStringExtra(EXTRA_FRIEND_BIRTHDAY);
                        break;
                    case TYPE_FIND_PLAY:
                        mPValue = i.getStringExtra(EXTRA_PLAY_SOMETHING_VALUE);
                        mPId = i.getStringExtra(EXTRA_PLAY_SOMETHING_ID);
                        break;
                    case TYPE_FIND_LOCATION:
                        // getParcelableExtra gives null when the extra is absent, and that null
                        // replaces the default instance.
                        mLHomeTown = i.getParcelableExtra(EXTRA_LOCATION_HOME_TOWN);
                        break;
                }
            }
            if (mTypeFrom == TYPE_FROM_NOTICE) {
                // On the notice path only the map id is read; onSuccess fills the criteria fields
                // from the first response.
                mMapId = i.getStringExtra(EXTRA_MAP_ID);
            }
        }
    }

    @Override
    protected void exInitView() {
        //标题
        switch (mType) {
            case TYPE_FIND_FRIEND:
                mTbTitle.setTitle(R.string.layout_iwant_help_kind_find_friend, true);
                break;
            case TYPE_FIND_PLAY:
                mTbTitle.setTitle(R.string.layout_iwant_find_play, true);
                break;
            case TYPE_FIND_LOCATION:
                mTbTitle.setTitle(R.string.layout_iwant_find_location, true);
                break;
        }
        // Shows the extra title bar button with a home background and routes its clicks to
        // onClick, which opens MainActivity.
        mTbTitle.getExt().setBackgroundResource(R.drawable.back_home);
        mTbTitle.getExt().setVisibility(View.VISIBLE);
        mTbTitle.getExt().setOnClickListener(this);
        //加发问题布局
        mTvSendActivity.setOnClickListener(this);
        mTvSendQuestion.setOnClickListener(this);
        //列表控件
        mLvContent.setMode(PullToRefreshBase.Mode.DISABLED);
        mLvContent.setOnRefreshListener(this);
    }

    @Override
    protected void exInitAfter() {
        // Shows the loading placeholder before any response arrives, and arms mIsPage so the first
        // network response sets mTs.
        setRefresh(true, false, false);
        mIsPage = true;
        init();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Popups are closed on pause; a late dismiss message still reaches dismissWindow, which
        // skips windows that are not showing.
        dismissWindow(mSendQaWindow);
        dismissWindow(mSendActivityWindow);
    }

    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            case WHAT_MESSAGE_REFRESH_RECOMMEND:
                // Uses the same body builders as the list requests, so on the notice path the
                // criteria are only filled after the first page response.
                String bodyRecommend = "";
                switch (mType) {
                    case TYPE_FIND_FRIEND:
                        bodyRecommend = SSWantNet.getInstance().getBodyWantGetListByFriend(mFGender, mFBirthday);
                        break;
                    case TYPE_FIND_PLAY:
                        bodyRecommend = SSWantNet.getInstance().getBodyWantGetListByPlay(mPValue, mPId);
                        break;
                    case TYPE_FIND_LOCATION:
                        bodyRecommend = SSWantNet.getInstance().getBodyWantGetListByLocation(mLHomeTown);
                        break;
                }
                ExLog.getInstance().e(TAG + " ====> init body = " + bodyRecommend);
                // The answer comes back as WHAT_WANT_GET_RECOMMEND, which shows a toast and
                // reloads only the recommendation block.
                requestPostByBody(SSWantNet.getInstance().getActionWantGetRecomment("users/wantRecommendUgc/<token>/",
                        SSApplication.getInstance().getAdminUser().token), bodyRecommend, WHAT_WANT_GET_RECOMMEND, true);
                break;
            case WHAT_SHARE_DATA:
                // msg.obj is the bean that onReceive took from the share broadcast.
                SSSendShareDialog.getInstance().show(this, (NetShareDataBean) msg.obj);
                break;
            case MSG_DISMISS_SEND_QA_WINDOW:
                dismissWindow(mSendQaWindow);
                break;
            case MSG_DISMISS_SEND_ACTIVITY_WINDOW:
                dismissWindow(mSendActivityWindow);
        }
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        switch (what) {
            case WHAT_WANT_GET_LIST:
            case WHAT_WANT_GET_LIST_BY_FROM_NOTICE:
            case WHAT_WANT_GET_RECOMMEND:
                // All three requests share the same generated parameters; any other code gets
                // null.
                return SSGenerateNet.getInstance().generateParamExt();
        }
        return null;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> isCache:{" + isCache + "}/what:{" + what + "}/result:{" + result + "}");
        // The pull indicator is ended for every success, including empty or failed results.
        stopRefreshing();
        // An empty body shows the error placeholder; setRefresh returns early when the list
        // already has rows, so loaded rows stay on screen.
        if (ExIs.getInstance().isEmpty(result)) {
            setRefresh(false, true, false);
            return;
        }
        RequestResult net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
        // Status 1 is the only success value; any other status shows the server message as a toast
        // and shows the error placeholder the same way.
        if (net == null || net.result.status != 1) {
            if (net == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：" + "net == null");
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：" + "status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
            }
            setRefresh(false, true, false);
            return;
        }
        switch (what) {
            case WHAT_WANT_GET_LIST:
            case WHAT_WANT_GET_LIST_BY_FROM_NOTICE:
                // net.data is turned back into JSON with Gson and parsed again as NetWantList.
                NetWantList wantList = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetWantList.class);
                if (wantList != null) {
                    // True for the first page responses, cached and network, since only a network
                    // response makes loadQuestionList move mTs off 0 and clear mIsPage. Header,
                    // key, tags and criteria are therefore filled per first page response.
                    if (mTs == 0 && mIsPage) {
                        // A first page always rebuilds the list adapter.
                        mIsRefresh = true;
                        // Only first page responses replace the key, tags and age, so later pages
                        // cannot overwrite them.
                        mKey = wantList.key;
                        mTags = wantList.tag;
                        mFAge = wantList.birthday;
                        // On the notice path the criteria come from the response body; pull-up and
                        // recommendation requests then reuse them.
                        if (mTypeFrom == TYPE_FROM_NOTICE) {
                            switch (mType) {
                                case TYPE_FIND_FRIEND:
                                    mFGender = wantList.body.gender;
                                    mFBirthday = wantList.body.birthday;
                                    break;
                                case TYPE_FIND_PLAY:
                                    mPId = wantList.body.somethingId;
                                    mPValue = wantList.body.somethingValue;
                                    break;
                                case TYPE_FIND_LOCATION:
                                    // A fresh home town is built from the body's province and city
                                    // rather than changing the default instance.
                                    mLHomeTown = new NetUserHomeTown();
                                    mLHomeTown.province = wantList.body.province;
                                    mLHomeTown.city = wantList.body.city;
                                    break;
                            }
                        }
                        //填充用户问题
                        String titleResult = ExAndroid.getInstance(mContext).string(R.string.layout_iwant_result_title);
                        String childContent = "";
                        // Synthetic row for the user's own request, made from the admin user's
                        // info with the current UTC time; it is put at index 0 below.
                        NetWantUser want = new NetWantUser();
                        want.objId = "10";
                        want.user = new NetCreateUser(SSApplication.getInstance().getAdminUser().userInfo);
                        //默认内容
                        want.content = new ArrayList<>();
                        //时间
                        want.dateCreated = SSExtUtil.getInstance().getUTCTimeStr();
                        switch (mType) {
                            case TYPE_FIND_FRIEND:
                                childContent = ExAndroid.getInstance(mContext).string(R.string.layout_iwant_help_kind_find_friend);
                                // Friend content holds gender then age; play holds the value;
                                // location holds the province name then the city name.
                                want.content.add(mFGender);
                                want.content.add(mFAge);
                                //添加性别
                                NetChildren children = new NetChildren();
                                children.gender = mFGender;
                                children.birthday = mFBirthday;
                                SSApplication.getInstance().getAdminUser().userInfo.children = children;
                                SSApplication.getInstance().saveUserInfoToDB();
                                break;
                            case TYPE_FIND_PLAY:
                                childContent = ExAndroid.getInstance(mContext).string(R.string.layout_iwant_find_play);
                                want.content.add(mPValue);
                                break;
                            case TYPE_FIND_LOCATION:
                                childContent = ExAndroid.getInstance(mContext).string(R.string.layout_iwant_find_location);
                                want.content.add(mLHomeTown.province.name);
                                want.content.add(mLHomeTown.city.name);
                                // The searched home town is written to the saved user info and the
                                // database.
                                SSApplication.getInstance().getAdminUser().userInfo.homeTown = mLHomeTown;
                                SSApplication.getInstance().saveUserInfoToDB();
                                break;
                        }
                        mTvResultTitle.setVisibility(View.VISIBLE);
                        // The count fills the first placeholder and the kind text the second; for
                        // example, a count of 12 on a friend search gives "12" and the find-friend
                        // string.
                        mTvResultTitle.setText(String.format(titleResult, wantList.count + "", childContent));
                        //加载推荐内容
                        loadRecommend(wantList.ugc);
                        mRlBord.setVisibility(View.VISIBLE);
                        //添加自己的提问
                        if (ExIs.getInstance().isEmpty(wantList.uList)) {
                            wantList.uList = new ArrayList<>();
                        }
                        wantList.uList.add(0, want);
                    }
                    // Runs for every parsed list response; for later pages only the rows change,
                    // because the block above is skipped.
                    loadQuestionList(wantList.uList, wantList.ts, isCache, userDef);
                    // Each guide popup is shown at most once, on whichever list response first
                    // reaches here while its flag is unset.
                    showSendActivityWindow();
                    showSendQaWindow();
                }
                break;
            case WHAT_WANT_GET_RECOMMEND:
                // The success toast comes before parsing, so it also shows when the data converts
                // to null.
                SSToastUtil.getInstance().showGreenOnTop(this, R.string.propose_success);
                NetWant wantDos = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetWant.class);
                if (wantDos != null) {
                    loadRecommend(wantDos);
                }
                break;
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/mesaage{" + message + "}/what{" + what + "}");
        SSToastUtil.getInstance().showBlackOnTop(this, R.string.tip_net_error);
        // With no rows, a failure shows the error placeholder and turns pulling off; its tap
        // handler starts a pull-down refresh.
        setRefresh(false, true, false);
        stopRefreshing();
    }

    @Override
    public String[] onInitReceive() {
        // The three actions this screen asks to receive; onReceive sends each one on to the
        // handler.
        return new String[]{ACTION_REFRESH_RECOMMEND, ACTION_RECEIVE_SHARE_DATA, ACTION_SEND_SUCCESS};
    }

    @Override
    public void onReceive(Intent intent) {
        String action = intent.getAction();
        Bundle b = intent.getExtras();
        if (action.equals(ACTION_REFRESH_RECOMMEND) && b != null) {
            // The broadcast bundle is attached, but exMessage rebuilds the request from the fields
            // and does not read it.
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_REFRESH_RECOMMEND;
            msg.obj = b;
            mHandler.sendMessage(msg);
        } else if (ACTION_RECEIVE_SHARE_DATA.equals(action)) {
            NetShareDataBean bean = intent.getParcelableExtra(EXTRA_BUNDLE_SHARE_DATA);
            mHandler.obtainMessage(WHAT_SHARE_DATA, bean).sendToTarget();
        } else if (ACTION_SEND_SUCCESS.equals(action)) {
            mHandler.sendEmptyMessage(WHAT_MESSAGE_SEND_SUCCESS);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting mTs to 0 and arming both flags makes onSuccess treat the next response as a
        // first page and rebuild the adapters.
        mTs = 0;
        mIsRefresh = true;
        mIsPage = true;
        init();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Always uses the page endpoint with the current criteria, whatever mTypeFrom is; if only
        // a cached first page has arrived, mTs is still 0 and this answer is handled as a first
        // page.
        mIsPage = true;
        String body = "";
        switch (mType) {
            case TYPE_FIND_FRIEND:
                body = SSWantNet.getInstance().getBodyWantGetListByFriend(mFGender, mFBirthday);
                break;
            case TYPE_FIND_PLAY:
                body = SSWantNet.getInstance().getBodyWantGetListByPlay(mPValue, mPId);
                break;
            case TYPE_FIND_LOCATION:
                body = SSWantNet.getInstance().getBodyWantGetListByLocation(mLHomeTown);
                break;
        }
        ExLog.getInstance().e(TAG + " ====> init body = " + body);
        requestPostByBody(SSWantNet.getInstance().getActionWantGetListByPage("users/wantUsers/<ts>/<token>/",
                mTs, SSApplication.getInstance().getAdminUser().token),
                body, WHAT_WANT_GET_LIST, true);
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped before any screen is opened.
        if (SSExtUtil.getInstance().isFastDoubleClick()) {
            return;
        }
        String content = "";
        String title = "";
        switch (v.getId()) {
            case R.id.pub_tv_ext:
                MainActivity.startNew(this.mActivity);
                break;
            case R.id.air_tv_send_activity:
                // Both send buttons need the "authPostQuestion" check; when it fails the
                // verification screen opens and nothing is sent.
                if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authPostQuestion")) {
                    SSAuthValidateUtil.getInstance().startActivityV(this.mActivity);
                    return;
                }
                switch (mType){
                    case TYPE_FIND_FRIEND:
                        content = String.format(ExAndroid.getInstance(mContext).string(R.string.layout_want_friend_activity_content), mFGender, mFAge);
                        title = ExAndroid.getInstance(mContext).string(R.string.layout_want_friend_activity_title);
                        break;
                    case TYPE_FIND_PLAY:
                        content = String.format(ExAndroid.getInstance(mContext).string(R.string.layout_want_play_activity_content), mPValue);
                        title = String.format(ExAndroid.getInstance(mContext).string(R.string.layout_want_play_activity_title), mPValue);
                        break;
                    case TYPE_FIND_LOCATION:
                        // Uses the province name alone when it equals the city name, otherwise the
                        // two names joined; for example, province "A" and city "B" give "AB", and
                        // "A" and "A" give "A".
                        content = String.format(ExAndroid.getInstance(mContext).string(R.string.layout_want_location_activity_content),
                                mLHomeTown.province.name.equals(mLHomeTown.city.name) ? mLHomeTown.province.name : mLHomeTown.province.name + mLHomeTown.city.name);
                        title = String.format(ExAndroid.getInstance(mContext).string(R.string.layout_want_location_activity_title), mLHomeTown.province.name);
                        break;
                }
                QuestionActivitySendActivity.startDefault(mActivity, mKey, title, content);
                break;
            case R.id.air_tv_send_question:
                if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authPostQuestion")) {
                    SSAuthValidateUtil.getInstance().startActivityV(this.mActivity);
                    return;
                }
                switch (mType){
                    case TYPE_FIND_FRIEND:
                        content = String.format(ExAndroid.getInstance(mContext).string(R.string.layout_want_friend_question_content), mFGender, mFAge);
                        break;
                    case TYPE_FIND_PLAY:
                        content = String.format(ExAndroid.getInstance(mContext).string(R.string.layout_want_play_question_content), mPValue);
                        break;
                    case TYPE_FIND_LOCATION:
                        content = String.format(ExAndroid.getInstance(mContext).string(R.string.layout_want_location_question_content),
                                mLHomeTown.province.name.equals(mLHomeTown.city.name) ? mLHomeTown.province.name : mLHomeTown.province.name + mLHomeTown.city.name);
                        break;
                }
                // Copies each tag's objId and value into an ArrayList of TBMainDataOfTag; with no
                // tags an empty list is passed.
                ArrayList<TBMainDataOfTag> tbMainDataOfTagArrayList = new ArrayList<>();
                if(!ExIs.getInstance().isEmpty(mTags)){
                    int size = mTags.size();
                    for(int i = 0; i < size; i++){
                        NetTag tag = mTags.get(i);
                        TBMainDataOfTag tagPub = new TBMainDataOfTag();
                        tagPub.setObjId(tag.objId);
                        tagPub.setValue(tag.value);
                        tbMainDataOfTagArrayList.add(tagPub);
                    }
                }
                // Opens the public question screen with the fixed "advertisement" category, its
                // title and hint strings, the response key, the built content and the tags.
                QuestionPublicSendActivity.startDefault
                        (mActivity, getResources().getString(R.string.tab_advertisement)
                                , getResources().getString(R.string.hint_advertisement)
                                , "advertisement", mKey,
                                content, tbMainDataOfTagArrayList);
                break;
        }
    }

    /**
     * The activity path posts the criteria; the notice path sends a GET with the map id. A
     * mTypeFrom other than these two constants sends nothing.
     */
    private void init() {
        String body = "";
        if (mTypeFrom == TYPE_FROM_ACTIVITY) {
            switch (mType) {
                case TYPE_FIND_FRIEND:
                    body = SSWantNet.getInstance().getBodyWantGetListByFriend(mFGender, mFBirthday);
                    break;
                case TYPE_FIND_PLAY:
                    body = SSWantNet.getInstance().getBodyWantGetListByPlay(mPValue, mPId);
                    break;
                case TYPE_FIND_LOCATION:
                    body = SSWantNet.getInstance().getBodyWantGetListByLocation(mLHomeTown);
                    break;
            }
            ExLog.getInstance().e(TAG + " ====> init body = " + body);
            requestPostByBody(SSWantNet.getInstance().getActionWantGetList("users/want/<token>/",
                    SSApplication.getInstance().getAdminUser().token),
                    body, WHAT_WANT_GET_LIST, true);
        }
        if (mTypeFrom == TYPE_FROM_NOTICE) {
            requestGet(SSWantNet.getInstance().getActionWantGetListByFromNotice("users/push/wantPage/<mapId>/<token>/",
                    mMapId, SSApplication.getInstance().getAdminUser().token),
                    WHAT_WANT_GET_LIST_BY_FROM_NOTICE, true);
        }
    }

    /**
     * Empty with mTs 0 does nothing; empty from the network with mTs above 0 leaves only
     * pull-down, as no more pages exist. Otherwise it removes the no-more footer, allows both
     * pulls and builds or updates the adapter.
     */
    private void loadQuestionList(List list, long ts, boolean isCache, String userDef) {
        if (list == null || (list.size() == 0 && mTs == 0)) {
            return;
        }
        if (list.size() == 0) {
            if (mTs > 0 && !isCache) {
                mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            return;
        }
        removeNoMore(mLvContent.getRefreshableView());
        mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
        // A new adapter is built on the first bind or when mIsRefresh is set; otherwise the
        // existing adapter gets the new list and is told to redraw.
        if (mQuestionAdapter == null || mIsRefresh) {
            mQuestionAdapter = new IWantResultAdapter(mActivity, list);
            mQuestionAdapter.setListener(this);
            mLvContent.setAdapter(mQuestionAdapter);
            mIsRefresh = false;
        } else {
            mQuestionAdapter.setData(list);
            mQuestionAdapter.notifyDataSetChanged();
        }
        // mTs only moves for a network response that a page request armed. A cached response
        // leaves the cursor for the network response that follows it.
        if (mIsPage && !isCache) {
            mTs = ts;
            mIsPage = false;
        }
    }

    /**
     * Fills the recommendation header from a NetWant; it returns without change when want is null
     * or has no objId, so an earlier recommendation stays on screen.
     */
    private void loadRecommend(NetWant want) {
        if (want == null || ExIs.getInstance().isEmpty(want.objId)) {
            return;
        }
        mRlRecommend.setVisibility(View.VISIBLE);
        // Only the first image is shown, in its middle size; with no images the view is removed
        // from layout.
        if (!ExIs.getInstance().isEmpty(want.images)) {
            mIvRecommendImg.setVisibility(View.VISIBLE);
            SSImageUtil.getInstance().displayImage(SSImageUtil.getInstance()
                    .getImageMiddle(want.images.get(0).imageURL), mIvRecommendImg);
        } else {
            mIvRecommendImg.setVisibility(View.GONE);
        }
        // 发问人信息
        if (want.createdBy.objId.equals(SSApplication.getInstance()
                .getAdminUser().uid)) {
            mIvRecommendNickName.setTextColor(ExAndroid.getInstance(mContext)
                    .resources().getColor(R.color.ss_f7744a));
            mIvRecommendNickName.setText(R.string.layout_me);
            mIvRecommendDan.setVisibility(View.GONE);
        } else {
            mIvRecommendNickName.setTextColor(ExAndroid.getInstance(mContext)
                    .resources().getColor(R.color.ss_333333));
            mIvRecommendNickName.setText(want.createdBy.nickName);
            mIvRecommendDan.setVisibility(View.VISIBLE);
            mIvRecommendDan.setText(want.createdBy.roomUnit);
        }
        // Friendly time and community name are joined with two spaces.
        mIvRecommendTime.setText(SSExtUtil.getInstance().getFriendlyTimeByUTC(want.dateCreated) + "  " + want.community.communityName);
        // 问题内容
        if (SSQuestionUtil.getInstance().getTypeByCategory(want.category) == 5) {
            SSExtUtil.getInstance().getTypeByCategory(mContext, mTvRecommendContent, want.category, want.activityType, want.title);
        } else
            SSExtUtil.getInstance().getTypeByCategory(mContext, mTvRecommendContent, want.category, want.desc);
        // 用户头像
        if (!ExIs.getInstance().isEmpty(want.createdBy.images)) {
            SSImageUtil.getInstance().displayImageUserByOptionsAndSize(
                    want.createdBy.images.get(0).imageURL, mCivUserIcon);
        }
        // 用户类型
        if (want.createdBy.userType.equals("talent")) {
            mIvUserV.setVisibility(View.VISIBLE);
        } else {
            mIvUserV.setVisibility(View.INVISIBLE);
        }
        //跳转用户info
        mCivUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonInformationActivity.start(mActivity, want.createdBy.objId, "", want.createdBy.userType);
            }
        });
        //跳转详情
        mRlRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToDetail(want.objId, want.category);
            }
        });
    }

    /**
     * Category type 5 opens the activity detail screen, all others the public question detail
     * screen, both with the same fixed last argument.
     */
    private void goToDetail(String objId, String category) {
        if (SSQuestionUtil.getInstance().getTypeByCategory(category) == 5)
            DetailActivityQuestionActivity.start(mActivity, "", objId, "106");
        else
            DetailPublicQuestionActivity.start(mActivity, "", objId, "106");
    }

    /**
     * Only works while the list has no rows; an error also turns pulling off. The placeholder
     * adapter is rebuilt when missing or when mIsRefresh is set, otherwise its state is updated.
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        if (mQuestionAdapter != null && mQuestionAdapter.getCount() > 0) {
            return;
        }
        if (isError) {
            mLvContent.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
        empty.isLoading = isLoading;
        empty.isError = isError;
        empty.isEmpty = isEmpty;
        if (mEmptyAdapter == null || mIsRefresh) {
            mEmptyAdapter = new EmptyAdapter(mActivity, empty, EmptyAdapter.TYPE_REFRESH);
            // Tapping the placeholder runs a full pull-down refresh, resetting mTs and fetching
            // the first page again.
            mEmptyAdapter.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPullDownToRefresh(mLvContent);
                }
            });
            mLvContent.setAdapter(mEmptyAdapter);
        } else {
            mEmptyAdapter.setEmpty(empty);
            mEmptyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets mLoadOverNum and ends the pull indicator; it is called from both onSuccess and
     * onError.
     */
    private void stopRefreshing() {
        mLoadOverNum = 0;
        mLvContent.onRefreshComplete();
    }

    /**
     * Removes the footer before adding it, so repeat calls leave one footer.
     */
    private void setNoMore(ListView lv) {
        if (mVNoMore == null)
            mVNoMore = new SSNoMoreLayout(mContext);
        lv.removeFooterView(mVNoMore);
        lv.addFooterView(mVNoMore);
    }

    /**
     * Drops the reference after removing it, so the next setNoMore builds a new footer.
     */
    private void removeNoMore(ListView lv) {
        if (mVNoMore != null) {
            lv.removeFooterView(mVNoMore);
            mVNoMore = null;
        }
    }

    /**
     * The bean travels in the broadcast bundle and reaches the share dialog through onReceive and
     * the handler.
     */
    public static void sendBroadcastShareData(Activity act, NetShareDataBean shareData) {
        Bundle b = new Bundle();
        b.putParcelable(EXTRA_BUNDLE_SHARE_DATA, shareData);
        ExAndroid.getInstance(act).sendBroadcast(ACTION_RECEIVE_SHARE_DATA, b);
    }

    /**
     * Builds a popup that holds just one wrap-content image, with the send-window animation style.
     */
    private PopupWindow createWindow(int resID) {
        ImageView view = new ImageView(this);
        view.setLayoutParams(new WindowManager.LayoutParams
                (WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        view.setImageResource(resID);
        PopupWindow w = new PopupWindow(view);
        w.setAnimationStyle(R.style.style_show_send_window);
        w.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        w.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        return w;
    }

    /**
     * 显示发问题引导
     */
    private void showSendQaWindow() {
        // The flag is saved before the popup shows, so it appears at most once while the
        // preference stays set. It shows 500 ms later at the bottom right, raised by the send bar
        // height plus 10 px, and closes after DURATION_SHOW_SEND_WINDOW.
        if(hasTag(this, "show_send_qa_window")){
            return;
        }
        ExPerference.getInstance(this).putBoolean("show_send_qa_window", true);
        if(mSendQaWindow == null){
            mSendQaWindow = createWindow(R.drawable.send_question_prompt);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int h = IWantResultActivity.this.getHeight();
                mSendQaWindow.showAtLocation(mLlSend, Gravity.RIGHT | Gravity.BOTTOM,
                        10, h + 10);
                mHandler.sendEmptyMessageDelayed(MSG_DISMISS_SEND_QA_WINDOW, DURATION_SHOW_SEND_WINDOW);
            }
        }, 500);
    }
    /**
     * 显示发活动引导
     */
    private void showSendActivityWindow() {
        // Same flow as showSendQaWindow with its own flag, placed at the bottom left of the send
        // bar instead.
        if(hasTag(this, "show_send_activity_window")){
            return;
        }
        ExPerference.getInstance(this).putBoolean("show_send_activity_window", true);
        if(mSendActivityWindow == null){
            mSendActivityWindow = createWindow(R.drawable.send_activity_prompt);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int h = IWantResultActivity.this.getHeight();
                mSendActivityWindow.showAtLocation(mLlSend, Gravity.LEFT | Gravity.BOTTOM,
                        10,  h + 10);
                mHandler.sendEmptyMessageDelayed(MSG_DISMISS_SEND_ACTIVITY_WINDOW, DURATION_SHOW_SEND_WINDOW);
            }
        }, 500);
    }

    /**
     * Does nothing for a null window or one that is not showing, so pause and the delayed messages
     * can both call it.
     */
    private void dismissWindow(PopupWindow w){
        if(w != null && w.isShowing()){
            w.dismiss();
        }
    }

    /**
     * Pixel size of the send bar height dimension; the popups use it to sit just above that bar.
     */
    private int getHeight() {
        return getResources().getDimensionPixelSize(R.dimen.air_ll_send_height);
    }

    /**
     * Reads the boolean preference stored under tag; the guide methods set it to true before
     * showing.
     */
    private boolean hasTag(Context context, String tag){
        return ExPerference.getInstance(context).getBoolean(tag);
    }

}

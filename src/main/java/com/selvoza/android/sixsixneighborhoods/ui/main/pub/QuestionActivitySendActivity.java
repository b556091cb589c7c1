/*
 * Runs the screen for composing, restarting or editing a neighbourhood activity post with a title,
 * body text with @-mentions, a deadline, an activity type, up to six images and optional target
 * communities. exInitBundle picks the mode from the intent action, and exInitAfter either fills
 * the form from the extras or fetches the existing post through init. A send tap validates the
 * form and may first show SelectCommunityFragment. postByQiniu then waits until every image has
 * been compressed, uploads the images through UploadUtil, and calls post. The network callbacks
 * pass results to exMessage through mHandler; on success it builds a NetQuestion copy of the post,
 * broadcasts it to other screens and finishes. Mentions live in two maps, mIndexMap from user id
 * to character offset and uHashMap from user id to name, which the content TextWatcher keeps in
 * step with every edit.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.pub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.format.Time;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.easemob.util.NetUtils;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.callback.SSOnCommunityChangeListener;
import com.selvoza.android.sixsixneighborhoods.callback.SSOnUploadCallback;
import com.selvoza.android.sixsixneighborhoods.callback.UploadImageItem;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.listener.SSTextWatcher;
import com.selvoza.android.sixsixneighborhoods.net.SSActivityNet;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSQuestionNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetAroundCommunityInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetAroundCommunityList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCreateUser;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetImage;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPostResult;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetShareBean;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetShareDataBean;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.ActivityItemFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailActivityQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.CommunityFriendsActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.want.IWantResultActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.UploadUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.BitmapUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.FileUtils;
import com.selvoza.android.sixsixneighborhoods.util.ext.StringUtils;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.DateAndTimePickerDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSFloatView;
import com.selvoza.android.sixsixneighborhoods.widget.SSGenerateDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSOperationDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.AlbumActivity;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.OnEmojiconClickedListener;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.litepal.util.LogUtil;

/**
 * Gets network results through the ExNetIble callbacks onInitNet, onSuccess and onError, each
 * keyed by a WHAT_ code, and gets emoji keyboard input through the two Emojicon listener methods.
 */
public class QuestionActivitySendActivity extends SSBaseActivity implements ExNetIble,
        View.OnClickListener,
        OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {


    /**
     * Also serves as the prefix of every action and extra key below, which keeps those keys
     * distinct from other screens' keys.
     */
    public static final String TAG = QuestionActivitySendActivity.class.getSimpleName();

    /**
     * Together with ACTION_EDIT_ACTIVITY, this intent action chooses the mode in exInitBundle; any
     * other action gives a new post.
     */
    public static final String ACTION_RESTART_ACTIVITY = TAG + "_action.restart.activity";
    public static final String ACTION_EDIT_ACTIVITY = TAG + "_action.edit.activity";
    // ------------------------------------  Extras  ------------------------------------
    private static final String EXTRA_ACTIVITY_ID = TAG + "_extra.activity.id";
    // ------------------------------------  Config  ------------------------------------

    private static final int CONSTANT_EDITTEXT_TITLE = 16;
    /**
     * Upper bound on the content length, checked by the content watcher, isValidDesc and
     * enableProposeBtn.
     */
    private static final int CONSTANT_EDITTEXT_CONTENT = 2000;
    /**
     * Content shorter than this is rejected; with 3 characters typed the hint reports 2 missing.
     */
    private static final int CONSTANT_EDITTEXT_CONTENT_MIN = 5;
    /**
     * Id of the date-and-time dialog; MSG_SHOW_DATE_DIALOG calls showDialog with the literal 1,
     * which must stay equal to this value.
     */
    private static final int DATE_DIALOG_ID = 1;
    /**
     * Largest number of images the album screen may return, passed to
     * AlbumActivity.startForResult.
     */
    private static final int MAX_SHOW_NUM = 6;
    /**
     * Request code for picking a friend to mention; onActivityResult checks it before sending
     * other codes to doPhoto.
     */
    private static final int REQUEST_CODE_CALL_TO_PERSON = 4;
    /**
     * Results with this request code are accepted by onActivityResult and then ignored.
     */
    private static final int REQUEST_CODE_FINISH = 1000;
    /**
     * With FROM_MY, read from EXTRA_FROM_WHERE, this decides which screens get the share broadcast
     * after a restart succeeds.
     */
    public static final int FROM_DETAIL = 1;
    public static final int FROM_MY = 2;
    /**
     * Values stored in mProposeActivityType; it stays 0 for a new post.
     */
    public static final int TYPE_RESTART_ACTIVITY = 1;
    public final static int TYPE_EDIT_ACTIVITY = 2;
    /* 请求识别码 CODE: 01-99 */
    private static final int WHAT_QUESTION_GET_DETAIL = 1;
    /**
     * Each WHAT_ code tags one request so onInitNet, onSuccess and onError can tell the responses
     * apart.
     */
    private static final int WHAT_GET_AROUND_COMMUNITY_LIST = 2;
    /**
     * Both new posts and restarts are sent under this code by post.
     */
    private static final int WHAT_NEW_ACTIVITY = 3;
    private static final int WHAT_RESTART_ACTIVITY = 4;
    /**
     * Tags the PUT sent by post in edit mode.
     */
    private static final int WHAT_UPDATE_ACTIVITY = 5;
    // --------------------------------------  Msg Code -------------------------------------
    private static final int MSG_SHOW_PROGRESS = 10001;
    /**
     * MSG_ codes are sent through mHandler and handled in exMessage; arg1 carries the progress
     * value.
     */
    private static final int MSG_UPDATE_PROGRESS = 10002;
    /**
     * obj carries the NetPostResult parsed in onSuccess.
     */
    private static final int MSG_UPLOAD_SUCCESS = 10003;
    /**
     * obj carries the error text; exMessage shows a fixed toast and does not use it.
     */
    private static final int MSG_UPLOAD_FAIL = 10004;
    /**
     * Lets a click open the dialog through the handler instead of calling showDialog directly.
     */
    private static final int MSG_SHOW_DATE_DIALOG = 10005;
    /**
     * Album request code; doPhoto replaces the whole image list with the album's result.
     */
    public static final int RESULT_ACTIVITY_SELECT_PIC_PHOTO = 0x001;
    /**
     * Camera request code; doPhoto appends the captured file to the image list.
     */
    public static final int RESULT_ACTIVITY_SELECT_TAKE_PHOTO = 0x003;
    // ----------------------------------------  views ----------------------------------------
    @ViewInject(R.id.pub_bar_title)
    private SSTittleBar mTbTitle;
    /**
     * Scrolled to mMinHeight when the content field is touched or the keyboard opens while the
     * content field has focus.
     */
    @ViewInject(R.id.scroll_view)
    private ScrollView mScrollView;
    // ----------------------------------------  Datas ----------------------------------------
    // 上一页数据的传输
    private static final String EXTRA_FROM_WHERE = TAG + "_extra.from.where";
    private static final String EXTRA_I_WANT_KEY = TAG + "_extra.want.key";
    private static final String EXTRA_DEFAULT_CONTENT = TAG + "_extra.default.content";
    /**
     * Activity type to preselect; exInitBundle falls back to 1 when the extra is missing.
     */
    private static final String EXTRA_DEFATUL_TYPE = TAG + "_extra.default.type";
    /**
     * Number of days after now to preset as the deadline; 0 or missing leaves the deadline empty.
     */
    private static final String EXTRA_DEFATUL_DEADLINE = TAG + "_extra.default.deadline";
    private static final String EXTRA_DEFAULT_TITLE = TAG + "_extra.default.title";
    /**
     * Title field; the title watcher keeps its remaining-character hint up to date.
     */
    @ViewInject(R.id.asqa_et_title)
    private EditText mEtTitle;
    // 内容
    @ViewInject(R.id.asqa_et_content)
    private EditText mEtContent;
    // 表情键盘
    private boolean isOpenFace;
    /**
     * Tapping calls selectActivityType(1); in edit mode only the post's own type button stays
     * visible and both are disabled.
     */
    @ViewInject(R.id.asqa_tv_ac_01)
    private TextView mTvTypeAc01;
    @ViewInject(R.id.asqa_tv_ac_02)
    private TextView mTvTypeAc02;
    // @功能
    @ViewInject(R.id.asqa_tv_at_btn)
    private View mAtView;
    /**
     * Hides the soft keyboard and the emoji panel.
     */
    @ViewInject(R.id.asqa_tv_keyboard)
    private TextView mTvKeyboard;
    /**
     * Shows the chosen deadline; an empty text means no deadline was chosen, and the validation
     * methods test exactly that.
     */
    @ViewInject(R.id.asqa_tv_time)
    private TextView mTvTime;
    /**
     * True while the community picker is showing; set only through setTitlebar, and the back and
     * send branches both read it.
     */
    private boolean isShowAroundCommunity;
    // 选择小区
    private Fragment mCurFragment;
    /**
     * Created on first use and kept afterwards, so the communities picked earlier are still there
     * when post reads them.
     */
    private SelectCommunityFragment mSelectCommunityFragment;
    /**
     * 0 for a new post, TYPE_RESTART_ACTIVITY or TYPE_EDIT_ACTIVITY otherwise.
     */
    private int mProposeActivityType = 0;
    /**
     * Id of the post being restarted or edited; used to load its details and in the edit URL.
     */
    private String mActivityId;
    private String mIWantKey;
    private DisplayImageOptions mOptions;

    /**
     * Opens the screen for a new post, but only when the permission check for posting passes; no
     * from-where extra is set, so mFromType stays 0.
     */
    public static void start(Activity act) {
        if (SSAuthValidateUtil.getInstance().checkPermissionAndStartActivity(act, "authPostQuestion")) {
            ExActivity
                    .getInstance(act)
                    .start(QuestionActivitySendActivity.class);
        }
    }

    public static final int FROM_I_WANT = 3;

    public static void start(Activity act, String iWantKey) {
        if (SSAuthValidateUtil.getInstance().checkPermissionAndStartActivity(act, "authPostQuestion")) {
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_I_WANT_KEY, iWantKey);
            bundle.putInt(EXTRA_FROM_WHERE, FROM_I_WANT);
            ExActivity
                    .getInstance(act)
                    .start(QuestionActivitySendActivity.class, bundle);
        }
    }

    /**
     * 需求中参与应活动使用
     *
     * @param act
     * @param iWantKey
     * @param title
     * @param content
     */
    public static void startDefault(Activity act, String iWantKey, String title, String content) {
        if (SSAuthValidateUtil.getInstance().checkPermissionAndStartActivity(act, "authPostQuestion")) {
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_I_WANT_KEY, iWantKey);
            bundle.putInt(EXTRA_FROM_WHERE, FROM_I_WANT);
            bundle.putString(EXTRA_DEFAULT_TITLE, title);
            bundle.putString(EXTRA_DEFAULT_CONTENT, content);
            bundle.putInt(EXTRA_DEFATUL_TYPE, 2);
            bundle.putInt(EXTRA_DEFATUL_DEADLINE, 7);
            ExActivity
                    .getInstance(act)
                    .start(QuestionActivitySendActivity.class, bundle);
        }
    }

    // ------------------------------------  Functions  --------------------------------------
    public static void start(Activity act, String action, String id) {
        // Skips the permission check; the caller's action picks the mode, so ACTION_EDIT_ACTIVITY
        // opens edit mode for this id.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACTIVITY_ID, id);

        ExActivity
                .getInstance(act)
                .start(QuestionActivitySendActivity.class, action, bundle);
    }

    /**
     * Opens restart mode for an existing post; where is FROM_DETAIL or FROM_MY and later selects
     * the screens that receive the share broadcast.
     */
    public static void restart(Activity act, String activityId, int where) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACTIVITY_ID, activityId);
        bundle.putInt(EXTRA_FROM_WHERE, where);
        ExActivity.getInstance(act).start(QuestionActivitySendActivity.class, ACTION_RESTART_ACTIVITY, bundle);
    }

    /**
     * Like the three-argument start, but the caller gets an activity result under reqCode.
     */
    public static void start(Activity act, String action, String id, int reqCode) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACTIVITY_ID, id);
        ExActivity
                .getInstance(act)
                .startForResult(QuestionActivitySendActivity.class, action, bundle, reqCode);
    }

    /**
     * Communities near the user; a non-empty aroundList turns the send button into a "next" step
     * that opens the community picker.
     */
    private NetAroundCommunityList mAroundCommunity;

    /**
     * Asks for the nearby community list; onSuccess stores the answer under
     * WHAT_GET_AROUND_COMMUNITY_LIST.
     */
    private void getCommunityList() {
        String url = SSActivityNet.getInstance()
                .replaceToken("communities/aroundCommunityList/<token>/", SSApplication.getInstance().getAdminUser().token);
        requestGet(url, WHAT_GET_AROUND_COMMUNITY_LIST, true);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_send_question_activity;
    }

    @Override
    protected void exInitBundle() {
        // Registers this activity as the network callback; this must happen before any requestGet
        // that exInitAfter may start.
        initIble(this, null, null);
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            // Edit mode does not read the from-where extra, so mFromType stays 0 for edits.
            if (ACTION_EDIT_ACTIVITY.equals(action)) {
                mProposeActivityType = TYPE_EDIT_ACTIVITY;
            } else if (ACTION_RESTART_ACTIVITY.equals(action)) {
                mProposeActivityType = TYPE_RESTART_ACTIVITY;
                mFromType = intent.getIntExtra(EXTRA_FROM_WHERE, 0);
            } else {
                mFromType = intent.getIntExtra(EXTRA_FROM_WHERE, 0);
            }
            // Default extras are read in every mode; only new posts use them, since restart and
            // edit overwrite the form from the server.
            mTitle = intent.getStringExtra(EXTRA_DEFAULT_TITLE);
            mContent = intent.getStringExtra(EXTRA_DEFAULT_CONTENT);
            mDefaultDeadLine = intent.getIntExtra(EXTRA_DEFATUL_DEADLINE, 0);
            // Type 1 is the fallback when no default type was passed.
            mAcType = intent.getIntExtra(EXTRA_DEFATUL_TYPE, 1);
            mActivityId = intent.getStringExtra(EXTRA_ACTIVITY_ID);
            mIWantKey = intent.getStringExtra(EXTRA_I_WANT_KEY);
        }
    }

    @Override
    protected void exInitAfter() {
        mTbTitle.getExt().setTextColor(getResources().getColor(R.color.ss_eeebeb));
        // Edits never choose communities, so only new and restarted posts look up the nearby
        // community list.
        if (mProposeActivityType != TYPE_EDIT_ACTIVITY) {
            initPubCommunityInfo();
        }
        // Restart and edit fill the form from the existing post through init; a new post fills it
        // from the launch extras.
        if (mProposeActivityType == TYPE_EDIT_ACTIVITY ||
                mProposeActivityType == TYPE_RESTART_ACTIVITY) {
            init();
        } else {
            selectActivityType(mAcType);
            mEtContent.setText(mContent);
            mEtTitle.setText(mTitle);

            // With a deadline of 7 days, today's date plus seven becomes the deadline and is shown
            // right away.
            if (mDefaultDeadLine > 0) {
                Calendar c = Calendar.getInstance();
                setTime(c, mDefaultDeadLine);
                updateDisplay();
            }
            // Draws the image row; with no images yet this is the add tile and the "at least one
            // picture" hint.
            buildSelectedViews();
        }
    }

    /**
     * Treats null and the empty string alike.
     */
    private boolean isNull(String str) {
        return str == null || "".equals(str);
    }

    /**
     * 退出编辑
     * title
     * time
     * content
     * images
     */
    private void exitEdit() {
        // While the community picker is open, back only closes it; otherwise the form is left,
        // with a confirmation when anything was entered.
        if (isShowAroundCommunity) {
            hideSelectCommunityFragment();
        } else {
            hideSoftInput();
            String title = mEtTitle.getText().toString();
            String content = mEtContent.getText().toString();
            String time = mTvTime.getText().toString();
            // The form counts as untouched only when title, content, deadline text and image list
            // are all empty; then the screen closes without asking.
            if (isNull(title) && isNull(content) && isNull(time) && mSelectImages.size() == 0) {
                finish();
            } else {
                // Closes only on the right-hand dialog button; any other answer keeps the user on
                // the form.
                SSGenerateDialog.getInstance().showOperation(this, R.string.exit_edit, R.string.cancel, R.string.ok, new SSDialogCallback() {
                    @Override
                    public void onClick(int code, Object obj) {
                        if (code == SSDialogCallback.DIALOG_RIGHT) {
                            finish();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through the same exit checks as the cancel button.
        exitEdit();
    }

    @Override
    protected void exInitView() {
        // Display options with rounded corners of radius 10.
        mOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
        // The mention bitmaps are drawn at this pixel text size so they match the content field.
        mTextSize = getResources().getDimensionPixelSize(R.dimen.reply_edittext_size);
        mImgHeight = getResources().getDimensionPixelSize(R.dimen.activity_selected_img_height);
        mImgWidth = getResources().getDimensionPixelSize(R.dimen.activity_selected_img_width);
        // The title bar label follows the mode: edit has its own title, and new and restart share
        // one.
        if (mProposeActivityType == TYPE_EDIT_ACTIVITY) {
            mTbTitle.setTitle(R.string.title_edit_activity, true);
        } else {
            mTbTitle.setTitle(R.string.title_send_add_activity, true);
        }
        // The back button becomes a plain text "cancel" label with its icon removed and 15 dp of
        // left padding.
        mTbTitle.getBack().setText(R.string.layout_cannel);
        mTbTitle.getBack().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        mTbTitle.getBack().setPadding(ExConvert.getInstance().getDip2Px(mContext, 15), 0, 0, 0);
        // The send button goes in the title bar's extra slot; onClick handles it under pub_tv_ext.
        mTbTitle.setExt(R.string.layout_send, true, this);
        mTbTitle.getBack().setOnClickListener(this);

        mTvTypeAc01.setOnClickListener(this);
        mTvTypeAc02.setOnClickListener(this);
        mAtView.setOnClickListener(this);
        // Scroll offset that brings the content field into view above the keyboard.
        mMinHeight = getResources().getDimensionPixelSize(R.dimen.ss_dp_120);
        mTvKeyboard.setOnClickListener(this);
        mTvTime.setOnClickListener(this);


        // Updates the title hint on every change: remaining characters while within 16, characters
        // over the limit otherwise.
        mEtTitle.addTextChangedListener(new SSTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                int num = 0;
                String tip = null;
                if (s.length() > 0) {
                    // num is the number of characters left; 20 characters give 16 - 20 = -4, so
                    // the red border shows and the hint reads 4 over.
                    num = CONSTANT_EDITTEXT_TITLE - s.length();
                    mTvTitleFlag.setVisibility(View.VISIBLE);
                    if (num >= 0) {
                        mRlTitle.setBackgroundResource(R.drawable.shape_button_eeebeb_border);
                        tip = ExAndroid.getInstance(mContext).string(R.string.layout_activity_sheng_number_font);
                        mTvTitleFlag.setText(String.format(tip, num));
                    } else {
                        mRlTitle.setBackgroundResource(R.drawable.shape_button_d0021b_border);
                        tip = ExAndroid.getInstance(mContext).string(R.string.layout_activity_chao_number_font);
                        mTvTitleFlag.setText(String.format(tip, Math.abs(num)));
                    }
                } else {
                    // An empty title hides the hint instead of showing 16 remaining.
                    mTvTitleFlag.setVisibility(View.GONE);
                }
                // Rechecks the whole form so the send label can turn highlighted as soon as every
                // field is valid.
                enableProposeBtn();
            }
        });


        mEtContent.addTextChangedListener(new SSTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When a change both removes and adds characters, deleteIndexMap runs first, then
                // addIndexMap.
                if (before > 0) {
                    // 需要删除
                    deleteIndexMap(start, before);
                }
                if (count > 0) {
                    // 需要增加
                    addIndexMap(start, count);
                }
                // Three ranges decide the hint: under 5 shows how many are missing, 5 to 2000
                // shows how many are left, above 2000 shows how many are over.
                int len = s.length();
                int num = 0;
                String tip = null;
                if (len > 0) {
                    // num is only used by the last two ranges; 2010 characters give -10, shown as
                    // 10 over.
                    num = CONSTANT_EDITTEXT_CONTENT - s.length();
                    mTvContentFlag.setVisibility(View.VISIBLE);
                    // 少于5个字符
                    if (len >= 0 && len < CONSTANT_EDITTEXT_CONTENT_MIN) {
                        mRlContent.setBackgroundResource(R.drawable.shape_button_d0021b_border);
                        tip = ExAndroid.getInstance(mContext).string(R.string.layout_activity_less_font);
                        mTvContentFlag.setText(String.format(tip, Math.abs(CONSTANT_EDITTEXT_CONTENT_MIN - len)));
                    } else if (len >= CONSTANT_EDITTEXT_CONTENT_MIN && len <= CONSTANT_EDITTEXT_CONTENT) {
                        mRlContent.setBackgroundResource(R.drawable.shape_button_eeebeb_border);
                        tip = ExAndroid.getInstance(mContext).string(R.string.layout_activity_sheng_number_font);
                        mTvContentFlag.setText(String.format(tip, num));
                    } else {
                        mRlContent.setBackgroundResource(R.drawable.shape_button_d0021b_border);
                        tip = ExAndroid.getInstance(mContext).string(R.string.layout_activity_chao_number_font);
                        mTvContentFlag.setText(String.format(tip, Math.abs(num)));
                    }
                } else {
                    mTvContentFlag.setVisibility(View.GONE);

                }
                // Keeps the send label color in step with the content length.
                enableProposeBtn();
            }
        });

        // Returning false lets the EditText still handle the touch for the cursor and focus after
        // the scroll.
        mEtContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mScrollView.smoothScrollTo(0, mMinHeight);
                return false;
            }
        });

        // The @ button is shown only while the content field has focus, since mentions are
        // inserted only into the content.
        mEtContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mAtView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        // Only gaining focus matters here; losing title focus leaves the @ button to the content
        // field's listener.
        mEtTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mAtView.setVisibility(View.GONE);
                }
            }
        });

        // On press the keyboard is hidden; on release the emoji panel is toggled. Both events
        // return true, so the button's own click handling never runs.
        mTvFace.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean result = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (getCurrentFocus() != null) {
                        hideSoftInput(getCurrentFocus().getWindowToken());
                    }
                    result = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    openFace();
                    result = true;
                }
                return result;
            }
        });
        // Sets the date fields to now so the picker opens there, without filling mTvTime, which
        // keeps the deadline counted as unset.
        setTime(Calendar.getInstance());
        // Starts watching layout changes so the keyboard's opening and closing can toggle the tool
        // bar and emoji panel.
        controlKeyboardLayout(findViewById(R.id.asqa_rl_root));
        // Places the emoji keyboard in the ext frame; it stays hidden until openFace shows that
        // frame.
        setEmojiconFragment(false);
    }

    private void addIndexMap(int start, int count) {
        for (Map.Entry<String, Integer> entry : mIndexMap.entrySet()) {
            int index = entry.getValue();
            if (index > start) {
                if (entry.getKey().equals(mCurrUserId)) {
                    mCurrUserId = null;
                    continue;
                }
                // Replacing the value of an existing key does not change the map's structure, so
                // the for-each iteration can continue.
                mIndexMap.put(entry.getKey(), index + count);
            } else if (index == start && !mIsInsertAt) {
                mIndexMap.put(entry.getKey(), index + count);
            }
        }
        // The flag covers only the single insert that set it.
        mIsInsertAt = false;
    }

    /**
     * Keeps mIndexMap in step with count characters removed at start. Mentions after the removed
     * text move left by count, so a mention at 12 becomes 9 when three characters go at 5. A
     * mention that loses any of its "@name" characters is dropped from both mIndexMap and
     * uHashMap.
     */
    private void deleteIndexMap(int start, int count) {
        Iterator<Map.Entry<String, Integer>> it = mIndexMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();
            int index = entry.getValue();
            // A mention starting at or after the end of the removed range moves left by count,
            // while its text stays whole.
            if (index >= start + count) {
                if (entry.getKey().equals(mCurrUserId)) {
                    mCurrUserId = null;
                    // The pre-shifted entry is left at its position once, and the marker is
                    // cleared.
                    continue;
                }
                mIndexMap.put(entry.getKey(), index - count);
            } else if (index + ("@" + uHashMap.get(entry.getKey())).length() > start) {
                uHashMap.remove(entry.getKey());
                // Removes through the iterator; removing from the map directly inside this loop
                // would throw ConcurrentModificationException.
                it.remove();
            }
        }
    }

    /**
     * Any non-empty deadline text is valid; the border and the check mark are updated to match the
     * result.
     */
    private boolean isValidTime() {
        boolean result = false;
        if (!StringUtils.isNull(mTvTime.getText().toString())) {
            mTvTime.setBackgroundResource(R.drawable.shape_button_eeebeb_border);
            mTvOkFlagTime.setVisibility(View.VISIBLE);
            result = true;
        } else {
            mTvOkFlagTime.setVisibility(View.GONE);
            mTvTime.setBackgroundResource(R.drawable.shape_button_d0021b_border);
        }
        return result;
    }

    /**
     * A started AsyncTask cannot run again, so a running task is cancelled and the reference
     * cleared before a new one may run.
     */
    private void stopTask() {
        if (mGetImageTask != null) {
            if (mGetImageTask.getStatus() != AsyncTask.Status.FINISHED) {
                mGetImageTask.cancel(true);
            }
            mGetImageTask = null;
        }
    }

    /**
     * Creates a task only when none exists; resetTask always clears the old one first, so a new
     * instance is executed each time.
     */
    private void startTask(String... strings) {
        if (mGetImageTask == null) {
            mGetImageTask = new GetImageTask();
        }
        mGetImageTask.execute(strings);
    }

    private void resetTask(String... strings) {
        stopTask();
        startTask(strings);
    }

    private List<NetAroundCommunityInfo> mSelectCommunitys;
    /**
     * Callbacks from the community picker: back closes the picker, and submit stores the chosen
     * communities and starts sending.
     */
    private SSOnCommunityChangeListener mCommunitListener = new SSOnCommunityChangeListener() {

        @Override
        public void onBackClicked() {
            hideSelectCommunityFragment();
        }

        @Override
        public void onSumbit(List<NetAroundCommunityInfo> selectedCommunitys) {
            setSelectCommunitys(selectedCommunitys);
            postByQiniu();
        }
    };

    public void setSelectCommunitys(List<NetAroundCommunityInfo> selectCommunitys) {
        mSelectCommunitys = selectCommunitys;
    }

    /**
     * Images chosen for the post; the album result and GetImageTask replace the whole list, while
     * the camera appends to it.
     */
    private ArrayList<ImageItem> mSelectImages = new ArrayList<ImageItem>();
    private GetImageTask mGetImageTask;

    /**
     * Downloads the image at path into FileUtils.SDPATH, naming the file by the current time in
     * milliseconds. Returns null when the directory cannot be created, the server answers other than
     * 200, or the download throws.
     */
    public static File getThumbImageFile(String path) {
        // The download folder is created first; if that fails, null is returned without a request.
        try {
            FileUtils.createSDDir();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // A name from the current millisecond time makes a clash with an existing file unlikely,
        // so the download normally proceeds.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(FileUtils.SDPATH, fileName);
        if (!file.exists()) {
            InputStream is = null;
            FileOutputStream fos = null;
            boolean ok = false;
            try {
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect timeout of 5 seconds.
                conn.setConnectTimeout(5 * 1000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                // Only an HTTP 200 answer is saved; any other code leaves ok false, and the method
                // returns null.
                if (conn.getResponseCode() == 200) {
                    // 获取服务器响应后的输入流对象
                    is = conn.getInputStream();
                    //文件输出流
                    fos = new FileOutputStream(file);
                    // Copies the response to the file in 1024-byte chunks until read returns -1 at
                    // the end of the stream.
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    ok = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("", "download image file error!" + e.getMessage());
            } finally {
                // Both streams are closed whether the copy finished or threw, and each close
                // failure is only logged.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Callers treat null as a failed download and skip that image.
            if (!ok) file = null;
        }
        return file;
    }

    /**
     * 恢复或编辑所需数据从网络加载获取
     */
    private void init() {
        // Loads the post being restarted or edited; onSuccess fills the form under
        // WHAT_QUESTION_GET_DETAIL.
        String url = SSQuestionNet.getInstance().getActionQuestionDetailActivity("activity/getDetailOfActivity/<activityId>/<token>/", mActivityId,
                SSApplication.getInstance().getAdminUser().token);
        requestGet(url, WHAT_QUESTION_GET_DETAIL, true);
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // All five request codes get the same common parameter map from SSGenerateNet; any other
        // code gets null.
        Map<String, String> map = null;
        switch (what) {
            case WHAT_QUESTION_GET_DETAIL:
            case WHAT_GET_AROUND_COMMUNITY_LIST:
            case WHAT_NEW_ACTIVITY:
            case WHAT_RESTART_ACTIVITY:
            case WHAT_UPDATE_ACTIVITY:
                map = SSGenerateNet.getInstance().generateParamExt(null);
                break;
            default:
                break;
        }
        return map;
    }

    /**
     * Date fields shared by the picker, the display and getDeadTime; mMonth is zero-based as in
     * Calendar.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Hour in 24-hour form, matching the picker's 24-hour mode.
     */
    private int mHourDay;
    private int mMinute;

    /**
     * Copies the calendar's date and time into the fields without changing the shown text.
     */
    private void setTime(Calendar c) {
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHourDay = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
    }

    /**
     * Adds delayDay days with at most one month carry, measured against the current month's
     * length. Example: the 28th of a 31-day month plus 7 gives day 35 > 31, so the date becomes
     * the 4th of the next month; in month index 11 the month then reaches 12 > 11 and wraps to
     * month 0 of the next year.
     */
    private void setTime(Calendar c, int delayDay) {
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHourDay = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        mDay = mDay + delayDay;

        int maxDay = c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        if (mDay > maxDay) {
            mMonth += 1;
            mDay -= maxDay;
        }

        if (mMonth > 11) {
            mYear += 1;
            mMonth -= 12;
        }
    }

    /**
     * 设置初始时间
     */
    private void setDateTime() {
        // Resets the deadline to now and shows it, which also makes the deadline count as set.
        Calendar c = Calendar.getInstance();
        setTime(c);
        updateDisplay();
    }

    private boolean isNext() {
        // The community step is shown only when at least one nearby community is known.
        return mAroundCommunity != null && mAroundCommunity.aroundList != null && mAroundCommunity.aroundList.size() != 0;
    }

    /**
     * Uses the community list cached on the user, or asks for it when there is none. A non-empty
     * list switches the title bar action to the next-step label.
     */
    private void initPubCommunityInfo() {
        // Reuses the list cached on the signed-in user, so the request is skipped when that list
        // is already filled.
        mAroundCommunity = SSApplication.getInstance().getAdminUser().pubCommunityInfo;
        if (mAroundCommunity != null && mAroundCommunity.aroundList != null && mAroundCommunity.aroundList.size() != 0) {
            mTbTitle.setExt(R.string.layout_next);
        } else {
            getCommunityList();
        }
    }

    @Override
    public void onSuccess(int what, String json, boolean flag, String data) {

        // Every response is first read as the generic RequestResult envelope; status 1 means
        // success.
        RequestResult<?> net = ExConvert.getInstance().getString2Cls(json, RequestResult.class);

        if (net != null && net.result.status == 1) {

            switch (what) {
                case WHAT_QUESTION_GET_DETAIL:
                    // net.data has no concrete type, so it is turned back into JSON with Gson and
                    // then parsed as the type this request expects.
                    NetQuestion question = ExConvert.getInstance().getString2Cls(
                            new Gson().toJson(net.data), NetQuestion.class);
                    if (question != null) {
                        // Existing images are downloaded to local files in the background, and
                        // GetImageTask draws the row when done; a post without images draws the
                        // empty row now.
                        if (question.images != null && question.images.size() > 0) {
                            String[] urls = new String[question.images.size()];
                            for (int i = 0; i < question.images.size(); i++) {
                                NetImage img = question.images.get(i);
                                urls[i] = SSImageUtil.getInstance().getUrl(img.imageURL);
                            }
                            resetTask(urls);
                        } else {
                            buildSelectedViews();
                        }
                        mEtTitle.setText(question.title);
                        mEtContent.setText(question.desc);
                        // Edit mode shows the stored deadline, parsed from UTC; a missing or
                        // unreadable deadline falls back to now.
                        if (mProposeActivityType == TYPE_EDIT_ACTIVITY) {
                            if (!StringUtils.isNull(question.deadline)) {
                                Date date = getDate(question.deadline);
                                if (date == null) {
                                    setDateTime();
                                } else {
                                    Calendar c = Calendar.getInstance();
                                    c.setTime(date);
                                    setTime(c);
                                    updateDisplay();
                                }
                            } else {
                                setDateTime();
                            }

                            // Both type buttons are hidden and disabled, then only the post's own
                            // type is shown, so the type cannot be changed during an edit.
                            mTvOkFlagTypeAc01.setVisibility(View.GONE);
                            mTvOkFlagTypeAc02.setVisibility(View.GONE);
                            mTvTypeAc01.setVisibility(View.GONE);
                            mTvTypeAc02.setVisibility(View.GONE);
                            mTvTypeAc01.setEnabled(false);
                            mTvTypeAc02.setEnabled(false);
                            mAcType = question.activityType;
                            switch (question.activityType) {
                                case 1:
                                    mTvTypeAc01.setBackgroundResource(R.drawable.shape_button_eeebeb);
                                    mTvTypeAc01.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    mTvTypeAc02.setBackgroundResource(R.drawable.shape_button_eeebeb);
                                    mTvTypeAc02.setVisibility(View.VISIBLE);
                                    break;
                                // A type other than 1 or 2 is shown as type 2, and mAcType is set
                                // to 2 as well.
                                default:
                                    mTvTypeAc02.setBackgroundResource(R.drawable.shape_button_eeebeb);
                                    mTvTypeAc02.setVisibility(View.VISIBLE);
                                    mAcType = 2;
                                    break;
                            }
                            // The title is locked during edits; the edit PUT in post sends no
                            // title.
                            mEtTitle.setEnabled(false);
                        } else {
                            // Restart mode keeps the type selectable and preselects the old one.
                            selectActivityType(question.activityType);
                        }
                    }
                    break;
                case WHAT_GET_AROUND_COMMUNITY_LIST:
                    mAroundCommunity = ExConvert.getInstance().getString2Cls(
                            new Gson().toJson(net.data), NetAroundCommunityList.class);
                    // A non-empty list switches the send button to the "next" label.
                    if (mAroundCommunity != null && mAroundCommunity.aroundList != null && mAroundCommunity.aroundList.size() != 0) {
                        mTbTitle.setExt(R.string.layout_next);
                    }
                    break;
                case WHAT_NEW_ACTIVITY:
                case WHAT_RESTART_ACTIVITY:
                case WHAT_UPDATE_ACTIVITY:
                    // 上传成功
                    NetPostResult ps = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetPostResult.class);
                    mHandler.obtainMessage(MSG_UPLOAD_SUCCESS, ps).sendToTarget();
                    break;
                default:
                    break;
            }
        } else {

            // Every failed response, whatever its request code, goes through MSG_UPLOAD_FAIL,
            // which closes the progress UI.
            if (net == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                mHandler.obtainMessage(MSG_UPLOAD_FAIL, "").sendToTarget();
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status +
                        "}/message:{" + net.result.message + "}");
                // The server's own message is shown as a toast before the fixed failure toast from
                // exMessage.
                SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
                mHandler.obtainMessage(MSG_UPLOAD_FAIL, net.result.message).sendToTarget();
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the combined date and time picker at the stored fields, limited to today through
        // three months ahead.
        Dialog dpt = null;
        switch (id) {
            case DATE_DIALOG_ID:
                dpt = new DateAndTimePickerDialog(this,
                        mDateSetListener,
                        mYear, mMonth, mDay,
                        tcallBack,
                        mHourDay, mMinute, true);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Time time = new Time();
                time.setToNow();
                try {
                    // Time months are zero-based, hence the + 1. Parsing "yyyy-MM-dd" puts the
                    // minimum at midnight today.
                    Date date = sdf.parse(time.year + "-" + (time.month + 1) + "-" + time.monthDay);
                    // SimpleDateFormat is lenient by default, so a month above 12 rolls into the
                    // next year; month index 10 gives month 14, read as February of the next year.
                    Date maxdate = sdf.parse(time.year + "-" + (time.month + 1 + 3) + "-" + time.monthDay);
                    ((DateAndTimePickerDialog) dpt).getDatePicker().setMinDate(date.getTime());
                    ((DateAndTimePickerDialog) dpt).getDatePicker().setMaxDate(maxdate.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
        return dpt;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Activity-managed dialogs are built once, so each showing resets the picker to the
        // current fields.
        switch (id) {
            case DATE_DIALOG_ID:
                ((DateAndTimePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;
        }
    }

    /**
     * The date listener stores the picked date (zero-based month) and refreshes the display and
     * validation.
     */
    private DateAndTimePickerDialog.OnDateSetListener mDateSetListener =
            new DateAndTimePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;

                    updateDisplay();
                }
            };


    /**
     * Assigned in the instance initializer below, which runs when the activity object is built, so
     * it is set before onCreateDialog uses it.
     */
    private DateAndTimePickerDialog.OnTimeSetListener tcallBack;

    {
        tcallBack = new DateAndTimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mHourDay = hourOfDay;
                mMinute = minute;
                updateDisplay();
            }
        };
    }

    /**
     * Formats the deadline sent to the server as year-MM-dd H:m, with month and day padded to two
     * digits and hour and minute not padded; month index 2, day 5, 9:07 gives "-03-05 9:7" after
     * the year.
     */
    private String getDeadTime() {
        return new StringBuilder()
                .append(mYear)
                .append("-")
                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
                .append("-")
                .append((mDay < 10) ? "0" + mDay : mDay)
                .append(" ")
                .append(mHourDay + ":")
                .append(mMinute + "").toString();
    }

    /**
     * The shown text uses its own format with hour and minute suffixes and is never parsed back;
     * getDeadTime builds the value that is sent.
     */
    private void updateDisplay() {
        mTvTime.setText(
                new StringBuilder()
                        .append(mYear)
                        .append("-")
                        .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
                        .append("-")
                        .append((mDay < 10) ? "0" + mDay : mDay)
                        .append(", ")
                        .append(mHourDay + "时")
                        .append(", ")
                        .append(mMinute + "分"));
        isValidTime();
        enableProposeBtn();
    }

    /**
     * Stops a second submission while one is in progress; set just before uploading or posting,
     * cleared when the upload or request fails.
     */
    private boolean hasPost = false;

    /**
     * 获取时间
     *
     * @param time
     * @return
     */
    private Date getDate(String time) {
        // Parses the server's UTC timestamp with a literal Z and milliseconds; an unreadable
        // string gives null and the caller falls back to now.
        Date date = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            date = dateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    @Override
    public void onError(int what, int statusCode, String msg, String data) {
        // Only the three post requests close the progress UI; a failed detail or community request
        // only shows the network error toast.
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode +
                "}/mesaage{" + msg + "}/what{" + what + "}");

        switch (what) {
            case WHAT_NEW_ACTIVITY:
            case WHAT_RESTART_ACTIVITY:
            case WHAT_UPDATE_ACTIVITY:
                mHandler.obtainMessage(MSG_UPLOAD_FAIL, msg).sendToTarget();
                break;
            default:
                break;
        }
        SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
    }

    private float mImgWidth;
    private float mImgHeight;
    private int mTextSize;

    /**
     * 监听键盘弹出
     *
     * @param root
     */
    private void controlKeyboardLayout(final View root) {
        // Treats the keyboard as open when the root view is over 100 px taller than the visible
        // frame. mResized makes each open or close run once, since global layout events fire
        // often. On open the tool bar shows and the emoji panel hides; on close the tool bar stays
        // only while the emoji panel is visible.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int screenHeight = root.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                if (heightDifference > 100) {
                    if (!mResized) {
                        mRlOperator.setVisibility(View.VISIBLE);
                        mFlExt.setVisibility(View.GONE);
                        mTvFace.setBackgroundResource(R.drawable.view_send_face);
                        if (mEtContent.hasFocus()) {
                            // Keeps the content field above the keyboard, but only while the
                            // content field has focus.
                            mScrollView.smoothScrollTo(0, mMinHeight);
                        }
                        mResized = true;
                    }
                } else {
                    if (mResized) {
                        if (mFlExt.getVisibility() == View.VISIBLE) {
                            mRlOperator.setVisibility(View.VISIBLE);
                        } else {
                            mRlOperator.setVisibility(View.GONE);
                        }
                        mTvFace.setBackgroundResource(R.drawable.activity_keyboard);
                        mResized = false;
                    }
                }
            }
        });
    }

    @ViewInject(R.id.asqa_fl_ext)
    private FrameLayout mFlExt;
    @ViewInject(R.id.asqa_tv_face)
    private TextView mTvFace;
    @ViewInject(R.id.asqa_rl_operator)
    private RelativeLayout mRlOperator;
    @ViewInject(R.id.asqa_rl_root)
    private View mVRoot;
    /**
     * Vertical scroll offset used to bring the content field into view.
     */
    private int mMinHeight;
    /**
     * True while the keyboard is judged to be open, as last seen by the layout listener.
     */
    private boolean mResized;

    /**
     * Hides the keyboard through the content field's window token, which works while another field
     * has focus.
     */
    private void forceHideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);
    }

    /**
     * 打开表情
     */
    private void openFace() {
        // isOpenFace tracks which of the emoji panel or the keyboard was last shown by this
        // toggle, and the face button's icon shows the other one.
        if (!isOpenFace) {
            mFlExt.setVisibility(View.VISIBLE);
            forceHideSoftInput();
            mTvFace.setBackgroundResource(R.drawable.activity_keyboard);
            isOpenFace = true;
        } else {
            mFlExt.setVisibility(View.GONE);
            mTvFace.setBackgroundResource(R.drawable.view_send_face);
            showSoftInputForced();
            isOpenFace = false;
        }
    }

    /**
     * The title bar is reset even when the picker was never created. The fragment is only hidden,
     * not removed, so its selection stays available to post.
     */
    public void hideSelectCommunityFragment() {
        setTitlebar(false);
        if (mSelectCommunityFragment != null && !mSelectCommunityFragment.isHidden()) {
            getSupportFragmentManager().beginTransaction()
                    .hide(mSelectCommunityFragment)
                    .commit();
        }
    }

    /**
     * Stores the picker state and switches the labels: "return" and send while picking
     * communities, cancel and "next" otherwise.
     */
    private void setTitlebar(boolean isShowAroundCommunity) {
        this.isShowAroundCommunity = isShowAroundCommunity;
        if (isShowAroundCommunity) {
            mTbTitle.setTitle(R.string.title_propose_rigion, true);
            mTbTitle.getBack().setText(R.string.btn_text_return);
            mTbTitle.setExt(R.string.layout_send);
        } else {
            if (mProposeActivityType == TYPE_EDIT_ACTIVITY) {
                mTbTitle.setTitle(R.string.title_edit_activity, true);
            } else {
                mTbTitle.setTitle(R.string.title_send_add_activity, true);
            }
            mTbTitle.getBack().setText(R.string.layout_cannel);
            mTbTitle.getBack().setText(R.string.layout_cannel);
            mTbTitle.setExt(R.string.layout_next);
        }
    }

    /**
     * The picker is built once with the nearby list as its argument, added into the root container
     * with a back stack entry, and later re-shown with show instead of being rebuilt.
     */
    private void showSelectCommunityFragment() {
        forceHideSoftInput();
        setTitlebar(true);
        if (mSelectCommunityFragment == null) {
            mSelectCommunityFragment = new SelectCommunityFragment();
            mSelectCommunityFragment.setOnCommunityChangedListener(mCommunitListener);

            Bundle bundle = new Bundle();
            bundle.putParcelable(SelectCommunityFragment.EXTRA_AROUND_COMMUNITY, mAroundCommunity);
            mSelectCommunityFragment.setArguments(bundle);
        }

        if (!mSelectCommunityFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.asqa_rl_root, mSelectCommunityFragment)
                    .addToBackStack(null)
                    .commit();
        }

        if (mSelectCommunityFragment.isHidden()) {
            getSupportFragmentManager().beginTransaction()
                    .show(mSelectCommunityFragment)
                    .commit();
        }
    }

    /**
     * commitAllowingStateLoss lets the swap go ahead even if the activity state has already been
     * saved.
     */
    private void setEmojiconFragment(boolean useSystemDefault) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.asqa_fl_ext, EmojiconsFragment.newInstance(useSystemDefault))
                .commitAllowingStateLoss();
    }

    /**
     * A null token, when no view has focus, does nothing.
     */
    public void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * A title of 1 to 16 characters is valid; the border and check mark are updated either way.
     */
    private boolean isValidTitle() {
        int titleLength = mEtTitle.getText().toString().length();
        boolean isTitleOk = (titleLength > 0 && titleLength <= CONSTANT_EDITTEXT_TITLE);
        if (isTitleOk) {
            mTvOkFlagTitle.setVisibility(View.VISIBLE);
            mRlTitle.setBackgroundResource(R.drawable.shape_button_eeebeb_border);
        } else {
            mRlTitle.setBackgroundResource(R.drawable.shape_button_d0021b_border);
            mTvOkFlagTitle.setVisibility(View.GONE);
        }
        return isTitleOk;
    }

    /**
     * Content of 5 to 2000 characters is valid; the border and check mark change like the title's.
     */
    private boolean isValidDesc() {
        int titleLength = mEtContent.getText().toString().length();
        boolean isTitleOk = (titleLength >= CONSTANT_EDITTEXT_CONTENT_MIN
                && titleLength <= CONSTANT_EDITTEXT_CONTENT);
        if (isTitleOk) {
            mTvOkFlagContent.setVisibility(View.VISIBLE);
            mRlContent.setBackgroundResource(R.drawable.shape_button_eeebeb_border);
        } else {
            mTvOkFlagContent.setVisibility(View.GONE);
            mRlContent.setBackgroundResource(R.drawable.shape_button_d0021b_border);
        }
        return isTitleOk;
    }

    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            case MSG_SHOW_PROGRESS:
                // The bar's maximum comes from arg1, which is 100 when the upload reports its
                // start.
                mLoadingProgressBar.setVisibility(View.VISIBLE);
                mLoadingProgressBar.setMax(msg.arg1);
                break;
            case MSG_UPDATE_PROGRESS:
                mLoadingProgressBar.setProgress(msg.arg1);
                break;
            // Builds a NetQuestion that mirrors the new state of the post and sends it to the
            // screens that show it, then closes this one.
            case MSG_UPLOAD_SUCCESS:
                mLoadingProgressBar.setVisibility(View.GONE);
                dissmisCustomDialog();
                FileUtils.clearTempDir(this);
                NetPostResult p = (NetPostResult) msg.obj;
                if (!StringUtils.isNull(p.changeValue)) {
                    new SSFloatView(mContext, p.changeValue).show();
                }

                NetQuestion question = new NetQuestion();
                // An answer without an id (edits) reuses the id of the post being edited.
                if (StringUtils.isNull(p.objId)) {
                    question.objId = mActivityId;
                } else {
                    question.objId = p.objId;
                }
                question.images = p.images;
                question.activityStatus = true;
                // An edit changes only the content, deadline, images and status, so the author,
                // community, type and title stay as they were.
                if (mProposeActivityType == TYPE_EDIT_ACTIVITY) {

                } else {
                    question.activityType = mAcType;
                    NetCreateUser createdBy = new NetCreateUser();
                    createdBy.nickName = SSApplication.getInstance().getAdminUser().userName;
                    createdBy.objId = SSApplication.getInstance().getAdminUser().uid;
                    createdBy.images = SSApplication.getInstance().getAdminUser().userInfo.images;
                    createdBy.authenticationStatus = SSApplication.getInstance().getAdminUser().userInfo.authenticationStatus;
                    createdBy.gender = SSApplication.getInstance().getAdminUser().userInfo.gender;
                    createdBy.roomUnit = SSApplication.getInstance().getAdminUser().userInfo.roomUnit;
                    createdBy.userType = SSApplication.getInstance().getAdminUser().userInfo.userType;
                    createdBy.showUnit = SSApplication.getInstance().getAdminUser().userInfo.showUnit;
                    question.createdBy = createdBy;
                    question.community = SSApplication.getInstance().getAdminUser().userInfo.community;
                    question.category = "neighbourActivity";
                    question.dateCreated = p.dateCreated;
                    // When the server gives no creation time, the current time is formatted in the
                    // same UTC form that getDate reads.
                    if (StringUtils.isNull(p.dateCreated)) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));   //设置时区为UTC
                        String utcTime = dateFormat.format(new Date());
                        question.dateCreated = utcTime;
                    }
                    question.title = mEtTitle.getText().toString().trim();
                }
                question.desc = mEtContent.getText().toString().trim();
                question.deadline = p.deadline;
                // Share data goes out for new posts and restarts only; createdBy, read below, is
                // always set for them in the branch above.
                if (mProposeActivityType != TYPE_EDIT_ACTIVITY) {
                    NetShareDataBean data = new NetShareDataBean();
                    data.obj = p.shareData;
                    NetShareBean share = new NetShareBean();
                    share.feedsId = question.objId;
                    share.feedsType = "activity";
                    share.userId = question.createdBy.objId;

                    data.share = share;
                    if (TYPE_RESTART_ACTIVITY == mProposeActivityType) {
                        if (mFromType == FROM_DETAIL) {
                            DetailActivityQuestionActivity.sendBroadcastShareData(this, data);
                            MainActivity.startNotClearTask(this);
                            MainActivity.sendBroadcastShareData(this, data);
                        } else if (FROM_MY == mFromType) {
                            ActivityItemFragment.sendBroadcastShareData(this, data);
                        }
                    } else {
                        if (FROM_I_WANT == mFromType) {
                            IWantResultActivity.sendBroadcastShareData(this, data);
                        } else {
                            MainActivity.sendBroadcastShareData(this, data);
                        }
                    }
                }
                MainActivity.sendBroadcastOfSelectTabByType(this, 2, 9);
                // Edits update the detail screen and the list item in place; restarts only refresh
                // the list item.
                if (mProposeActivityType == TYPE_EDIT_ACTIVITY) {
                    DetailActivityQuestionActivity.sendBroadcastOfActivityModify(this, question);
                    ActivityItemFragment.sendEditBroadCast(this, mActivityId, question);
                } else {
                    if (TYPE_RESTART_ACTIVITY == mProposeActivityType) {
                        ActivityItemFragment.sendRestartBroadCast(this, question);
                    }
                }
                if (!ExIs.getInstance().isEmpty(mIWantKey)) {
                    IWantResultActivity.sendBroadcastOfRecommend(this);
                }
                finish();
                break;
            case MSG_UPLOAD_FAIL:
                // Allows a retry; the progress bar is reset to 0 for the next attempt.
                hasPost = false;
                mLoadingProgressBar.setVisibility(View.GONE);
                mLoadingProgressBar.setProgress(0);
                dissmisCustomDialog();
                SSToastUtil.getInstance().showRedOnTop(this, R.string.propose_fail);
                break;
            case MSG_SHOW_DATE_DIALOG:
                // The literal 1 is DATE_DIALOG_ID.
                showDialog(1);
                break;
            default:
                break;
        }
    }


    /**
     * Mentioned users in text order, rebuilt by each convertUlist call.
     */
    private ArrayList<NetCreateUser> mUserList = new ArrayList<NetCreateUser>();
    /**
     * Mentioned user ids in text order; index i matches the "@{i}" placeholder in the converted
     * content.
     */
    private ArrayList<String> mUserIdList = new ArrayList<String>();

    /**
     * Mention entries sorted by offset, filled by getUserIdList.
     */
    private List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>();

    private String convertUlist() {
        String etStr = mEtContent.getText().toString();
        mUserList.clear();
        getUserIdList();
        StringBuilder text = new StringBuilder();
        int lastIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            Map.Entry<String, Integer> entry = list.get(i);
            String userId = entry.getKey();
            String username = uHashMap.get(entry.getKey());
            NetCreateUser user = new NetCreateUser();
            user.objId = userId;
            user.nickName = username;
            mUserList.add(user);

            String sub = "@" + username;

            // The end offset of this mention, where the next slice of plain text begins.
            int length = entry.getValue() + sub.length();

            String s = "@{" + i + "}";

            String ss = etStr.substring(lastIndex, entry.getValue());

            lastIndex = length;
            text.append(ss);
            text.append(s);
        }
        text.append(etStr.substring(lastIndex));
        etStr = text.toString();
        ExLog.getInstance().e(TAG, "text:" + text + ",etStr:" + etStr);
        return etStr;
    }

    /**
     * Sorts the mention entries by offset, ascending, so placeholder numbers follow reading order.
     */
    private void getUserIdList() {
        list.clear();
        mUserIdList.clear();
        list.addAll(mIndexMap.entrySet());

        Collections.sort(list,
                new Comparator<Map.Entry<String, Integer>>() {
                    @Override
                    public int compare(Map.Entry<String, Integer> lhs,
                                       Map.Entry<String, Integer> rhs) {
                        // Orders by offset without subtracting, so large values cannot overflow.
                        return lhs.getValue() > rhs.getValue() ? 1 : lhs.getValue() < rhs.getValue() ? -1 : 0;
                    }
                });
        for (Map.Entry<String, Integer> entry : list) {
            mUserIdList.add(entry.getKey());
            Log.d(TAG, "entry" + entry.getKey() + "/" + String.valueOf(entry.getValue()));
        }
    }

    // ------------------------------- onClick ------------------------------------

    @Override
    public void onClick(View v) {
        boolean result = true;
        switch (v.getId()) {
            case R.id.pub_tv_back:
                // Back leaves the form only when the picker is closed; otherwise it just closes
                // the picker.
                if (!isShowAroundCommunity) {
                    exitEdit();
                } else {
                    hideSelectCommunityFragment();
                }
                break;
            case R.id.pub_tv_ext:
                // All three checks run before the result is combined, so every invalid field gets
                // its red border at once.
                boolean titlevalid = isValidTitle();
                boolean descvalid = isValidDesc();
                boolean timevalid = isValidTime();
                if (!(titlevalid && descvalid && timevalid
                        && mSelectImages.size() > 0)) {
                    result = false;
                }
                if (!result) {
                    SSToastUtil.getInstance().showRedOnTop(this, R.string.cannot_propose);
                    hideSoftInput();
                } else {
                    // With nearby communities, the first valid tap opens the picker and a second
                    // tap inside it sends; without any communities the post goes out at once.
                    if (!isShowAroundCommunity) {
                        if (isNext()) {
                            showSelectCommunityFragment();
                        } else {
                            postByQiniu();
                        }
                    } else {
                        postByQiniu();
                    }
                }
                break;
            case R.id.asqa_tv_ac_01:
                selectActivityType(1);
                break;
            case R.id.asqa_tv_ac_02:
                selectActivityType(2);
                break;
            case R.id.asqa_tv_time:
                // 设置活动过期时间
                mHandler.sendEmptyMessage(MSG_SHOW_DATE_DIALOG);
                break;
            case R.id.asqa_tv_at_btn:
                // The chosen user comes back in onActivityResult under
                // REQUEST_CODE_CALL_TO_PERSON.
                CommunityFriendsActivity.startForResult(mActivity, true, REQUEST_CODE_CALL_TO_PERSON);
                break;
            case R.id.asqa_tv_keyboard:
                hideSoftInput();
                // Also hides the emoji panel, so neither keyboard stays open.
                hideFragment();
                break;
            // The two photo options come from the select dialog, which was given this activity as
            // its click listener.
            case R.id.wod_tv_take_photo:
                dismissSelectDialog();
                startTakePhoto();
                break;
            case R.id.wod_tv_get_photo:
                dismissSelectDialog();
                startPicPhoto();
                break;
            default:
                break;
        }
    }

    /**
     * Six images fill the row, and then the add tile is dropped.
     */
    private final static int CONSTANT_IMAGE_MAX = 6;

    /**
     * Compression threads call this so postByQiniu always runs on the UI thread.
     */
    private void notifySendQuestion() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                postByQiniu();
            }
        });
    }

    /**
     * Set once the user has asked to send, so compression threads that finish later try the send
     * again.
     */
    private boolean mIsWillToPost;

    /**
     * True only when every image with a path has been marked compressed; an empty list allows
     * posting at once.
     */
    private boolean canPost() {
        boolean result = true;
        for (ImageItem item : mSelectImages) {
            if (item != null && item.imagePath != null) {
                if (!mCompressMap.get(item.imagePath)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Image path to compression done; written from compression threads and read on the UI thread,
     * hence the synchronized map.
     */
    private Map<String, Boolean> mCompressMap = Collections.synchronizedMap(new HashMap<String, Boolean>());

    /**
     * Can be called again from each compression thread. hasPost stops a repeat once the upload has
     * started, and until canPost is true the progress dialog stays up and nothing is sent. The
     * last compression thread to finish starts the real upload, whose success calls post.
     */
    private void postByQiniu() {
        if (!hasPost) {
            if (!NetUtils.hasNetwork(this)) {
                SSToastUtil.getInstance().showRedOnTop(this, R.string.common_default_net_error);
            } else {
                showCustomDialog(false, getResources().getString(R.string.proposing), false);
                mIsWillToPost = true;
                if (canPost()) {
                    hasPost = true;
                    if (mSelectImages == null || mSelectImages.size() == 0) {
                        post();
                    } else {
                        UploadUtil.getInstance().uploadItems(this, mSelectImages, new SSOnUploadCallback() {
                            @Override
                            public void onStart() {
                                // arg1 of 100 becomes the progress bar maximum.
                                mHandler.obtainMessage(MSG_SHOW_PROGRESS, 100, 0).sendToTarget();
                            }

                            @Override
                            public void onProgress(int v) {
                                ExLog.getInstance().e(TAG, "v:" + v);
                                mHandler.obtainMessage(MSG_UPDATE_PROGRESS, v, 0).sendToTarget();
                            }

                            @Override
                            public void onSuccess(List<UploadImageItem> imgUrls) {
                                // The uploaded image references are kept for post to send.
                                mImageUrls = imgUrls;
                                ExLog.getInstance().e(TAG, "imgUrls:" + mImageUrls);
                                post();
                            }

                            @Override
                            public void onFail(String error) {
                                // Allows another attempt once the failure message has been
                                // handled.
                                hasPost = false;
                                ExLog.getInstance().e(TAG, "onFail:" + error);
                                mHandler.obtainMessage(MSG_UPLOAD_FAIL, error).sendToTarget();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Same rules as the send button's checks but without changing any field borders; only the
     * all-valid case changes the send label's color.
     */
    private void enableProposeBtn() {
        int titleLength = mEtTitle.getText().toString().length();
        boolean titlevalid = (titleLength > 0 && titleLength <= CONSTANT_EDITTEXT_TITLE);
        int descLength = mEtContent.getText().toString().length();
        boolean descvalid = (descLength >= CONSTANT_EDITTEXT_CONTENT_MIN
                && descLength <= CONSTANT_EDITTEXT_CONTENT);
        boolean timevalid = false;
        if (!StringUtils.isNull(mTvTime.getText().toString())) {
            timevalid = true;
        }
        boolean result = (titlevalid && descvalid && timevalid && mSelectImages.size() > 0);
        if (result) {
            mTbTitle.getExt().setTextColor(getResources().getColor(R.color.ss_f7744a));
        }
    }

    /**
     * Downloads the images of a post being restarted or edited into local files and makes them the
     * selected images; failed downloads are left out. When done, the image row is rebuilt on the
     * UI thread.
     */
    class GetImageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showCustomDialog(false);
        }

        @Override
        protected Void doInBackground(String... params) {
            if (params != null && params.length > 0) {
                // The list is replaced on the worker thread, and the UI reads it only after
                // onPostExecute.
                mSelectImages = new ArrayList<ImageItem>();
                mSelectImages.clear();
                for (int i = 0; i < params.length; i++) {
                    File file = getThumbImageFile(params[i]);
                    if (file != null) {
                        ImageItem take = new ImageItem();
                        take.imagePath = file.getAbsolutePath();
                        mSelectImages.add(take);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dissmisCustomDialog();
            // A cancelled task does not redraw the row.
            if (!isCancelled()) {
                buildSelectedViews();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dissmisCustomDialog();
        }
    }

    /**
     * Backspace acts on whichever of the two fields has focus.
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        if (mEtTitle.isFocused()) {
            EmojiconsFragment.backspace(mEtTitle);
        }
        if (mEtContent.isFocused()) {
            EmojiconsFragment.backspace(mEtContent);
        }
    }

    /**
     * The chosen emoji goes into the focused field.
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        if (mEtTitle.isFocused()) {
            EmojiconsFragment.input(mEtTitle, emojicon);
        }
        if (mEtContent.isFocused()) {
            EmojiconsFragment.input(mEtContent, emojicon);
        }
    }

    private HashMap<String, Integer> mIndexMap = new HashMap<String, Integer>();
    private HashMap<String, Drawable> mDrawables = new HashMap<String, Drawable>();
    private HashMap<String, String> uHashMap = new HashMap<String, String>();
    /**
     * Marks the next text change as the insert of a mention, so addIndexMap leaves that mention
     * where it was placed.
     */
    private boolean mIsInsertAt;
    private final static Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_FINISH) {

            } else if (requestCode == REQUEST_CODE_CALL_TO_PERSON) {
                // Id and name of the user picked in CommunityFriendsActivity.
                String userId = data.getStringExtra("extra.user.id");
                String username = data.getStringExtra("extra.user.name");

                // 不能@同一个人
                if (mIndexMap.get(userId) != null) {
                    SSToastUtil.getInstance().showRedOnTop(this,
                            getResources().getString(R.string.cannot_call_to_same_person, username));
                } else {
                    String qname = "@" + username;
                    LogUtil.d(TAG, "qname:" + qname);
                    // The "@name" text is drawn as a bitmap and put on the text through an
                    // ImageSpan, so it shows as one image while the text still holds the full
                    // "@name" characters.
                    if (!mDrawables.containsKey(qname)) {
                        Bitmap bitmap = BitmapUtil.drawText(qname, mTextSize);
                        BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        mDrawables.put(qname, d);
                    }
                    Spannable spannable = spannableFactory.newSpannable(qname);
                    spannable.setSpan(
                            new ImageSpan(mDrawables.get(qname), ImageSpan.ALIGN_BOTTOM),
                            0,
                            qname.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The mention is inserted at the cursor.
                    int index = mEtContent.getSelectionStart();
                    Editable edit = mEtContent.getText();
                    // Map entries and flags must be set before the edit, since the insert runs the
                    // content watcher right away.
                    mIsInsertAt = true;
                    // A mention already at the cursor is moved past the new one in advance and
                    // recorded in mCurrUserId, so addIndexMap does not move it a second time.
                    if (index >= 0 && index < edit.length()) {
                        for (Map.Entry<String, Integer> entry : mIndexMap.entrySet()) {
                            if (entry.getValue() == index) {
                                mCurrUserId = entry.getKey();
                                mIndexMap.put(mCurrUserId, entry.getValue() + spannable.length());
                                break;
                            }
                        }

                        mIndexMap.put(userId, index);
                        uHashMap.put(userId, username);

                        edit.insert(index, spannable);
                    } else {
                        mIndexMap.put(userId, index);
                        uHashMap.put(userId, username);

                        edit.append(spannable);
                    }
                }
            } else {
                // Camera and album results are handled in doPhoto.
                doPhoto(requestCode, data);
            }
        }
    }

    /**
     * Selected activity type, 1 or 2, sent with new posts and restarts.
     */
    private int mAcType;
    private int mFromType;
    private String mTitle;
    private String mContent;
    private int mDefaultDeadLine;

    @ViewInject(R.id.asqa_tv_content_ok_flag)
    private TextView mTvOkFlagContent;
    @ViewInject(R.id.asqa_tv_content_flag)
    private TextView mTvContentFlag;
    @ViewInject(R.id.asqa_tv_title_ok_flag)
    private TextView mTvOkFlagTitle;
    @ViewInject(R.id.asqa_tv_title_flag)
    private TextView mTvTitleFlag;
    @ViewInject(R.id.asqa_tv_time_ok_flag)
    private TextView mTvOkFlagTime;
    @ViewInject(R.id.asqa_rl_title)
    private RelativeLayout mRlTitle;
    @ViewInject(R.id.asqa_rl_content)
    private RelativeLayout mRlContent;
    @ViewInject(R.id.asqa_tv_ac_01_ok_flag)
    private TextView mTvOkFlagTypeAc01;
    @ViewInject(R.id.asqa_tv_ac_02_ok_flag)
    private TextView mTvOkFlagTypeAc02;

    /**
     * 选择活动类型
     *
     * @param type
     */
    private void selectActivityType(int type) {
        // Resets both buttons and then highlights the chosen one; a value other than 1 or 2 is
        // stored but highlights nothing.
        mAcType = type;
        mTvTypeAc01.setBackgroundResource(R.drawable.shape_button_eeebeb);
        mTvTypeAc02.setBackgroundResource(R.drawable.shape_button_eeebeb);
        mTvOkFlagTypeAc01.setVisibility(View.GONE);
        mTvOkFlagTypeAc02.setVisibility(View.GONE);
        switch (type) {
            case 1:
                mTvTypeAc01.setBackgroundResource(R.drawable.shape_button_f7744a);
                mTvOkFlagTypeAc01.setVisibility(View.VISIBLE);
                break;
            case 2:
                mTvTypeAc02.setBackgroundResource(R.drawable.shape_button_f7744a);
                mTvOkFlagTypeAc02.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * File the camera writes to; doPhoto adds it to the images when the capture returns.
     */
    private File mTempCameraFile;

    /**
     * 开始拍照
     */
    private void startTakePhoto() {
        // The capture goes to a file named by the current time, and the result comes back under
        // RESULT_ACTIVITY_SELECT_TAKE_PHOTO.
        mTempCameraFile = Utility.selectPicFromCamera(getApplication(), System.currentTimeMillis() + "",
                this, RESULT_ACTIVITY_SELECT_TAKE_PHOTO);
    }

    /**
     * 开始图片相册
     */
    private void startPicPhoto() {
        // The current images are passed in so the album starts with them selected, with at most
        // MAX_SHOW_NUM allowed.
        AlbumActivity.startForResult(mActivity, 1, MAX_SHOW_NUM, getImageItems());
    }

    private void doPhoto(int requestCode, Intent data) {
        if (requestCode == RESULT_ACTIVITY_SELECT_TAKE_PHOTO) {
            if (mTempCameraFile != null) {
                // Tells the system gallery about the new photo before it is added to the list.
                Utility.notifyCamera(this, mTempCameraFile);
                ImageItem takePhoto = new ImageItem();
                takePhoto.imagePath = mTempCameraFile.getAbsolutePath();
                mSelectImages.add(takePhoto);

                buildSelectedViews();
            }
        } else if (requestCode == RESULT_ACTIVITY_SELECT_PIC_PHOTO) {
            // The album returns the whole selection, which replaces the list; getImageItems puts
            // an empty list in place if the extra was missing.
            mSelectImages = data.getParcelableArrayListExtra("extra.has.selected.album");
            getImageItems();
            buildSelectedViews();
        }
    }

    private void addEmptyView() {
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tv.setLayoutParams(lp);
        // lp was already handed to the view, so setting the margin afterwards still applies.
        lp.leftMargin = 10;
        tv.setTextColor(getResources().getColor(R.color.ss_999999));
        tv.setText(R.string.at_least_a_picture);
        tv.setGravity(Gravity.BOTTOM);
        mLlImages.addView(tv);
    }

    /**
     * Draws an opaque rounded rectangle and then the bitmap with SRC_IN, so only pixels inside the
     * rounded shape remain. Any exception, such as a null bitmap, returns the input unchanged.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float pixels) {
        Bitmap output = null;
        try {
            output = Bitmap.createBitmap(bitmap
                    .getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff000000;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.
                    getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, pixels, pixels, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            canvas.drawBitmap(bitmap, src, rect, paint);
        } catch (Exception e) {
            output = bitmap;
        }
        return output;
    }

    private void showSelectDialog() {
        SSOperationDialog.getInstance().showOperationSelectPhoto(this, this);
    }

    private void dismissSelectDialog() {
        SSOperationDialog.getInstance().dismissSelectPhotoDialog();
    }

    /**
     * Finds the item by equals; -1 when it is absent or null.
     */
    private int getPosition(ImageItem item, ArrayList<ImageItem> items) {
        int result = -1;
        if (item != null) {
            for (int i = 0; i < items.size(); i++) {
                if (item.equals(items.get(i))) {
                    result = i;
                    return i;
                }
            }
        }
        return result;
    }

    private ArrayList<String> generateUrls(ArrayList<ImageItem> items) {
        ArrayList<String> urls = null;
        if (items != null && items.size() != 0) {
            urls = new ArrayList<>();
            for (ImageItem item : items) {
                urls.add("file://" + item.imagePath);
            }
        }
        return urls;
    }

    /**
     * Opens the full-screen viewer at the tapped image's position within the selection.
     */
    private void startImagePageActivity(ImageItem item) {
        int position = getPosition(item, mSelectImages);
        DetailImageActivity.start(mActivity, position, generateUrls(mSelectImages), true);
    }

    /**
     * Scales both sides by newWidth / width, so the aspect ratio is kept; a 400x300 bitmap with
     * newWidth 200 gives 200x150.
     */
    public static Bitmap fitBitmap(Bitmap target, int newWidth) {
        int width = target.getWidth();
        int height = target.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth) / width;
        matrix.postScale(scaleWidth, scaleWidth);
        Bitmap bmp = Bitmap.createBitmap(target, 0, 0, width, height, matrix, true);
        return bmp;

    }

    /**
     * A null item makes the add tile, which opens the photo source dialog; any other item makes a
     * thumbnail with a delete button that starts the image's compression.
     */
    private View createItemView(final ImageItem item) {

        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_as_img_imageview, null);
        final ImageView ivContent = (ImageView) view.findViewById(R.id.iai_iv_content);
        final ImageView ivDel = (ImageView) view.findViewById(R.id.iai_iv_del);
        if (item == null) {
            // 添加按钮
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelectDialog();
                }
            });
        } else {
            view.setTag(item);
            // A path is marked uncompressed only the first time it is seen, so a completed
            // compression is not undone when the row is rebuilt.
            if (item.imagePath != null && mCompressMap.get(item.imagePath) == null) {
                mCompressMap.put(item.imagePath, false);
            }
            FileUtils.showImageItem(item, ivContent, (int) mImgWidth, new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    // Rounds the thumbnail corners with a radius of 10 px.
                    iv.setImageBitmap(getRoundedCornerBitmap(bm, 10));

                    // Compression starts once the thumbnail has loaded and runs on its own thread,
                    // which marks the path in mCompressMap when done. If a send was requested
                    // meanwhile, notifySendQuestion retries it on the UI thread.
                    if (!mCompressMap.get(item.imagePath)) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                File f = FileUtils.compressImageItem(QuestionActivitySendActivity.this, item);
                                if (f != null) {
                                    mCompressMap.put(item.imagePath, true);
                                    if (mIsWillToPost) {
                                        notifySendQuestion();
                                    }
                                }
                            }
                        }).start();
                    }
                }
            });
            ivContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read from the view's tag at tap time.
                    startImagePageActivity((ImageItem) view.getTag());
                }
            });

            ivDel.setImageResource(R.drawable.view_del_flag);
            ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At six images the row had no add tile, so deleting one adds it back; below
                    // six, deleting the last image adds the hint next to the add tile that is
                    // already there. Example: six images, delete one, gives five thumbnails plus
                    // the add tile.
                    if (mSelectImages.size() == CONSTANT_IMAGE_MAX) {
                        mLlImages.removeView(view);
                        mSelectImages.remove(view.getTag());
                        mLlImages.addView(createItemView(null));
                    } else {
                        mLlImages.removeView(view);
                        mSelectImages.remove(view.getTag());
                        if (mSelectImages.size() == 0) {
                            addEmptyView();
                        }
                    }
                }
            });
        }
        return view;
    }

    @ViewInject(R.id.asqa_ll_activity_type)
    private View mTypeView;
    @ViewInject(R.id.asqa_ll_images)
    private LinearLayout mLlImages;
    @ViewInject(R.id.asqa_hsl_images)
    private HorizontalScrollView mSlvImages;
    @ViewInject(R.id.loading_progress)
    private ProgressBar mLoadingProgressBar;

    /**
     * Rebuilds the image row: no images gives the add tile and the hint, one to five give
     * thumbnails followed by the add tile, and six give only thumbnails.
     */
    private void buildSelectedViews() {
        mLlImages.removeAllViews();
        if (mSelectImages == null || mSelectImages.size() == 0) {
            mLlImages.addView(createItemView(null));
            addEmptyView();
        } else if (mSelectImages.size() < CONSTANT_IMAGE_MAX) {
            for (int i = 0; i < mSelectImages.size(); i++) {
                mLlImages.addView(createItemView(mSelectImages.get(i)));
            }
            mLlImages.addView(createItemView(null));
        } else if (mSelectImages.size() == CONSTANT_IMAGE_MAX) {
            for (int i = 0; i < mSelectImages.size(); i++) {
                // Inserting at index i in an empty row keeps the list order.
                mLlImages.addView(createItemView(mSelectImages.get(i)), i);
            }
        }

        enableProposeBtn();
    }

    public void post() {
        final String mTitle = mEtTitle.getText().toString().trim();
        // convertUlist must run before mUserIdList is used, since it rebuilds that list in
        // placeholder order.
        final String conent = convertUlist();
        final String deadline = getDeadTime();
        String url = null;
        if (mProposeActivityType == TYPE_EDIT_ACTIVITY) {
            String params = SSActivityNet.getInstance().getParamQuestionActivityPost(conent, deadline, mImageUrls, mUserIdList);
            url = SSActivityNet.getInstance().replaceActivityIdAndToken("activity/newActivity/<activityId>/<token>/", mActivityId,
                    SSApplication.getInstance().getAdminUser().token);
            requestPutByBody(url, params, WHAT_UPDATE_ACTIVITY, true);
        } else {
            url = SSActivityNet.getInstance().replaceToken("activity/newActivity/<token>/", SSApplication.getInstance().getAdminUser().token);
            List<String> arr = new ArrayList<String>();
            // Communities are read from the picker only if it was ever created; otherwise an empty
            // list is sent.
            if (mSelectCommunityFragment != null) {
                mSelectCommunitys = mSelectCommunityFragment.getSelecteCommunitys();
                if (mSelectCommunitys != null && mSelectCommunitys.size() > 0) {
                    List<NetAroundCommunityInfo> mSelectedCommunitys = mSelectCommunitys;
                    if (mSelectedCommunitys != null && mSelectedCommunitys.size() > 0) {
                        for (int i = 0; i < mSelectedCommunitys.size(); i++) {
                            arr.add(mSelectedCommunitys.get(i).id);
                        }
                    }
                }
            }
            String params = SSActivityNet.getInstance().getParamQuestionActivityPost(mTitle, conent,
                    mAcType, deadline, mImageUrls, arr, mUserIdList, mIWantKey);
            requestPostByBody(url, params, WHAT_NEW_ACTIVITY, true);
        }
    }

    /**
     * Filled by the upload's success callback before post runs.
     */
    private List<UploadImageItem> mImageUrls;

    /**
     * Puts an empty list in place when the field is null, so callers always get a list.
     */
    private ArrayList<ImageItem> getImageItems() {
        if (mSelectImages == null) {
            mSelectImages = new ArrayList<>();
        }
        return mSelectImages;
    }

    /**
     * Removes only the first image whose path matches.
     */
    private void removeImageItem(String path) {
        int size = mSelectImages.size();
        for (int i = 0; i < size; i++) {
            ImageItem item = mSelectImages.get(i);
            if (item.imagePath.equals(path)) {
                mSelectImages.remove(i);
                break;
            }
        }
    }

    /**
     * Id of the mention moved in advance during an insert; addIndexMap or deleteIndexMap skips it
     * once and clears it.
     */
    private String mCurrUserId;


    /**
     * Removes the tracked fragment, if any, and always hides the emoji panel frame.
     */
    private void hideFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurFragment != null) {
            ft.remove(mCurFragment).commit();
            mCurFragment = null;
        }

        mFlExt.setVisibility(View.GONE);
    }

}

/*
 * Lets the signed-in user compose a post: free text with "@name" mention chips, emoji, up to six
 * images and optional prefilled tags or topic. Mentions are tracked outside the text: mIndexMap
 * holds each mentioned user's chip start offset and uHashMap holds the name. The TextWatcher keeps
 * those offsets in step with every edit through deleteIndexMap and addIndexMap. Publishing asks
 * for a range, then builds a NetPublishInfo with mentions rewritten as "@{i}" placeholders, stores
 * it in SSDraftBox, broadcasts a tab switch and a draft refresh, and finishes. Network results
 * arrive through the ExNetIble callbacks and reach the UI as mHandler messages handled in
 * exMessage.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExMD5;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainDataOfTag;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCreateUser;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetNoDataBean;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetParentCommList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPostResult;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPublishInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetTag;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.FragmentQuestionSub;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.CommunityFriendsActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSDraftBox;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSQuestionUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.BitmapUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.FileUtils;
import com.selvoza.android.sixsixneighborhoods.util.ext.StringUtils;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSFloatView;
import com.selvoza.android.sixsixneighborhoods.widget.SSGenerateDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSOperationDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSPubRangeDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;
import com.selvoza.android.sixsixneighborhoods.widget.ext.RoundRectImageView;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.AlbumActivity;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean.ImageItem;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.OnEmojiconClickedListener;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.litepal.util.LogUtil;

public class QuestionPublicSendActivity extends SSBaseActivity implements
		ExNetIble, View.OnClickListener, OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	/**
	 * TAG also prefixes every extra key below, so the keys cannot collide with extras other
	 * screens put into the same Intent.
	 */
	public static final String TAG = QuestionPublicSendActivity.class
			.getSimpleName();
	/**
	 * Handler "what" codes, consumed in exMessage. MSG_SHOW_PROGRESS sets the progress bar maximum
	 * from msg.arg1, and MSG_UPDATE_PROGRESS sets its progress from msg.arg1.
	 */
	private static final int MSG_SHOW_PROGRESS = 10001;
	private static final int MSG_UPDATE_PROGRESS = 10002; 										// 修改图片进度
	private static final int MSG_UPLOAD_SUCCESS = 10003; 										// 上传成功
	private static final int MSG_UPLOAD_FAIL = 10004; 											// 上传失败
	private static final int MSG_UPDATE_SELECT_COMMUNITY = 10005; 								// 更新选择的小区

	// 跳转参数
	public static final String EXTRA_QA_CATEGORY = TAG
			+ "_extra.qa.category";
	/**
	 * These keys are written by the static start methods and read back in exInitBundle; an absent
	 * key reads back as null.
	 */
	private static final String EXTRA_TITLE = TAG + "_extra.qa.title";
	private static final String EXTRA_HINT = TAG + "_extra.qa.hint";
	private static final String EXTRA_I_WANT_KEY = TAG + "_extra.want.key";
	private static final String EXTRA_I_TOPIC_ID = TAG + "_extra.topic.id";
	private static final String EXTRA_I_TOPIC_TITLE = TAG
			+ "_extra.topic.title";

	/**
	 * Only startDefault writes these two keys, to prefill the text box and the selected tags.
	 */
	private static final String EXTRA_DETAUL_CONTENT = TAG
			+ "_extra.default.content";
	private static final String EXTRA_DETAUL_TAGS = TAG
			+ "_extra.default.tags";

	/**
	 * Both bounds are inclusive. The TextWatcher measures the trimmed text, while isValidDesc
	 * measures the untrimmed text.
	 */
	private static final int MAX_LENGTH = 2000;
	private static final int MIN_LENGTH = 1;

	/**
	 * Request codes for results. onActivityResult handles 4 and 6 itself and passes every other
	 * code to doPhoto, which acts only on 1 and 3.
	 */
	private static final int RESULT_ACTIVITY_SELECT_PIC_PHOTO = 1;
	private static final int REQUEST_CODE_CALL_TO_PERSON = 4;
	private static final int RESULT_ACTIVITY_SELECT_TAKE_PHOTO = 3;
	private static final int REQUEST_CODE_GO_DETAIL_IMAGE = 6;

	// 图片控制相关
	private static final int CONSTANT_IMAGE_MAX = 6; 											// 图片最大数量

	@ViewInject(R.id.asqa_et_content)
	private EditText mEtContent;

	@ViewInject(R.id.pub_max_length)
	private TextView mMaxLengthText;

	private String mTitle;
	private String mHint;
	private String mCategory;
	private String mIWantKey;
	private String mTopicId;
	private String mTopicTitle;
	private String mContent;

	@ViewInject(R.id.loading_progress)
	private ProgressBar mLoadingProgressBar;

	@ViewInject(R.id.cb_only_self_community)
	private CheckBox mOnlySelfCheck; 															// 仅同小区可见

	@ViewInject(R.id.ll_selected_images)
	private LinearLayout mSelectedImages; 														// 选中图片容器

	@ViewInject(R.id.ll_face_container)
	private View mFaceContainer; 																// 表情内容容器

	@ViewInject(R.id.face)
	private ImageView mFaceView; 																// 表情选择按钮

	@ViewInject(R.id.call_to_person)
	private View mAtView;

	@ViewInject(R.id.pub_bar_title)
	private SSTittleBar mTbTitle;

	@ViewInject(R.id.photo_btn)
	private ImageView mPhotoBtn; 																// 照片选择按钮

	@ViewInject(R.id.pub_send_click_view)
	private View mSendClickView;

	/**
	 * The album result can replace this list wholesale. getImageItems puts back an empty list if
	 * that result carried none.
	 */
	private ArrayList<ImageItem> mSelectImages = new ArrayList<ImageItem>(); 					// 已选图片列表
	/**
	 * Set by startTakePhoto and read in doPhoto once the camera returns, so it must survive until
	 * the result arrives.
	 */
	private File mTempCameraFile; 																// 摄像头文件 -- 调用系统相机时的临时File路径
	private HashMap<String, Integer> mIndexMap = new HashMap<String, Integer>(); 				// 提问时@人的索引
	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
	private int mTextSize;
	private HashMap<String, Drawable> mDrawables = new HashMap<String, Drawable>();
	/**
	 * Maps userId to the display name. Together with mIndexMap this gives each chip's extent: the
	 * offset plus the length of "@" + name.
	 */
	private HashMap<String, String> uHashMap = new HashMap<String, String>();
	/**
	 * Names an existing chip whose offset onActivityResult has already pushed past a newly
	 * inserted chip. The next add or delete pass skips shifting that chip once and then clears
	 * this field.
	 */
	private String mCurrUserId; 																// 当前修改的userId
	private ArrayList<NetCreateUser> mUserList = new ArrayList<NetCreateUser>();
	/**
	 * Mentioned user ids in text order, appended by getUserIdList and sent with the draft.
	 */
	private ArrayList<String> mUserIdList = new ArrayList<String>();
	/**
	 * Scratch list of mIndexMap entries, sorted by offset in getUserIdList and walked by
	 * convertUlist.
	 */
	private List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>();
	/**
	 * Becomes null when the Intent has no tags extra; generateTagIdList checks for emptiness
	 * before iterating.
	 */
	private ArrayList<TBMainDataOfTag> mSelectTags = new ArrayList<TBMainDataOfTag>(); 			// 已选标签列表
	/**
	 * NetTag copies of the selected tags, rebuilt by generateTagIdList and attached to the
	 * NetQuestion built after a successful upload.
	 */
	private List<NetTag> mTags;

	/**
	 * Maps image path to whether its compressed copy is ready. The map is synchronized because
	 * background compression threads write to it while the UI thread reads it.
	 */
	private Map<String, Boolean> mCompressMap = Collections.synchronizedMap(new HashMap<String, Boolean>()); 					// 压缩对应map
	/**
	 * Toggled by the global layout listener in controlKeyboardLayout when the soft keyboard
	 * appears or disappears.
	 */
	private boolean mResized; 																	// 输入法是否弹出
	private boolean mIsOpenFace = false;
	/**
	 * Set just before a chip is inserted, so that addIndexMap leaves alone the new entry sitting
	 * exactly at the insert position.
	 */
	private boolean mIsInsertAt;

	private boolean mIsValidTags = true; 														// 是否有有效的标签

	/**
	 * Opens the screen with no extras, so title, hint and category stay null. Nothing opens unless
	 * the "authPostQuestion" permission check passes.
	 */
	public static void start(Activity activity) {
		if (SSAuthValidateUtil.getInstance().checkPermissionAndStartActivity(
				activity, "authPostQuestion")) {
			ExActivity.getInstance(activity).start(
					QuestionPublicSendActivity.class);
		}
	}

	/**
	 * This overload and the next add null defaults and chain down to the seven-argument version.
	 */
	public static void start(Activity activity, String title, String hint,
			String category) {
		start(activity, title, hint, category, null, null);
	}

	public static void start(Activity activity, String title, String hint,
			String category, String topicId, String topicTitle) {
		start(activity, title, hint, category, null, topicId, topicTitle);
	}

	/**
	 * Empty wantKey, topicId or topicTitle values are left out of the bundle rather than stored as
	 * empty strings.
	 */
	public static void start(Activity activity, String title, String hint,
			String category, String wantKey, String topicId, String topicTitle) {
		if (SSAuthValidateUtil.getInstance().checkPermissionAndStartActivity(
				activity, "authPostQuestion")) {
			Bundle bundle = new Bundle();
			bundle.putString(EXTRA_TITLE, title);
			bundle.putString(EXTRA_HINT, hint);
			bundle.putString(EXTRA_QA_CATEGORY, category);
			if (!ExIs.getInstance().isEmpty(wantKey)) {
				bundle.putString(EXTRA_I_WANT_KEY, wantKey);
			}

			if (!ExIs.getInstance().isEmpty(topicId)) {
				bundle.putString(EXTRA_I_TOPIC_ID, topicId);
			}

			if (!ExIs.getInstance().isEmpty(topicTitle)) {
				bundle.putString(EXTRA_I_TOPIC_TITLE, topicTitle);
			}

			ExActivity.getInstance(activity).start(
					QuestionPublicSendActivity.class, bundle);
		}
	}

	/**
	 * Same as the full start method, but it can prefill the text box and the tag selection instead
	 * of naming a topic.
	 */
	public static void startDefault(Activity activity, String title,
			String hint, String category, String wantKey,
			String content, ArrayList<TBMainDataOfTag> tags) {
		if (SSAuthValidateUtil.getInstance().checkPermissionAndStartActivity(
				activity, "authPostQuestion")) {
			Bundle bundle = new Bundle();
			bundle.putString(EXTRA_TITLE, title);
			bundle.putString(EXTRA_HINT, hint);
			bundle.putString(EXTRA_QA_CATEGORY, category);
			if (!ExIs.getInstance().isEmpty(wantKey)) {
				bundle.putString(EXTRA_I_WANT_KEY, wantKey);
			}

			if (!StringUtils.isNull(content)) {
				bundle.putString(EXTRA_DETAUL_CONTENT, content);
			}
			
			if(!ExIs.getInstance().isEmpty(tags)){
				bundle.putParcelableArrayList(EXTRA_DETAUL_TAGS, tags);
			}

			ExActivity.getInstance(activity).start(
					QuestionPublicSendActivity.class, bundle);
		}
	}
	
	/**
	 * mScroe holds the score from the statistics request and stays -1 until a successful reply.
	 * mSelectScore is the score placed into the draft.
	 */
	private int mScroe = -1;
	private int mSelectScore = 0;

	@Override
	protected int exInitLayout() {

		return R.layout.activity_send_question;
	}

	@Override
	protected void exInitBundle() {
		// Copies every launch parameter into fields before exInitView uses mTitle and mHint. It
		// also hands this activity, which implements ExNetIble, to initIble.
		Intent intent = getIntent();
		if (intent != null) {
			mTitle = intent.getStringExtra(EXTRA_TITLE);
			mHint = intent.getStringExtra(EXTRA_HINT);
			mCategory = intent.getStringExtra(EXTRA_QA_CATEGORY);
			mIWantKey = intent.getStringExtra(EXTRA_I_WANT_KEY);
			mTopicId = intent.getStringExtra(EXTRA_I_TOPIC_ID);
			mTopicTitle = intent.getStringExtra(EXTRA_I_TOPIC_TITLE);
			mSelectTags = intent.getParcelableArrayListExtra(EXTRA_DETAUL_TAGS);
			mContent = intent.getStringExtra(EXTRA_DETAUL_CONTENT);
		}

		initIble(this, null, null);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open emoji panel first; only a second press goes through the exit
		// confirmation.
		if (mIsOpenFace) {
			handleFace(false);
		} else {
			exitEdit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private boolean isNull(String str) {
		return str == null || "".equals(str);
	}

	/**
	 * Finishes at once when there is no text and no image. Otherwise it asks for confirmation, and
	 * only the right-hand button finishes.
	 */
	private void exitEdit() {
		forceHideSoftInput();
		String content = mEtContent.getText().toString();
		if (isNull(content) && mSelectImages.size() == 0) {

			finish();

		} else {
			SSGenerateDialog.getInstance().showOperation(this,
					R.string.exit_edit, R.string.cancel, R.string.ok,
					new SSDialogCallback() {

						@Override
						public void onClick(int code, Object obj) {
							if (code == SSDialogCallback.DIALOG_RIGHT) {
								QuestionPublicSendActivity.this.finish();
							}
						}

					});
		}
	}

	private void showSelectDialog() {
		forceHideSoftInput();
		SSOperationDialog.getInstance().showOperationSelectPhoto(this, this);
	}

	private void dismissSelectDialog() {
		SSOperationDialog.getInstance().dismissSelectPhotoDialog();
	}

	/**
	 * Returns null when tags are disabled or none are selected. Otherwise it returns the tag ids
	 * in selection order and, as a side effect, rebuilds mTags to match.
	 */
	private List<String> generateTagIdList() {
		List<String> tags = null;
		if (mIsValidTags && !ExIs.getInstance().isEmpty(mSelectTags)) {
			mTags = new ArrayList<NetTag>();
			mTags.clear();
			tags = new ArrayList<String>();
			for (TBMainDataOfTag tag : mSelectTags) {
				tags.add(tag.getObjId());
				
				NetTag nt = new NetTag();
				nt.objId = tag.getObjId();
				nt.value = tag.getValue();
				mTags.add(nt);
			}
		}

		return tags;
	}

	@Override
	protected void exInitView() {

		// Chip bitmaps are drawn at this pixel size so that mentions line up with the typed text.
		mTextSize = getResources().getDimensionPixelSize(
				R.dimen.reply_edittext_size);

		mPhotoBtn.setOnClickListener(this);

		mFaceView.setOnClickListener(this); 													// 表情选择

		mTbTitle.setTitle(mTitle, true);
		mTbTitle.setExt(R.string.layout_send, true, this);
		mEtContent.setHint(mHint);

		mTbTitle.getBack().setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.view_btn_close), null,
				null, null);

		mTbTitle.getBack().setPadding(
				ExConvert.getInstance().getDip2Px(mContext, 15), 0, 0, 0);

		mTbTitle.getBack().setOnClickListener(this);
		mSendClickView.setOnClickListener(this);

		mTbTitle.getExt().setTextColor(
				getResources().getColorStateList(
						R.color.ss_title_bar_pub_tv_color_selector));
		// Send starts disabled. afterTextChanged turns it on once the trimmed text is 1 to 2000
		// characters long.
		mTbTitle.getExt().setEnabled(false);
		mEtContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// A replacement is applied as a delete followed by an insert at the same start.
				// For example, replacing 3 characters at offset 5 with 2 first moves later chips
				// left by 3, then right by 2.
				if (before > 0) {
					deleteIndexMap(start, before);
				}
				if (count > 0) {
					addIndexMap(start, count);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Once the trimmed text is over the limit, the counter shows the overflow as a
				// negative number: 2005 characters displays "-5".
				int count = s.toString().trim().length();
				if (count > MAX_LENGTH) {
					mMaxLengthText.setVisibility(View.VISIBLE);
					mMaxLengthText.setText(String.valueOf(MAX_LENGTH - count));
				} else {
					mMaxLengthText.setVisibility(View.GONE);
				}

				enableProposeBtn((count >= MIN_LENGTH && count <= MAX_LENGTH));

			}

		});

		// Watches the keyboard so the emoji panel and the keyboard never show at the same time,
		// then loads the emoji picker into its container.
		controlKeyboardLayout(findViewById(R.id.root_layout));
		setEmojiconFragment(false);

		mAtView.setOnClickListener(this);
		
		// Only the "question" category asks the server for the user's score.
		if ("question".equals(mCategory)) {
			getUserScore();
		}
		
		mSelectScore = 0;
	}

	/********** at ****************************/
	private void addIndexMap(int start, int count) {
		// Chips after the insert point move right by count. A chip exactly at the insert point
		// also moves, because the typed text lands in front of it, unless the insertion is the new
		// chip itself. Example: a chip at 10 with 3 characters typed at 4 moves to 13.
		for (Map.Entry<String, Integer> entry : mIndexMap.entrySet()) {
			int index = entry.getValue();
			if (index > start) {
				if (entry.getKey().equals(mCurrUserId)) {
					mCurrUserId = null;
					continue;
				}
				mIndexMap.put(entry.getKey(), index + count);
			} else if (index == start) {
				if (!mIsInsertAt) {
					mIndexMap.put(entry.getKey(), index + count);
				}
			}
		}
		// The new-chip exemption lasts for exactly one insertion.
		mIsInsertAt = false;
	}

	/**
	 * A deletion that takes any of a chip's "@name" text is taken as removing that whole chip, so
	 * its id and name are dropped. Chips after the deletion shift left by the deleted count.
	 */
	private void deleteIndexMap(int start, int count) {
		Iterator<Map.Entry<String, Integer>> it = mIndexMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Integer> entry = it.next();
			int index = entry.getValue();
			// This chip lies wholly after the deleted range. Example: a chip at 20 with 5
			// characters deleted from offset 10 moves to 15.
			if (index >= start + count) {
				if (entry.getKey().equals(mCurrUserId)) {
					mCurrUserId = null;
					continue;
				}
				mIndexMap.put(entry.getKey(), index - count);
			} else {
				// The chip starts before the range ends and reaches past its start, so the two
				// overlap. Example: "@Ann" at 3 covers 3 to 6, so a deletion starting at 6 drops
				// it but one starting at 7 does not. Removing through the iterator avoids a
				// ConcurrentModificationException.
				if (index + ("@" + uHashMap.get(entry.getKey())).length() > start) {
					uHashMap.remove(entry.getKey());
					it.remove();
				}
			}
		}
	}

	/********* at END ******************************/
	private ArrayList<ImageItem> getImageItems() {
		// Puts back an empty list when the album result carried no selection, so callers can call
		// size() without a null check.
		if (mSelectImages == null) {
			mSelectImages = new ArrayList<ImageItem>();
		}
		return mSelectImages;
	}

	private void startPicPhoto() {
		// Hands the album the current selection and the six-image cap, so the album can show what
		// is already picked.
		AlbumActivity.startForResult(mActivity,
				RESULT_ACTIVITY_SELECT_PIC_PHOTO, CONSTANT_IMAGE_MAX,
				getImageItems());
	}

	private void startTakePhoto() {
		// The current time in milliseconds serves as the photo file name. The file returned here
		// is kept for doPhoto.
		mTempCameraFile = Utility.selectPicFromCamera(getApplication(),
				System.currentTimeMillis() + "", this,
				RESULT_ACTIVITY_SELECT_TAKE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CALL_TO_PERSON) {

				String userId = data
						.getStringExtra("extra.user.id");
				String username = data
						.getStringExtra("extra.user.name");

				// The same user can be mentioned only once per post; a repeat gets a toast and
				// nothing is inserted.
				if (mIndexMap.get(userId) != null) {

					SSToastUtil
							.getInstance()
							.showRedOnTop(
									this,
									getResources().getString(
											R.string.cannot_call_to_same_person,
											username));
					return;
				}
				String qaname = "@" + username;
				LogUtil.d(TAG, "qname:" + qaname);
				if (!mDrawables.containsKey(qaname)) {
					Bitmap bitmap = BitmapUtil.drawText(qaname, mTextSize);
					BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
					d.setBounds(0, 0, d.getIntrinsicWidth(),
							d.getIntrinsicHeight());
					mDrawables.put(qaname, d);
				}

				// The image span covers the whole "@name" text. The chip therefore shows as one
				// picture, while the underlying text keeps the length that deleteIndexMap and
				// convertUlist count on.
				Spannable spannable = spannableFactory.newSpannable(qaname);
				spannable.setSpan(new ImageSpan(mDrawables.get(qaname), 0), 0,
						qaname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				int index = mEtContent.getSelectionStart();// 获取光标所在位置
				Editable edit = mEtContent.getText();

				mIsInsertAt = true;

				// A cursor at or past the end appends the chip. For example, in an empty box the
				// cursor is at 0, which equals the length, so the chip is appended and offset 0 is
				// recorded.
				if (index < 0 || index >= edit.length()) {
					mIndexMap.put(userId, index);
					uHashMap.put(userId, username);
					edit.append(spannable);
				} else {
					// If another chip starts at the cursor, it is moved right by the new chip's
					// length now and noted in mCurrUserId, so that addIndexMap does not move it a
					// second time.
					for (Map.Entry<String, Integer> entry : mIndexMap
							.entrySet()) {
						int i = entry.getValue();
						if (i == index) {
							mCurrUserId = entry.getKey();
							mIndexMap.put(mCurrUserId, entry.getValue()
									+ spannable.length());
							break;
						}
					}

					mIndexMap.put(userId, index);
					uHashMap.put(userId, username);
					edit.insert(index, spannable);// 光标所在位置插入文字
				}
			}

			else if (requestCode == REQUEST_CODE_GO_DETAIL_IMAGE) {
				ArrayList<CharSequence> deleteIndex = data
						.getCharSequenceArrayListExtra(DetailImageActivity.EXTRA_DELETE_RESULT);
				ArrayList<ImageItem> removeItem = new ArrayList<ImageItem>();
				if (!ExIs.getInstance().isEmpty(mSelectImages)
						&& !ExIs.getInstance().isEmpty(deleteIndex)) {
					for (int i = 0; i < mSelectImages.size(); i++) {
						ImageItem imageItem = mSelectImages.get(i);
						if (deleteIndex.contains("file://"
								+ imageItem.imagePath)) {
							removeItem.add(imageItem);
						}
					}
					mSelectImages.removeAll(removeItem);
					addViews();
				}

			} else
				doPhoto(requestCode, data);
		}
	}

	// 选择照片/照相
	private void doPhoto(int requestCode, Intent data) {
		// A camera shot is appended to the selection, while an album result replaces the whole
		// selection with what was picked there.
		if (requestCode == RESULT_ACTIVITY_SELECT_TAKE_PHOTO) {
			if (mTempCameraFile != null) {
				Utility.notifyCamera(this, mTempCameraFile); // 通知系统扫描新拍摄的照片文件
				ImageItem takePhoto = new ImageItem();
				takePhoto.imagePath = mTempCameraFile.getAbsolutePath();
				mSelectImages.add(takePhoto);
				buildSelectedViews();
			}
		} else if (requestCode == RESULT_ACTIVITY_SELECT_PIC_PHOTO) {
			mSelectImages = data
					.getParcelableArrayListExtra("extra.has.selected.album");
			getImageItems();
			buildSelectedViews();

		}
	}

	private void setCameraBtn() {
		// Disables the photo button exactly when the six-image cap is reached.
		if (mSelectImages.size() == CONSTANT_IMAGE_MAX) {
			mPhotoBtn.setEnabled(false);
		} else {
			mPhotoBtn.setEnabled(true);
		}
	}

	private void buildSelectedViews() {
		// Rebuilds the photo button state and the image strip after the selection changes.
		mFaceContainer.setVisibility(View.GONE); 												// 添加图片时，需要隐藏表情选择界面
		setImage();
		addViews();
	}

	/**
	 * Finds an item by equals() and returns -1 for a null or absent item. DetailImageActivity
	 * receives this value as the starting page.
	 */
	private int getPosition(ImageItem item, ArrayList<ImageItem> items) {
		if (item != null) {
			for (int i = 0; i < items.size(); i++) {
				if (item.equals(items.get(i))) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Returns null rather than an empty list when there are no items.
	 */
	private ArrayList<String> generateUrls(ArrayList<ImageItem> items) {
		ArrayList<String> urls = null;
		if (items != null && items.size() != 0) {
			urls = new ArrayList<String>();
			for (ImageItem item : items) {
				urls.add("file://" + item.imagePath);
			}
		}

		return urls;
	}

	private void startImagePageActivity(ImageItem item) {
		int position = getPosition(item, mSelectImages);

		DetailImageActivity.startForResult(mActivity, position,
				generateUrls(mSelectImages), true, REQUEST_CODE_GO_DETAIL_IMAGE);

	}

	/**
	 * Below the cap the strip holds one tile per image plus a trailing "add" tile; at the cap it
	 * has no add tile. Example: 3 images give 4 tiles, and 6 images give 6 tiles.
	 */
	private void addViews() {
		mSelectedImages.removeAllViews();
		if (mSelectImages == null || mSelectImages.size() == 0) {
			mSelectedImages.addView(createItemView(null));
		} else {
			if (mSelectImages.size() < CONSTANT_IMAGE_MAX) {
				for (int i = 0; i < mSelectImages.size(); i++) {
					mSelectedImages.addView(createItemView(mSelectImages.get(i)));
				}

				mSelectedImages.addView(createItemView(null));
			} else if (mSelectImages.size() == CONSTANT_IMAGE_MAX) {
				for (int i = 0; i < mSelectImages.size(); i++) {
					mSelectedImages.addView(createItemView(mSelectImages.get(i)), i);
				}
			}
		}

		setSelectedImgMargin();
	}

	/**
	 * The first tile gets 21dp on the left, the last gets 15dp left and 21dp right, and the others
	 * get 15dp left. A lone tile takes only the first-tile margins. Each child must be a
	 * RelativeLayout with LinearLayout params.
	 */
	private void setSelectedImgMargin() {
		for (int i = 0; i < mSelectedImages.getChildCount(); i++) {
			RelativeLayout child = (RelativeLayout) mSelectedImages.getChildAt(i);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child
					.getLayoutParams();
			if (i == 0) {
				params.setMargins(
						ExConvert.getInstance().getDip2Px(this, 21), 0, 0, 0);
			} else if (i == mSelectedImages.getChildCount() - 1) {
				params.setMargins(
						ExConvert.getInstance().getDip2Px(this, 15),
						0,
						ExConvert.getInstance().getDip2Px(this, 21),
						0);
			} else {
				params.setMargins(
						ExConvert.getInstance().getDip2Px(this, 15), 0, 0,
						0);
			}
		}
	}

	/**
	 * A null item yields the "add" tile, whose tap opens the photo source dialog. A real item
	 * yields a thumbnail, whose tap opens the viewer and whose delete badge removes it.
	 */
	private View createItemView(final ImageItem item) {
		final View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.item_published_grida_big, null);
		final RoundRectImageView image = (RoundRectImageView) convertView
				.findViewById(R.id.item_grid_image);
		final ImageView delImage = (ImageView) convertView
				.findViewById(R.id.item_grid_del);

		image.setTag(item);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() == null) {
					showSelectDialog();
				} else {
					if (!Utility.isFastClick()) {
						startImagePageActivity((ImageItem) v.getTag());
					}

				}
			}
		});

		if (item == null) {
			image.setImageResource(R.drawable.icon_add_img);
			delImage.setVisibility(View.GONE);
		} else {
			// Marks a path as not yet compressed the first time it gets a tile, so that canPost
			// treats it as pending.
			if (item.imagePath != null
					&& mCompressMap.get(item.imagePath) == null) {
				mCompressMap.put(item.imagePath, false);
			}

			delImage.setTag(item); 															// 图片填充
			FileUtils.showImageItem(item, image, 240,
					new BitmapAjaxCallback() {
						@Override
						public void callback(String url, final ImageView iv,
								final Bitmap bm, AjaxStatus status) {
							// Rotates the view by the degree that SSImageUtil reads for the file,
							// so camera photos display upright.
							int degree = SSImageUtil
									.readPictureDegree(item.imagePath); 					//当前图片旋转角度
							iv.setRotation(degree); 									// 设置图片旋转角度
							iv.setImageBitmap(bm);

							// Compression runs off the UI thread after the thumbnail loads; the
							// path is flipped to ready only when a file comes back.
							if (!mCompressMap.get(item.imagePath)) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										File f = FileUtils.compressImageItem(
												QuestionPublicSendActivity.this,
												item);
										if (f != null) {
											mCompressMap.put(item.imagePath,
													true);
										}
									}
								}).start();
							}
						}
					});

			delImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// At the cap the strip had no add tile, so one is appended after the removal.
					// Example: going from 6 images to 5 leaves 5 thumbnails plus the add tile.
					if (mSelectImages.size() == CONSTANT_IMAGE_MAX) {
						mSelectedImages.removeView(convertView);
						mSelectImages.remove(v.getTag());
						mSelectedImages.addView(createItemView(null));
					} else {
						mSelectedImages.removeView(convertView);
						mSelectImages.remove(v.getTag());
					}

					if (mSelectImages.size() <= 0) // 显示图片
						mPhotoBtn.setSelected(false);

					setSelectedImgMargin();
				}
			});
		}
		return convertView;
	}

	private void enableProposeBtn(boolean enable) {
		// The title-bar text and the separate tap area both publish, so they are enabled and
		// disabled together.
		mTbTitle.getExt().setEnabled(enable);
		mSendClickView.setEnabled(enable);
	}

	@Override
	protected void exInitAfter() {
		super.exInitAfter();

		// Setting the prefilled text fires the TextWatcher, so send starts enabled when there is
		// default content. Building the tiles afterwards shows at least the add tile.
		initPubCommunityInfo();

		mEtContent.setText(mContent);

		buildSelectedViews(); 																	// 更新图片控件
	}

	private void initPubCommunityInfo() {
	}

	@Override
	protected void exMessage(int what, Message msg) {
		switch (what) {
		// Runs on the handler, so views can be touched here even though the network callbacks post
		// these messages.
		case MSG_SHOW_PROGRESS:
			// 上传图片 - 显示进度条
			mLoadingProgressBar.setVisibility(View.VISIBLE);
			mLoadingProgressBar.setMax(msg.arg1);
			break;
		case MSG_UPDATE_PROGRESS:
			mLoadingProgressBar.setProgress(msg.arg1);
			break;
		case MSG_UPLOAD_SUCCESS:
			mLoadingProgressBar.setVisibility(View.GONE);
			dissmisCustomDialog();
			FileUtils.clearTempDir(this);
		
			// 跳转显示
			NetPostResult postResult = (NetPostResult) msg.obj;
			// Shows a floating notice only when the server returned a changeValue.
			if(!StringUtils.isNull(postResult.changeValue)){
				SSFloatView floatView = new SSFloatView(mContext, postResult.changeValue);
				floatView.show();
			}
			
			// Assembles a question from the server's id, images and date, the selected tags, the
			// signed-in user's profile, and the trimmed text.
			NetQuestion question = new NetQuestion();
			question.objId = postResult.objId;
			question.images = postResult.images;
			question.tag = mTags;
			NetCreateUser user = new NetCreateUser();
			user.nickName = SSApplication.getInstance().getAdminUser().userName;
			user.objId = SSApplication.getInstance().getAdminUser().uid;
			user.images = SSApplication.getInstance().getAdminUser().userInfo.images;
			user.authenticationStatus = SSApplication.getInstance().getAdminUser().userInfo.authenticationStatus;
			user.gender = SSApplication.getInstance().getAdminUser().userInfo.gender;
			user.roomUnit = SSApplication.getInstance().getAdminUser().userInfo.roomUnit;
			user.userType= SSApplication.getInstance().getAdminUser().userInfo.userType;
			user.showUnit = SSApplication.getInstance().getAdminUser().userInfo.showUnit;
			question.createdBy = user ;
			question.community = SSApplication.getInstance().getAdminUser().userInfo.community;
			question.category = this.mCategory;
			question.dateCreated = postResult.dateCreated;
			question.desc = mEtContent.getText().toString().trim();
			
			// Switches the main screen to tab 2 with the "own" type before closing.
			MainActivity.sendBroadcastOfSelectTabByType(this, 2, "own");
			finish();
			break;
		case MSG_UPLOAD_FAIL:
			mLoadingProgressBar.setVisibility(View.GONE);
			dissmisCustomDialog();
			SSToastUtil.getInstance().showRedOnTop(this, R.string.propose_fail);
			break;
		default:
			break;
		}
	}

	private String convertUlist() {
		// Rebuilds the text with each chip replaced by "@{i}", where i is its order by offset, and
		// rebuilds mUserList in that same order. Example: "hi @Ann and @Bob" with chips at 3 and
		// 12 becomes "hi @{0} and @{1}". The offsets must sit inside the text without overlapping,
		// or substring throws.
		String etStr = mEtContent.getText().toString();
		StringBuilder text = new StringBuilder();

		mUserList.clear();
		getUserIdList();
		int lastIndex = 0;
		for (int i = 0; i < list.size(); i++) {
			Map.Entry<String, Integer> entry = list.get(i);
			String userId = entry.getKey();
			String username = uHashMap.get(entry.getKey());

			NetCreateUser user = new NetCreateUser();
			user.objId = userId;
			user.nickName = username;
			mUserList.add(user);

			String s = "@" + username;
			int length = entry.getValue() + s.length();
			s = "@{" + i + "}";

			String ss = etStr.substring(lastIndex, entry.getValue());

			// Skips past the whole "@name" text, so the next copy starts right after the chip.
			lastIndex = length;
			text.append(ss);
			text.append(s);
		}

		text.append(etStr
				.substring(lastIndex));

		etStr = text.toString();
		ExLog.getInstance().e(TAG, "text:" + text + ",etStr:" + etStr);
		return etStr;
	}

	private void getUserIdList() {
		// Sorts a snapshot of mIndexMap by ascending offset, so placeholder numbers and id lists
		// follow reading order.
		list.clear();
		list.addAll(mIndexMap.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {

			@Override
			public int compare(Map.Entry<String, Integer> lhs,
					Map.Entry<String, Integer> rhs) {
				return (lhs.getValue() > rhs.getValue()) ? 1
						: (lhs.getValue() < rhs.getValue()) ? -1

						: 0;
			}

		});

		for (Map.Entry<String, Integer> entry : list) {
			mUserIdList.add(entry.getKey());
			Log.d(TAG, "entry" + entry.getKey() + "/"
					+ String.valueOf(entry.getValue()));
		}
	}

	private boolean isValidDesc() {
		// Checks the raw length, spaces included, against the same 1 to 2000 bounds.
		boolean result = true;
		int titleLength = mEtContent.getText().toString().length();
		if (titleLength >= MIN_LENGTH && titleLength <= MAX_LENGTH) {

		} else {
			result = false;
		}
		return result;
	}

	private void pubblish() {
		// Ignores rapid repeat taps. Invalid text gets a toast and stops. Valid text opens the
		// range dialog, and only its OK button stores the draft.
		if (!Utility.isFastClick()) {

			if (!isValidDesc()) {
				SSToastUtil.getInstance().showRedOnTop(this,
						R.string.cannot_propose);
				hideSoftInput();
				return;
			}

			hideSoftInput();
			final SSPubRangeDialog pubRangeDialog = new SSPubRangeDialog();
			pubRangeDialog.show(this, 0, new SSDialogCallback() {
				
				@Override
				public void onClick(int code, Object obj) {
					if (code == SSDialogCallback.DIALOG_OK) {

						NetPublishInfo publishInfo = addPublishToList(pubRangeDialog.getSelect(), mSelectScore);
						// Range 2 switches to the "parent" type of tab 2, and any other range goes
						// to "own". Each passes the draft's md5 so the question list can refresh
						// that draft.
						if (pubRangeDialog.getSelect() == 2) {
							MainActivity
									.sendBroadcastOfSelectTabByType(
											QuestionPublicSendActivity.this,
											2,
											"parent");
							FragmentQuestionSub.sendBroadcastRefreshDraft(
									mActivity, publishInfo.md5, "parent");
						} else {

							MainActivity
									.sendBroadcastOfSelectTabByType(
											QuestionPublicSendActivity.this,
											2,
											"own");
							FragmentQuestionSub.sendBroadcastRefreshDraft(
									mActivity, publishInfo.md5, "own");
						}

						QuestionPublicSendActivity.this.finish();
					}
				}

			});
		}
	}

	private NetPublishInfo addPublishToList(int range, int score) {
		NetPublishInfo publishInfo = new NetPublishInfo();
		publishInfo.pubContent.category = mCategory;
		// convertUlist must run before mUserIdList is read below, because its getUserIdList call
		// fills that list.
		publishInfo.pubContent.convertUlist = convertUlist();

		if (!ExIs.getInstance().isEmpty(mTopicTitle)) {
			// A topic title is prefixed in hash marks. Example: topic "Pets" with text "hi @{0}"
			// gives "#Pets#hi @{0}".
			publishInfo.pubContent.convertUlist = "#" + mTopicTitle + "#"
					+ publishInfo.pubContent.convertUlist;
		}

		publishInfo.pubContent.IWantKey = mIWantKey;
		publishInfo.pubContent.topicId = mTopicId;
		publishInfo.pubContent.tag = generateTagIdList();
		// Only range 0 marks the post as nearby, and only range 2 adds the parent community and
		// city.
		publishInfo.pubContent.around = (range == 0);
		if (range == 2) {
			NetParentCommList commList = SSQuestionUtil.getInstance()
					.getParentComm();
			publishInfo.pubContent.parentCommunity = commList.parentCommunity;
			publishInfo.pubContent.parentCity = commList.parentCity;
		}
		publishInfo.pubContent.mSelectImages = mSelectImages;
		publishInfo.pubContent.mUserIdList = mUserIdList;
		publishInfo.pubContent.mNickNameList = getNickListByIdLit(mUserIdList);
		publishInfo.pubContent.dateCreated = SSExtUtil.getInstance().getCurUTCStr(); // 当前UTC时间
		publishInfo.pubContent.score = score;
		publishInfo.status = 1;
		// The md5 of the serialized content identifies this draft in SSDraftBox and in the refresh
		// broadcast.
		publishInfo.md5 = ExMD5.getInstance().getMD5(ExConvert.getInstance()
				.getCls2String(publishInfo.pubContent));
		SSDraftBox.getInstance().addPublishInfo(publishInfo);
		return publishInfo;
	}

	private ArrayList<String> getNickListByIdLit(List<String> userIdList) {
		// Returns names in the same order as the ids, with "" for an id that has no stored name.
		ArrayList<String> list = new ArrayList<String>();
		if (!ExIs.getInstance().isEmpty(userIdList)) {
			for (String userId : userIdList) {
				String nick = uHashMap.get(userId);
				if (nick == null) {
					nick = "";
				}
				list.add(nick);
			}
		}

		return list;
	}

	/**
	 * 判断是否可以提问
	 * 
	 * @return
	 */
	private boolean canPost() {
		boolean result = true;
		// Any selected image whose compression has not finished blocks posting.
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

	/** 强制隐藏输入法 **/
	private void forceHideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);
	}

	/**
	 * Requests the emoji panel for the moment the keyboard finishes closing; the layout listener
	 * acts on it.
	 */
	private boolean openFace = false;

	// 开启表情
	private void openFace() {
		// With the keyboard down, the panel opens at once. With the keyboard up, it hides the
		// keyboard and lets the layout listener open the panel. A second tap closes the panel and
		// brings the keyboard back.
		if (!mIsOpenFace) {
			if (!mResized) {
				openFace = false;
				handleFace(true);
			} else {
				openFace = true;
				forceHideSoftInput();
			}
		} else {
			handleFace(false);
			showSoftInputForced();

		}
	}

	private void handleFace(boolean show) {

		if (show) {
			mIsOpenFace = true;
			mFaceView.setSelected(true);
			mFaceContainer.setVisibility(View.VISIBLE);
			// Showing the panel clears any pending request, so a later keyboard close does not
			// reopen it.
			openFace = false;

		} else {
			mIsOpenFace = false;
			mFaceView.setSelected(false);
			mFaceContainer.setVisibility(View.GONE);

		}
	}

	@Override
	public void onClick(View v) {
		// Serves the title bar, the send area, the toolbar buttons and the photo source dialog,
		// which receives this activity as its click listener.
		switch (v.getId()) {
		case R.id.pub_tv_back:
			exitEdit();
			break;

		case R.id.pub_tv_ext:
			pubblish();
			break;

		case R.id.pub_send_click_view:
			pubblish();
			break;

		case R.id.face: // 表情选择
			openFace();
			break;

		case R.id.photo_btn:

			// 选择图片
			if (mSelectImages.size() == CONSTANT_IMAGE_MAX) {

				SSToastUtil.getInstance().showRedOnTop(this,
						R.string.max_photos);

				if (mIsOpenFace) {
					handleFace(false);
				}
				forceHideSoftInput();
			} else {
				showSelectDialog();
			}

			break;
		case R.id.call_to_person:
			// 跳转到同小区搜索
			CommunityFriendsActivity.startForResult(mActivity, true,
					REQUEST_CODE_CALL_TO_PERSON);
			break;
		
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

	// 输入法监听
	private void controlKeyboardLayout(final View root) {
		// More than 100px hidden below the visible frame counts as the keyboard being up. Only
		// transitions act: rising closes the emoji panel, and falling opens it if a request is
		// pending.
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect rect = new Rect();
						root.getWindowVisibleDisplayFrame(rect);

						int rootInvisibleHeight = root.getRootView()
								.getHeight() - rect.bottom;

						if (rootInvisibleHeight > 100) {
							// 输入法弹出
							if (!mResized) {
								handleFace(false);
								mResized = true;
							}
						} else {
							// 输入法收起
							if (mResized) {
								mResized = false;
								if (openFace) {
									handleFace(true);
								}

							}

						}

					}
				});
	}

	private void setEmojiconFragment(boolean useSystemDefault) {
		// Commits even after state is saved, because this runs during setup from exInitView.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.ll_face_container,
						EmojiconsFragment.newInstance(useSystemDefault))
				.commitAllowingStateLoss();
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {

		// Emoji keys edit the text only while the box has focus.
		if (mEtContent.isFocused()) {
			EmojiconsFragment.backspace(mEtContent);
		}
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		if (mEtContent.isFocused()) {
			EmojiconsFragment.input(mEtContent, emojicon);
		}
	}

	private void setImage() {
		// The photo button shows as selected whenever at least one image is picked.
		if (mSelectImages.size() > 0) {
			mPhotoBtn.setSelected(true);
		} else {
			mPhotoBtn.setSelected(false);
		}
	}

	/** 网络 **/
	private static final int WHAT_MSG_UPLOAD 					= 0X01;
	private static final int WHAT_GET_APP_STATISTICS 			= 0X02;		// 获取用户统计信息

	@Override
	public Map<String, String> onInitNet(int what) {
		// Builds request parameters per request code; the upload call passes null to
		// generateParamExt, while the statistics call uses the no-argument overload.
		Map<String, String> map = null;
		switch (what) {
		case WHAT_MSG_UPLOAD:
			map = SSGenerateNet.getInstance().generateParamExt(null);
			break;

		case WHAT_GET_APP_STATISTICS:
			map = SSGenerateNet.getInstance().generateParamExt();
			break;
		}
		return map;
	}

	@Override
	public void onSuccess(int what, String result, boolean isCache,
			String userDef) {
		// A reply counts as success only when it parses and its result status is 1. Data is
		// serialized back to JSON with Gson so it can be parsed into the concrete type.
		RequestResult<?> net = ExConvert.getInstance().getString2Cls(result,
				RequestResult.class);
		if (net != null && net.result.status == 1) {
			switch (what) {

			case WHAT_MSG_UPLOAD:

				NetPostResult ps = ExConvert.getInstance().getString2Cls(
						new Gson().toJson(net.data), NetPostResult.class);

				mHandler.obtainMessage(MSG_UPLOAD_SUCCESS, ps).sendToTarget();
				ExLog.getInstance().e(TAG, "exUpload ====> onUploadSuccess message = " + result);

				break;
			case WHAT_GET_APP_STATISTICS:
				NetNoDataBean netNoDataBean = ExConvert
						.getInstance().getString2Cls(new Gson().toJson(net.data),
								NetNoDataBean.class);
				if (netNoDataBean != null) {
					// A missing or non-numeric score becomes 0.
					mScroe = ExConvert.getInstance().getString2Int(
							netNoDataBean.score, 0);
				}
				break;

			default:
				break;
			}
		} else {
			// Any failed reply, whatever its request code, posts MSG_UPLOAD_FAIL. A server message
			// is also shown as a toast.
			if (net == null) {
				ExLog.getInstance().e(
						TAG + " ====> 操作失败：net == null");
				mHandler.obtainMessage(MSG_UPLOAD_FAIL, "").sendToTarget();
			} else {
				ExLog.getInstance().e(
						TAG + " ====> 操作失败：status:{" + net.result.status
								+ "}/message:{" + net.result.message + "}");
				SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
				mHandler.obtainMessage(MSG_UPLOAD_FAIL, net.result.message)
						.sendToTarget();
			}

		}
	}

	@Override
	public void onError(int what, int statusCode, String message, String userDef) {
		// Transport errors on upload are not reported here; a statistics error shows the generic
		// network toast.
		switch (what) {

		case WHAT_MSG_UPLOAD:
			break;
		case WHAT_GET_APP_STATISTICS:
			SSToastUtil.getInstance().showBlackOnTop(this,
					R.string.common_default_net_error);
			break;

		default:
			break;
		}
	}

	private void getUserScore() {
		// Fills the token into the statistics URL template and sends a GET; the reply is handled
		// in onSuccess.
		String url = null;
		url = SSUserNet.getInstance().getMyAppStatistics("users/getMyAppStatistics/<token>/",
				SSApplication.getInstance().getAdminUser().userInfo.token);
		QuestionPublicSendActivity.this.requestGet(url,
				WHAT_GET_APP_STATISTICS, true);
	}

}

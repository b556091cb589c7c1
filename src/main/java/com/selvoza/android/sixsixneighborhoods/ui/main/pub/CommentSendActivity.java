/*
 * Lets a signed-in user write and send a reply to a question, an activity or a topic, with text,
 * emoji, up to three photos and @mentions of community friends. start() checks the reply
 * permission for the comment type, then opens the screen with the target id, the replied user and
 * the type as extras. While the user edits, a TextWatcher keeps mIndexMap (the character offset of
 * each mention) in step with the text, and each selected photo is compressed on a background
 * thread. Sending waits until every photo is compressed, uploads the photos, rewrites each mention
 * as an @{n} placeholder and posts to the endpoint for the type. Through handler messages it then
 * either broadcasts the new comment and closes the screen or shows a failure toast.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.torsano.lib.core.callback.ExUploadFileCallback;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExUpload;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.easemob.util.NetUtils;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSOnUploadCallback;
import com.selvoza.android.sixsixneighborhoods.callback.UploadImageItem;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSActivityNet;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSQuestionNet;
import com.selvoza.android.sixsixneighborhoods.net.SSTopicNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetComment;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCommentResult;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCreateUser;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetHomeSpecialComment;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.DetailSpecialActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.CommunityFriendsActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.UploadUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.FileUtils;
import com.selvoza.android.sixsixneighborhoods.util.ext.StringUtils;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSFloatView;
import com.selvoza.android.sixsixneighborhoods.widget.SSOperationDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.AlbumActivity;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean.ImageItem;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.OnEmojiconClickedListener;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.util.LogUtil;

/**
 * 评论界面
 */
public class CommentSendActivity extends SSBaseActivity implements View.OnClickListener,
        OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Message codes sent through mHandler and matched in exMessage, so the upload callbacks change
     * views only through the handler.
     */
    private static final int MSG_SHOW_PROGRESS = 10001;
    private static final int MSG_UPDATE_PROGRESS = 10002;
    private static final int MSG_UPLOAD_SUCCESS = 10003;
    private static final int MSG_UPLOAD_FAIL = 10004;


    /**
     * Request codes passed to the album and camera screens. onActivityResult treats any successful
     * result other than REQUEST_CODE_CALL_TO_PERSON as a photo result, and doPhoto() tells the two
     * codes apart.
     */
    private static final int RESULT_ACTIVITY_SELECT_PIC_PHOTO = 1;
    private static final int RESULT_ACTIVITY_SELECT_TAKE_PHOTO = 3;// 拍照得到的图片

    public static final String TAG = CommentSendActivity.class.getSimpleName();
    /**
     * Extra keys are prefixed with the class's simple name. start() must write them and
     * exInitBundle() must read them with these same constants.
     */
    private static final String EXTRA_USER_NAME = TAG + "_extra.comment.username";
    private static final String EXTRA_USER_ID = TAG + "_extra.comment.userid";
    private static final String EXTRA_QUESTION_ID = TAG + "_extra.comment.question_id";
    private static final String EXTRA_COMMENT_TYPE = TAG + "_extra.comment.type";

    /**
     * The comment type chooses the permission checked in start() and the endpoint and parser used
     * in post(). Any other value, including the 0 default from exInitBundle(), makes post() return
     * without sending.
     */
    public static final int TYPE_COMMENT_QUESTION = 100;
    public static final int TYPE_COMMENT_ACTIVITY = 101;
    public static final int TYPE_COMMENT_TOPIC = 102;
    /**
     * Upper bound on attached photos. At this count the add tile is left out of the grid, and the
     * photo button only shows a toast.
     */
    private static final int CONSTANT_IMAGE_MAX = 3;
    private static final int REQUEST_CODE_CALL_TO_PERSON = 4;

    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    @ViewInject(R.id.pub_bar_title)
    private SSTittleBar mTbTitle;
    @ViewInject(R.id.asqa_et_content)
    private EditText mEtContent;
    @ViewInject(R.id.face)
    private ImageView mFaceView;
    @ViewInject(R.id.call_to_person)
    private ImageView mCallToPerson;
    @ViewInject(R.id.photo_btn)
    private ImageView mPhotoBtn;
    @ViewInject(R.id.selected_images)
    private GridLayout mSelectedImages;
    @ViewInject(R.id.image_num_tv)
    private TextView mImageNum;
    @ViewInject(R.id.text_numble)
    private TextView mTextCounter;
    @ViewInject(R.id.ll_face_container)
    private View mFaceContainer;
    @ViewInject(R.id.loading_progress)
    private ProgressBar mLoadingProgressBar;
    @ViewInject(R.id.pick_image_face_layout)
    private View mPickLayout;
    private ArrayList<ImageItem> mSelectImages = new ArrayList<>();

    /**
     * Maps an image path to whether its compressed copy is ready. It is synchronized because
     * compression threads write true into it while the UI thread reads it in canPost() and
     * createItemView().
     */
    private Map<String, Boolean> mCompressMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
    private HashMap<String, Integer> mIndexMap = new HashMap<>();
    private HashMap<String, Drawable> mDrawables = new HashMap<>();
    /**
     * Maps a mentioned user id to the nickname shown after "@". The length of "@" plus this name
     * is how many characters a mention spans in deleteIndexMap() and convertUlist().
     */
    private HashMap<String, String> uHashMap = new HashMap<>();
    /**
     * Filled by convertUlist() in mention order and attached to the comment broadcast on success.
     */
    private ArrayList<NetCreateUser> mUserList = new ArrayList<>();
    /**
     * Mentioned user ids sorted by offset, so position n matches the @{n} placeholder in the sent
     * text.
     */
    private ArrayList<String> mUserIdList = new ArrayList<>();
    /**
     * Scratch copy of the mIndexMap entries, sorted by offset in getUserIdList() and walked by
     * convertUlist().
     */
    private List<Map.Entry<String, Integer>> list = new ArrayList<>();

    /**
     * Remote addresses of the uploaded photos. The upload success callback sets them and they go
     * into the request parameters; the field stays null when no photo was uploaded.
     */
    private List<UploadImageItem> mImageUrls;

    /**
     * Pixel text size used to render mention chips so they match the edit text.
     */
    private int mTextSize;
    /**
     * Id of a mention that onActivityResult has already moved past a newly inserted one.
     * addIndexMap() or deleteIndexMap() skips it once so it is not shifted a second time.
     */
    private String mCurrUserId;
    /**
     * Whether the emoji panel is treated as open. openFace() toggles it and the keyboard listener
     * resets it.
     */
    private boolean mIsOpenFace;
    /**
     * Whether the keyboard was last seen as shown, so the layout listener acts only when that
     * state flips.
     */
    private boolean mResized;
    /**
     * Set once the user presses send. A compression thread that finishes afterwards calls
     * notifySendQuestion() to retry the send.
     */
    private boolean mIsWillToPost;
    private String mUserId;
    private String mUserName;
    private String mQuestionId;
    /**
     * File the camera writes to; doPhoto() reads its path when the camera result comes back.
     */
    private File mTempCameraFile;
    /**
     * True only across the insert of a new mention, so addIndexMap() leaves the new mention at its
     * own insertion offset instead of shifting it.
     */
    private boolean mIsInsertAt;
    private int mCommentType;

    /**
     * Guards against sending twice. It is set when a send actually starts and cleared on any
     * failure, so the user can retry.
     */
    private boolean hasPost = false;

    /**
     * Maps the comment type to a permission name and opens this screen only if
     * checkPermissionAndStartActivity returns true. userName only feeds the input hint, and
     * questionId is the target id for all three types.
     */
    public static void start(
            Activity activity, String userId,
            String userName, String questionId, int commentType) {
        String permission = null;
        switch (commentType) {
            // 问答
            case TYPE_COMMENT_QUESTION:
                permission = "authReplyQuestion";
                break;
            // 活动
            case TYPE_COMMENT_ACTIVITY:
                // Activity replies are checked against the same permission as question replies.
                permission = "authReplyQuestion";
                break;
            // 专题
            case TYPE_COMMENT_TOPIC:
                permission = "authReplyTopic";
                break;
        }
        if (SSAuthValidateUtil.getInstance()
                .checkPermissionAndStartActivity(activity, permission)) {
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_USER_ID, userId);
            bundle.putString(EXTRA_USER_NAME, userName);
            bundle.putString(EXTRA_QUESTION_ID, questionId);
            bundle.putInt(EXTRA_COMMENT_TYPE, commentType);
            ExActivity.getInstance(activity).start(CommentSendActivity.class, bundle);
        }
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_send_question_public;
    }

    @Override
    protected void exInitBundle() {
        Intent intent = getIntent();
        // Without an intent every field keeps its default; the type then stays 0 and post() sends
        // nothing.
        if (null != intent) {
            mUserId = intent.getStringExtra(EXTRA_USER_ID);
            mUserName = intent.getStringExtra(EXTRA_USER_NAME);
            mQuestionId = intent.getStringExtra(EXTRA_QUESTION_ID);
            mCommentType = intent.getIntExtra(EXTRA_COMMENT_TYPE, 0);
        }
    }

    /**
     * Null-tolerant helpers used by onDestroy().
     */
    private void clearCollection(Collection collection) {
        if (null != collection)
            collection.clear();
    }

    private void clearMap(Map map) {
        if (null != map)
            map.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops mention offsets, cached chip drawables and user lists once the screen is gone.
        clearMap(mIndexMap);
        clearMap(mDrawables);
        clearMap(uHashMap);
        clearCollection(mUserIdList);
        clearCollection(mUserList);
        clearCollection(list);
    }

    @Override
    protected void exInitView() {
        // Read once here; drawText() uses it for every chip.
        mTextSize = getResources().getDimensionPixelSize(R.dimen.reply_edittext_size);

        mCallToPerson.setVisibility(View.VISIBLE);
        mTextCounter.setVisibility(View.GONE);

        mCallToPerson.setOnClickListener(this);

        // Mention offsets depend on the text, so every edit passes through this watcher. Removed
        // characters are handled first, then inserted ones, which is the order in which a replace
        // happens.
        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 判断删除的文本是否是@人的文本
                if (before > 0) {
                    // Runs before the insert branch, so offsets are adjusted for the removed range
                    // before they are shifted again. A mention that loses a character is dropped
                    // here.
                    deleteIndexMap(start, before);
                }
                if (count > 0) {
                    // Characters were inserted at start, also in place of removed ones, so
                    // offsets after start move forward by count.
                    addIndexMap(start, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed so that whitespace alone does not enable sending.
                String content = s.toString().trim();
                /** 评论发送按钮互动 */
                int count = content.trim().length();
                // The send button stays enabled while there is non-blank text or at least one
                // photo.
                enableProposeBtn(count > 0 || mSelectImages.size() > 0);
            }
        });
        /*** 照片处理 ***/
        mPhotoBtn.setOnClickListener(this);
        mFaceView.setOnClickListener(this);//输入框中的表情按钮

        mTbTitle.setTitle("", true);
        // Without a replied user name the layout's default hint stays.
        if (!StringUtils.isNull(mUserName)) {
            mEtContent.setHint(getString(R.string.reply_person, mUserName));
        }

        // Turns the back control into a plain text cancel button with no icon, padded 15 dp from
        // the left.
        mTbTitle.getBack().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        mTbTitle.getBack().setPadding(ExConvert.getInstance().getDip2Px(mContext, 15.0F), 0, 0, 0);
        mTbTitle.getBack().setText(R.string.layout_cannel);
        // The title bar's extra button acts as the send button. Its clicks come to onClick()
        // because this activity is passed as the listener, and it starts disabled until text or a
        // photo enables it.
        mTbTitle.setExt(R.string.layout_submit, true, this);// 发送
        mTbTitle.getExt().setTextColor(getResources().getColorStateList(
                R.color.ss_title_bar_pub_tv_color_selector));
        mTbTitle.getExt().setEnabled(false);

        // set emoj fragment
        setEmojiconFragment(false);
        // Hooks keyboard detection to the input area so the emoji panel and the keyboard do not
        // show together.
        controlKeyboardLayout(findViewById(R.id.input_container_layout));
    }

    private void addIndexMap(int start, int count) {
        // 插入@之后，更新mIndexMap，添加的字符个数为@别人的字符个数
        Iterator<Map.Entry<String, Integer>> it = mIndexMap.entrySet()
                .iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();
            int index = entry.getValue();
            if (index > start) {
                // This is the mention that onActivityResult already pushed past the new chip.
                // Skipping it avoids moving it twice, and clearing mCurrUserId makes the skip
                // happen only once.
                if (entry.getKey().equals(mCurrUserId)) {
                    mCurrUserId = null;
                    continue;
                }
                mIndexMap.put(entry.getKey(), index + count);
            } else if (index == start && !mIsInsertAt) {
                mIndexMap.put(entry.getKey(), index + count);
            }
        }
        // Reset after every insert, so only the insert that placed a chip is treated specially.
        mIsInsertAt = false;
    }

    private void deleteIndexMap(int start, int count) {
        Iterator<Map.Entry<String, Integer>> it = mIndexMap.entrySet()
                .iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();
            int index = entry.getValue();

            if (index >= start + count) {
                // Same one-time skip as in addIndexMap() for the mention moved ahead of a fresh
                // chip.
                if (entry.getKey().equals(mCurrUserId)) {
                    mCurrUserId = null;
                    continue;
                }
                // Everything after the removed range slides back by exactly the number of removed
                // characters.
                mIndexMap.put(entry.getKey(), index - count);
            } else if (index + ("@" + uHashMap.get(entry.getKey())).length() > start) {
                // A mention that loses any of its "@name" characters is dropped. Dropping it from
                // mIndexMap also lets the same user be mentioned again, since the duplicate check
                // looks there.
                uHashMap.remove(entry.getKey());
                it.remove();
            }
        }
    }

    /**
     * Recreates the list when an album result carried no selection, so later size checks never see
     * null.
     */
    private ArrayList<ImageItem> getImageItems() {
        if (mSelectImages == null) {
            mSelectImages = new ArrayList<ImageItem>();
        }
        return mSelectImages;
    }

    /**
     * 直接进入相册选取图片
     */
    private void startPicPhoto() {
        // Passes the current selection so the album opens with those photos already picked. Both
        // photo request codes are handed on to the album screen.
        AlbumActivity.startForResult(mActivity,
                RESULT_ACTIVITY_SELECT_PIC_PHOTO, RESULT_ACTIVITY_SELECT_TAKE_PHOTO,
                getImageItems());
    }

    /**
     * 直接进入拍照功能
     */
    private void startTakePhoto() {
        // A timestamp names the capture. The returned file is remembered so the camera result can
        // be turned into an ImageItem.
        mTempCameraFile = Utility.selectPicFromCamera(
                getApplication(), "" + System.currentTimeMillis(),
                this, RESULT_ACTIVITY_SELECT_TAKE_PHOTO);
    }

    /**
     * Called from a compression thread when a file finishes, to retry on the UI thread a send the
     * user already asked for.
     */
    private void notifySendQuestion() {
        // postByQiniu() returns at once when hasPost is set, so a late notification after a send
        // has begun does nothing. Running on the UI thread lets it show the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                postByQiniu();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CALL_TO_PERSON) {
                String userId = data.getStringExtra("extra.user.id");
                String username = data.getStringExtra("extra.user.name");

                // A user already in mIndexMap can be mentioned only once. Deleting any character
                // of that mention removes the entry and allows the user again.
                if (mIndexMap.get(userId) != null) {
                    SSToastUtil.getInstance()
                            .showRedOnTop(this, getResources().getString(R.string.cannot_call_to_same_person, username));
                } else {

                    // The chip text is "@" plus the nickname. Its length is the span length that
                    // every offset rule relies on.
                    String qaname = "@" + username;
                    LogUtil.d(TAG, "qname:" + qaname);
                    // The chip is rendered only the first time this exact text is mentioned.
                    if (!mDrawables.containsKey(qaname)) {
                        /* 创建带文字的Bitmap */
                        Bitmap bitmap = drawText(qaname, mTextSize);
                        /* 将Bitmap设置成ImageSpan */
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                        // Bounds equal the bitmap size, so the span takes exactly the rendered
                        // text's space.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        mDrawables.put(qaname, drawable);
                    }

                    // One ImageSpan covers the whole "@name", so the name shows as a single chip.
                    // The underlying characters stay in the text for offset tracking and for
                    // convertUlist().
                    Spannable spannable = spannableFactory.newSpannable(qaname);
                    spannable.setSpan(new ImageSpan(mDrawables.get(qaname), DynamicDrawableSpan.ALIGN_BOTTOM), 0,
                            qaname.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);




                    // Cursor position. The mention is inserted here when it lies inside the text,
                    // and appended otherwise.
                    int index = mEtContent.getSelectionStart();

                    Editable edit = mEtContent.getText();
                    // Set before the edit, so the TextWatcher fired by insert or append does not
                    // shift the new mention off its own offset.
                    mIsInsertAt = true;
                    // A mention that already starts at the cursor would end up right after the new
                    // chip, so it is moved ahead by the chip length now and marked in mCurrUserId.
                    // Example: with Ann at 0 and the cursor at 0, inserting "@Bo" moves Ann to 3
                    // and sets Bo at 0. The watcher then sees an insert of 3 at 0: it skips Ann,
                    // keeps Bo at 0 and shifts any later mention by 3.
                    if (index >= 0 && index < edit.length()) {
                        Iterator<Map.Entry<String, Integer>> it = mIndexMap.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, Integer> entry = it.next();
                            if (entry.getValue() == index) {
                                mCurrUserId = entry.getKey();
                                mIndexMap.put(mCurrUserId, entry.getValue() + spannable.length());
                                break;
                            }
                        }
                        // The new entries are written before the edit so the watcher already sees
                        // the new mention.
                        mIndexMap.put(userId, index);
                        uHashMap.put(userId, username);
                        edit.insert(index, spannable);
                    } else {
                        // When the cursor is at the end, or there is no selection, the chip is
                        // appended and the cursor value is stored as its offset.
                        mIndexMap.put(userId, index);
                        uHashMap.put(userId, username);
                        edit.append(spannable);
                    }
                }
            }
            // 拍照或相册图片
            else {
                // Any other successful request is a photo result.
                doPhoto(requestCode, data);
            }
        }
    }

    /**
     * Renders the text on a single line into a bitmap used as a mention chip. The layout width is
     * the measured text width, and the bitmap takes the layout's height for that width.
     */
    public Bitmap drawText(String text, float textSize) {
        LogUtil.d(TAG, "textSize:" + textSize);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0xff76a7e3);
        textPaint.setTextSize(textSize);
        int width = (int) textPaint.measureText(text);
        StaticLayout mTextLayout = new StaticLayout(
                text, textPaint, width,
                Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F,
                false);

        // RGB_565 has no alpha channel, so the bitmap is filled white below before the text is
        // drawn, which gives the chip an opaque white background.
        Bitmap b = Bitmap.createBitmap(width, mTextLayout.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);


        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffffffff);

        // drawPaint covers the whole canvas with the white paint.
        c.drawPaint(paint);
        c.save();
        c.translate(0, 0);
        mTextLayout.draw(c);
        c.restore();

        return b;
    }

    /**
     * Rebuilds list and mUserIdList from mIndexMap in ascending offset order, so the ids follow
     * the order in which the mentions appear in the text.
     */
    private void getUserIdList() {
        list.clear();
        mUserIdList.clear();
        list.addAll(mIndexMap.entrySet());
        // 排序
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> lhs,
                               Map.Entry<String, Integer> rhs) {
                // Compares the offsets directly instead of subtracting them; equal offsets give 0.
                return lhs.getValue() > rhs.getValue() ? 1 : (lhs.getValue() < rhs.getValue() ? -1 : 0);
            }
        });

        for (Map.Entry entry : list) {
            mUserIdList.add((String) entry.getKey());
            Log.d(TAG, "entry" + entry.getKey() + "/" + entry.getValue());
        }
    }

    /**
     * A camera result appends one photo, while an album result replaces the whole selection with
     * what the album returns.
     */
    private void doPhoto(int requestCode, Intent data) {
        // 拍照
        if (requestCode == RESULT_ACTIVITY_SELECT_TAKE_PHOTO) {
            // Without a remembered capture file nothing is added.
            if (mTempCameraFile != null) {
                Utility.notifyCamera(this, mTempCameraFile);
                ImageItem takePhoto = new ImageItem();
                takePhoto.imagePath = mTempCameraFile.getAbsolutePath();
                mSelectImages.add(takePhoto);
                buildSelectedViews();
            }
        }
        // 相册
        else if (requestCode == RESULT_ACTIVITY_SELECT_PIC_PHOTO) {
            // The album returns the full selection, so the list is replaced rather than extended.
            // A null result is turned back into an empty list by getImageItems().
            mSelectImages = data.getParcelableArrayListExtra("extra.has.selected.album");
            getImageItems();
            if (!ExIs.getInstance().isEmpty(mSelectImages))
                buildSelectedViews();
        }
    }

    /**
     * Refreshes the screen after the selection changes: send button state, hidden emoji panel,
     * photo counter and thumbnail grid.
     */
    private void buildSelectedViews() {
        int count = mEtContent.getText().toString().trim().length();
        enableProposeBtn(count > 0 || mSelectImages.size() > 0);

        // The emoji panel is hidden so the thumbnail grid shows in its place.
        mFaceContainer.setVisibility(View.GONE);
        setImage();
        addViews();
    }

    /**
     * The keyboard is hidden first so it does not cover the photo source dialog. This activity
     * receives the dialog's take and pick clicks in onClick().
     */
    private void showSelectDialog() {
        forceHideSoftInput();
        SSOperationDialog.getInstance().showOperationSelectPhoto(this, this);
    }

    private void dismissSelectDialog() {
        SSOperationDialog.getInstance().dismissSelectPhotoDialog();
    }

    // -------------------------- 处理多张图片是界面逻辑 ----------------------------//
    /**
     * 获取图片item的位置
     */
    private int getPosition(ImageItem item, ArrayList<ImageItem> items) {
        // Matches with equals(). Returns -1 for a null or absent item.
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

    /**
     * 点击图片后回调
     */
    private void startImagePageActivity(ImageItem item) {
        // Opens the preview at the tapped photo among all the selected ones.
        int position = getPosition(item, mSelectImages);
        DetailImageActivity.start(mActivity, position, generateUrls(mSelectImages), true);
    }

    /**
     * Rebuilds the grid from scratch. With no photo it shows only the add tile; below the limit it
     * shows the photos followed by an add tile; at exactly CONSTANT_IMAGE_MAX it shows only the
     * photos.
     */
    private void addViews() {
        mSelectedImages.removeAllViews();
        if (mSelectImages == null || mSelectImages.size() == 0) {
            mSelectedImages.addView(createItemView(null));
        } else if (mSelectImages != null) {
            if (mSelectImages.size() < CONSTANT_IMAGE_MAX) {
                for (int i = 0; i < mSelectImages.size(); i++) {
                    mSelectedImages.addView(createItemView(mSelectImages.get(i)));
                }
                // 添加最后一个按钮
                mSelectedImages.addView(createItemView(null));
            } else if (mSelectImages.size() == CONSTANT_IMAGE_MAX) {
                for (int i = 0; i < mSelectImages.size(); i++) {
                    mSelectedImages.addView(
                            createItemView(mSelectImages.get(i)),
                            i);
                }
            }
        }

    }

    /**
     * Builds one grid cell. A null item gives the add tile, which opens the source dialog. A photo
     * item shows a thumbnail that opens the preview, adds a delete control, and starts compression
     * once the thumbnail has loaded.
     */
    private View createItemView(final ImageItem item) {
        final View convertView = LayoutInflater.from(mContext).inflate(
                R.layout.item_published_grida, null);
        final ImageView image = (ImageView) convertView
                .findViewById(R.id.item_grid_image);
        final ImageView delImage = (ImageView) convertView
                .findViewById(R.id.item_grid_del);
        // The tag tells the click handler which kind of cell was tapped.
        image.setTag(item);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null) {
                    showSelectDialog();
                } else {
                    startImagePageActivity((ImageItem) v.getTag());
                }
            }
        });
        if (item == null) {
            image.setImageResource(R.drawable.icon_add_img);
            delImage.setVisibility(View.GONE);
        } else {
            // Registers the path as not yet compressed the first time it is shown. An existing
            // true is kept, so a rebuilt grid does not compress the photo again.
            if (item.imagePath != null && mCompressMap.get(item.imagePath) == null) {
                mCompressMap.put(item.imagePath, false);
            }
            delImage.setTag(item);
            FileUtils.showImageItem(item, image, 240, new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    iv.setImageBitmap(bm);
                    // Compression runs on a new thread only while the path is still false. When it
                    // returns a file, the path is marked ready.
                    if (!mCompressMap.get(item.imagePath)) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                File f = FileUtils.compressImageItem(
                                        CommentSendActivity.this, item);
                                if (f != null) {
                                    mCompressMap.put(item.imagePath, true);
                                    // If send was pressed while this photo was still compressing,
                                    // the send is retried now. postByQiniu() posts only once every
                                    // photo is ready.
                                    if (mIsWillToPost) {
                                        notifySendQuestion();
                                    }
                                }
                            }
                        }).start();
                    }
                }
            });
            // Deleting updates the list and the grid in place instead of rebuilding them.
            delImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At the limit the grid had no add tile, so removing a photo appends one.
                    if (mSelectImages.size() == CONSTANT_IMAGE_MAX) {
                        mSelectedImages.removeView(convertView);
                        mSelectImages.remove(v.getTag());
                        mSelectedImages.addView(createItemView(null));
                    } else {
                        mSelectedImages.removeView(convertView);
                        mSelectImages.remove(v.getTag());
                    }

                    // With no photos left, the grid, the counter and the photo button's selected
                    // state are turned off.
                    if (mSelectImages.size() > 0) {
                        mImageNum.setVisibility(View.VISIBLE);
                        mImageNum.setText("" + mSelectImages.size());
                    } else {
                        mSelectedImages.setVisibility(View.GONE);
                        mImageNum.setVisibility(View.GONE);
                        mPhotoBtn.setSelected(false);
                    }
                }
            });
        }
        return convertView;
    }
    // -------------------------- 处理多张图片是界面逻辑 ----------------------------//

    private void enableProposeBtn(boolean enable) {
        // Enables or disables the title bar's send button.
        mTbTitle.getExt().setEnabled(enable);
    }

    @Override
    protected void exInitAfter() {
        super.exInitAfter();
    }

    /**
     * Receives the MSG_ codes sent through mHandler and updates the views: progress of the image
     * upload, then the outcome of the comment request.
     */
    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            // arg1 carries the maximum; onStart sends 100.
            case MSG_SHOW_PROGRESS:
                mLoadingProgressBar.setVisibility(View.VISIBLE);
                mLoadingProgressBar.setMax(msg.arg1);
                break;
            case MSG_UPDATE_PROGRESS: {
                mLoadingProgressBar.setProgress(msg.arg1);
            }
            break;
            // On success temp files are cleared, the new comment is broadcast to the detail screen
            // for its type, and the screen finishes.
            case MSG_UPLOAD_SUCCESS:
                dissmisCustomDialog();
                FileUtils.clearTempDir(this);
                switch (mCommentType) {
                    case TYPE_COMMENT_QUESTION:
                    case TYPE_COMMENT_ACTIVITY: {
                        NetCommentResult cc = (NetCommentResult) msg.obj;
                        NetComment comment = cc.reply;
                        // The mention list built by convertUlist() is attached to the comment
                        // before the broadcast.
                        comment.uList = mUserList;
                        DetailPublicQuestionActivity.sendBroadcastOfComment(
                                CommentSendActivity.this, comment,
                                cc.replyCountStr);

                        // A non-empty changeValue is shown in a floating view before the screen
                        // closes.
                        if (!StringUtils.isNull(cc.changeValue)) {
                            new SSFloatView(mContext, cc.changeValue).show();
                        }
                    }
                    break;
                    case TYPE_COMMENT_TOPIC: {
                        NetHomeSpecialComment comm = (NetHomeSpecialComment) msg.obj;
                        comm.uList = mUserList;
                        DetailSpecialActivity.sendBroadcastOfSpecialComment(
                                CommentSendActivity.this, comm);
                    }
                    break;
                    default:
                        break;
                }
                finish();
                break;
            // Clears hasPost so the user can send again, and hides the dialog and the progress
            // bar.
            case MSG_UPLOAD_FAIL:
                hasPost = false;
                dissmisCustomDialog();
                mLoadingProgressBar.setVisibility(View.GONE);
                SSToastUtil.getInstance().showRedOnTop(this, R.string.reply_fail);
                break;
            default:
                break;
        }
    }

    private String convertUlist() {
        String etStr = mEtContent.getText().toString().trim();

        mUserList.clear();
        // The sort must run first, because the placeholders number the mentions in offset order
        // and mUserIdList, sent with the request, follows the same order.
        getUserIdList();
        StringBuilder text = new StringBuilder();
        // End of the previous mention. Text between it and the next mention is copied unchanged.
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
            // For Ann at 3 this gives 3 + 4 = 7, so copying resumes at offset 7, right after
            // "@Ann".
            int length = entry.getValue() + sub.length();
            String s = "@{" + i + "}";

            // Copies plain text from the end of the previous mention up to the start of this one.
            // For Bob at 12 after Ann, it copies offsets 7 to 12, which is " and ".
            String ss = etStr.substring(lastIndex, entry.getValue());
            lastIndex = length;
            text.append(ss);
            text.append(s);
        }

        // Appends the text after the last mention; with no mentions this is the whole trimmed
        // input.
        text.append(etStr.substring(lastIndex));
        etStr = text.toString();
        ExLog.getInstance().e(TAG, "text:" + text + ",etStr:" + etStr);
        return etStr;
    }

    /**
     * Order matters: convertUlist() fills mUserIdList, which is then passed along with the text.
     */
    private void post() {
        String etStr = convertUlist();
        post(mQuestionId, mUserId, etStr, mUserIdList);
    }

    /**
     * Hides the soft keyboard for the edit text's window.
     */
    private void forceHideSoftInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);
    }

    /**
     * Toggles between the emoji panel and the keyboard. Opening hides the keyboard, shows the
     * panel and switches the button to a keyboard icon. Closing hides the panel and forces the
     * keyboard back.
     */
    private void openFace() {
        if (!mIsOpenFace) {
            mIsOpenFace = true;
            mFaceView.setImageResource(R.drawable.activity_keyboard);
            forceHideSoftInput();
            mFaceView.setSelected(true);
            // 单独显示表情
            mFaceContainer.setVisibility(View.VISIBLE);
        } else {
            mIsOpenFace = false;
            mFaceView.setSelected(false);
            // 关闭整个底部
            mFaceContainer.setVisibility(View.GONE);
            mFaceView.setImageResource(R.drawable.view_send_face);
            showSoftInputForced();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Send button from the title bar.
            case R.id.pub_tv_ext:
                postByQiniu();
                break;
            case R.id.face:
                openFace();
                break;
            case R.id.photo_btn:// 图片管理：本地照片/拍照
                // At the limit, a toast is shown instead of the dialog, and the emoji panel or the
                // keyboard is closed.
                if (mSelectImages.size() == CONSTANT_IMAGE_MAX) {
                    SSToastUtil.getInstance().showRedOnTop(this, R.string.max_photos);
                    if (mFaceContainer.getVisibility() == View.VISIBLE) {
                        mIsOpenFace = false;
                        mFaceContainer.setVisibility(View.GONE);
                        mFaceView.setImageResource(R.drawable.view_send_face);
                    } else {
                        forceHideSoftInput();
                    }
                } else {
                    showSelectDialog();
                }
                break;
            // The friend picker returns its choice to onActivityResult under
            // REQUEST_CODE_CALL_TO_PERSON.
            case R.id.call_to_person:// 跳转到选择圈友界面
                CommunityFriendsActivity.startForResult(mActivity, true, REQUEST_CODE_CALL_TO_PERSON);
                break;
            // These two ids belong to the photo source dialog opened in showSelectDialog().
            case R.id.wod_tv_take_photo:// 拍照获取图片
                dismissSelectDialog();
                startTakePhoto();
                break;
            case R.id.wod_tv_get_photo:// 本地获取图片
                dismissSelectDialog();
                startPicPhoto();
                break;
            default:
                break;
        }
    }

    /**
     * Detects the soft keyboard on every layout pass by comparing the root view's height with the
     * bottom of the visible window frame.
     */
    private void controlKeyboardLayout(final View root) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                // 获取root在窗体的可视区域
                root.getWindowVisibleDisplayFrame(rect);
                // 计算root视图根与其布局之间的高度差
                int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
                // More than 100 px hidden counts as the keyboard being open. Example: a 1920 px
                // root whose visible frame ends at 1100 hides 820 px, so the keyboard is open; a
                // gap of 100 px or less counts as closed.
                if (rootInvisibleHeight > 100) {
                    // When the keyboard appears, the emoji panel is closed so the two never show
                    // together. mResized keeps this from repeating on every layout pass.
                    if (!mResized) {
                        mIsOpenFace = false;
                        mFaceContainer.setVisibility(View.GONE);
                        mFaceView.setImageResource(R.drawable.view_send_face);
                        mResized = true;
                    }
                } else {
                    // When the keyboard goes away, the button shows the keyboard icon and
                    // mIsOpenFace is set. The next face click therefore takes openFace()'s closing
                    // branch and brings the keyboard back.
                    if (mResized) {
                        mFaceView.setImageResource(R.drawable.activity_keyboard);
                        mIsOpenFace = true;
                        mResized = false;
                    }
                }
            }
        });
    }

    /**
     * Sending is allowed only when every selected photo path is marked compressed in mCompressMap.
     * With no photos the result is true.
     */
    private boolean canPost() {
        boolean result = true;
        for (ImageItem item : mSelectImages) {
            if (item != null && item.imagePath != null && !mCompressMap.get(item.imagePath)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Send entry point, called from the send button and from finished compressions. It does
     * nothing while a send is in progress and shows a toast when offline. Otherwise it shows the
     * progress dialog and records that the user wants to send.
     */
    private void postByQiniu() {
        if (!hasPost) {
            if (!NetUtils.hasNetwork(this)) {
                SSToastUtil.getInstance().showRedOnTop(this, R.string.common_default_net_error);
            } else {
                showCustomDialog(false, getResources().getString(R.string.proposing), false);
                mIsWillToPost = true;
                // While a photo is still compressing, nothing more happens now. The dialog stays
                // up, and the compression thread calls back through notifySendQuestion().
                if (canPost()) {
                    // hasPost is set only here, after all checks pass, so a waiting send can still
                    // start later.
                    hasPost = true;
                    // Without photos the comment is posted at once.
                    if (mSelectImages == null || mSelectImages.size() == 0) {
                        post();
                    } else {
                        // Photos are uploaded first. post() runs only after onSuccess has put the
                        // remote addresses in mImageUrls.
                        UploadUtil.getInstance().uploadItems(this, mSelectImages, new SSOnUploadCallback() {
                            @Override
                            public void onStart() {
                                // 显示上传进度
                                mHandler.obtainMessage(MSG_SHOW_PROGRESS, 100, 0).sendToTarget();
                            }

                            // Progress values are measured against the maximum of 100 sent from
                            // onStart.
                            @Override
                            public void onProgress(int v) {
                                mHandler.obtainMessage(MSG_UPDATE_PROGRESS, v, 0).sendToTarget();
                            }

                            @Override
                            public void onSuccess(List<UploadImageItem> imageUrls) {
                                mImageUrls = imageUrls;
                                ExLog.getInstance().e(TAG, "imgUrls:" + mImageUrls);
                                // post() reads mImageUrls, so it must be assigned first.
                                post();
                            }

                            @Override
                            public void onFail(String error) {
                                // hasPost is cleared here and again when MSG_UPLOAD_FAIL is
                                // handled.
                                hasPost = false;
                                mHandler.obtainMessage(MSG_UPLOAD_FAIL, error).sendToTarget();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 进行post请求
     *
     * @param questionID 评论回答ID
     * @param commentDesc 评论内容
     * @param userID 哪个用户进行评论
     * @param arr 被@用户的ID列表
     */
    private void post(String questionID, String userID, String commentDesc, List<String> arr) {
        // An empty target id sends nothing. Each comment type builds its own body and URL. The
        // path template's placeholders are filled with the target id and the token from
        // SSApplication's getAdminUser(), except for topics, whose id goes into the body instead.
        if (!StringUtils.isNull(questionID)) {
            String params = null;
            String url = null;
            switch (mCommentType) {
                case TYPE_COMMENT_QUESTION:
                    params = SSQuestionNet.getInstance().getParamQuestionReplyPost(
                            commentDesc, userID, "", mImageUrls, arr);
                    url = SSGenerateNet.getInstance().generateParamExtUrl(
                            SSQuestionNet.getInstance().getActionQuestionDetail(
                                    "Questions/newReply/<questionId>/<token>/",
                                    questionID, SSApplication.getInstance().getAdminUser().token));
                    break;
                case TYPE_COMMENT_ACTIVITY:

                    params = SSActivityNet.getInstance().getParamQuestionReplyPost(commentDesc, userID, mImageUrls, arr);

                    url = SSGenerateNet.getInstance().generateParamExtUrl(
                            SSActivityNet.getInstance().replaceActivityIdAndToken(
                                    "activity/newActivityReply/<activityId>/<token>/", questionID, SSApplication.getInstance().getAdminUser().token));

                    break;
                case TYPE_COMMENT_TOPIC:

                    params = SSTopicNet.getInstance().getParamsTopicCommentPost(questionID, commentDesc, mImageUrls, arr);

                    url = SSGenerateNet.getInstance().generateParamExtUrl(
                            SSTopicNet.getInstance().replaceToken(
                                    "topic/comment/<token>/", SSApplication.getInstance().getAdminUser().token));
                    break;
                default:
                    // Any other type sends no request.
                    return;
            }

            System.currentTimeMillis();
            ExLog.getInstance().e(TAG, "body:" + params);
            // The body is sent as a string. Each outcome of the callbacks below is reported
            // through mHandler.
            ExUpload.getInstance().uploadStringBody(url, params, new ExUploadFileCallback() {
                @Override
                public void initUpload(long fileSize) {
                    String message = "initUpload fileSize = " + fileSize;
                    ExLog.getInstance().e("exUpload ====> " + message);
                }

                @Override
                public void onUploadProcess(long uploadSize) {
                }

                @Override
                public void onUploadSuccess(int responseCode, String message) {
                    String mess = "onUploadSuccess message = " + message;
                    ExLog.getInstance().e("exUpload ====> " + mess);
                    // The first parse checks the envelope. Status 1 means the comment was
                    // accepted; any other status, or a reply that does not parse, counts as a
                    // failure.
                    RequestResult<?> net = ExConvert.getInstance().getString2Cls(message, RequestResult.class);
                    if (net != null && net.result.status == 1) {
                        JSONObject data = null;
                        try {
                            // The reply is read again as raw JSON to get its "data" object; a
                            // missing or invalid one is reported as a failure.
                            JSONObject cObj = new JSONObject(message);
                            data = cObj.getJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (data == null)
                            mHandler.obtainMessage(MSG_UPLOAD_FAIL, message).sendToTarget();
                        else {
                            switch (mCommentType) {
                                case TYPE_COMMENT_QUESTION:
                                case TYPE_COMMENT_ACTIVITY: {
                                    // Questions and activities parse the whole data object into
                                    // NetCommentResult.
                                    NetCommentResult cc = ExConvert.getInstance().getString2Cls(data.toString(), NetCommentResult.class);
                                    mHandler.obtainMessage(MSG_UPLOAD_SUCCESS, cc).sendToTarget();
                                }
                                break;
                                case TYPE_COMMENT_TOPIC:
                                    try {
                                        // Topics parse only the "reply" member of data.
                                        NetHomeSpecialComment netHomeSpecialComment = ExConvert.getInstance().getString2Cls(
                                                data.getString("reply"), NetHomeSpecialComment.class);
                                        mHandler.obtainMessage(MSG_UPLOAD_SUCCESS, netHomeSpecialComment).sendToTarget();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    } else {
                        if (net == null)
                            ExLog.getInstance().e(TAG + " ====> " + "操作失败：net == null");
                        else
                            ExLog.getInstance().e(TAG + " ====> "
                                    + "操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                        mHandler.obtainMessage(MSG_UPLOAD_FAIL, message).sendToTarget();
                    }
                }

                // Transport errors are reported as a failure carrying the server message.
                @Override
                public void onUploadError(int responseCode, String message) {
                    mHandler.obtainMessage(MSG_UPLOAD_FAIL, message).sendToTarget();
                    ExLog.getInstance().e("exUpload ====> " + "onUploadError message = " + message);
                }
            });
        }
    }

    /**
     * Puts a new emoji keyboard into the panel container. commitAllowingStateLoss avoids the
     * IllegalStateException that a plain commit throws after the state has been saved.
     */
    private void setEmojiconFragment(boolean useSystemDefault) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ll_face_container, EmojiconsFragment.newInstance(useSystemDefault))
                .commitAllowingStateLoss();
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Emoji keys edit the text only while the input has focus.
        if (mEtContent.isFocused()) {
            EmojiconsFragment.backspace(mEtContent);
        }
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // The emoji is inserted at the cursor of the focused input.
        if (mEtContent.isFocused()) {
            EmojiconsFragment.input(mEtContent, emojicon);
        }
    }

    /**
     * Shows the thumbnail grid and the counter, and marks the photo button selected, only while
     * there is at least one photo.
     */
    private void setImage() {
        if (mSelectImages.size() > 0) {
            mSelectedImages.setVisibility(View.VISIBLE);
            mImageNum.setVisibility(View.VISIBLE);
            mImageNum.setText("" + mSelectImages.size());
            mPhotoBtn.setSelected(true);
        } else {
            mSelectedImages.setVisibility(View.GONE);
            mImageNum.setVisibility(View.GONE);
            mPhotoBtn.setSelected(false);
        }
    }
}

/*
 * Collects a nickname and an optional avatar for a newly registered user and submits them. Tapping
 * the avatar opens a photo dialog. The camera result (request 100) or gallery result (request 101)
 * is passed to the system cropper (request 102), which writes a square image into thumbFile and
 * shows it as a preview. On submit, if no picked file exists, only the nickname PUT is sent;
 * otherwise post() uploads the files, the image-link POST returns as WHAT_GET_UPLOAD_IMAGE, and
 * its success sends the nickname PUT. When the nickname succeeds, the cached admin user is updated
 * and saved, the commit-select screen opens and this one closes.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.pub;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSOnUploadCallback;
import com.selvoza.android.sixsixneighborhoods.callback.UploadImageItem;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.listener.SSOnFocusChangeListener;
import com.selvoza.android.sixsixneighborhoods.listener.SSTextWatcher;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetImage;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetImageList;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.VCommitSelectActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.UploadUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.Bimp;
import com.selvoza.android.sixsixneighborhoods.util.ext.FileUtils;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSOperationDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;
import com.selvoza.android.sixsixneighborhoods.widget.ext.CircleImageView;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean.ImageItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户提交信息
 */
public class UserInfoRegSubmitActivity extends SSBaseActivity implements View.OnClickListener, ExNetIble, ExReceiveIble {

    /**
     * Request ids that are passed to the network helpers and come back through onInitNet,
     * onSuccess and onError. When a file is picked, the image request is sent first and its
     * success triggers the nickname request.
     */
    private static final int WHAT_DO_USER_SET_NICKNAME = 1;
    private static final int WHAT_GET_UPLOAD_IMAGE     = 2;

    // ****************************************
    // 控件引用
    // ****************************************
    @ViewInject(R.id.pub_bar_title)
    private SSTittleBar mTbTitle;//标题栏
    @ViewInject(R.id.aurs_civ_user)
    private CircleImageView mCivImage;

    @ViewInject(R.id.aurs_iv_clear_nickname)
    private ImageView mIvClearNickName;
    @ViewInject(R.id.aurs_et_nickname)
    private EditText mEtNickName;
    /**
     * Crop output target, created in getCropImageIntent. It is read after request 102 for the
     * preview and by post() as the first upload file.
     */
    File thumbFile;

    private Uri mTakePicUri;
    private String mPicPath;
    /**
     * First image returned by the image-link request. It stays null when nothing was uploaded, so
     * the nickname success then adds no image to the cached user.
     */
    private NetImage mUserImage;
    private ArrayList<ImageItem> mSelectImages;
    /**
     * Trimmed nickname captured at submit. The asynchronous callbacks read it later, both for the
     * PUT body and to update the cached user.
     */
    private String mNickName;

    /**
     * Holds the camera capture or the gallery file. A file that exists at submit makes the submit
     * upload images before it sends the nickname.
     */
    private File cameraFile;

    private static final int CONSTANT_IMAGE_MAX         = 1;//最大图片选择
    public static final  int RESULT_ACTIVITY_SELECT_PIC_PHOTO = 1;
    public static final  int RESULT_ACTIVITY_SELECT_TAKE_PHOTO = 3;
    public static final String TAG = UserInfoRegSubmitActivity.class.getName() ;
    /**
     * Bundle key that keeps cameraFile's path across activity recreation while the camera or
     * gallery app is in front.
     */
    private static final String STATE_CAMERA_FILE = TAG + "camera_file";

    public static void start(Activity activity) {
        ExActivity.getInstance(activity).start(UserInfoRegSubmitActivity.class);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_user_reg_submit;
    }

    @Override
    protected void exInitBundle() {
        // Passes this activity as the network and receive callbacks it implements.
        initIble(this,this,null);
    }


    @Override
    protected void exInitView() {
        mTbTitle.setTitle(R.string.title_user_register_submit, true);
        mTbTitle.setBack("",false);
        // onClick handles this extra title action as pub_tv_ext, which is the submit.
        mTbTitle.setExt(R.string.layout_success, true, this);
        mCivImage.setOnClickListener(this);
        mIvClearNickName.setOnClickListener(this);

        // The watcher and the focus listener both get the clear icon, whose click empties the
        // field in onClick.
        mEtNickName.addTextChangedListener(new SSTextWatcher(mIvClearNickName));
        mEtNickName.setOnFocusChangeListener(new SSOnFocusChangeListener(mIvClearNickName));
    }

    @Override
    protected void exInitAfter() {

    }

    @Override
    protected void exMessage(int what, Message msg) {
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // Both request ids share the same extra-parameter map; any other id gets null.
        HashMap<String,String> map = null;
        switch (what){
            // 用户更新昵称
            case WHAT_DO_USER_SET_NICKNAME:
            case WHAT_GET_UPLOAD_IMAGE:
                map = SSGenerateNet.getInstance().generateParamExt();
                break;
            default:
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        // An empty response body is dropped silently: no toast and no follow-up request.
        if(!ExIs.getInstance().isEmpty(result)){
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            // Only status 1 counts as success. For example, status 0 with a message skips the
            // switch and shows that message as a toast.
            if(null != net && net.result.status == 1){
                switch (what){
                    // 用户更新昵称
                    case WHAT_DO_USER_SET_NICKNAME:
                        // Mirrors the accepted nickname into both name fields of the in-memory
                        // admin user. The image list is replaced by a new one when ExIs reports it
                        // empty, before the uploaded avatar is appended. The user is then
                        // persisted.
                        SSApplication.getInstance().getAdminUser().userName = mNickName;
                        SSApplication.getInstance().getAdminUser().userInfo.nickName = mNickName;
                        if(ExIs.getInstance().isEmpty(SSApplication.getInstance().getAdminUser().userInfo.images)){
                            SSApplication.getInstance().getAdminUser().userInfo.images = new ArrayList<NetImage>();
                        }
                        if(null != mUserImage){
                            SSApplication.getInstance().getAdminUser().userInfo.images.add(mUserImage);
                        }
                        SSApplication.getInstance().saveUserInfoToDB();

                        // Opens the commit-select screen with argument 2 and finishes, so going
                        // back does not return to this form.
                        VCommitSelectActivity.start(mActivity, 2);//跳转提交界面
                        finish();
                        break;
                    case WHAT_GET_UPLOAD_IMAGE:
                        // net.data was parsed only as a generic RequestResult. It is serialised
                        // back to JSON and parsed again as NetImageList to get typed images.
                        Gson gson = new Gson();
                        String jsonData = gson.toJson(net.data);
                        NetImageList imageList = ExConvert.getInstance().getString2Cls(jsonData, NetImageList.class);
                        // Only the first returned image is kept as the avatar. An empty or missing
                        // list leaves mUserImage as it was, and the nickname is still sent.
                        if(null != imageList && null != imageList.images && imageList.images.size() > 0){
                            mUserImage = imageList.images.get(0);
                        }

                        // Sends the same nickname PUT as the no-image branch of onClick, posted to
                        // the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String body = SSUserNet.getInstance().getBodyUserDoSetNickName(mNickName);
                                String action = SSUserNet.getInstance().getActionUserDoSetNickName(
                                        "users/updateUser/<userId>/<token>/",
                                        SSApplication.getInstance().getAdminUser().uid,
                                        SSApplication.getInstance().getAdminUser().token);
                                requestPutByBody(action, body, WHAT_DO_USER_SET_NICKNAME, true);
                            }
                        });
                        break;
                }
            } else {
                // A response that cannot be parsed is only logged. A parsed non-1 status is also
                // shown to the user.
                if(null == net){
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message +"}");
                    SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
                }
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        // Any failed request, upload-link or nickname, only logs and shows the generic
        // network-error toast. No further step of the chain runs.
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/mesaage{" + message + "}/what{" + what + "}");
        SSToastUtil.getInstance().showBlackOnTop(this, R.string.tip_net_error);
    }

    @Override
    public String[] onInitReceive() {
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }



    @Override
    public void onClick(View v) {
        // Handles the submit, the avatar tap, the clear icon, and the two buttons of the photo
        // dialog, which gets this activity as its listener.
        switch (v.getId()) {
            case R.id.pub_tv_ext:
                hideSoftInput();
                mNickName = mEtNickName.getText().toString().trim();
                // A nickname that trims to empty makes submit do nothing. For example, three
                // spaces become "" and no dialog or request follows.
                if (!ExIs.getInstance().isEmpty(mNickName)) {
                    showCustomDialog();
                    // With no existing picked file, only the nickname is sent. Otherwise post()
                    // uploads first, and the nickname follows from the WHAT_GET_UPLOAD_IMAGE
                    // success.
                    if(null == cameraFile || !cameraFile.exists()){
                        String body = SSUserNet.getInstance().getBodyUserDoSetNickName(mNickName);
                        String action = SSUserNet.getInstance().getActionUserDoSetNickName(
                                "users/updateUser/<userId>/<token>/",
                                SSApplication.getInstance().getAdminUser().uid,
                                SSApplication.getInstance().getAdminUser().token);
                        requestPutByBody(action, body, WHAT_DO_USER_SET_NICKNAME, true);
                    } else {
                        post();
                    }
                }
                break;
            case R.id.aurs_civ_user:
                SSOperationDialog.getInstance().showOperationSelectPhoto(mActivity,this);
                break;

            case R.id.aurs_iv_clear_nickname:
                mEtNickName.setText("");
                break;
            case R.id.wod_tv_take_photo:
                SSOperationDialog.getInstance().dismissSelectPhotoDialog();
                // The returned File, named from the current time in milliseconds, becomes
                // cameraFile. onActivityResult checks that it exists when request 100 returns.
                cameraFile = Utility.selectPicFromCamera(getApplication(),System.currentTimeMillis() + "", this, 100);
                break;
            case R.id.wod_tv_get_photo:
                SSOperationDialog.getInstance().dismissSelectPhotoDialog();
                // The gallery pick returns as request 101, where cameraFile is replaced by the
                // resolved file.
                Utility.selectPicFromLocal(this, 101);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The path is saved only when cameraFile is set; on restore, a missing key leaves the
        // field untouched.
        if (cameraFile != null) {
            outState.putString(STATE_CAMERA_FILE, cameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String path = savedInstanceState.getString(STATE_CAMERA_FILE);
        if (path != null) {
            cameraFile = new File(path);
        }
    }

    //返回图片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled pick or crop, are ignored.
        if(resultCode == RESULT_OK){

            if (requestCode == 100) {
                //通过相机获取图片
                if (null != cameraFile && cameraFile.exists()) {
                    doCropPhoto(cameraFile);
                }
            } else if (requestCode == 101) {

                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        // The gallery file overwrites cameraFile, so submit uploads it instead of
                        // an earlier capture. A null result leaves cameraFile null, and submit
                        // then sends only the nickname.
                        cameraFile = sendPicByUri(selectedImage);
                        if (null != cameraFile) {
                            doCropPhoto(cameraFile);
                        }

                    }
                }
            } else if (requestCode == 102) { //处理裁剪后的图片
                // Decodes the cropped file through Bimp.revitionImageSize for the round preview
                // only. An IOException is printed and the preview keeps its old image.
                if (null != thumbFile && thumbFile.exists()) {
                    try {
                        Bitmap bm = Bimp.revitionImageSize(thumbFile.getAbsolutePath());
                        mCivImage.setImageBitmap(bm);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    /**
     * 使用系统剪切图片
     */
    protected void doCropPhoto(File f) {
        // getCropImageIntent creates thumbFile before the start. If no app handles the crop
        // action, a toast is shown and thumbFile stays empty, so post() leaves it out.
        try {
            Intent intent = getCropImageIntent(Uri.fromFile(f));
            startActivityForResult(intent, 102);
        } catch (ActivityNotFoundException e) {
            SSToastUtil.getInstance().showRedOnTop(this,getString(R.string.v_commit_not_crop));
        }
    }

    /**
     * Resolves a gallery Uri to a file. It reads the "_data" column when the resolver returns a
     * cursor, and uses the Uri's path otherwise. A missing column, an empty cursor or the text
     * "null" gives null plus a toast. Without a cursor, a path that does not exist also gives null
     * plus a toast.
     */
    private File sendPicByUri(Uri selectedImage) {
        File file = null;
        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
        if (cursor != null) {
            String picturePath = null;
            int columnIndex = cursor.getColumnIndex("_data");
            if (cursor.moveToFirst() && columnIndex >= 0) {
                picturePath = cursor.getString(columnIndex);
            }
            cursor.close();
            if (picturePath != null && !picturePath.equals("null")) {
                file = new File(picturePath);
            } else {
                SSToastUtil.getInstance().showRedOnTop(this, getString(R.string.v_commit_not_picture));
            }
        } else {
            File file2 = new File(selectedImage.getPath());
            if (file2.exists()) {
                file = file2;
            } else {
                SSToastUtil.getInstance().showRedOnTop(this,getString(R.string.v_commit_not_picture));
            }
        }
        return file;
    }


    public Intent getCropImageIntent(Uri photoUri) {
        // Requests the system crop action with a 1:1 selection scaled to 400x400 and written to
        // thumbFile through the output extra.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        // The target path comes from Utility using the user's token. createNewFile makes an empty
        // file before the cropper fills it, and a failure there is only printed.
        thumbFile = new File(Utility.getThumbImagePath(SSApplication.getInstance().getAdminUser().userInfo.token));

        try {
            thumbFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        intent.putExtra("output", Uri.fromFile(thumbFile));

        return intent;
    }


    /**
     * Does nothing unless cameraFile exists. Otherwise it re-encodes the file, uploads the list,
     * then posts the returned links.
     */
    private void post() {
        if (null != cameraFile && cameraFile.exists()) {
            Bitmap bm = null;
            try {
                // A decode IOException leaves bm null, which is still passed to saveBitmap2. The
                // existence check on its result below decides whether cameraFile itself is sent.
                bm = Bimp.revitionImageSize(cameraFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            String photoPath = FileUtils.saveBitmap2(bm, cameraFile.getName());
            File file = new File(photoPath);
            // Upload order: the cropped thumbnail first when it exists and is not empty, then the
            // resized copy. If the copy was not written, the original capture is sent instead.
            List<File> listFile = new ArrayList<>();
            // The length check leaves out a crop target that was created but never written. For
            // example, a cancelled or missing cropper leaves a 0-byte thumbFile, so only the
            // resized copy or the capture is uploaded.
            if(thumbFile.exists() && thumbFile.length() > 0){
                listFile.add(thumbFile);
            }
            if(file.exists()){
                listFile.add(file);
            } else {
                listFile.add(cameraFile);
            }
            UploadUtil.getInstance().uploadFiles(mContext, listFile, new SSOnUploadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onSuccess(List<UploadImageItem> imageUrls) {
                    // The returned items are posted to users/image with the user's token. That
                    // reply comes back to onSuccess as WHAT_GET_UPLOAD_IMAGE and then sends the
                    // nickname.
                    if (!ExIs.getInstance().isEmpty(imageUrls)) {
                        String body = SSUserNet.getInstance().getBodyUserSetImages(imageUrls);
                        String action = SSUserNet.getInstance().getActionUserSetImages(
                                "users/image/<token>/", SSApplication.getInstance().getAdminUser().userInfo.token);
                        requestPostByBody(action, body, WHAT_GET_UPLOAD_IMAGE, true);
                    } else {
                        // An empty upload result closes the progress dialog shown at submit and
                        // reports an upload failure. The nickname is not sent.
                        dissmisCustomDialog();
                        SSToastUtil.getInstance().showBlackOnTop(UserInfoRegSubmitActivity.this, R.string.layout_upload_failure);
                    }
                }

                @Override
                public void onFail(String err) {
                    // Handled the same way as an empty result: the dialog closes, a failure toast
                    // appears and the nickname request is skipped.
                    dissmisCustomDialog();
                    SSToastUtil.getInstance().showBlackOnTop(UserInfoRegSubmitActivity.this, R.string.layout_upload_failure);
                }
            });
        }
    }
}

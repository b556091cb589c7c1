/*
 * Lets the user choose an identity-verification photo from the camera or gallery, previews a
 * reduced copy, uploads it and then submits its URL in an authentication request. Taps open a
 * shared photo-choice dialog whose buttons are handled in onClick. The picker result arrives in
 * onActivityResult, which resolves a File and passes it to doCropPhoto. The chosen image is held
 * in cameraFile, which survives recreation through the saved instance state. Commit uploads that
 * file and posts the returned URL; the network outcomes become mHandler messages, so all UI
 * changes after a request happen in exMessage.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSOnUploadCallback;
import com.selvoza.android.sixsixneighborhoods.callback.UploadImageItem;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.UploadUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.Bimp;
import com.selvoza.android.sixsixneighborhoods.util.ext.FileUtils;
import com.selvoza.android.sixsixneighborhoods.util.ext.HttpUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSCommunityCardDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSOperationDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageAuthActivity extends SSBaseActivity implements ExNetIble, View.OnClickListener {
    private static final String TAG = ImageAuthActivity.class.getSimpleName();
    /**
     * Bundle key for the int passed to start(); exInitBundle reads it back, defaulting to 1 when
     * absent.
     */
    public static final String EXTRA_START_TYPE = TAG + "start_type";

    /**
     * Opens this screen with the given type stored under EXTRA_START_TYPE in the launch bundle.
     */
    public static void start(Activity activity, int type){
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_START_TYPE, type);
        ExActivity.getInstance(activity).start(ImageAuthActivity.class, bundle);
    }

    @ViewInject(R.id.pub_tv_back)
    private View mBackBtn;

    @ViewInject(R.id.aiu_rl_take_photo)
    private View mTakePhotoView;

    @ViewInject(R.id.aiu_tv_commit_btn)
    private View mCommitBtn;

    @ViewInject(R.id.aiu_iv_auth_image)
    private ImageView mAuthImageView;

    @ViewInject(R.id.aiu_ll_photo_container)
    private View mPhotoContainer;

    /**
     * Current photo: set by the camera launch, replaced by the gallery path, then replaced again
     * by the resized copy in doCropPhoto; uploadImage sends whatever it holds when commit runs.
     */
    private File cameraFile;

    /**
     * Saved-state key for cameraFile's absolute path, so onActivityResult can still find the
     * camera output if the activity was recreated while the picker was open.
     */
    private static final String STATE_CAMERA_FILE = TAG + "camera_file";

    private int mStartType;

    @Override
    protected int exInitLayout() {
        return R.layout.activity_image_auth_layout;
    }

    @Override
    protected void exInitBundle() {
        initIble(this, null, null);
        mStartType = getIntent().getIntExtra(EXTRA_START_TYPE, 1);
    }

    @Override
    protected void exInitView() {
        // The placeholder and the preview image share one handler, so a chosen picture can be
        // replaced by tapping it.
        mBackBtn.setOnClickListener(this);
        mTakePhotoView.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        mAuthImageView.setOnClickListener(this);
    }

    @Override
    protected void exInitAfter() {
        super.exInitAfter();
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // Only the upload request gets the shared parameter map; any other code gets null.
        switch (what) {
            case WHAT_UPLOAD_AUTH_IMAGE:
                return SSGenerateNet.getInstance().generateParamExt();
        }
        return null;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        // An empty result is reported through the failure path.
        if (!ExIs.getInstance().isEmpty(result)) {
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(
                    result, RequestResult.class);
            // Success needs both a parsed body and result.status equal to 1; the server's message
            // is then carried to MSG_UPLOAD_SUCCESS.
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_UPLOAD_AUTH_IMAGE:
                        mHandler.obtainMessage(MSG_UPLOAD_SUCCESS, net.result.message).sendToTarget();
                        break;
                }
            } else {
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                    // An empty message makes exMessage fall back to the default network error
                    // text.
                    mHandler.obtainMessage(MSG_UPLOAD_FAIL, "").sendToTarget();
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    mHandler.obtainMessage(MSG_UPLOAD_FAIL, net.result.message).sendToTarget();
                }
            }
        } else {
            mHandler.obtainMessage(MSG_UPLOAD_FAIL, "").sendToTarget();
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        switch (what) {
            case WHAT_UPLOAD_AUTH_IMAGE:
                String err = null;
                try {
                    // The error body is parsed for result.message; if it is not JSON or lacks that
                    // field, err stays null and exMessage shows the default network error instead.
                    JSONObject jsonObject = new JSONObject(message);
                    err = jsonObject.getJSONObject("result").getString("message");
                } catch (JSONException e) {
                    //NOP
                }
                mHandler.obtainMessage(MSG_UPLOAD_FAIL, err).sendToTarget();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The two wod_tv_* ids are the photo dialog's buttons; they arrive here because
        // showOperationSelectPhoto is given this activity as its listener.
        switch (v.getId()) {
            case R.id.pub_tv_back:
                finish();
                break;
            case R.id.aiu_rl_take_photo:
            case R.id.aiu_iv_auth_image:
                SSOperationDialog.getInstance().showOperationSelectPhoto(this, this);
                break;
            case R.id.aiu_tv_commit_btn:
                commit();
                break;
            case R.id.wod_tv_take_photo:
                dismissSelectDialog();
                // Request code 100 marks the camera result; the returned File is where the shot is
                // expected, and onActivityResult checks that it exists.
                cameraFile = Utility.selectPicFromCamera(getApplication(), "456", this, 100);
                break;
            case R.id.wod_tv_get_photo:
                dismissSelectDialog();
                // Request code 101 marks the gallery result, which onActivityResult resolves
                // through sendPicByUri.
                Utility.selectPicFromLocal(this, 101);
                break;
        }
    }

    private void dismissSelectDialog() {
        SSOperationDialog.getInstance().dismissSelectPhotoDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null file is saved; when the key is absent, onRestoreInstanceState leaves
        // cameraFile unchanged.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, leaving any earlier photo and preview in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // The camera can return OK without writing the file, so its existence is checked
                // before resizing.
                if (cameraFile != null && cameraFile.exists()) {
                    doCropPhoto(cameraFile);
                }
            } else if (requestCode == 101) {
                if (data == null) {
                    return;
                }
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    // cameraFile takes the resolved file, or null when the URI could not be
                    // resolved.
                    cameraFile = sendPicByUri(selectedImage);
                    if (cameraFile != null) {
                        doCropPhoto(cameraFile);
                    }
                }
            }
        }
    }

    /**
     * Decodes a reduced bitmap from f through Bimp, saves it as a JPEG named from the current time
     * in milliseconds and points cameraFile at that copy, then swaps the placeholder for the
     * preview. If saving returns null, cameraFile stays at f, so the upload uses the unreduced
     * file. A null bitmap leaves the screen unchanged.
     */
    protected void doCropPhoto(File f) {
        try {
            Bitmap bitmap = Bimp.revitionImageSize(f.getAbsolutePath());
            if (bitmap != null) {
                String saved = FileUtils
                        .saveBitmap2(bitmap, System.currentTimeMillis() + ".jpg");
                if (saved != null) {
                    cameraFile = new File(saved);
                }
                mPhotoContainer.setVisibility(View.VISIBLE);
                mTakePhotoView.setVisibility(View.GONE);
                mAuthImageView.setImageBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a gallery URI to a File. When the resolver returns a cursor it reads the MediaStore
     * DATA column; otherwise it treats the URI path as a file path. Both branches show the
     * not-a-picture toast and return null when nothing usable is found.
     */
    private File sendPicByUri(Uri selectedImage) {
        File file = null;
        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // A missing column, an empty cursor or a path stored as the text "null" all count
                // as not found.
                String picturePath = cursor.moveToFirst() && columnIndex >= 0
                        ? cursor.getString(columnIndex) : null;
                if (picturePath == null || picturePath.equals("null")) {
                    Toast toast = Toast.makeText(this, getString(R.string.v_commit_not_picture),
                            Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    return new File(picturePath);
                }
            } finally {
                // The finally block closes the cursor on every path, including the early return.
                cursor.close();
            }
        } else {
            File f = new File(selectedImage.getPath());
            if (!f.exists()) {
                Toast toast = Toast.makeText(this, getString(R.string.v_commit_not_picture),
                        Toast.LENGTH_SHORT);
                toast.show();
            } else {
                return f;
            }

        }
        return file;
    }

    /**
     * Checks connectivity first; when online it shows the progress dialog and disables the button,
     * so a second tap cannot start another upload until MSG_UPLOAD_FAIL enables it again.
     */
    private void commit() {
        if (!HttpUtil.isNetworkAvailable(this)) {
            showHttpErrorToast();
        } else {
            showCustomDialog();
            mCommitBtn.setEnabled(false);
            uploadImage();
        }
    }

    /**
     * Two stages: the file goes to UploadUtil, and its first returned URL is posted with the
     * logged-in user's token. The reply to that POST comes back through onSuccess or onError under
     * WHAT_UPLOAD_AUTH_IMAGE.
     */
    public void uploadImage() {
        List<File> listFile = new ArrayList<>();
        listFile.add(cameraFile);
        UploadUtil.getInstance().uploadFiles(mContext, listFile, new SSOnUploadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int index) {

            }

            @Override
            public void onSuccess(List<UploadImageItem> imageUrls) {
                // Only the first item is used, since a single file was uploaded; an empty list
                // yields null.
                String imageUrl = imageUrls.isEmpty() ? null : imageUrls.get(0).imageURL;
                // The auth request is sent only for a non-empty URL; otherwise the failure path
                // runs.
                if (!ExIs.getInstance().isEmpty(imageUrl)) {
                    String body = SSUserNet.getInstance().getBodyUserAuthenticationImages(
                            imageUrl, "");
                    requestPostByBody(
                            SSUserNet.getInstance().getActionUserSetImages("users/authentication/<token>/",
                                    SSApplication.getInstance().getAdminUser().userInfo.token), body, WHAT_UPLOAD_AUTH_IMAGE, true);
                } else {
                    mHandler.obtainMessage(MSG_UPLOAD_FAIL, "").sendToTarget();
                }
            }

            @Override
            public void onFail(String err) {
                // An upload failure goes straight to MSG_UPLOAD_FAIL without sending the auth
                // request.
                mHandler.obtainMessage(MSG_UPLOAD_FAIL, err).sendToTarget();
            }
        });
    }

    private void showHttpErrorToast() {
        SSToastUtil.getInstance().showBlackOnTop(this, R.string.common_default_net_error);
    }

    /**
     * Request code that ties the auth POST to its branches in onInitNet, onSuccess and onError.
     */
    private static final int WHAT_UPLOAD_AUTH_IMAGE = 1;

    /**
     * Handler message codes consumed by exMessage.
     */
    private static final int MSG_UPLOAD_SUCCESS = 10001;
    private static final int MSG_UPLOAD_FAIL = 10002;
    private static final int MSG_FINISH_THIS = 10003;

    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            // Success closes the progress dialog, tells VCommitSelectActivity to finish, records
            // auth status 2 and returns to MainActivity with the "checking" toast text.
            case MSG_UPLOAD_SUCCESS:
                dissmisCustomDialog();
                String message = (String)msg.obj;
                VCommitSelectActivity.sendBroadcastOfFinish(this, "finish");
                SSAuthValidateUtil.getInstance().setVAuthStatus(2);
                //此时将“社区名片”关闭，不再弹出
                dismissSelectDialog();
                SSCommunityCardDialog.getInstance().noShow = true;
                Bundle bundle = new Bundle();
                bundle.putString(MainActivity.EXTRA_TOAST_TEXT, getString(R.string.v_auth_checking));
                MainActivity.start(this, bundle);
                break;
            case MSG_UPLOAD_FAIL:
                // Failure enables the commit button that commit() disabled; a null or empty
                // message falls back to the default network error.
                mCommitBtn.setEnabled(true);
                dismissSelectDialog();
                dissmisCustomDialog();
                message = (String)msg.obj;
                if (ExIs.getInstance().isEmpty(message)){
                    message = getString(R.string.common_default_net_error);
                }
                SSToastUtil.getInstance().showRedOnTop(this, message);
                break;
            case MSG_FINISH_THIS:
                finish();
                break;
        }
    }
}

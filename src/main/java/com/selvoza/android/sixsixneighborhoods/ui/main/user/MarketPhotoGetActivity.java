/*
 * Shows a photo-source menu as soon as it starts and passes the chosen images on to
 * MarketPubActivity. Picking the camera stores the target file in mTempCameraFile, and picking the
 * album passes the current selection with a cap of six. onActivityResult turns either result into
 * ImageItem entries, starts MarketPubActivity when there are any, then finishes. Cancelling the
 * menu or a picker also finishes the activity.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.MarketPubActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSOperationDialog;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.AlbumActivity;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MarketPhotoGetActivity extends SSBaseActivity implements View.OnClickListener, ExNetIble, ExReceiveIble {
    public static final String TAG = MarketPhotoGetActivity.class.getSimpleName();

    public static void start(Activity activity) {
        ExActivity.getInstance(activity).start(MarketPhotoGetActivity.class);
    }

    /**
     * Request code only used to select a branch in onActivityResult.
     */
    private static final int WHAT_GET_UPLOAD_IMAGE = 1;

    /**
     * Most images the album may return in one selection.
     */
    private static final int CONSTANT_IMAGE_MAX = 6;
    /**
     * Request codes telling album and camera results apart in onActivityResult.
     */
    private static final int RESULT_ACTIVITY_SELECT_PIC_PHOTO = 2;
    private static final int RESULT_ACTIVITY_SELECT_TAKE_PHOTO = 3;

    /**
     * Images chosen so far; a camera shot appends one item, while an album result replaces the
     * whole list.
     */
    private ArrayList<ImageItem> mSelectImages = new ArrayList<>();
    /**
     * Set when the camera is launched so onActivityResult knows which file was written; null until
     * then.
     */
    private File mTempCameraFile;

    @Override
    protected int exInitLayout() {
        return R.layout.activity_photo_get;
    }

    @Override
    protected void exInitBundle() {
        super.exInitBundle();
        initIble(this, this, null);
    }

    @Override
    protected void exInitView() {

    }

    @Override
    protected void exInitAfter() {
        super.exInitAfter();
        // Shows the menu with this activity handling its item clicks; cancelling the dialog
        // finishes the activity, while dismissing it only makes sure it is closed.
        SSOperationDialog.getInstance().showOperationSelectPhotoGet(this, this);
        SSOperationDialog.getInstance().setCancelListener(this);
        SSOperationDialog.getInstance().getSelPhotoDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        SSOperationDialog.getInstance().getSelPhotoDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dismissSelectDialog();
            }
        });
    }

    private void startPicPhoto() {
        // Hands the album the current selection along with the CONSTANT_IMAGE_MAX cap.
        AlbumActivity.startForResult(mActivity, RESULT_ACTIVITY_SELECT_PIC_PHOTO,
                CONSTANT_IMAGE_MAX, getImageItems());
    }

    private void startTakePhoto() {
        // The current time in milliseconds is passed as a string, so each capture gets a different
        // value.
        mTempCameraFile = Utility.selectPicFromCamera(getApplication(),
                "" + System.currentTimeMillis(), this, RESULT_ACTIVITY_SELECT_TAKE_PHOTO);
    }

    private ArrayList<ImageItem> getImageItems() {
        // Replaces a null list with an empty one, which covers an album result that lacked the
        // extra.
        if (mSelectImages == null) mSelectImages = new ArrayList<>();
        return mSelectImages;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping outside the menu or on cancel closes both the menu and the activity.
            case R.id.wod_rl_content:
                dismissSelectDialog();
                finish();
                break;
            case R.id.wod_tv_take_photo:
                // Choosing a source launches it and closes the menu; the activity then waits for
                // onActivityResult.
                startTakePhoto();
                dismissSelectDialog();
                break;
            case R.id.wod_tv_get_photo:
                startPicPhoto();
                dismissSelectDialog();
                break;
            case R.id.wod_tv_cannel:
                dismissSelectDialog();
                finish();
                break;
        }
    }

    private void dismissSelectDialog() {
        SSOperationDialog.getInstance().dismissSelectPhotoDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results just finish the activity.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_ACTIVITY_SELECT_TAKE_PHOTO) {
                if (mTempCameraFile != null) {
                    Utility.notifyCamera(this, mTempCameraFile);
                    // The captured file's absolute path becomes one ImageItem appended to the
                    // selection before posting.
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.imagePath = mTempCameraFile.getAbsolutePath();
                    mSelectImages.add(takePhoto);
                    postSelectedImage();
                }
            } else if (requestCode == RESULT_ACTIVITY_SELECT_PIC_PHOTO) {
                // The album returns its full selection under this key; getImageItems then turns a
                // missing list into an empty one.
                mSelectImages = data.getParcelableArrayListExtra("extra.has.selected.album");
                getImageItems();
                postSelectedImage();
            }
        } else {
            // Any result other than RESULT_OK, such as backing out of the camera, ends the
            // activity.
            finish();
        }
    }

    /**
     * MarketPubActivity starts only when at least one image is selected; the activity finishes in
     * both cases.
     */
    private void postSelectedImage() {
        if (!ExIs.getInstance().isEmpty(mSelectImages)) {
            MarketPubActivity.start(this, mSelectImages);
        }
        finish();
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        Map<String, String> map = null;
        switch (what) {
            case WHAT_GET_UPLOAD_IMAGE:
                map = SSGenerateNet.getInstance().generateParamExt();
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        if (!ExIs.getInstance().isEmpty(result)) {
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (net == null || net.result.status != 1) {
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{"
                            + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
                }
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {

    }

    @Override
    public String[] onInitReceive() {
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }
}

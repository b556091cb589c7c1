/*
 * Lets the user pick a new profile image, crop it, upload it and then closes. exInitAfter opens a
 * chooser whose options start the camera (request 100) or the gallery (101). Either result is
 * cropped to a 400x400 square (102), and the crop result triggers uploadImage. uploadImage sends
 * the cropped thumbnail and a resized copy of the source through UploadUtil, then posts the
 * returned image URLs; onSuccess or onError for that post ends in uploadStatus. cameraFile and
 * thumbFile carry the chosen source and the crop target between these steps.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSOnUploadCallback;
import com.selvoza.android.sixsixneighborhoods.callback.UploadImageItem;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetImageResult;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.UploadUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.Bimp;
import com.selvoza.android.sixsixneighborhoods.util.ext.FileUtils;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSOperationDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoGetActivity extends SSBaseActivity implements
		View.OnClickListener, ExNetIble, ExReceiveIble {

	/**
	 * Request id for the post that stores the uploaded image URLs. It is separate from the
	 * activity request codes 100, 101 and 102 checked in onActivityResult.
	 */
	private static final int WHAT_GET_UPLOAD_IMAGE = 1;
	public static final String TAG = PhotoGetActivity.class.getSimpleName();
	
	public static void start(Activity activity) {
		ExActivity.getInstance(activity).start(PhotoGetActivity.class);
	}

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
		super.exInitView();
	}

	@Override
	protected void exInitAfter() {
		super.exInitAfter();

		// The chooser reports its taps back to onClick, since this activity is passed as its
		// listener.
		SSOperationDialog.getInstance().showOperationSelectPhotoGet(this, this);
		SSOperationDialog.getInstance().setCancelListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// This view and the cancel option both close the chooser and finish, leaving no image
			// chosen.
			case R.id.wod_rl_content:
				dismissSelectDialog();
				finish();
				break;
			case R.id.wod_tv_take_photo://拍照
				// Keeps the returned file so onActivityResult can crop it. The file name comes
				// from the current time in milliseconds, and 100 is the request code checked
				// there.
				cameraFile = Utility.selectPicFromCamera(getApplication(), ""+System.currentTimeMillis(), this, 100);
				break;
			case R.id.wod_tv_get_photo://从相册中选取
				Utility.selectPicFromLocal(this, 101);
				break;
			case R.id.wod_tv_cannel://取消
				dismissSelectDialog();
				finish();
				break;
		}
	}

	/**
	 * IllegalArgumentException from the dismissal is logged and swallowed, so the callers' exit
	 * paths carry on.
	 */
	private void dismissSelectDialog() {
		try {
			SSOperationDialog.getInstance().dismissSelectPhotoDialog();
		} catch (IllegalArgumentException e) {
			ExLog.getInstance().e(TAG, "dismissSelectDialog", e);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// cameraFile lives only in memory, and the activity may be recreated while the camera or
		// crop app is in front, so its path is saved here. onRestoreInstanceState rebuilds the
		// file from that path.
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
		// Any result other than RESULT_OK is ignored, and the activity stays open with no upload.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 100 ) {
				if(null != cameraFile && cameraFile.exists()) {
					doCropPhoto(cameraFile);
				}
			} else if (requestCode == 101) {
				// For a gallery pick, the resolved file replaces cameraFile. From here on,
				// cameraFile means the source image whichever way it was chosen.
				if (null != data) {
					Uri selectedImage = data.getData();
					if (null != selectedImage) {
						cameraFile = sendPicByUri(selectedImage);
						if (null != cameraFile) {
							doCropPhoto(cameraFile);
						}
					}
				}
			}else if (requestCode == 102) {
		        // Request 102 is the crop result, and thumbFile now holds the cropped image. The
		        // loading dialog goes up and uploadImage starts.
		        dismissSelectDialog();
		        showCustomDialog();
                uploadImage();
			}
		}
	}

	protected void doCropPhoto(File f) {
		try {
			// ActivityNotFoundException means no app handles the crop action; the user gets a
			// toast and the flow stops there.
			Intent intent =getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, 102);
		} catch (ActivityNotFoundException e) {
			SSToastUtil.getInstance().showRedOnTop(this, getString(R.string.v_commit_not_crop));
		}
	}

	private File sendPicByUri(Uri selectedImage) {
		File file = null;
		// The gallery URI is resolved to a path through the MediaStore DATA column. An empty
		// cursor or a missing column gives columnIndex -1 and thus a null path, and a stored text
		// of "null" is rejected like null.
		Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.moveToFirst() ? cursor.getColumnIndex(MediaStore.Images.Media.DATA) : -1;
			String picturePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();
			
			if(null != picturePath && !picturePath.equals("null")) {
				file = new File(picturePath);
			}else {
				SSToastUtil.getInstance().showRedOnTop(this, getString(R.string.v_commit_not_picture));
			}
		} else {
			// With no cursor, the URI's own path is tried as a file path. A missing file shows the
			// same toast and returns null.
			File tmpFile = new File(selectedImage.getPath());
			if(tmpFile.exists()) {
				file = tmpFile;
			}else {
				SSToastUtil.getInstance().showRedOnTop(this, getString(R.string.v_commit_not_picture));
			}				
		}
		return file;
	}

	File thumbFile;
	/**
	 * Builds a com.android.camera.action.CROP intent with a 1:1 aspect ratio and a 400x400 output,
	 * scaling up smaller images. As a side effect it replaces thumbFile with a path derived from
	 * the logged-in user's token and sets that file as EXTRA_OUTPUT.
	 */
	public Intent getCropImageIntent(Uri photoUri) {      
		Intent intent = new Intent("com.android.camera.action.CROP");     
		intent.setDataAndType(photoUri, "image/*");    
		intent.putExtra("crop", "true");    
		intent.putExtra("aspectX", 1);   
		intent.putExtra("aspectY", 1);    
		intent.putExtra("outputX", 400);   
		intent.putExtra("outputY", 400);    
		intent.putExtra("scale", true);      
		intent.putExtra("scaleUpIfNeeded", true);      
		thumbFile = new File(Utility.getThumbImagePath(SSApplication.getInstance().getAdminUser().userInfo.token));
		try {
			// The target file is created before the crop starts. An IOException is only printed,
			// and the intent is still returned.
			thumbFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(thumbFile));
		return intent;
	}
	
	private File cameraFile;
	/**
	 * Bundle key under which onSaveInstanceState keeps cameraFile's path.
	 */
	private static final String STATE_CAMERA_FILE = TAG + "camera_file";


	public void uploadImage() {
		// Without a source file there is nothing to upload, so both dialogs are closed; the
		// activity itself is not finished on that branch.
		if(null != cameraFile && cameraFile.exists()) {
			Bitmap bm = null;
			try {
				// Bimp.revitionImageSize produces the bitmap that is saved and uploaded. If it
				// throws, the failure toast is shown and no upload starts.
				bm = Bimp.revitionImageSize(cameraFile.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
				dissmisCustomDialog();
				dismissSelectDialog();
				SSToastUtil.getInstance().showBlackOnTop(this, R.string.layout_upload_failure);
				return;
			}
			File uploadFile = new File(cameraFile.getAbsolutePath());
			// FileUtils saves the resized bitmap under the source file's name; uploadFile is used
			// only to take that name.
			String photoPath = FileUtils.saveBitmap2(bm, uploadFile.getName());
			// Two files go up in this order: the cropped thumbnail first, then the resized source
			// image.
			List<File> listFile = new ArrayList<File>();
			listFile.add(thumbFile);
			listFile.add(new File(photoPath));
			UploadUtil.getInstance().uploadFiles(mContext, listFile, new SSOnUploadCallback() {
				@Override
				public void onStart() {}
				@Override
				public void onProgress(int progress) {}
				@Override
				public void onSuccess(List<UploadImageItem> imageUrls) {
					// Runs once the files are uploaded. The returned URLs become a request body
					// posted with WHAT_GET_UPLOAD_IMAGE, whose reply arrives in onSuccess or
					// onError.
					String body = SSUserNet.getInstance().getBodyUserSetImages(imageUrls);
					requestPostByBody(SSUserNet.getInstance().getActionUserSetImages("users/image/<token>/", SSApplication.getInstance().getAdminUser().userInfo.token), body, WHAT_GET_UPLOAD_IMAGE, true);
				}
				@Override
				public void onFail(String err) {
					dissmisCustomDialog();
					dismissSelectDialog();
					SSToastUtil.getInstance().showBlackOnTop(PhotoGetActivity.this, R.string.layout_upload_failure);
				}
			});

		}else {
			dissmisCustomDialog();
			dismissSelectDialog();
		}
	}

	/**
	 * 上传头像的状态信息
	 * @param response
	 */
	public void uploadStatus(final String response) {
		// Success is read from the message text containing "Ok". The activity finishes on both
		// outcomes, so a failure shows its toast and then closes.
		if (!ExIs.getInstance().isEmpty(response) && response.contains("Ok")) {
			finish();
		}else {
			SSToastUtil.getInstance().showBlackOnTop(this, R.string.layout_upload_failure);
		}
		dissmisCustomDialog();
		finish();
	}

	@Override
	public Map<String, String> onInitNet(int requestID) {
		Map<String, String> map = null;
		switch (requestID) {
			case WHAT_GET_UPLOAD_IMAGE:
				map = SSGenerateNet.getInstance().generateParamExt();
				break;
			default:
				break;
		}
		return map;
	}

	@Override
	public void onSuccess(int requestId, String data, boolean isCache,String userDef) {
		ExLog.getInstance().e(TAG + " ====> result:{" + data + "}/what:{" + requestId + "}");
		if (!ExIs.getInstance().isEmpty(data)) {
			RequestResult<?> net = ExConvert.getInstance().getString2Cls(data, RequestResult.class);
			// Only status 1 reaches uploadStatus. Any other status closes the loading dialog and
			// shows the server message, but leaves the activity open.
			if (null != net && net.result.status == 1) {
				switch (requestId) {
					case WHAT_GET_UPLOAD_IMAGE:// 上传图片
						dismissSelectDialog();
						// The message sits in net.result, which is turned back into JSON and
						// parsed as NetImageResult to read it.
						String strImage = new Gson().toJson(net.result);
						NetImageResult netImageResult = ExConvert.getInstance().getString2Cls(strImage, NetImageResult.class);
						uploadStatus(netImageResult.message);
						break;
				}
			} else {
				dissmisCustomDialog();
				if (null == net) {
					ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
				} else {
					ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
					SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
				}
			}
		}
	}

	@Override
	public void onError(int requestId, int statusCode, String data,String userDef) {
		switch (requestId) {
			case WHAT_GET_UPLOAD_IMAGE:// 上传图片
				dismissSelectDialog();
				// A request error counts as a failed upload: passing null makes uploadStatus show
				// the failure toast and finish.
				uploadStatus(null);
				break;
		}
	}

	@Override
	public String[] onInitReceive() {
		return new String[0];
	}

	@Override
	public void onReceive(Intent intent) {}
}

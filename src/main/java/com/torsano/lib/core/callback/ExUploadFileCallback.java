/*
 * Abstract upload callback: initUpload receives the total size, onUploadProcess the progress so
 * far, then success with a result or error with a code and message.
 */
package com.torsano.lib.core.callback;

/**
 * 上传文件回调
 * 
 */
public abstract class ExUploadFileCallback {

	/**
	 * Zero means success, one means still uploading, and the negative codes are errors.
	 */
	public static final int UPLOAD_FILE_ERROR_CODE = -1;
	public static final int UPLOAD_FILE_NOT_EXISTS_CODE = -3;
	public static final int UPLOAD_FILE_SUCCESS_CODE = 0;
	public static final int UPLOAD_FILE_SERVER_ERROR_CODE = -2;
	public static final int UPLOAD_FILE_UPLOADING = 1;

	public abstract void initUpload(long totalSize);

	public abstract void onUploadProcess(long uploadsize);

	public abstract void onUploadSuccess(int what, String result);

	public abstract void onUploadError(int code, String msg);

}

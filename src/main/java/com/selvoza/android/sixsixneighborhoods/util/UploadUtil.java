/*
 * Compresses local images on a background thread and uploads the results through Qiniu, reporting
 * start, progress, success and failure to an SSOnUploadCallback. File and path lists go through
 * UploadFileTask, and ImageItem lists go through UploadTask. Each task compresses in
 * doInBackground, then on the main thread passes the files to upload. upload reuses the
 * application-wide Qiniu token while CheckUploadToken judges it effective, and otherwise fetches
 * and stores a new one first. The singleton holds one task of each kind, and starting another
 * cancels any unfinished earlier task of that kind. Static helpers turn URL lists into JSON
 * arrays.
 */
package com.selvoza.android.sixsixneighborhoods.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.selvoza.android.sixsixneighborhoods.callback.SSOnQiniuRequestCallback;
import com.selvoza.android.sixsixneighborhoods.callback.SSOnUploadCallback;
import com.selvoza.android.sixsixneighborhoods.callback.UploadImageItem;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQiniuToken;
import com.selvoza.android.sixsixneighborhoods.util.ext.Bimp;
import com.selvoza.android.sixsixneighborhoods.util.ext.FileUtils;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean.ImageItem;
import com.qiniu.android.CheckUploadToken;
import com.qiniu.android.QiniuUpload;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtil {
	private static final String TAG = "UploadUtil";

	/**
	 * Eagerly created singleton; because mTask and mUploadFileTask are shared, callers from
	 * different screens replace each other's running tasks.
	 */
	private static UploadUtil ourInstance = new UploadUtil();
	private UploadTask mTask;
	private UploadFileTask mUploadFileTask;

	public static UploadUtil getInstance() {
		return ourInstance;
	}

	private UploadUtil() {
	}

	/**
	 * An empty or null file list fails at once through the callback; otherwise the upload waits
	 * for a usable token.
	 */
	private void upload(final List<File> files, final QiniuUpload.UploadCallback callback) {
		if (ExIs.getInstance().isEmpty(files)) {
			if (callback != null) {
				callback.onUploadFail("files is null!");
			}
			return;
		}

		// The token and its acquire time live on SSApplication, so every upload in the process
		// shares them; validity is judged from the acquire time together with the token's
		// expireTime.
		NetQiniuToken token = SSApplication.getInstance().qiniuToken;
		boolean tokenIsEffective = false;
		if (token != null) {
			tokenIsEffective = CheckUploadToken.getInstance().isEffective(
					SSApplication.getInstance().mQiniuTokenAcquireTime,
					token.expireTime);
		}

		if (tokenIsEffective) {
			postFilesByQiniu(token, files, callback);
		} else {
			SSApplication.getInstance().getQiniuToken(
					new SSOnQiniuRequestCallback() {
						public void onSuccess(NetQiniuToken token) {
							Log.e(TAG, "onSuccess:" + (token != null ? token.token : null));

							if (token != null) {
								// Storing the new token and the current time lets later uploads
								// skip the token request until CheckUploadToken rejects it.
								SSApplication.getInstance().qiniuToken = token;
								SSApplication.getInstance().mQiniuTokenAcquireTime = new Date();

								postFilesByQiniu(token, files, callback);
							} else if (callback != null) {
								callback.onUploadFail("acquire token error!");
							}
						};

						public void onFailure() {
							if (callback != null) {
								callback.onUploadFail("acquire token error!");
							}
						}
					});
		}
	}

	private void postFilesByQiniu(final NetQiniuToken token,
			final List<File> files, final QiniuUpload.UploadCallback callback) {
		// Files are handed to QiniuUpload only when the token string is non-empty; QiniuUpload
		// then drives the given callback.
		if (token != null && !ExIs.getInstance().isEmpty(token.token)) {
			QiniuUpload.getInstance().uploadFiles(files, token.token, callback);
		}
	}

	/**
	 * Wraps each URL as an object, so ["a","b"] becomes [{"imageURL":"a"},{"imageURL":"b"}]; an
	 * empty or null list returns null rather than an empty array.
	 */
	public static JSONArray generateUploadUrls(List<String> items) {
		JSONArray array = null;
		if (ExIs.getInstance().isEmpty(items)) {
			return array;
		}

		array = new JSONArray();

		for (String url : items) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("imageURL", url);
				array.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return array;
	}
	
	/**
	 * Puts the strings directly into the array; an empty list gives an empty array, and the list
	 * must not be null because it is iterated without a check.
	 */
	public static JSONArray generateJSONArray(List<String> items) {
		JSONArray array = new JSONArray();
		for (String url : items) {
			array.put(url);
		}
		return array;
	}

	private void startTask(Context context, List<ImageItem> items,
			SSOnUploadCallback callback) {
		// A cancelled task returns early in onPostExecute, so its callback never receives a result
		// for that batch.
		if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
			mTask.cancel(true);
			mTask = null;
		}

		mTask = new UploadTask(context, callback);
		mTask.execute(items);
	}

	private void startUploadTask(Context context, List<File> items,
			SSOnUploadCallback callback) {
		if (mUploadFileTask != null
				&& mUploadFileTask.getStatus() != AsyncTask.Status.FINISHED) {
			mUploadFileTask.cancel(true);
			mUploadFileTask = null;
		}

		mUploadFileTask = new UploadFileTask(context, callback);
		mUploadFileTask.execute(items);
	}

	public void uploadFiles(Context context, List<File> items,
			SSOnUploadCallback callback) {
		startUploadTask(context, items, callback);
	}

	public void uploadPaths(Context context, List<String> items,
			SSOnUploadCallback callback) {
		// An empty or null path list starts no task, so the callback receives neither onStart nor
		// any result.
		if (!ExIs.getInstance().isEmpty(items)) {
			List<File> files = new ArrayList<File>();

			for (String path : items) {
				files.add(new File(path));
			}

			startUploadTask(context, files, callback);
		}
	}

	public void uploadItems(Context context, List<ImageItem> items,
			SSOnUploadCallback callback) {
		startTask(context, items, callback);
	}

	/**
	 * With a null callback, onStart is skipped and onPostExecute skips the upload, so only the
	 * compressed cache files are produced.
	 */
	public void compressItems(Context context, List<ImageItem> items) {
		startTask(context, items, null);
	}

	public void cancelUpload() {
	}

	/**
	 * Returns null for a null or empty suffix list; otherwise one UploadImageItem per suffix, in
	 * the same order.
	 */
	private List<UploadImageItem> getItems(List<String> urlSuffix) {
		List<UploadImageItem> items = null;
		if (urlSuffix != null && urlSuffix.size() > 0) {
			items = new ArrayList<UploadImageItem>(urlSuffix.size());
			for (String str : urlSuffix) {
				items.add(new UploadImageItem(str));
			}
		}
		return items;
	}

	/**
	 * Compresses File inputs; the compressed files are what get uploaded, not the originals.
	 */
	class UploadFileTask extends AsyncTask<List<File>, Void, List<File>> {

		private Context mContext;
		private SSOnUploadCallback mCallback;

		public UploadFileTask(Context context, SSOnUploadCallback callback) {
			mContext = context;
			mCallback = callback;
		}

		protected void onPreExecute() {
			super.onPreExecute();

			if (mCallback != null) {
				mCallback.onStart();
			}
		}

		@Override
		protected List<File> doInBackground(List<File>... params) {
			// A null result makes onPostExecute return without calling the callback after onStart.
			if (params == null
					|| (params != null && (params[0] == null || params[0]
							.size() == 0))) {
				return null;
			}

			List<File> files = new ArrayList<File>();
			for (int i = 0; i < params[0].size(); i++) {
				// Cancellation stops the loop early; AsyncTask then calls onCancelled instead of
				// onPostExecute, so the partial list is discarded.
				if (isCancelled()) {
					break;
				}

				File f = params[0].get(i);
				if (f != null) {
					try {
						long s1 = System.currentTimeMillis();

						// A null bitmap or an IOException skips this file, so the result can hold
						// fewer files than the input.
						Bitmap bm = Bimp.revitionImageSize(f);

						long s2 = System.currentTimeMillis();

						if (bm != null) {// 剪裁、压缩图片
							File file = FileUtils
									.compressBitmap(mContext, bm, f);
							long s3 = System.currentTimeMillis();

							ExLog.getInstance().e(
									"UploadUtil",
									"s1-s2:" + (s2 - s1) + ",s2-s3:"
											+ (s3 - s2));
							if (file != null) {
								files.add(file);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return files;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<File> files) {
			super.onPostExecute(files);

			if (isCancelled()) {
				return;
			}

			if (files == null || files.size() == 0) {
				return;
			}

			if (mCallback != null) {
				// Upload happens only when there is a callback to report to; the upload's suffix
				// list is converted into UploadImageItem objects for onSuccess.
				upload(files, new QiniuUpload.UploadCallback() {
					public void onUploadProgress(int value) {
						mCallback.onProgress(value);
					};

					public void onUploadSuccess(List<String> urlSuffix) {
						mCallback.onSuccess(getItems(urlSuffix));
					};

					public void onUploadFail(String error) {
						mCallback.onFail(error);
					};
				});
			}
		}
	}

	/**
	 * Same flow as UploadFileTask, but it takes ImageItem entries and compresses each through
	 * FileUtils.compressImageItem.
	 */
	class UploadTask extends AsyncTask<List<ImageItem>, Void, List<File>> {

		private Context mContext;
		private SSOnUploadCallback mCallback;

		public UploadTask(Context context, SSOnUploadCallback callback) {
			mContext = context;
			mCallback = callback;
		}

		@Override
		protected void onPreExecute() {
			if (mCallback != null) {
				mCallback.onStart();
			}
		}

		@Override
		protected List<File> doInBackground(List<ImageItem>... params) {
			if (params == null
					|| (params != null && (params[0] == null || params[0]
							.size() == 0))) {
				return null;
			}

			List<File> files = new ArrayList<File>();
			for (int i = 0; i < params[0].size(); i++) {
				// Returning null here drops all files compressed so far in this run.
				if (isCancelled()) {
					return null;
				}

				ImageItem item = params[0].get(i);
				// A null item, an empty imagePath or a failed decode yields null, and that item is
				// skipped.
				File file = FileUtils.compressImageItem(mContext, item);

				if (file != null) {
					files.add(file);
				}
			}
			return files;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<File> files) {
			if (isCancelled()) {
				return;
			}

			if (files == null || files.size() == 0) {
				return;
			}

			if (mCallback != null) {
				upload(files, new QiniuUpload.UploadCallback() {
					public void onUploadProgress(int value) {
						mCallback.onProgress(value);
					};

					public void onUploadSuccess(List<String> urlSuffix) {
						mCallback.onSuccess(getItems(urlSuffix));
					};

					public void onUploadFail(String error) {
						mCallback.onFail(error);
					};
				});
			}
		}
	}
}

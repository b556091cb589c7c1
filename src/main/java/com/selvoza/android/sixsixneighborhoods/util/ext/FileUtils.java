/*
 * Writes compressed copies of images into a cache directory on external storage (SDPATH), clears
 * that cache and its MediaStore entries, and shows an ImageItem in an ImageView. compressBitmap
 * names each cache file by an MD5 of the source path plus its modification time, so an unchanged
 * source reuses the existing file instead of being encoded again. On slow networks the result is
 * encoded a second time when it exceeds G2_SIZE. Decoding goes through Bimp.revitionImageSize, and
 * display goes through AQuery.
 */
package com.selvoza.android.sixsixneighborhoods.util.ext;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.util.NetUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean.ImageItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	private static final int DEFAULT_SIZE = 150 * 1024;
	/**
	 * 80 * 1024 = 81920 bytes, the size above which a second compression pass runs on slow
	 * networks.
	 */
	private static final int G2_SIZE = 80 * 1024;

	public static final String FILE_URI_HEADER = "file://";

	/**
	 * Shared by all cache writes and clears; it is public and not final, so reassigning it moves
	 * every one of them.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory()
			+ "/Photo_LJ/";

	public static String saveBitmap2(Bitmap bm, String picName) {
		return saveBitmap2(bm, picName, false);
	}
	
	/**
	 * Returns null for a null item or an empty imagePath; a failed decode gives a null bitmap,
	 * which compressBitmap also turns into null.
	 */
	public static File compressImageItem(Context context, ImageItem item) {
        File file = null;
        if (item != null) {
            String imgPath = item.imagePath;
            if (!StringUtils.isNull(imgPath)) {
                Bitmap bm = getBitmap(item.imagePath);
                File f = new File(imgPath);
                file = compressBitmap(context, bm, f);
            }
        }
        return file;
    }

	/**
	 * An IOException is printed and yields null instead of propagating.
	 */
	public static Bitmap getBitmap(String path) {
		Bitmap bitmap = null;
		try {
			bitmap = Bimp.revitionImageSize(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * The second pass decodes the first output again and encodes it under a new MD5 name, because
	 * the output's own path and time differ from the source's. Example: a 120 KB result on 2G
	 * exceeds 81920 bytes and is recompressed once. A null second decode makes the result null,
	 * while an IOException keeps the first output.
	 */
	public static File compressBitmap(Context context, Bitmap bm, File file) {
		ExLog.getInstance().e("compressBitmap:" + file.length());
		File outFile = compressBitmap(bm, file, true);

		if (outFile != null && isBigCompress(context) && outFile.length() > G2_SIZE) {
			try {
				Bitmap bm1 = Bimp.revitionImageSize(outFile);
				outFile = compressBitmap(bm1, outFile, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return outFile;
	}

	/**
	 * True on 2G, or on 3G when the SIM operator name is "MOBILE".
	 */
	private static boolean isBigCompress(Context context) {
		String netType = NetUtil.getNetType(context);
		return "2G".equals(netType)
				|| ("3G".equals(NetUtil.getNetType(context)) && "MOBILE"
						.equals(NetUtil.getSimOperatorName(context)));
	}

	/**
	 * Encodes as WEBP or JPEG at quality 90; a missing bitmap or any I/O exception gives null.
	 */
	private static File compressBitmap(Bitmap bm, File file, boolean isWebp) {
		if (bm == null)
			return null;

		FileOutputStream out = null;

		try {
			createSDDir();

			// 以原文件路径和修改时间生成缓存文件名
			String md5 = MD5Encrypt.md5Encryption(file.getAbsolutePath()
					+ file.lastModified());
			File f = new File(SDPATH, md5);
			// A cache hit is returned without encoding again; editing the source changes
			// lastModified and therefore the name, forcing a fresh file.
			if (f.exists()) {
				return f;
			}

			out = new FileOutputStream(f);

			if (isWebp) {
				bm.compress(Bitmap.CompressFormat.WEBP, 90, out);
			} else {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			System.out.println("bm.getWidth()" + bm.getWidth());
			System.out.println("bm.getHeight()" + bm.getHeight());

			out.flush();
			return f;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * The file name is the MD5 of picName plus ".webp" or ".jpg"; an existing file's path is
	 * returned without writing.
	 */
	public static String saveBitmap2(Bitmap bm, String picName, boolean iswebp) {
		if (bm == null)
			return null;

		String uriStr = null;

		FileOutputStream out = null;

		try {
			createSDDir();

			picName = MD5Encrypt.md5Encryption(picName);
			if (iswebp) {
				picName = picName + ".webp";
			} else {
				picName = picName + ".jpg";
			}
			File f = new File(SDPATH, picName);
			if (f.exists()) {
				uriStr = f.getAbsolutePath();
			} else {
				uriStr = f.getAbsolutePath();

				out = new FileOutputStream(f);

				if (iswebp) {
					bm.compress(Bitmap.CompressFormat.WEBP, 90, out);
				} else {
					bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
				}
				System.out.println("bm.getWidth()" + bm.getWidth());
				System.out.println("bm.getHeight()" + bm.getHeight());

				out.flush();
			}

			return uriStr;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return uriStr;
	}

	/**
	 * Does nothing unless external storage is mounted; a non-directory found at SDPATH is deleted
	 * and replaced by a directory.
	 */
	public static void createSDDir() throws IOException {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(SDPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (!dir.isDirectory()) {
				// 创建文件夹
				dir.delete();
				dir.mkdirs();
			}
		}
	}

	/**
	 * Runs on a new thread so the file deletion and the MediaStore deletes stay off the caller's
	 * thread.
	 */
	public static void clearTempDir(final Context context) {
		(new Thread(new Runnable() {
			@Override
			public void run() {
				clearTempFilesNotSelf(context);
			}
		})).start();
	}

	/**
	 * Keeps the SDPATH directory itself; MediaStore rows whose data path starts with SDPATH are
	 * removed with a LIKE prefix pattern. An IllegalArgumentException from the first delete is
	 * logged, and the thumbnail delete still runs.
	 */
	private static void clearTempFilesNotSelf(Context context) {
		File dir = new File(SDPATH);
		deleteNotSelf(dir);

		try {
			context.getContentResolver().delete(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.MediaColumns.DATA + "  LIKE ?",
					new String[] { SDPATH + "%" });
		} catch (IllegalArgumentException e) {
			ExLog.getInstance().e("clearTempFilesNotSelf err!", e);
		}

		try {
			context.getContentResolver().delete(
					MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media.DATA + "  LIKE ?",
					new String[] { SDPATH + "%" });
		} catch (IllegalArgumentException e) {
			ExLog.getInstance().e("clearTempFilesNotSelf err!", e);
		}
	}

	/**
	 * Like clearTempFilesNotSelf, but also removes the SDPATH directory itself, and it runs on the
	 * caller's thread.
	 */
	public static void clearTempFiles(Context context) {
		File dir = new File(SDPATH);
		delete(dir);

		try {
			context.getContentResolver().delete(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.MediaColumns.DATA + "  LIKE ?",
					new String[] { SDPATH + "%" });
		} catch (IllegalArgumentException e) {
			ExLog.getInstance().e("clearTempFiles err!", e);
		}

		try {
			context.getContentResolver().delete(
					MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media.DATA + "  LIKE ?",
					new String[] { SDPATH + "%" });
		} catch (IllegalArgumentException e) {
			ExLog.getInstance().e("clearTempFiles err!", e);
		}
	}

	/**
	 * 递归删除文件夹下所有内容，保留该文件夹本身
	 */
	public static void deleteNotSelf(File file) {
		if (file == null || !file.exists()) {
			return;
		}

		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null && files.length != 0) {
				for (int i = 0; i < files.length; i++) {
					// Children go through delete, so subdirectories are removed entirely while
					// only the top directory stays.
					delete(files[i]);
				}
			}
		}
	}

	/**
	 * 递归删除文件或文件夹及其全部内容
	 */
	public static void delete(File file) {
		if (file == null || !file.exists()) {
			return;
		}

		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null && files.length != 0) {
				for (int i = 0; i < files.length; i++) {
					delete(files[i]);
				}
				// Children are deleted first, since a directory can only be deleted once it is
				// empty.
				file.delete();
			} else {
				file.delete();
			}
		}
	}

	/**
	 * 有网络地址时加载网络图片，否则优先加载本地缩略图，本地文件不存在时显示默认背景
	 * 
	 * @param imageItem
	 *            图片对象
	 * @param imageView
	 *            用于加载图片视图对象
	 * @param width
	 *            图片宽度
	 */
	public static void showImageItem(ImageItem imageItem, ImageView imageView,
			int width, final BitmapAjaxCallback callback) {
		// A remote URL takes precedence: the placeholder color shows until AQuery loads the image
		// with memory caching and without file caching.
		if (!ExIs.getInstance().isEmpty(imageItem.imageURL)) {
			imageView.setImageResource(R.color.ss_image_bg);
			AQuery aq = new AQuery(imageView);
			// android-query 0.25.9 leaves the cache policy unset until a first reset; set its default.
			aq.policy(AQuery.CACHE_DEFAULT);
			aq.image(SSImageUtil.getInstance().getUrl(imageItem.imageURL),
					true, false);
			return;
		}

		// Fallback order: the thumbnail if its file exists, otherwise imagePath, and the
		// placeholder when that file is missing too.
		String thumbnailPath = imageItem.thumbnailPath;
		if (StringUtils.isNull(thumbnailPath)) {
			thumbnailPath = imageItem.imagePath;
		} else {
			File f = new File(imageItem.thumbnailPath);
			if (!f.exists()) {
				thumbnailPath = imageItem.imagePath;
			}
		}

		File file = new File(thumbnailPath);
		if (file == null || !file.exists()) {
			imageView.setImageResource(R.color.ss_image_bg);
			return;
		}

		AQuery aq = new AQuery(imageView);
		// Loads the local file without memory caching, downsampled toward the given width, and
		// reports through the caller's callback.
		aq.image(file, false, width, callback);
	}
}

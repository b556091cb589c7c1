/*
 * Routes image display through Universal Image Loader and supplies static bitmap helpers for
 * scaling, rotating, circular cropping and blurring. Before any load, getUrl resolves a relative
 * path against the application's image host. The size helpers add size markers taken from the app
 * config to a path. getInstance lazily creates one shared instance, which holds the loader, three
 * preset option sets and a logging listener. The user preset shows the default avatar while
 * loading, on failure and for empty paths; the other two presets show a background colour. The
 * blur helpers need ImageBlur, and when it reports a load failure they return the input, false or
 * null instead of a blurred result.
 */
package com.selvoza.android.sixsixneighborhoods.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;

import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.util.ext.ImageBlur;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;

/**
 * 图片相关工具类
 * 
 */
public class SSImageUtil {
	/** 日志TAG */
	public static final String TAG = SSImageUtil.class.getSimpleName();
	/** 默认模糊半径 */
	public static final int DEFAULT_BLUR_RADIUS = 35;
	/** imageLoader工具类实例 */
	private ImageLoader mImageLoader;
	private static SSImageUtil INSTANCE;

	/**
	 * 获取实体
	 * 
	 * @return
	 */
	public static SSImageUtil getInstance() {
		// ImageLoader's singleton must already be initialised with a configuration before any
		// display or load call made through this instance.
		if (null == INSTANCE) {
			INSTANCE = new SSImageUtil();
		}
		return INSTANCE;
	}

	/**
	 * 通用图片展示
	 */
	private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false)
			.showImageOnFail(R.color.ss_image_bg)
			.showImageOnLoading(R.color.ss_image_bg)
			.showImageForEmptyUri(R.color.ss_image_bg).delayBeforeLoading(0)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(false)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new SimpleBitmapDisplayer())
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	/**
	 * 用户头像展示
	 */
	private DisplayImageOptions mImageUserOptions = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false)
			.showImageOnFail(R.drawable.view_user_default_icon)
			.showImageOnLoading(R.drawable.view_user_default_icon)
			.showImageForEmptyUri(R.drawable.view_user_default_icon)
			.delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new SimpleBitmapDisplayer())
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	private DisplayImageOptions mImageNoMemOptions = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false)
			.showImageOnFail(R.color.ss_image_bg)
			.showImageOnLoading(R.color.ss_image_bg)
			.showImageForEmptyUri(R.color.ss_image_bg).delayBeforeLoading(0)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(false)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new SimpleBitmapDisplayer())
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	/**
	 * 列表接口，默认缓存监听listener
	 */
	private ImageLoadingListener mImageListener = new ImageLoadingListener() {
		// Only failed and cancelled loads are logged, each with its URI. The start and completion
		// callbacks do nothing, so a caller that needs the bitmap passes its own listener.
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			ExLog.getInstance().e(TAG, "List image loading failed:" + imageUri);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			ExLog.getInstance().e(TAG, "List image loading cancelled:" + imageUri);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		}
	};

	/**
	 * The loader is the library's process-wide singleton, so clearDiskCache below empties the disk
	 * cache for every user of ImageLoader.
	 */
	public SSImageUtil() {
		mImageLoader = ImageLoader.getInstance();
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public ImageLoadingListener getImageListener() {
		return mImageListener;
	}

	/**
	 * 显示图片
	 * 
	 * @param uri
	 * @param imageView
	 */
	public void displayImage(String uri, ImageView imageView) {
		// Each display overload resolves the path through getUrl, and both logging and loading use
		// that result. A null or empty path becomes "", and with the preset options the library
		// then shows the empty-URI placeholder.
		ExLog.getInstance().e(TAG + " ====> displayImage URL = " + getUrl(uri));
		mImageLoader.displayImage(getUrl(uri), imageView);
	}

	/**
	 * 显示图片
	 * 
	 * @param uri
	 * @param imageView
	 * @param listener
	 */
	public void displayImage(String uri, ImageView imageView,
			ImageLoadingListener listener) {
		ExLog.getInstance().e(TAG + " ====> displayImage URL = " + getUrl(uri));
		mImageLoader.displayImage(getUrl(uri), imageView, listener);
	}

	/**
	 * 显示图片
	 * 
	 * @param uri
	 * @param imageView
	 * @param options
	 */
	public void displayImage(String uri, ImageView imageView,
			DisplayImageOptions options) {
		ExLog.getInstance().e(TAG + " ====> displayImage URL = " + getUrl(uri));
		mImageLoader.displayImage(getUrl(uri), imageView, options);
	}

	/**
	 * 显示图片
	 * 
	 * @param uri
	 * @param imageView
	 * @param options
	 * @param listener
	 */
	public void displayImage(String uri, ImageView imageView,
			DisplayImageOptions options, ImageLoadingListener listener) {
		ExLog.getInstance().e(TAG + " ====> displayImage URL = " + getUrl(uri));
		mImageLoader.displayImage(getUrl(uri), imageView, options, listener);
	}

	/**
	 * 显示图片，使用统一的options
	 * 
	 * @param uri
	 * @param imageView
	 */
	public void displayImageByOptions(String uri, ImageView imageView) {
		displayImage(uri, imageView, mImageOptions);
	}

	/**
	 * 显示图片，使用统一的options
	 * 
	 * @param uri
	 * @param imageView
	 * @param listener
	 */
	public void displayImageByOptions(String uri, ImageView imageView,
			ImageLoadingListener listener) {
		displayImage(uri, imageView, mImageOptions, listener);
	}

	/**
	 * 显示图片，使用mImageNoMemOptions
	 * 
	 * @param uri
	 * @param imageView
	 */
	public void displayImageByNoMem(String uri, ImageView imageView) {
		displayImage(uri, imageView, mImageNoMemOptions);
	}

	/**
	 * 显示图片，使用mImageNoMemOptions
	 * 
	 * @param uri
	 * @param imageView
	 * @param listener
	 */
	public void displayImageByNoMem(String uri, ImageView imageView,
			ImageLoadingListener listener) {
		displayImage(uri, imageView, mImageNoMemOptions, listener);
	}

	/**
	 * 显示图片，使用统一的options
	 * 
	 * @param uri
	 * @param imageView
	 */
	public void displayImageUserByOptionsAndSize(String uri, ImageView imageView) {
		// The size suffix is added to the raw path first. displayImage then resolves that path
		// through getUrl, so a relative path keeps the suffix.
		displayImage(getImageSmall(uri), imageView, mImageUserOptions);
	}

	/**
	 * 显示图片，使用统一的options
	 * 
	 * @param uri
	 * @param imageView
	 * @param listener
	 */
	public void displayImageUserByOptionsAndSize(String uri,
			ImageView imageView, ImageLoadingListener listener) {
		displayImage(getImageSmall(uri), imageView, mImageUserOptions, listener);
	}

	/**
	 * 显示图片，使用统一的options
	 * 
	 * @param uri
	 * @param imageView
	 */
	public void displayImageUserByOptions(String uri, ImageView imageView) {
		displayImage(uri, imageView, mImageUserOptions);
	}

	/**
	 * 显示图片，使用统一的options
	 * 
	 * @param uri
	 * @param imageView
	 * @param listener
	 */
	public void displayImageUserByOptions(String uri, ImageView imageView,
			ImageLoadingListener listener) {
		displayImage(uri, imageView, mImageUserOptions, listener);
	}

	/**
	 * 加载图片，使用统一的options
	 * 
	 * @param uri
	 * @param listener
	 */
	public void loadImageUserByOptions(String uri,
			ImageLoadingListener listener) {
		mImageLoader.loadImage(getUrl(uri), mImageUserOptions, listener);
	}

	/**
	 * 获取全路径
	 * 
	 * @param uri
	 * @return
	 */
	public String getUrl(String uri) {
		String url = "";
		// Null and empty input both return "".
		if (ExIs.getInstance().isEmpty(uri)) {
			return url;
		} else if (!uri.startsWith("http") && !uri.startsWith("file://")
				&& !uri.startsWith("drawable://")) {
			if (!uri.startsWith("/")) {
				uri = "/" + uri;
			}
			url = SSApplication.getInstance().mServerHostImgUrl + uri;

		} else {
			url = uri;
		}

		return url;
	}

	/**
	 * 小图
	 * 
	 * @param uri
	 * @return
	 */
	public String getImageSmall(String uri) {
		return getImageNewBySize(uri,
				SSApplication.getInstance().getAppConfig().simg);
	}

	/**
	 * 中图
	 * 
	 * @param uri
	 * @return
	 */
	public String getImageMiddle(String uri) {
		return getImageNewBySize(uri,
				SSApplication.getInstance().getAppConfig().mimg);
	}

	/**
	 * 大图
	 * 
	 * @param uri
	 * @return
	 */
	public String getImageBig(String uri) {
		return getImageNewBySize(uri,
				SSApplication.getInstance().getAppConfig().limg);
	}

	/**
	 * Banner图
	 * 
	 * @param uri
	 * @return
	 */
	public String getImageOfBanner(String uri) {
		return getImageNewBySize(uri,
				SSApplication.getInstance().getAppConfig().bannerImg);
	}

	/**
	 * 首页【爆品】列表
	 * 
	 * @param uri
	 * @return
	 */
	public String getImageOfHomeSpecial(String uri) {
		return getImageNewBySize(uri, SSApplication.getInstance()
				.getAppConfig().limgList);
	}

	/**
	 * 团购，拍卖，投票
	 * 
	 * @param uri
	 * @return
	 */
	public String getImageOfSpecialList(String uri) {
		return getImageNewBySize(uri, SSApplication.getInstance()
				.getAppConfig().limgList);
	}

	/**
	 * 公告列表
	 * 
	 * @param uri
	 * @return
	 */
	public String getImageOfNoticeList(String uri) {
		return getImageNewBySize(uri, SSApplication.getInstance()
				.getAppConfig().mimgList);
	}

	/**
	 * 無尺寸圖片
	 * 
	 * @param uri
	 * @return
	 */
	public String getImage(String uri) {

		return uri;
	}

	/**
	 * 按尺寸参数获取图片（追加在url后）
	 * 
	 * @param uri
	 * @param imgWH
	 * @return
	 */
	public String getImageNewBySize(String uri, String imgWH) {
		// The test runs on the resolved URL, so a relative path qualifies when the configured host
		// begins with http. The suffix itself is appended to the raw uri, which stays relative for
		// a later getUrl. A uri already containing "?" is returned unchanged. A null uri is also
		// returned unchanged, because getUrl turns it into "". An empty imgWH appends nothing.
		if (getUrl(uri).startsWith("http") && !uri.contains("?")) {
			StringBuffer sb = new StringBuffer(uri);
			sb.append(ExIs.getInstance().isEmpty(imgWH) ? ""
					: imgWH);
			uri = sb.toString();
		}
		return uri;
	}

	/**
	 * 按尺寸获取图片（插入在扩展名前）
	 * 
	 * @param uri
	 * @param imgWH
	 * @return
	 */
	public String getImageBySize(String uri, String imgWH) {
		// Only non-http paths containing a dot are changed, and uri must be non-null. The marker
		// goes before the last dot: "p/a.jpg" with "200x200" becomes "p/a_200x200.jpg". A dot in a
		// directory name is used when no later dot follows: "v1.2/a" becomes "v1_200x200.2/a". An
		// empty imgWH leaves the path unchanged.
		if (uri.contains(".") && !uri.startsWith("http")) {
			int lastIndexOf = uri.lastIndexOf(".");
			StringBuffer sb = new StringBuffer();
			sb.append(uri.substring(0, lastIndexOf)
					+ (ExIs.getInstance().isEmpty(imgWH) ? ""
							: "_" + imgWH));
			sb.append(uri.substring(lastIndexOf));
			uri = sb.toString();
		}
		return uri;
	}

	/**
	 * 获取图片
	 * 
	 * @param uri
	 * @param width
	 * @param heigth
	 * @return
	 */
	public String getImageBySize(String uri, int width, int heigth) {
		// Same insertion with a width-height marker: "p/a.png" with 200 and 100 becomes
		// "p/a_200-100.png". http URLs and paths without a dot come back unchanged.
		if (uri.contains(".") && !uri.startsWith("http")) {
			int lastIndexOf = uri.lastIndexOf(".");
			StringBuffer sb = new StringBuffer();
			sb.append(uri.substring(0, lastIndexOf) + "_"
					+ width + "-" + heigth);
			sb.append(uri.substring(lastIndexOf));
			uri = sb.toString();
		}
		return uri;
	}

	/**
	 * 清除磁盘缓存
	 */
	public void clearDiskCache() {
		ImageLoader.getInstance().clearDiskCache();
	}

	/**
	 * 等比例压缩图片
	 * 
	 * @param filepath
	 *            原始图片路径
	 * @param targetWidth
	 *            期望宽度
	 * @param targetHeight
	 *            期望高度
	 * @return
	 */
	public static Bitmap decodeScaleImage(String filepath, int targetWidth,
			int targetHeight) {
		// Only the bounds are read here, to work out the scale factor. The full-size decode that
		// follows is scaled by that factor and rotated by the EXIF angle in a single matrix pass.
		// A file that cannot be decoded gives null.
		BitmapFactory.Options options = getBitmapOptions(filepath);
		float inSampleSize = calculateInSampleSize(options, targetWidth,
				targetHeight);
		Bitmap bitmap = BitmapFactory.decodeFile(filepath);
		int angle = readPictureDegree(filepath);
		if (null != bitmap) {
			Bitmap bmp = rotaingImageView(angle, bitmap, inSampleSize);
			// createBitmap can hand back the source itself when the matrix changes nothing. The
			// original is therefore recycled only when a new bitmap was made.
			if (!bitmap.equals(bmp)) {
				bitmap.recycle();
			}
			bitmap = bmp;
		}
		return bitmap;
	}

	/**
	 * 旋转图片（释放原图片）
	 * 
	 * @param bitmap
	 * @param degrees
	 * @return
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		// A multiple of 360, including 0 and -360, returns the input untouched. Any other angle
		// recycles the input, so the caller must use only the returned bitmap.
		if (0 != degrees % 360) {
			if (null == bitmap || bitmap.isRecycled()) {
				return null;
			}
			Bitmap bmp = rotaingImageView(degrees, bitmap, 1.0f);
			bitmap.recycle();
			bitmap = bmp;
		}
		return bitmap;
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			// An IOException while reading the EXIF data, such as from an unreadable file, leaves
			// the angle at 0.
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			// Any other orientation value, including the mirrored ones, maps to 0 degrees.
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return degree;
	}

	/**
	 * 获取压缩计算比率
	 * 
	 * @return
	 */
	public static float calculateInSampleSize(BitmapFactory.Options options,
			int targetWidth, int targetHeight) {
		final int bitmapHeight = options.outHeight;
		final int bitmapWidth = options.outWidth;
		// Calculate ratios of height and width to requested height and width
		final float heightRatio = (float) targetHeight
				/ (float) bitmapHeight;
		final float widthRatio = (float) targetWidth
				/ (float) bitmapWidth;
		// Returns the smaller ratio so that both sides fit the target. A 4000x3000 image with a
		// 1000x1000 target gives 0.333 for height and 0.25 for width. The result, 0.25, scales it
		// to 1000x750. An image smaller than the target gives a ratio above 1 and is enlarged.
		return heightRatio < widthRatio ? heightRatio : widthRatio;
	}

	/**
	 * 旋转并缩放图片
	 * 
	 * @param angle
	 * @param bitmap
	 * @param scale
	 * @return Bitmap
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap,
			float scale) {
		Matrix matrix = new Matrix();
		// Rotation is applied before scaling. With a uniform scale the order does not change the
		// output size, and createBitmap applies the matrix with filtering on.
		matrix.postRotate(angle);
		matrix.postScale(scale, scale);
		// 创建旋转后的图片对象
		Bitmap outBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return outBitmap;
	}

	public static BitmapFactory.Options getBitmapOptions(String filepath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only the size fields and MIME type are filled in. No pixels
		// are allocated, and the decode itself returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, options);
		return options;
	}

	/**
	 * 按Bitmap宽度切成圆形
	 * 
	 * @param bitmap
	 *            --需要切圆角的Bitmap
	 * @return bitmap --Bitmap 
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap) {
		// 目标宽度
		int targetWidth = bitmap.getWidth();
		// 截图圆角处理
		Bitmap outBitmap = Bitmap.createBitmap(targetWidth, targetWidth,
				Bitmap.Config.ARGB_8888);
		// The output is a square as wide as the source. A 100x150 bitmap gives a 100x100 disc cut
		// from its top 100 rows. A bitmap wider than tall leaves the lower part of the disc
		// transparent.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Canvas canvas = new Canvas(outBitmap);
		canvas.drawCircle(targetWidth / 2, targetWidth / 2, targetWidth / 2,
				paint);
		// The circle is drawn first, so SRC_IN keeps source pixels only where the circle is
		// opaque.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return outBitmap;
	}

	/**
	 * 高斯模糊图片
	 * 
	 * @param srcBitmap
	 * @return
	 */
	public static Bitmap createBlurBitmap(Bitmap srcBitmap) {
		return createBlurBitmap(srcBitmap, DEFAULT_BLUR_RADIUS);
	}

	/**
	 * 高斯模糊图片
	 * 
	 * @param srcBitmap
	 *            原始图片
	 * @param radius
	 *            模糊半径
	 * @return
	 */
	public static Bitmap createBlurBitmap(Bitmap srcBitmap, int radius) {
		// The early exits return the same srcBitmap, so comparing the result with the input shows
		// whether a blur happened. Otherwise the source is left intact and a new half-size bitmap
		// is returned.
		if (null == srcBitmap || srcBitmap.isRecycled() || ImageBlur.isLoadFailed()) {
			return srcBitmap;
		}

		// 原始图片复制
		Bitmap argbBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
		// 缩放图片
		Bitmap scaleBitmap = Bitmap.createScaledBitmap(argbBitmap,
				srcBitmap.getWidth() / 2, srcBitmap.getHeight() / 2, true);
		// 回收argbBitmap
		argbBitmap.recycle();
		argbBitmap = null;
		// 重新计算模糊半径
		int newRadius = (int) (scaleBitmap.getWidth() / 200.0F * radius);
		// The radius scales with the halved width at the given radius per 200 pixels, with a floor
		// of 20. An 800-pixel source with radius 35 gives 400 / 200 * 35 = 70. A 200-pixel source
		// gives 17, which is raised to 20.
		if (newRadius <= 20) {
			newRadius = 20;
		}
		// 原始图片模糊处理（不用手动产生新的bitmap）
		Canvas canvas = new Canvas(scaleBitmap);  
        // DST_OVER paints white only behind existing pixels, so transparent areas turn white
        // before the blur.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);
		// The halved copy is blurred in place and returned.
		ImageBlur.blurBitmap(scaleBitmap, newRadius);
		return scaleBitmap;
	}
	
	/**
	 * 模糊图片，默认模糊半径
	 * @param bitmap
	 * @return 是否处理成功
	 */
	public static boolean blurBitmap(Bitmap bitmap) {
		return blurBitmap(bitmap, DEFAULT_BLUR_RADIUS);
	}
	
	/**
	 * 模糊图片，把原bitmap模糊处理，不重新创建
	 * @param bitmap 需要模糊的图片
	 * @param radius 模糊半径
	 * @return
	 */
	public static boolean blurBitmap(Bitmap bitmap, int radius) {
		// Same guards as createBlurBitmap, but this bitmap is changed in place. It must be
		// mutable, since a Canvas cannot wrap an immutable bitmap.
		if (null == bitmap || bitmap.isRecycled() || ImageBlur.isLoadFailed()) {
			return false;
		}
		// 白色背景垫底
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);
        
		// 按图片宽度重新调整模糊半径
		int newRadius = (int) (bitmap.getWidth() / 200.0F * radius);
		// The same scaling rule is applied to the full width: 1080 pixels with radius 35 give 189,
		// and narrow bitmaps get the floor of 20.
		if (newRadius <= 20) {
			newRadius = 20;
		}
		ImageBlur.blurBitmap(bitmap, newRadius);
		return true;
	}
	
	/**
	 * 对传入截图进行高斯模糊处理
	 * @param srcBitmap 原始图片
	 * @param radius 模糊半径
	 * @return
	 */
	public static boolean blurScreen(Bitmap srcBitmap, int radius) {
		if (null == srcBitmap || srcBitmap.isRecycled() || ImageBlur.isLoadFailed()) {
			return false;
		}
		// The semi-transparent black layer is drawn onto the screenshot before blurring, so the
		// dimming is blurred together with the content. The result is whatever blurBitmap returns.
		Canvas canvas = new Canvas(srcBitmap);
		// 背景蒙层
        canvas.drawColor(Color.parseColor("#80000000"), PorterDuff.Mode.SRC_OVER);
        return blurBitmap(srcBitmap, radius);
	}
	
	/**
     * 获取屏幕截图，处理模糊高斯，获取bitmap
     * @param activity 当前Activity
     * @return Bitmap or null
     */
    public static Bitmap getScreenBitmap(Activity activity) {
    	Bitmap outBitmap = null;
    	
    	// A null activity or a failed ImageBlur load gives null at once. So does any exception
    	// during the capture, through the catch below.
    	if (null == activity) {
    		return outBitmap;
    	}
    	if (ImageBlur.isLoadFailed()) {
    		return outBitmap;
    	}
    	
    	try {
    		// 获取当前Activity的截图
    		View view = activity.getWindow().getDecorView();
    		// 获取状态栏高度
    		Rect frame = new Rect();
    		// The top of the visible display frame is taken as the status bar height and is cut
    		// off the top of the capture.
    		view.getWindowVisibleDisplayFrame(frame);
    		// 状态栏高度
    		int statusBarHeights = frame.top;

    		// The drawing cache has to be enabled before getDrawingCache returns the rendered
    		// decor view. It is destroyed after the retry loop.
    		view.setDrawingCacheEnabled(true);
    		
    		// 缩小为1/4
    		Matrix matrix = new Matrix();
    		// For example, a 1080x1920 capture with a 72-pixel status bar is cropped to 1080x1848
    		// and then scaled to 270x462 before blurring.
    		matrix.postScale(0.25f, 0.25f);

    		Bitmap sBitmap = view.getDrawingCache();
   		
    		// 去除状态栏，模糊失败时重试
    		for (int i = 0; i < 5; i++) {
    			Bitmap bmp = Bitmap.createBitmap(sBitmap, 0, statusBarHeights,
        				sBitmap.getWidth(), sBitmap.getHeight() - statusBarHeights, matrix, true);
				// Each attempt makes a fresh cropped copy. A failed blur recycles that copy and
				// tries again, up to five times, and after that outBitmap stays null.
				if (blurScreen(bmp, 25)) {
					outBitmap = bmp;
					break;
				}
				bmp.recycle();
				ExLog.getInstance().e(TAG, "blurScreen Fail! Try again");
			}
    		
    		view.destroyDrawingCache();
		} catch (Exception e) {
			outBitmap = null;
		}
    	
    	return outBitmap;
    }
}

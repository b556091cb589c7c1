/*
 * Static helpers for activities. They throttle repeated clicks, start camera or gallery picks,
 * save and scan images, format dates and draw rounded-corner bitmaps. Camera capture and thumbnail
 * paths build files in app storage; thumbnail paths come from PathUtil and MD5Encrypt. The date
 * helpers share one format object.
 */
package com.selvoza.android.sixsixneighborhoods.util.ext;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具: 防重复点击、拍照/相册选图、日期格式、图片处理
 */
public class Utility {

    /**
     * 生日等日期的格式, getDateStr/getDateFormStr 使用同一格式
     */
    public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * 两次点击的最小间隔(毫秒)
     */
    private static final long FAST_CLICK_INTERVAL = 800;

    /**
     * Time of the last accepted click, shared by every caller in the process.
     */
    private static long lastClickTime;

    /**
     * 距上次有效点击不足800ms时返回true(本次不记为有效点击)
     */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Rejected clicks do not move lastClickTime. With a last click at 1000 ms, a click at 1500
        // is fast, and one at 1800 is accepted. A negative difference, from a clock set back,
        // counts as accepted.
        if (time - lastClickTime >= 0 && time - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 拍照: 照片写入返回的文件(应用的图片目录下 name.jpg), 结果在requestCode回调
     */
    public static File selectPicFromCamera(Context appContext, String name, Activity activity, int requestCode) {
        // Falls back to a Pictures folder in internal storage when external storage is
        // unavailable.
        File dir = appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(appContext.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Reusing the same name overwrites the earlier photo.
        File cameraFile = new File(dir, name + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(appContext, cameraFile));
        // The grant flags let the camera app write to and read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            // 没有相机应用
            e.printStackTrace();
        }
        // The file is returned even if no camera activity started, so callers should check that it
        // exists before using it.
        return cameraFile;
    }

    /**
     * 清单中声明了 包名.fileprovider 时用content://, 否则用file://
     */
    private static Uri getFileUri(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (RuntimeException e) {
            return Uri.fromFile(file);
        }
    }

    /**
     * 从相册选图, 结果Intent.getData()为图片Uri
     */
    public static void selectPicFromLocal(Activity activity, int requestCode) {
        // Tries the gallery picker first, and uses ACTION_GET_CONTENT if no activity handles
        // ACTION_PICK.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            Intent content = new Intent(Intent.ACTION_GET_CONTENT);
            content.setType("image/*");
            try {
                activity.startActivityForResult(content, requestCode);
            } catch (RuntimeException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 通知系统扫描新拍摄的照片文件
     */
    public static void notifyCamera(Context context, File file) {
        if (context == null || file == null) {
            return;
        }
        // Asks the media scanner to index the file so gallery apps can see it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    /**
     * Date -> yyyy-MM-dd
     */
    public static String getDateStr(Date date) {
        if (date == null) {
            return "";
        }
        // A null date gives an empty string rather than an exception.
        return format.format(date);
    }

    /**
     * yyyy-MM-dd -> Date, 无法解析时返回null
     */
    public static Date getDateFormStr(String str) {
        if (str == null) {
            return null;
        }
        try {
            // DateFormat.parse(String) parses from the start of the string and does not require
            // using all of it, so trailing text is ignored.
            return format.parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 圆角图片
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        if (bitmap == null) {
            return null;
        }
        // The output keeps the source size.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent so that only the rounded rectangle has coverage.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // Only the alpha of this rectangle matters; its color is replaced in the next step.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the rounded rectangle was drawn, which clips the
        // corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 头像裁剪结果的文件路径(按token区分), 目录已建好
     */
    public static String getThumbImagePath(String token) {
        File dir = new File(PathUtil.getInstance().getImagePath(), "thumb");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Hashing the token gives a fixed-length file name per token. A null token hashes as an
        // empty string, so all null tokens share one file.
        return new File(dir, "thumb_" + MD5Encrypt.md5Encryption(token) + ".jpg").getAbsolutePath();
    }

    /**
     * 保存图片到系统相册(Pictures目录), 并通知图库
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap, String fileName) {
        if (context == null || bitmap == null) {
            return false;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // If the public Pictures folder cannot be created, the app's own Pictures folder is used.
        // That can be null, which the next check handles.
        if (!dir.exists() && !dir.mkdirs()) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        if (dir == null) {
            return false;
        }
        File file = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Writes a JPEG at quality 100 whatever the extension of fileName is.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Returns false only when opening or writing the file fails.
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A failed MediaStore insert is only logged; the method still returns true once the file
        // is written.
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        notifyCamera(context, file);
        return true;
    }
}

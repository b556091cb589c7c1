/*
 * Provides one shared converter, created lazily by the holder class, for JSON through a single
 * Gson instance, number parsing, dip and sp to pixel sizes, byte decoding, and Bitmap and Drawable
 * conversions. Most methods turn null, empty or unparsable input into a null return or a given
 * default instead of throwing. JSON failures are logged through ExLog.
 */
package com.torsano.lib.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 转换工具类(JSON 使用 Gson)
 */
public class ExConvert {

    public static final String TAG = ExConvert.class.getSimpleName();

    /**
     * Shared by every JSON method of the singleton.
     */
    private final Gson mGson = new Gson();

    public static ExConvert getInstance() {
        return ConvertHolder.mgr;
    }

    private static class ConvertHolder {
        private static final ExConvert mgr = new ExConvert();
    }

    /**
     * JSON字符串转对象, 解析失败返回 null
     */
    public <T> T getString2Cls(String json, Class<T> cls) {
        // Null or empty input returns null without calling Gson. A parse error is logged and also
        // yields null, so callers cannot tell the two cases apart.
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return mGson.fromJson(json, cls);
        } catch (Exception e) {
            ExLog.getInstance().e(TAG, "getString2Cls ====> " + e.getMessage());
            return null;
        }
    }

    /**
     * JSON字符串转对象(泛型类型), 解析失败返回 null
     */
    public <T> T getString2Cls(String json, Type type) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            // The Type overload lets generic targets keep their type arguments, which a Class
            // object cannot carry.
            return mGson.fromJson(json, type);
        } catch (Exception e) {
            ExLog.getInstance().e(TAG, "getString2Cls ====> " + e.getMessage());
            return null;
        }
    }

    /**
     * JSON数组字符串转列表, 解析失败返回 null
     */
    public <T> List<T> getString2List(String json, Class<T> cls) {
        // Builds List<cls> at runtime. For example, User.class gives List<User>, so elements are
        // parsed as User objects and not as generic maps.
        return getString2Cls(json, TypeToken.getParameterized(List.class, cls).getType());
    }

    /**
     * 输入流(UTF-8 JSON)转对象, 解析失败返回 null
     */
    public <T> T getStream2Cls(InputStream in, Class<T> cls) {
        if (in == null) {
            return null;
        }
        try {
            // Reads the stream as UTF-8. The stream is not closed here, so the caller still owns
            // it.
            return mGson.fromJson(new InputStreamReader(in, "UTF-8"), cls);
        } catch (Exception e) {
            ExLog.getInstance().e(TAG, "getStream2Cls ====> " + e.getMessage());
            return null;
        }
    }

    /**
     * 对象转JSON字符串
     */
    public String getCls2String(Object obj) {
        return mGson.toJson(obj);
    }

    /**
     * 字符串转int, 失败返回默认值
     */
    public int getString2Int(String str, int defValue) {
        try {
            // Trimming accepts surrounding spaces: " 42 " gives 42. A null string, "4.2" or a
            // value out of int range falls into the catch and returns defValue.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * 字符串转long, 失败返回默认值
     */
    public long getString2Long(String str, long defValue) {
        try {
            // Same rules as getString2Int. A value beyond the long range returns defValue.
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * dip 转 px
     */
    public int getDip2Px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to the nearest pixel. For example,
        // 3 dip at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dip * density + 0.5f);
    }

    /**
     * sp 转 px
     */
    public int getSp2Px(Context context, int sp) {
        // applyDimension scales by the user's font size as well as the density. For example, 14 sp
        // at scaled density 2.0 gives 28 + 0.5, which truncates to 28.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * 字节数组按编码转字符串, 编码不支持时用 UTF-8
     */
    public String getByte2String(byte[] data, String charset) {
        // Null data gives an empty string, not null.
        if (data == null) {
            return "";
        }
        try {
            // An unsupported charset name falls back to UTF-8, then to the platform default.
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            try {
                return new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                return new String(data);
            }
        }
    }

    /**
     * Bitmap 转 PNG 字节数组
     */
    public byte[] getBitmap2Bytes(Bitmap bm) {
        if (bm == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 字节数组转 Bitmap
     */
    public Bitmap getBytes2Bitmap(byte[] b) {
        if (b == null || b.length == 0) {
            return null;
        }
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /**
     * Drawable 转 Bitmap
     */
    public Bitmap getDrawable2Bitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap, not a copy.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1. Clamping to at least 1 keeps createBitmap
        // from receiving a zero or negative size.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Bitmap 转 Drawable
     */
    @SuppressWarnings("deprecation")
    public Drawable getBitmap2Drawable(Bitmap bm) {
        if (bm == null) {
            return null;
        }
        // This constructor takes no Resources, so the drawable is not tied to the display's
        // density.
        return new BitmapDrawable(bm);
    }
}

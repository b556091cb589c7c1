/*
 * Renders a string into a transparent ARGB bitmap sized to the text's measured width and font
 * height, drawn in a fixed blue.
 */
package com.selvoza.android.sixsixneighborhoods.util.ext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 文字转图片(用于@昵称的图片Span)
 */
public class BitmapUtil {

    /**
     * 以textSize(像素)把文字画成透明底的位图, 颜色为链接蓝
     */
    public static Bitmap drawText(String text, int textSize) {
        if (text == null) {
            text = "";
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(Color.rgb(0x3b, 0x7b, 0xd6));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Width and height are at least 1 because Bitmap.createBitmap rejects zero sizes, which
        // empty text would otherwise give.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The baseline sits at -ascent (ascent is negative), so the tops of the glyphs touch y = 0
        // and the descent fills the bottom.
        canvas.drawText(text, 0, -fm.ascent, paint);
        return bitmap;
    }
}

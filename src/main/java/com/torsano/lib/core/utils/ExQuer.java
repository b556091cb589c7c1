/*
 * Renders a string as a QR code bitmap using ZXing's QRCodeWriter. The requested size is held in
 * the single shared instance, 300 by 300 until changed, so a setQRWidth or setQRHeight call
 * affects every later caller. The writer produces a BitMatrix of set and unset modules, which is
 * copied pixel by pixel into an ARGB_8888 Bitmap.
 */
package com.torsano.lib.core.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成(zxing core)
 */
public class ExQuer {

    public static final String TAG = ExQuer.class.getSimpleName();

    private int mQRWidth = 300;
    private int mQRHeight = 300;

    public static ExQuer getInstance() {
        return QuerHolder.mgr;
    }

    private static class QuerHolder {
        private static final ExQuer mgr = new ExQuer();
    }

    /**
     * @param width 二维码宽度(px)
     */
    public void setQRWidth(int width) {
        mQRWidth = width;
    }

    /**
     * @param height 二维码高度(px)
     */
    public void setQRHeight(int height) {
        mQRHeight = height;
    }

    /**
     * 将字符串生成二维码图片(黑色码, 白色底)
     *
     * @param str 内容
     * @return 二维码图片, 内容为空或生成失败时为 null
     */
    public Bitmap getQRBitmapByStr(String str) {
        if (str == null || str.length() == 0 || mQRWidth <= 0 || mQRHeight <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // UTF-8 lets non-ASCII text be encoded, and a margin of 1 keeps a quiet border one
            // module wide around the code.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, mQRWidth, mQRHeight, hints);
            // The size is read back from the matrix rather than assumed to equal mQRWidth and
            // mQRHeight, because the writer decides the final dimensions.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row. In a 300-pixel-wide matrix, the module at x 5,
                    // y 2 lands at index 2 * 300 + 5 = 605. It is drawn opaque black if set and
                    // opaque white otherwise.
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            ExLog.getInstance().e(TAG, "getQRBitmapByStr ====> " + e.getMessage());
            return null;
        }
    }
}

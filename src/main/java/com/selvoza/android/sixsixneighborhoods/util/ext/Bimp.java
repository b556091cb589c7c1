/*
 * Decodes an image file scaled down so that neither side exceeds MAX_SIZE. The File overload reads
 * the file twice. The first pass reads only the bounds, and the second decodes pixels with a
 * power-of-two sample size worked out from those bounds.
 */
package com.selvoza.android.sixsixneighborhoods.util.ext;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片解码并按比例缩小(长边不超过MAX_SIZE)
 */
public class Bimp {

    /**
     * 解码后宽、高都不超过此值(像素)
     */
    public static final int MAX_SIZE = 1000;

    public static Bitmap revitionImageSize(String path) throws IOException {
        // Wraps the path in a File and uses the File overload.
        return revitionImageSize(new File(path));
    }

    /**
     * 先读尺寸, 每次取半直到宽高都不超过MAX_SIZE, 再按该采样率解码
     */
    public static Bitmap revitionImageSize(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        // The sample size doubles until both scaled sides fit, using integer division. For
        // example, a 4000x3000 image tries 1 (4000), then 2 (2000), then 4 (1000 and 750), and
        // stops at 4.
        int sample = 1;
        while ((options.outWidth / sample) > MAX_SIZE || (options.outHeight / sample) > MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        in = new BufferedInputStream(new FileInputStream(file));
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}

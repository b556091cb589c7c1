/*
 * Extracts a zip archive, read from a file path or an app asset, into a target directory. Both
 * public entry points open the source stream, pass it to unZip and close it in a finally block, so
 * the stream is closed whether extraction succeeds or throws. unZip walks the entries in archive
 * order, checks each resolved path against the target directory, and then either creates a
 * directory or copies the file bytes.
 */
package com.torsano.lib.core.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压工具类
 */
public class ExZip {

    public static final String TAG = ExZip.class.getSimpleName();

    /**
     * 解压 zip 文件到目录
     *
     * @param zipFile zip 文件路径
     * @param dir     目标目录(不存在时创建)
     */
    public static void unZipFile(String zipFile, String dir) throws IOException {
        InputStream in = new FileInputStream(zipFile);
        try {
            unZip(in, dir);
        } finally {
            in.close();
        }
    }

    /**
     * 解压 assets 中的 zip 文件到目录
     *
     * @param context   上下文
     * @param assetName assets 中的文件名
     * @param dir       目标目录(不存在时创建)
     */
    public static void unZipAssets(Context context, String assetName, String dir) throws IOException {
        InputStream in = context.getAssets().open(assetName);
        try {
            unZip(in, dir);
        } finally {
            in.close();
        }
    }

    /**
     * The caller owns and closes in. Extraction stops at the first IOException, and entries
     * already written stay on disk.
     */
    private static void unZip(InputStream in, String dir) throws IOException {
        File outDir = new File(dir);
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        // Canonical form resolves ".." and links, so the prefix check below compares real paths.
        String outDirPath = outDir.getCanonicalPath();
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(in));
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            File out = new File(outDir, entry.getName());
            String outPath = out.getCanonicalPath();
            // Appending the separator keeps a sibling such as /data/out2 from passing as inside
            // /data/out. An entry named "../x" resolves to /data/x and throws.
            if (!outPath.equals(outDirPath) && !outPath.startsWith(outDirPath + File.separator)) {
                throw new IOException("Zip entry is outside the target directory: " + entry.getName());
            }
            if (entry.isDirectory()) {
                out.mkdirs();
            } else {
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream os = new FileOutputStream(out);
                try {
                    int len;
                    while ((len = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    os.close();
                }
            }
            zis.closeEntry();
        }
    }
}

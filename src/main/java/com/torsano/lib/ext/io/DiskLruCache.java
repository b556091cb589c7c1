/*
 * Exposes the library disk cache through this package's own types and passes every call straight
 * to the wrapped instance. Snapshot and Editor likewise wrap the library's per-entry objects, so
 * callers never import the library directly. A write goes edit, then newOutputStream for each
 * value index, then commit or abort. A read goes get, then getInputStream by index.
 */
package com.torsano.lib.ext.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 磁盘LRU缓存，交由 com.jakewharton.disklrucache.DiskLruCache 实现
 */
public final class DiskLruCache {

    private final com.jakewharton.disklrucache.DiskLruCache cache;

    private DiskLruCache(com.jakewharton.disklrucache.DiskLruCache cache) {
        this.cache = cache;
    }

    /**
     * 打开(或创建)缓存目录
     *
     * @param directory  缓存目录
     * @param appVersion 应用版本，变化时清空缓存
     * @param valueCount 每个key对应的值个数
     * @param maxSize    最大字节数
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new DiskLruCache(com.jakewharton.disklrucache.DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    /**
     * 读取key的快照，不存在时返回null
     */
    public Snapshot get(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = cache.get(key);
        // Null passes through unwrapped, so callers test for a miss the same way as with the
        // library.
        return snapshot == null ? null : new Snapshot(snapshot);
    }

    /**
     * 编辑key，正在被编辑时返回null
     */
    public Editor edit(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Editor editor = cache.edit(key);
        // A null editor means another edit on this key is still open and must be committed or
        // aborted first.
        return editor == null ? null : new Editor(editor);
    }

    public boolean remove(String key) throws IOException {
        // True only when an entry was actually removed.
        return cache.remove(key);
    }

    public long size() {
        // Bytes currently stored, which the cache keeps within the maxSize given to open.
        return cache.size();
    }

    public boolean isClosed() {
        return cache.isClosed();
    }

    public void flush() throws IOException {
        cache.flush();
    }

    /**
     * 关闭缓存，保留磁盘上的数据
     */
    public void close() throws IOException {
        cache.close();
    }

    /**
     * 关闭并删除全部缓存
     */
    public void delete() throws IOException {
        cache.delete();
    }

    /**
     * 缓存值的快照
     */
    public static final class Snapshot {
        private final com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot;

        private Snapshot(com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot) {
            this.snapshot = snapshot;
        }

        /**
         * The index runs from 0 to valueCount - 1, as given to open.
         */
        public InputStream getInputStream(int index) {
            return snapshot.getInputStream(index);
        }
    }

    /**
     * 缓存值的编辑器
     */
    public static final class Editor {
        private final com.jakewharton.disklrucache.DiskLruCache.Editor editor;

        private Editor(com.jakewharton.disklrucache.DiskLruCache.Editor editor) {
            this.editor = editor;
        }

        /**
         * Uses the same index range as Snapshot. The written data becomes readable only after
         * commit.
         */
        public OutputStream newOutputStream(int index) throws IOException {
            return editor.newOutputStream(index);
        }

        public void commit() throws IOException {
            editor.commit();
        }

        public void abort() throws IOException {
            editor.abort();
        }
    }
}

/*
 * Persists strings, JSON, raw bytes and images in a disk LRU cache that every caller shares
 * through static fields. getInstance and getDiskLruCache reopen that cache with the stored
 * application context whenever it is missing or closed. String data, and JSON by way of it, is
 * DES-encrypted on write and decrypted on read, while byte arrays and bitmaps are stored as raw
 * bytes. A "group" is an ordinary string entry holding a Gson list of KeyGroup records, each
 * naming a member key with the MD5 of its value and the write time, so the grouped put, remove and
 * lookup methods keep that index and the member entries in step.
 */
package com.torsano.lib.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.torsano.lib.ext.io.DiskLruCache;
import com.torsano.lib.ext.utils.DES;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地缓存类 包含一个引用应用程序的上下文，以避免上下文泄漏路线
 */
public class ExCacheLru
{
    /**
     * One cache instance shared by all callers, opened lazily by open and reopened when found null
     * or closed.
     */
    private static DiskLruCache mDiskLruCache;
    /**
     * Application context kept for reopening the cache and for DES key handling; getInstance
     * stores only getApplicationContext(), never the caller's own context.
     */
    private static Context mContext;

    public static final String TAG = ExCacheLru.class.getSimpleName();


    /**
     * The holder class creates the singleton only when getInstance first touches it; the instance
     * itself holds no state, since every field is static.
     */
    private static class CacheLruHolder
    {
        private static final ExCacheLru mgr = new ExCacheLru();
    }

    /**
     * @param context 上下文
     * @return 本地缓存类
     */
    public static synchronized ExCacheLru getInstance(Context context)
    {
        // The cache is reopened when any of the three conditions holds, so a cache closed
        // elsewhere is recovered on the next getInstance call.
        if (mContext == null || mDiskLruCache == null || mDiskLruCache.isClosed())
        {
            // A null argument keeps the previously stored context, so later calls may pass null
            // once a context has been set.
            if (context != null)
            {
                mContext = context.getApplicationContext();
            }
            open(mContext);
        }
        return CacheLruHolder.mgr;
    }

    /**
     * 通过上下文打开缓存
     */
    public static synchronized void open(Context context)
    {
        try
        {
            File cacheDir = ExFile.getInstance().getDiskCacheDir(context);
            if (!cacheDir.exists())
            {
                cacheDir.mkdirs();
            }
            // Uses the app version code as the cache version, 1 value slot per entry (read and
            // written as index 0 below) and a size limit of 10 * 1024 * 1024 = 10485760 bytes.
            mDiskLruCache = DiskLruCache.open(cacheDir, ExDevice.getInstance().getVersionCode(context), 1, 10 * 1024 * 1024);
        }
        catch (IOException e)
        {
            // On failure mDiskLruCache keeps its earlier value, which may be null or closed, so
            // isEmpty stays true and later calls try to open again.
            e.printStackTrace();
        }
    }

    /**
     * @return 获取缓存类
     */
    public DiskLruCache getDiskLruCache()
    {
        // Lazy reopen path used by every read and write, relying on mContext having been set by
        // getInstance first.
        if (mDiskLruCache == null || mDiskLruCache.isClosed())
        {
            open(mContext);
        }
        return mDiskLruCache;
    }

    /**
     * @return 判断缓存类是否为空
     */
    public boolean isEmpty()
    {
        // True when there is no context or no usable cache; getAsString and the remove methods
        // return early in that case.
        return mContext == null || mDiskLruCache == null || mDiskLruCache.isClosed();
    }

    /**
     * 将缓存记录到缓存文件
     *
     * @param key  保存路径
     * @param value 保存的JSON对象
     */
    public void put(String key, JSONObject value)
    {
        // Stored through put(String, String), so the JSON text is encrypted like any other string.
        put(key, value.toString());
    }

    /**
     * 读取Cache中的JSONObject对象
     *
     * @param key  保存路径
     * @return JSONObject对象
     */
    public JSONObject getAsJSONObject(String key)
    {
        JSONObject jsonObject;
        String JSONString = getAsString(key);
        try
        {
            // A missing key gives "" from getAsString, which JSONObject rejects, so a miss as well
            // as malformed data returns null.
            jsonObject = new JSONObject(JSONString);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * 将缓存记录到缓存文件
     *
     * @param key  保存路径
     * @param value 保存的JSON对象
     */
    public void put(String key, JSONArray value)
    {
        put(key, value.toString());
    }

    /**
     * 读取Cache中的JSONArray对象
     *
     * @param key  保存路径
     * @return JSONArray对象
     */
    public JSONArray getAsJSONArray(String key)
    {
        JSONArray JSONArrayObject;
        String JSONString = getAsString(key);
        try
        {
            // As with objects, a missing key or text that is not a JSON array yields null rather
            // than an empty array.
            JSONArrayObject = new JSONArray(JSONString);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            JSONArrayObject = null;
        }
        return JSONArrayObject;
    }


    /**
     * 本地缓存byte[]数组对象
     *
     * @param key  本地缓存的Key键
     * @param value byte[]数组对象的值
     */
    public void put(String key, byte[] value)
    {
        DiskLruCache.Editor editor = null;
        OutputStream out = null;
        try
        {
            // Bytes are written to slot 0 without encryption, unlike string entries, so an entry
            // must be read back with the getter matching how it was written.
            editor = getDiskLruCache().edit(key);
            out = editor.newOutputStream(0);
            out.write(value);
            // Commit publishes the entry and flush writes the cache journal; if either throws, the
            // edit is aborted so no partial entry stays locked for editing.
            editor.commit();
            getDiskLruCache().flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (editor != null)
            {
                try
                {
                    editor.abort();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 同步方式获取缓存的输入流
     *
     * @param key  本地缓存的 Key
     * @return {@link InputStream}
     */
    public InputStream getAsInputStream(String key)
    {
        try
        {
            InputStream in = null;
            // Returns the open stream of slot 0 or null on a miss or I/O error; the caller owns
            // the stream and must close it.
            DiskLruCache.Snapshot snapShot = getDiskLruCache().get(key);
            if (snapShot != null)
            {
                in = snapShot.getInputStream(0);
                return in;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取本地缓存的字节数组
     *
     * @param key  保存的键
     * @return byte{}数组
     */
    public byte[] getAsByte(String key)
    {
        byte[] buffer = null;
        InputStream in = null;
        try
        {
            in = getAsInputStream(key);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Copies in 8192-byte chunks; a 20000-byte entry is read as 8192, 8192 and 3616 bytes
            // before read returns -1.
            byte[] chunk = new byte[8192];
            int length;
            while ((length = in.read(chunk)) != -1)
            {
                bos.write(chunk, 0, length);
            }
            buffer = bos.toByteArray();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            buffer = null;
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }

    /**
     * 将缓存记录到缓存文件
     *
     * @param keyGroup  分组名(key值)
     * @param key       缓存子路径(key值)
     * @param value     缓存的内容
     */
    public void put(String keyGroup, String key, String value)
    {
        // Start time is only used for the duration logged at the end.
        long startTime = System.currentTimeMillis();
        // Loads the group's index list; null means the group does not exist yet or its entry could
        // not be parsed, and a fresh list is started.
        List<KeyGroup> data = getKeyGroup(keyGroup);
        int size = 0;
        if (data == null)
        {
            data = new ArrayList<>();
        }
        else
        {
            size = data.size();
        }

        boolean bloHashKey = false;
        KeyGroup keyGroupBean;
        // Keys are compared with equals, so the first record with the same key is updated in place
        // and no duplicate record is added.
        for (int i = 0; i < size; i++)
        {
            keyGroupBean = data.get(i);
            if (keyGroupBean.key.equals(key))
            {
                bloHashKey = true;
                // The record keeps the MD5 of the value, not the value itself, so getValue later
                // returns this digest.
                keyGroupBean.value = ExMD5.getInstance().getMD5(value);
                keyGroupBean.time = System.currentTimeMillis();
                break;
            }
        }
        if (!bloHashKey)
        {
            keyGroupBean = new KeyGroup();
            keyGroupBean.key = key;
            keyGroupBean.value = ExMD5.getInstance().getMD5(value);
            keyGroupBean.time = System.currentTimeMillis();
            data.add(keyGroupBean);
        }
        // The index is rewritten before the value, both as encrypted strings; the group entry is
        // stored under the raw keyGroup text.
        put(keyGroup, new Gson().toJson(data));
        put(key, value);
        long endTime = System.currentTimeMillis();
        // Logged at error level, with the elapsed milliseconds for this whole grouped write.
        ExLog.getInstance().e(TAG, "put key = " + key + ";time = " + (endTime - startTime));
    }

    /**
     * 将缓存记录到缓存文件
     *
     * @param key  保存的Key值
     * @param value 需要保存的内容
     */
    public void put(String key, String value)
    {
        DiskLruCache.Editor editor = null;
        BufferedWriter bw = null;
        try
        {
            editor = getDiskLruCache().edit(key);
            // Writes through a BufferedWriter using the platform default charset, and getAsString
            // reads with the same default.
            bw = new BufferedWriter(new OutputStreamWriter(editor.newOutputStream(0)));
            bw.write(DES.encrypt(mContext,value));
            // Flushing before commit pushes buffered characters into the editor stream; committing
            // first could publish an empty or truncated entry.
            bw.flush();
            editor.commit();
            getDiskLruCache().flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (editor != null)
            {
                try
                {
                    editor.abort();
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
        }
        finally
        {
            if (bw != null)
            {
                try
                {
                    bw.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取 Cache中的String对象
     *
     * @param key  本地缓存的Key值
     * @return 缓存的字符串内容
     */
    public String getAsString(String key)
    {
        long startTime = System.currentTimeMillis();
        // A cache that cannot be opened reads as "" just like a missing key, so callers cannot
        // tell the two apart.
        if (isEmpty()) return "";
        BufferedReader br = null;
        String string = "";
        try
        {
            DiskLruCache.Snapshot snapShot = getDiskLruCache().get(key);
            if (snapShot != null)
            {
                br = new BufferedReader(new InputStreamReader(snapShot.getInputStream(0)));
                StringBuffer sb = new StringBuffer();
                String currentLine;
                // Lines are joined without separators, so any line breaks in the stored text are
                // dropped before decryption.
                while ((currentLine = br.readLine()) != null)
                {
                    sb.append(currentLine);
                }
                // Decryption uses the shared application context, matching the DES.encrypt call in
                // put(String, String).
                string = DES.decrypt(mContext,sb.toString());
            }
            return string;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (br != null)
                {
                    br.close();
                }
                long endTime = System.currentTimeMillis();
                // The duration log sits in finally, so it runs on hits, misses and I/O errors
                // alike.
                ExLog.getInstance().e(TAG, "getAsString key = " + key + ";time = " + (endTime - startTime));
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 将Bitmap对象，缓存到本地
     *
     * @param key  保存的key值
     * @param value Bitmap对象值
     */
    public void put(String key, Bitmap value)
    {
        // The bitmap is converted to bytes and stored unencrypted through put(String, byte[]).
        put(key, ExConvert.getInstance().getBitmap2Bytes(value));
    }

    /**
     * 将本地缓存的Bitmap对象取出
     *
     * @param key  保存的Key值
     * @return Bitmap对象值
     */
    public Bitmap getAsBitmap(String key)
    {
        byte[] data = getAsByte(key);
        // getAsByte returns null on a miss or read error, and this guard returns null instead of
        // decoding.
        return data == null ? null : ExConvert.getInstance().getBytes2Bitmap(data);
    }

    /**
     * 将Drawable 对象缓存到本地
     *
     * @param key  保存的Key值
     * @param value 保存的Drawable对象
     */
    public void put(String key, Drawable value)
    {
        put(key, ExConvert.getInstance().getDrawable2Bitmap(value));
    }

    /**
     * 将本地缓存中的Drawable对象取出来
     *
     * @param key  保存的Key值
     * @return Drawable对象
     */
    public Drawable getAsDrawable(String key)
    {
        return ExConvert.getInstance().getBitmap2Drawable(getAsBitmap(key));
    }

    /**
     * 根据分组名来删除所有缓存
     *
     * @param keyGroup 分组名(key值)
     */
    public void removeByGroupKey(String keyGroup)
    {
        // An empty name is ignored; otherwise the MD5 digest of the name, not the raw name,
        // becomes the key handed to remove.
        if (!ExIs.getInstance().isEmpty(keyGroup))
        {
            String key = ExMD5.getInstance().getMD5(keyGroup);
            remove(key);
        }
    }

    /**
     * 根据分组名来删除所有缓存
     *
     * @param key 分组名（key值）
     */
    public void remove(String key)
    {
        // Serves both plain keys and group keys: getKeyGroup returns null for an entry that does
        // not parse as a KeyGroup list, so only the key itself is removed.
        if (!ExIs.getInstance().isEmpty(key) && !isEmpty())
        {
            try
            {
                //移除keyGroup里面的所有
                List<KeyGroup> data = getKeyGroup(key);
                KeyGroup keyGroupBean;
                if (data != null)
                {
                    int size = data.size();
                    for (int i = 0; i < size; i++)
                    {
                        keyGroupBean = data.get(i);
                        // Each member listed in the group index is removed before the index entry,
                        // whose key is removed last.
                        getDiskLruCache().remove(keyGroupBean.key);//移除缓存
                    }
                }
                // Removing the index last keeps the member list readable until every member has
                // been dropped.
                getDiskLruCache().remove(key);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消指定子路径在本地的缓存
     *
     * @param keyGroup 分组名(key值)
     * @param key 缓存子路径(key值)
     */
    public void remove(String keyGroup, String key)
    {
        if (ExIs.getInstance().isEmpty(key) || isEmpty())
            return;
        List<KeyGroup> data = getKeyGroup(keyGroup);
        if (data == null)
            return;
        int size = data.size();
        KeyGroup keyGroupBean;
        int found = -1;
        // Only the first record whose key equals the argument is taken, matching how the grouped
        // put updates a single record.
        for (int i = 0; i < size; i++)
        {
            keyGroupBean = data.get(i);
            if (keyGroupBean.key.equals(key))
            {
                found = i;
                break;
            }
        }
        if (found != -1)
        {
            List<KeyGroup> removeList = new ArrayList<KeyGroup>();
            keyGroupBean = data.get(found);
            removeList.add(keyGroupBean);
            // Goes through remove(String), so a member key that itself holds a group list also has
            // that list's members removed.
            remove(keyGroupBean.key);
            // KeyGroup does not override equals, so removeAll drops exactly this record by
            // identity; the shortened list is then rewritten as the group entry.
            data.removeAll(removeList);
            put(keyGroup, new Gson().toJson(data));
        }
    }

    /**
     * 通过分组名指定key，获取对应key的数据
     *
     * @param keyGroup 缓存keyGroup(key值)
     * @param key 缓存子路径(key值)
     * @return 获取到的value数据
     */
    public String getValue(String keyGroup, String key)
    {
        if (ExIs.getInstance().isEmpty(keyGroup) || ExIs.getInstance().isEmpty(key))
            return "";
        List<KeyGroup> data = getKeyGroup(keyGroup);
        if (data == null)
            return "";
        int size = data.size();
        KeyGroup result = null;
        for (int i = 0; i < size; i++)
        {
            KeyGroup keyGroupBean = data.get(i);
            if (keyGroupBean.key.equals(key))
            {
                result = keyGroupBean;
                break;
            }
        }
        if (result != null)
        {
            // This is the MD5 digest saved by the grouped put, not the cached content; use
            // getAsString(key) for the content.
            return result.value;
        }
        // Empty names, a missing group or an unknown key all give "".
        return "";
    }

    /**
     * 通过分组名指定key，获取对应key的时间数据
     *
     * @param keyGroup 缓存keyGroup(key值)
     * @param key 缓存子路径(key值)
     * @return  获取对应Key的时间
     */
    public long getValeOfTime(String keyGroup, String key)
    {
        if (ExIs.getInstance().isEmpty(keyGroup) || ExIs.getInstance().isEmpty(key))
            return 0;
        List<KeyGroup> data = getKeyGroup(keyGroup);
        if (data == null)
            return 0;
        int size = data.size();
        KeyGroup result = null;
        for (int i = 0; i < size; i++)
        {
            KeyGroup keyGroupBean = data.get(i);
            if (keyGroupBean.key.equals(key))
            {
                result = keyGroupBean;
                break;
            }
        }
        if (result != null)
        {
            // Milliseconds since the epoch of the last grouped put for this key; 0 means the key
            // was not found.
            return result.time;
        }
        return 0;
    }

    /**
     * 根据keyGroup查询对应值
     *
     * @param keyGroup 缓存分组名(key值)
     * @return 对应分组名的值
     */
    public List<KeyGroup> getKeyGroup(String keyGroup)
    {
        if (ExIs.getInstance().isEmpty(keyGroup))
            return null;
        List<KeyGroup> data = null;
        try
        {
            String groups = getAsString(keyGroup);
            // The anonymous TypeToken subclass keeps the generic List<KeyGroup> type so Gson can
            // build KeyGroup elements.
            Type listType = new TypeToken<List<KeyGroup>>()
            {
            }.getType();
            // Gson returns null for the "" that getAsString gives on a miss, and text that is not
            // a KeyGroup list throws, which the catch also turns into null.
            data = new Gson().fromJson(groups, listType);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 删除本地的所有缓存
     */
    public void delete()
    {
        try
        {
            // Delegates removal of the whole cache to DiskLruCache; I/O errors are only printed.
            getDiskLruCache().delete();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 当前缓存的大小
     *
     * @return 缓存大小
     */
    public long size()
    {
        // Reports the size the cache library tracks, reopening the cache first if needed.
        return getDiskLruCache().size();
    }

    /**
     * 缓存的Value对象
     */
    public static class KeyGroup
    {
        /**
         * Member key, also used as that member's own cache entry key.
         */
        public String key;
        /**
         * MD5 digest of the member's stored value.
         */
        public String value;
        /**
         * Time of the member's last grouped put, from System.currentTimeMillis.
         */
        public long time;
    }

}

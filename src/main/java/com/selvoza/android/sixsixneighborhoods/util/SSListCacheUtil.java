/*
 * Tracks a cache key group and a latest timestamp for each list category, scoped to the current
 * user and community. init loads the saved entries whose signal matches the MD5 of the community
 * id plus the user id. An unknown category gets a new group named KEY_HEAD plus a serial number,
 * and the next serial is kept in preferences. A cache key is a group followed by a timestamp, and
 * the static helpers split it at KEY_HEAD's length plus four characters. Timestamps change only in
 * memory until saveListCache writes each entry to the database.
 */
package com.selvoza.android.sixsixneighborhoods.util;

import android.content.Context;

import com.torsano.lib.core.utils.ExCacheLru;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExMD5;
import com.torsano.lib.core.utils.ExPerference;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.db.SSGenerateDB;
import com.selvoza.android.sixsixneighborhoods.entry.TBListCacheTs;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 列表缓存工具类
 */
public class SSListCacheUtil {
	/** Log TAG */
	public static final String TAG = SSListCacheUtil.class.getName();
	/** 唯一标识头 */
	public static final String KEY_HEAD = "list_sign_";
	
	private HashMap<String, TBListCacheTs> mCacheTs = new HashMap<String, TBListCacheTs>();
	public HashMap<String, NetQuestion> updateMap = new HashMap<String, NetQuestion>();
	private static int mListNo = 0;
	
	private static SSListCacheUtil INSTANCE;

	/**
	 * Single Instance
	 * @return {@link SSListCacheUtil}
	 */
	public static SSListCacheUtil getInstance() {
		if (null == INSTANCE) {
			INSTANCE = new SSListCacheUtil();
		}
		return INSTANCE;
	}
	
	/**
	 * Entries belonging to another user or community carry a different signal and are not loaded.
	 * An exception stops loading and leaves the map holding whatever was put in before it.
	 */
	public synchronized void init() {
		try {
			mCacheTs.clear();
			// 获取业务No值
			mListNo = ExPerference.getInstance(SSApplication.getContext()).getInt("list_cache_no");
			List<TBListCacheTs> tsList = null;
			// 获取列表缓存实体
			tsList = SSGenerateDB.getInstance().getCacheTsList(getCacheSignal());
			if (!ExIs.getInstance().isEmpty(tsList)) {
				for (TBListCacheTs cacheTs : tsList) {
					mCacheTs.put(cacheTs.getCategory(), cacheTs);
				}
			}
		} catch (Exception e) {
			ExLog.getInstance().e(TAG, "List cache init failed!");
		} 
	}
	
	/**
	 * 根据缓存标识获取最新的列表ts
	 * @param category
	 * @return
	 */
	public long getTsByCategory(String category) {
		// An unseen category gets a new entry with ts 0, so 0 is returned for it.
		if (mCacheTs.containsKey(category)) {
			return mCacheTs.get(category).getTs();
		}
		
		// 未曾有过本地缓存的list
		TBListCacheTs cacheTs = createCacheTs(category);
		return cacheTs.getTs();
	}
	
	private synchronized TBListCacheTs createCacheTs(String category) {
		TBListCacheTs cacheTs = new TBListCacheTs();
		cacheTs.setCategory(category);
		cacheTs.setTs(0L);
		// Signal
		cacheTs.setSignal(getCacheSignal());
		// 业务流水号
		if (mListNo < 1000) {
			mListNo = 1000;
		}
		String list_sign_key = KEY_HEAD + mListNo++;
		ExPerference.getInstance(SSApplication.getContext()).putInt("list_cache_no", mListNo);
		cacheTs.setKeyGroup(list_sign_key);
		mCacheTs.put(category, cacheTs);
		
		return cacheTs;
	}
	
	private String getCacheSignal() {
		String communityId = null;
		NetUserInfo userInfo = SSApplication.getInstance().getAdminUser().userInfo;
		if (null != userInfo && null != userInfo.community) {
			communityId = userInfo.community.objId;
		}
		// A missing or empty community id falls back to "noCommunity", so a user without a
		// community still gets a stable signal.
		if (ExIs.getInstance().isEmpty(communityId)) {
			communityId = "noCommunity";
		}
		// Signal
		String signal = ExMD5.getInstance().getMD5(communityId + SSApplication.getInstance().getAdminUser().uid);
		return signal;
	}
	
	/**
	 * 根据标识获取缓存key
	 * @param category
	 * @return
	 */
	public String getCacheKeyGroup(String category) {
		if (mCacheTs.containsKey(category)) {
			return mCacheTs.get(category).getKeyGroup();
		}
		
		// 创建新group
		TBListCacheTs cacheTs = createCacheTs(category);
		return cacheTs.getKeyGroup();
	}
	
	/**
	 * 将ts设置到key所属的第一个缓存组
	 * @param ts
	 * @param key
	 */
	public void handleFirstTs(long ts, String key) {
		// HashMap iteration order is unspecified. With four-digit serials every group has the same
		// length, so at most one group can be a prefix of the key.
		if (null == key || mCacheTs.isEmpty()) {
			return;
		}
		// 获取key对应的category
		Iterator<TBListCacheTs> iterator = mCacheTs.values().iterator();
		while (iterator.hasNext()) {
			TBListCacheTs cacheTs = iterator.next();
			String keyGroup = cacheTs.getKeyGroup();
			if (key.startsWith(keyGroup)) {
				cacheTs.setTs(ts);
				break;
			}
		}
	}
	
	/** 缓存数据 */
	public void saveCache(Context context, String key, String value) {
		// The key must be at least getKeyGroupLength characters long, because its first fourteen
		// characters become the group under which the LRU cache stores the value.
		if (null == context || null == key || !key.startsWith(KEY_HEAD)) {
			return;
		}
		ExLog.getInstance().e(TAG, "saveCache key:" + key);
		String keyGroup = key.substring(0, getKeyGroupLength());
		ExCacheLru.getInstance(context).put(keyGroup, key, value);
	}
	
	/**
	 * 加上ts
	 * @param keyGroup shead + num
	 * @param ts
	 * @return
	 */
	public static String getKey(String keyGroup, long ts) {
		// For example, "list_sign_1000" with ts 123456 gives "list_sign_1000123456". A group of
		// any other length, or a ts of 0 or less, is returned unchanged.
		if (ExIs.getInstance().isEmpty(keyGroup) || keyGroup.length() != getKeyGroupLength()
				|| ts <= 0) {
			return keyGroup;
		}
		return keyGroup + ts;
	}
	
	/**
	 * 根据包含ts的key来获取标识(舍去ts)
	 * @param key
	 * @return
	 */
	public static String getKeyGroup(String key) {
		// ^list_sign_@#唯一标识_ts
		if (null == key || !key.startsWith(KEY_HEAD)) {
			return "";
		}
		return key.substring(0, getKeyGroupLength());
	}
	
	/**
	 * key是否属于keyGroup标识
	 * @param key
	 * @return
	 */
	public static boolean isKeyGroup(String key) {
		// ^list_sign_@#唯一标识
		return null != key && key.startsWith(KEY_HEAD) && key.length() == getKeyGroupLength();
	}
	
	/**
	 * 获取key的ts
	 * @param key
	 * @return
	 */
	public long getTsFromKey(String key) {
		String ts = "0";
		if (null != key && key.startsWith(KEY_HEAD)) {
			// Everything after the group part is parsed as the timestamp. A bare group, a key
			// without KEY_HEAD or non-numeric text gives 0.
			ts = key.substring(getKeyGroupLength());
		}
		return ExConvert.getInstance().getString2Int(ts, 0);
	}
	
	/**
	 * 清空列表ts
	 */
	public synchronized void clearListCache() {
		// This resets timestamps only in memory. The entries in the database stay as they are
		// until saveListCache runs.
		if (mCacheTs.isEmpty()) {
			return;
		}
		
		for (TBListCacheTs cacheTs : mCacheTs.values()) {
			cacheTs.setTs(0L);
		}
	}
	
	/** 保存当前缓存到DB */
	public synchronized void saveListCache() {
		if (mCacheTs.isEmpty()) {
			return;
		}
		
		for (TBListCacheTs cacheTs : mCacheTs.values()) {
			cacheTs.save();
		}
	}
	
	/**
	 * 标识前缀 + 引索(4位)
	 * @return
	 */
	public static int getKeyGroupLength() {
		// KEY_HEAD is ten characters, so groups are fourteen characters long.
		return KEY_HEAD.length() + 4;
	}
}

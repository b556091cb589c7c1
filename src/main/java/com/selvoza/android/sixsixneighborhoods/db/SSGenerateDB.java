/*
 * Persists and reads the cached lists behind the main screens (sessions, tags, regions and
 * styles), plus per-user publish caches and list cache timestamps, all through LitePal. Each of
 * the four save methods replaces a whole table. Inside a Runnable handed to ExThread, it deletes
 * every row of that entity and then saves the given items one by one, so the table ends up holding
 * the last list passed in. Reads are plain queries. Publish info rows are identified by userId and
 * md5 together, and updatePublishInfo upserts on that pair.
 */
package com.selvoza.android.sixsixneighborhoods.db;

import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExThread;
import com.selvoza.android.sixsixneighborhoods.entry.TBContact;
import com.selvoza.android.sixsixneighborhoods.entry.TBListCacheTs;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainData;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainDataOfRegion;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainDataOfStyle;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainDataOfTag;
import com.selvoza.android.sixsixneighborhoods.entry.TBPublishInfo;

import java.util.List;

public class SSGenerateDB {

    private static SSGenerateDB INSTANCE;

    /**
     * The instance is created on first call and reused afterwards; the class keeps no other
     * fields.
     */
    public static SSGenerateDB getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SSGenerateDB();
        }
        return INSTANCE;
    }

    /**
     * main会话保存
     *
     * @param list
     */
    public void saveMainDataByList(final List<TBMainData> list) {
        // An empty list skips the whole replacement, so stored rows are kept rather than cleared;
        // this method cannot empty the table.
        if (!ExIs.getInstance().isEmpty(list)) {
            ExThread.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    // The list is read inside the Runnable, so it reflects what the list holds
                    // when the task runs, not when the method was called.
                    int num = list.size();
                    // Deleting before the loop makes this a full replacement. If a save throws
                    // partway, the table holds only the items saved before the failure.
                    TBMainData.deleteAll(TBMainData.class);

                    for (int i = 0; i < num; i++) {
                        TBMainData item = list.get(i);
                        item.save();
                    }

                }
            });
        }
    }

    /**
     * main标签保存
     *
     * @param list
     */
    public void saveMainDataOfTagByList(final List<TBMainDataOfTag> list) {
        // Applies the same delete-then-save replacement as saveMainDataByList to the tag table.
        if (!ExIs.getInstance().isEmpty(list)) {
            ExThread.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    int num = list.size();
                    TBMainDataOfTag.deleteAll(TBMainDataOfTag.class);

                    for (int i = 0; i < num; i++) {
                        TBMainDataOfTag item = list.get(i);
                        item.save();
                    }

                }
            });
        }
    }

    /**
     * main区域保存
     *
     * @param list
     */
    public void saveMainDataOfRegionByList(final List<TBMainDataOfRegion> list) {
        // Applies the same replacement to regions. Provinces and their children share one table
        // and are later told apart by type and parentId.
        if (!ExIs.getInstance().isEmpty(list)) {
            ExThread.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    int num = list.size();
                    TBMainDataOfRegion.deleteAll(TBMainDataOfRegion.class);

                    for (int i = 0; i < num; i++) {
                        TBMainDataOfRegion item = list.get(i);
                        item.save();
                    }

                }
            });
        }
    }

    /**
     * main风格保存
     *
     * @param list
     */
    public void saveMainDataOfStyleByList(final List<TBMainDataOfStyle> list) {
        // Applies the same replacement to the style table.
        if (!ExIs.getInstance().isEmpty(list)) {
            ExThread.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    int num = list.size();
                    TBMainDataOfStyle.deleteAll(TBMainDataOfStyle.class);

                    for (int i = 0; i < num; i++) {
                        TBMainDataOfStyle item = list.get(i);
                        item.save();
                    }

                }
            });
        }
    }

    /**
     * main会话列表获取
     *
     * @return
     */
    public List<TBMainData> getMainDataList() {
        // Has no condition, so every stored session row is returned.
        return TBMainData.where().find(TBMainData.class);
    }

    /**
     * main区域列表获取
     *
     * @return
     */
    public List<TBMainDataOfRegion> getMainDataOfRegionList() {
        // Returns only top-level rows whose type is the literal "province"; their children come
        // from getMainDataOfRegionListByProvinceId.
        return TBMainDataOfRegion.where("type = ?", "province").find(TBMainDataOfRegion.class);
    }

    /**
     * main区域列表获取
     *
     * @return
     */
    public List<TBMainDataOfRegion> getMainDataOfRegionListByProvinceId(String id) {
        // A region's children are the rows whose parentId equals the given id.
        return TBMainDataOfRegion.where("parentId = ?", id).find(TBMainDataOfRegion.class);
    }

    /**
     * main风格列表获取
     *
     * @return
     */
    public List<TBMainDataOfStyle> getMainDataOfStyleList() {
        return TBMainDataOfStyle.where().find(TBMainDataOfStyle.class);
    }

    /**
     * main标签列表获取
     *
     * @return
     */
    public List<TBMainDataOfTag> getMainDataOfTagList() {
        return TBMainDataOfTag.where().find(TBMainDataOfTag.class);
    }

    /**
     * 获取缓存数据列表
     *
     * @param userId
     * @return
     */
    public List<TBPublishInfo> getTBPublishInfoList(String userId) {
        // Returns all cached publish entries of one user, in whatever order the database yields.
        return TBPublishInfo.where("userId=?", userId).find(TBPublishInfo.class);
    }

    /**
     * 获取缓存数据
     *
     * @param userId
     * @return
     */
    public TBPublishInfo getTBPublishInfo(String userId, String md5) {
        TBPublishInfo result = null;

        // A userId and md5 pair identifies one entry. If several rows match, the first returned is
        // used; the result is null when none match.
        List<TBPublishInfo> list = TBContact.where("userId=? and md5=?", userId, md5).find(TBPublishInfo.class);
        if (!ExIs.getInstance().isEmpty(list)) {
            result = list.get(0);
        }

        return result;
    }

    /**
     * 更新缓存数据
     *
     * @param item
     */
    public void updatePublishInfo(TBPublishInfo item) {
        // Upserts on the userId and md5 pair: an existing row keeps its id and takes the item's
        // values, otherwise a new row is saved.
        TBPublishInfo tbItem = getTBPublishInfo(item.getUserId(), item.getMd5());

        if (null == tbItem) {
            item.save();
        } else {
            item.update(tbItem.getId());
        }
    }

    /**
     * 删除所有缓存数据
     *
     * @param userId
     */
    public void deleteAllPublishInfo(String userId) {
        // Removes all of one user's cached publish entries and leaves other users' rows.
        TBPublishInfo.deleteAll(TBPublishInfo.class, "userId=?", userId);
    }

    /**
     * 删除缓存数据
     *
     * @param userId
     * @param md5
     */
    public void deletePublishInfo(String userId, String md5) {
        // Removes only the entry with this exact userId and md5.
        TBPublishInfo.deleteAll(TBPublishInfo.class, "userId=? and md5=?", userId, md5);
    }

    /**
     * 获取缓存记录
     *
     * @param signal
     * @return
     */
    public List<TBListCacheTs> getCacheTsList(String signal) {
        // Looks up cache timestamp rows by their signal value.
        return TBContact.where("signal=?", signal).find(TBListCacheTs.class);
    }

}

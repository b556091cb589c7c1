/*
 * Stores and reads chat contacts in the LitePal TBContact table, scoped to one owner id held in a
 * static field. Call getInstance with the owner's id first: every query and delete except
 * deleteAllContact filters on ownUserId equal to that field. Writes are upserts keyed by huanxinId
 * plus owner. An existing row is updated in place through its id; otherwise a new row is saved.
 * Some reads and writes also delete surplus duplicate rows.
 */
package com.selvoza.android.sixsixneighborhoods.db;

import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.selvoza.android.sixsixneighborhoods.entry.TBContact;

import java.util.List;
import java.util.Map;

public class SSContactDB {
    public static final String TAG = SSContactDB.class.getSimpleName();
    private static SSContactDB INSTANCE;

    /**
     * own user huanxinId
     */
    private static String mOwnHuanxinId;

    /**
     * Used as the owner id when getInstance receives null, so queries then match only rows stored
     * under this literal.
     */
    public static final String NO_ID = "unLogin";

    public static SSContactDB getInstance(String ownId) {
        if (INSTANCE == null) {
            INSTANCE = new SSContactDB();
        }
        mOwnHuanxinId = (null == ownId) ? NO_ID : ownId;
        return INSTANCE;
    }

    /**
     * 删除联系人
     *
     * @param userId
     */
    public void deleteContact(String userId) {
        TBContact.deleteAll(TBContact.class, "huanxinId=? and ownUserId=?", userId, mOwnHuanxinId);
    }

    /**
     * 保存联系人
     *
     * @param list
     * @return
     */
    public boolean saveContactDataByMap(Map<String, TBContact> list) {
        boolean flag = true;

        // A map that ExIs reports empty writes nothing and still counts as success.
        if (ExIs.getInstance().isEmpty(list))
            return flag;

        try {
            // Only map values are used; keys play no part, and the lookup goes by each value's
            // huanxinId.
            for (Map.Entry<String, TBContact> entry : list.entrySet()) {
                TBContact item = entry.getValue();

                List<TBContact> tbItemList = TBContact.where("huanxinId=? and ownUserId=?", item.getHuanxinId(), mOwnHuanxinId).find(TBContact.class);
                // Keeps the first matching row and deletes the rest. For example, rows with ids 4,
                // 7 and 9 in returned order leave only 4, which the item then updates; the list
                // still holds three entries, so the update branch is taken.
                for (int i = 1; i < tbItemList.size(); i++) {
                    tbItemList.get(i).delete();
                }

                if (ExIs.getInstance().isEmpty(tbItemList)) {
                    item.save();
                } else {
                    item.update(tbItemList.get(0).getId());
                }
            }
        } catch (Exception e) {
            flag = false;
            ExLog.getInstance().e(TAG, "save contact failed!!!", e);
        }

        return flag;
    }

    /**
     * 获取列表
     *
     * @return
     */
    public List<TBContact> getContactDataList() {
        return TBContact.where("ownUserId=?", mOwnHuanxinId).find(TBContact.class);
    }

    /**
     * 根据类型获取聊天对象
     *
     * @param type
     * @return
     */
    public TBContact getContactByType(String type) {
        TBContact result = null;

        List<TBContact> list = TBContact.where("chatType=? and ownUserId=?", type, mOwnHuanxinId).find(TBContact.class);
        if (!ExIs.getInstance().isEmpty(list)) {
            // Reading also prunes duplicates of this chat type and returns the first returned row;
            // the result is null when nothing matches.
            for (int i = 1; i < list.size(); i++) {
                list.get(i).delete();
            }

            result = list.get(0);
        }

        return result;
    }

    /**
     * 删除所有联系人
     */
    public void deleteAllContact() {
        // Takes no owner condition, so it clears the rows of every owner.
        TBContact.deleteAll(TBContact.class);
    }

    /**
     * 获取聊天对象
     *
     * @param userId
     * @return
     */
    public TBContact getTBContact(String userId) {
        TBContact result = null;

        List<TBContact> list = TBContact.where("huanxinId=? and ownUserId=?", userId, mOwnHuanxinId).find(TBContact.class);
        // Duplicates are left in place here; only the first returned row is given back, or null.
        if (!ExIs.getInstance().isEmpty(list)) {
            result = list.get(0);
        }

        return result;
    }

    /**
     * 更新联系人信息
     *
     * @param item
     */
    public void updateContact(TBContact item) {
        // Performs the same upsert as saveContactDataByMap for one item, but without duplicate
        // pruning and without catching exceptions.
        TBContact tbItem = getTBContact(item.getHuanxinId());

        if (null == tbItem) {
            item.save();
        } else {
            item.update(tbItem.getId());
        }
    }
}

/*
 * Builds request URLs and signed bodies for the want-list endpoints. Action builders fill the
 * "<token>", "<mapId>" and "<ts>" placeholders of a template string. Body builders start from
 * generateBody, set a fixed numeric type of 1, 2 or 3 depending on the method, add that query's
 * fields and return the result of getBodyObjSign. One lazily created instance is shared through
 * getInstance.
 */
package com.selvoza.android.sixsixneighborhoods.net;

import com.selvoza.android.sixsixneighborhoods.base.SSBaseNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserHomeTown;

import java.util.Map;

public class SSWantNet extends SSBaseNet {

    public static final String TAG = SSWantNet.class.getSimpleName();

    private static SSWantNet INSTANCE = null;

    public static SSWantNet getInstance() {

        if (null == INSTANCE) {
            INSTANCE = new SSWantNet();
        }

        return INSTANCE;
    }

    public String getActionWantGetListByFromNotice(String action, String mapId, String token) {

        return action.replace("<token>", token).replace("<mapId>", mapId);
    }

    public String getActionWantGetRecomment(String action, String token) {

        return action.replace("<token>", token);
    }

    /**
     * 根据时间戳获取更多的want
     *
     * @param action
     * @param ts
     * @param token
     * @return
     */
    public String getActionWantGetListByPage(String action, long ts, String token) {

        // token is replaced before ts; ts becomes decimal text by concatenation, e.g. 12345
        // becomes "12345".
        return action.replace("<token>", token).replace("<ts>", ts + "");
    }

    /**
     * 获取want列表
     *
     * @param action
     * @param token
     * @return
     */
    public String getActionWantGetList(String action, String token) {

        return action.replace("<token>", token);
    }


    /**
     * 更多的交友信息 type = 1 交友
     *
     * @param gender
     * @param birthday
     * @return
     */
    public String getBodyWantGetListByFriend(String gender, String birthday) {

        Map<String, Object> map = generateBody();
        // type is fixed at 1 for this query; gender and birthday are always put, with no emptiness
        // check.
        map.put("type", 1);

        map.put("gender", gender);

        map.put("birthday", birthday);

        return getBodyObjSign(map);
    }

    /**
     * 更多的玩乐信息 type = 2 玩乐
     *
     * @param somethingValue
     * @param somethingId
     * @return
     */
    public String getBodyWantGetListByPlay(String somethingValue, String somethingId) {

        Map<String, Object> map = generateBody();
        map.put("type", 2);

        map.put("somethingValue", somethingValue);
        map.put("somethingId", somethingId);

        return getBodyObjSign(map);
    }

    /**
     * 同乡攻略 type = 3 同乡攻略
     *
     * @param homeTown
     * @return
     */
    public String getBodyWantGetListByLocation(NetUserHomeTown homeTown) {

        Map<String, Object> map = generateBody();
        map.put("type", 3);

        // The homeTown's province and city fields are put as they are, without reading an id from
        // them; homeTown must be non-null, since it is read without a check.
        map.put("province", homeTown.province);
        map.put("city", homeTown.city);

        return getBodyObjSign(map);
    }

}

/*
 * Builds request parameters and placeholder-filled paths for neighbour activities and Q&A replies.
 * Optional values such as replyTo, deadline, image lists, communities, key and uList are added
 * only when non-empty, so the server sees the key missing rather than empty. Reply parameters come
 * back as a raw String map. The posting methods return getBodyObjSign's string built from
 * generateBody's Object-valued map. The single instance is created eagerly.
 */
package com.selvoza.android.sixsixneighborhoods.net;

import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseNet;
import com.selvoza.android.sixsixneighborhoods.callback.UploadImageItem;
import com.selvoza.android.sixsixneighborhoods.util.ext.StringUtils;

import java.util.List;
import java.util.Map;

public class SSActivityNet extends SSBaseNet {

    /**
     * Created when the class is initialised. Together with the private constructor, this makes it
     * the only instance.
     */
    private static SSActivityNet ourInstance = new SSActivityNet();

    public static SSActivityNet getInstance() {
        return ourInstance;
    }

    private SSActivityNet() {
    }

    /**
     * 发布回复
     */
    public Map<String, String> getParamsActivityPost(String replyDesc, String replyTo) {
        // Returns the map itself rather than a signed string, so callers receive String values
        // they can still add to.
        Map<String, String> map = generateParam();
        map.put("replyDesc", replyDesc);
        // replyTo is left out whenever StringUtils.isNull holds for it, which turns a post into a
        // top-level reply.
        if (!StringUtils.isNull(replyTo)) {
            map.put("replyTo", replyTo);
        }
        return map;
    }

    /**
     * 发布问答的回复
     */
    public String getParamQuestionReplyPost(String replyDesc, String replyTo,
            List<UploadImageItem> images, List<String> uList) {
        Map<String, Object> map = generateBody();
        map.put("replyDesc", replyDesc);
        if (!StringUtils.isNull(replyTo)) {
            map.put("replyTo", replyTo);
        }
        // uList and images are lists, which is why this builder uses the Object-valued map. Each
        // list is added only when ExIs reports it non-empty.
        if (!ExIs.getInstance().isEmpty(uList)) {
            map.put("uList", uList);
        }
        if (!ExIs.getInstance().isEmpty(images)) {
            map.put("images", images);
        }
        return getBodyObjSign(map);
    }

    /**
     * 工具方法
     */
    public String replaceToken(String action, String token) {
        return action.replace("<token>", token);
    }

    /**
     * 工具方法 (long)
     */
    public String replaceTsToken(String action, long ts, String token) {
        // The long is turned into decimal text by concatenation, e.g. ts 1500 fills <ts> with
        // "1500", and then <token> is filled.
        return action.replace("<ts>", ts + "").replace("<token>", token);
    }

    /**
     * 工具方法
     */
    public String replaceActivityIdAndToken(String action, String activityId, String token) {
        return action.replace("<activityId>", activityId).replace("<token>", token);
    }

    /**
     * 获取报名列表
     */
    public String getActionParaGetPartakeList(String action, String activityId, int page,
            String token) {
        // page is converted the same way, e.g. page 2 gives "2". The three placeholders are filled
        // in this order.
        return action.replace("<activityId>", activityId).replace("<page>", page + "")
                .replace("<token>", token);
    }

    /**
     * 获取其他活动
     */
    public String getActionOfOtherActivity(String action, long ts, String userId,
            String token) {
        return action.replace("<userId>", userId).replace("<ts>", ts + "")
                .replace("<token>", token);
    }

    /**
     * 发布活动的请求参数
     */
    public String getParamQuestionActivityPost(String title, String desc,
            int activityType, String deadline, List<UploadImageItem> imageItemList,
            List<String> aroundCommunity, List<String> uList, String wantKey) {
        Map<String, Object> map = generateBody();
        map.put("title", title);
        map.put("desc", desc);
        // activityType is sent as text, e.g. 3 becomes "3", not as a number.
        map.put("activityType", activityType + "");
        if (!StringUtils.isNull(deadline)) {
            map.put("deadline", deadline);
        }
        if (!ExIs.getInstance().isEmpty(imageItemList)) {
            map.put("images", imageItemList);
        }
        if (!ExIs.getInstance().isEmpty(aroundCommunity)) {
            map.put("aroundCommunity", aroundCommunity);
        }
        // The wantKey argument is stored under the key "key".
        if (!ExIs.getInstance().isEmpty(wantKey)) {
            map.put("key", wantKey);
        }
        if (!ExIs.getInstance().isEmpty(uList)) {
            map.put("uList", uList);
        }
        return getBodyObjSign(map);
    }

    /**
     * 邻居活动发布请求参数（内容、结束时间、图片、uList）
     */
    public String getParamQuestionActivityPost(String desc, String deadline,
            List<UploadImageItem> imageItemList, List<String> uList) {
        // A shorter form of the posting body: only the description, optional deadline, images and
        // uList. There is no title, activity type, community list or key.
        Map<String, Object> map = generateBody();
        map.put("desc", desc);
        if (!StringUtils.isNull(deadline)) {
            map.put("deadline", deadline);
        }
        if (!ExIs.getInstance().isEmpty(imageItemList)) {
            map.put("images", imageItemList);
        }

        if (!ExIs.getInstance().isEmpty(uList)) {
            map.put("uList", uList);
        }

        return getBodyObjSign(map);
    }

}

package com.selvoza.android.sixsixneighborhoods.net;

import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseNet;
import com.selvoza.android.sixsixneighborhoods.callback.UploadImageItem;

import java.util.List;
import java.util.Map;

/**
 * Topic comment requests. It follows the same param and sign helpers as the other net classes.
 */
public class SSTopicNet extends SSBaseNet{

    /**
     * Created eagerly when the class loads. The private constructor blocks other instances.
     */
    private static SSTopicNet ourInstance = new SSTopicNet();

    public static SSTopicNet getInstance() {
        return ourInstance;
    }

    private SSTopicNet() {
    }

    /**
     * 话题评论参数准备
     * PARAMS:
     * @topicId 话题ID
     * @commentDesc 评论内容
     * @param topicId
     * @param comment
     * @return
     */
    public Map<String,String> getParamsTopicCommentPost(String topicId,String comment) {
        Map<String,String> params = generateParam();
        params.put("topicId",topicId);
        params.put("commentDesc",comment);

        return params;
    }

    /**
     * 话题评论参数准备
     * PARAMS:
     * @topicId 话题ID
     * @commentDesc 评论内容
     * @param topicId 话题id
     * @param comment 提交的评论内容
     * @param images 图片
     * @param uList @用户列表
     * @return
     */
    public String getParamsTopicCommentPost(String topicId, String comment, List<UploadImageItem>images, List<String>uList) {
        Map<String,Object> params = generateBody();
        params.put("topicId",topicId);
        params.put("commentDesc",comment);
        // No braces here, so each check guards only the single put that follows it.
        if(!ExIs.getInstance().isEmpty(images))
            params.put("images",images);
        if(!ExIs.getInstance().isEmpty(uList))
            params.put("uList",uList);

        return getBodyObjSign(params);
    }




    /**
     * string替换
     * @param actionUrl
     * @param token
     * @return
     */
    public String replaceToken(String actionUrl,String token){
        return actionUrl.replace("<token>", token);
    }
}

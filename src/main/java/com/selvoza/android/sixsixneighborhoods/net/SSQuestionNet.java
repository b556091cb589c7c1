package com.selvoza.android.sixsixneighborhoods.net;

import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseNet;
import com.selvoza.android.sixsixneighborhoods.callback.UploadImageItem;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetActivityJoin;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPublishInfo;
import com.selvoza.android.sixsixneighborhoods.util.UploadUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.StringUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生活百科数据请求类
 */
public class SSQuestionNet extends SSBaseNet {

    /**
     * Log tag built from the simple class name, so it follows a rename of the class.
     */
    public static final String TAG = SSQuestionNet.class.getSimpleName();

    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static SSQuestionNet INSTANCE;

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static SSQuestionNet getInstance() {

        if (null == INSTANCE) {
            INSTANCE = new SSQuestionNet();
        }
        return INSTANCE;
    }

    /**
     *
     * @param url  删除评论的接口地址
     * @param qId 需要留言的问题id
     * @param replyID 需要删除的评论 Id
     * @return
     */
    public String getActionQuestionCommentDelete(String url,String qId,String replyID,String token){
        // "<questionId>" and "<replyId>" are filled before the token, so all three placeholders
        // are resolved in the returned URL.
        url = url.replace("<questionId>" , qId);
        url = url.replace("<replyId>",replyID);
        url = replaceToken(url,token);
        return url;
    }

    /**
     * The same shape as the question comment delete, keyed by "<activityId>" instead of
     * "<questionId>".
     */
    public String getActionQuestionActivityCommentDelete(String url,String activityId,String replyId,String token) {
        url = url.replace("<activityId>", activityId);
        url = url.replace("<replyId>", replyId);
        url = replaceToken(url,token);
        return url;
    }

    public String getActionQuestionDelete(String actionUrl,String questionId,String token){
        // Replaces "<token>" inline, which has the same effect as replaceToken.
        return actionUrl.replace("<questionId>",questionId).replace("<token>",token);
    }

    public String getActionQuestionActivityDelete(String actionUrl,String activityId,String token){
        return actionUrl.replace("<activityId>",activityId).replace("<token>",token);
    }

    /**
     *  问题消息回复
     * @param desc 回复详情
     * @param replyTo 回复对象ID
     * @return
     */
    public Map<String, String> getParamQuestionReplyPost(String desc,String replyTo) {
        Map<String, String> param = generateParam();
        param.put("replyDesc", desc);
        // replyTo is left out entirely when StringUtils.isNull is true for it, so no empty key is
        // sent.
        if (!StringUtils.isNull(replyTo)) {
            param.put("replyTo", replyTo);
        }
        return param;
    }

    /**
     * 问题回复
     *  PARAMS:
     *  @replyDesc 回复内容，
     *  @replyTo  @的用户ID（回复可选）
     *  @uList  @人员列表（回复可选）
     *  @quoteId  引用评论ID（回复可选）
     *  @images 图片列表（回复可选）
     * @param desc
     * @param replyTo
     * @param quoteID
     * @param images
     * @param uList
     * @return
     */
    public String getParamQuestionReplyPost(String desc,String replyTo,String quoteID,List<UploadImageItem>images,List<String>uList) {
        Map<String, Object> param = generateBody();
        param.put("replyDesc", desc);
        if (!StringUtils.isNull(replyTo)) {
            param.put("replyTo", replyTo);
        }
        if(!ExIs.getInstance().isEmpty(uList)){
            param.put("uList",uList);
        }
        if(!ExIs.getInstance().isEmpty(quoteID)){
            param.put("quoteId",quoteID);
        }
        if(!ExIs.getInstance().isEmpty(images)){
            param.put("images",images);
        }
        // Signing must stay the last step. The returned string is built from the map as it is now,
        // so a put after this line would not reach the request.
        return getBodyObjSign(param);
    }

    /**
     *  活动留言更新
     * @param desc 留言评论
     * @param deadline 活动截止时间
     * @return
     */
    public Map<String, String> getParamQuestionActivityUpdate(String desc,String deadline) {
        Map<String, String> param = generateParam();
        param.put("desc", desc);
        param.put("deadline", deadline);
        return param;
    }

    /**
     * 生活百科,出二手,帮一客帖子接口
     * @param desc  描述
     * @param category 分类
     * @return
     */
    public Map<String, String> getParamQuestionPost(String desc, String category) {
        Map<String, String> param = generateParam();
        param.put("desc", desc);
        param.put("category", category);
        return param;
    }
    /**
     * 生活百科,出二手,帮一客帖子接口
     * @param desc  描述
     * @param category 分类
     * @param images 图片 多张  [""] []
     * @return
     */
    public Map<String, String> getParamQuestionPost(String desc, String category, String images) {
        Map<String, String> param = generateParam();
        param.put("desc", desc);
        param.put("category", category);
        if (!StringUtils.isNull(images)) {
            param.put("images", images);
        }
        return param;
    }

    /**
     * 提问题请求体
     * @param desc
     * @param category
     * @param images
     * @return
     */
    public JSONObject getParaStringBody(String desc,String category,List<String>images) {
        JSONObject json = new JSONObject();
        try {
            json.put("desc",desc);
            json.put("category",category);
            // A null or empty list adds no "images" key at all.
            if(images != null && images.size() > 0){
                json.put("images", UploadUtil.generateUploadUrls(images));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * 提问题
     * @param desc
     * @param category
     * @param images
     * @param around
     * @param tags
     * @param uList
     * @param wantKey
     * @param score
     * @param topicId
     * @return
     */
    public String getParaStringBody(String desc, String category, List<UploadImageItem> images,
                                    boolean around , List<String> tags , List<String> uList , String wantKey, int score, String topicId) {
        Map<String, Object> param = generateBody();
        param.put("desc", desc);
        param.put("category", category);
        if(!ExIs.getInstance().isEmpty(tags)){
            param.put("tag", tags);
        }
        if(!ExIs.getInstance().isEmpty(images)){
            // Keeps at most the first 6 images by dropping from the tail. For example, 9 items
            // lose indices 8, 7 and 6. This shortens the caller's list in place.
            while (images.size() > 6) {
                images.remove(images.size() - 1);
            }
            param.put("images", images);
        }

        // around is always sent, including when it is false.
        param.put("around", around);

        if(!ExIs.getInstance().isEmpty(wantKey)){
            param.put("key", wantKey);
        }
        if (!ExIs.getInstance().isEmpty(uList)) {
            param.put("uList", uList);
        }
        // score is sent only when it is above zero. Zero or a negative value leaves the key out.
        if (score > 0) {
            param.put("score", score);
        }
        if (!ExIs.getInstance().isEmpty(topicId)) {
            param.put("topicId", topicId);
        }

        return getBodyObjSign(param);
    }

    /**
     * 二手发布
     * @param title
     * @param desc
     * @param images
     * @param presentPrice
     * @param originalPrice
     * @param type
     * @return
     */
    public String getSecondHandPubBody(String title, String desc, List<UploadImageItem> images ,
                                       int presentPrice , int originalPrice , int type, String category, int itemType) {
        Map<String, Object> param = generateBody();
        param.put("title", title);
        param.put("desc", desc);
        if(!ExIs.getInstance().isEmpty(images)){
            // The same 6-image cap as the question body. The caller's list is trimmed in place.
            while (images.size() > 6) {
                images.remove(images.size() - 1);
            }
            param.put("images", images);
        }
        param.put("presentPrice", presentPrice);
        param.put("originalPrice", originalPrice);
        param.put("type", type);
        param.put("category",category);
        param.put("itemType",itemType);

        return getBodyObjSign(param);
    }


    /**
     * 获取问题发表的请求体
     * @param publishInfo
     * @return
     */
    public String getParaStringBody(NetPublishInfo publishInfo) {
        Map<String, Object> param = generateBody();
        // The description sent is pubContent.convertUlist, not a field named desc.
        param.put("desc", publishInfo.pubContent.convertUlist);
        param.put("category", publishInfo.pubContent.category);
        if(!ExIs.getInstance().isEmpty(publishInfo.pubContent.tag)){
            param.put("tag", publishInfo.pubContent.tag);
        }
        if(!ExIs.getInstance().isEmpty(publishInfo.pubContent.mImageUrls)){
            // Trims pubContent.mImageUrls itself down to 6 items, so the NetPublishInfo keeps the
            // shortened list after this call.
            while (publishInfo.pubContent.mImageUrls.size() > 6) {
                publishInfo.pubContent.mImageUrls.remove(publishInfo.pubContent.mImageUrls.size() - 1);
            }
            param.put("images", publishInfo.pubContent.mImageUrls);
        }
        param.put("around", publishInfo.pubContent.around);
        if (!ExIs.getInstance().isEmpty(publishInfo.pubContent.mUserIdList)) {
            param.put("uList", publishInfo.pubContent.mUserIdList);
        }
        if (publishInfo.pubContent.score > 0) {
            param.put("score", publishInfo.pubContent.score);
        }

        if(!ExIs.getInstance().isEmpty(publishInfo.pubContent.topicId)){
            param.put("topicId",publishInfo.pubContent.topicId);
        }

        // parentCommunity and parentCity are only added when ExIs reports them non-empty.
        if (!ExIs.getInstance().isEmpty(publishInfo.pubContent.parentCommunity)) {
            param.put("parentCommunity", publishInfo.pubContent.parentCommunity);
        }

        if (!ExIs.getInstance().isEmpty(publishInfo.pubContent.parentCity)) {
            param.put("parentCity", publishInfo.pubContent.parentCity);
        }

        return getBodyObjSign(param);
    }

    /**
     * 团购活动创建 POST
     * PARAMS：
     *   @title 活动标题
     *   @desc 活动描述
     *   @activityType 活动类型
     *   @deadline 截至时间
     *   @images 图片列表
     * @param title
     * @param desc
     * @param activityType
     * @param deadline
     * @return
     */
    public String getParamQuestionActivityPost(String title,String desc,int activityType,String deadline,List<UploadImageItem>items) {
        Map<String, Object> param = generateBody();
        param.put("title", title);
        param.put("desc", desc);
        param.put("activityType", ""+activityType);
        if (!StringUtils.isNull(deadline)) {
            param.put("deadline", deadline);
        }
        // No braces here, so only the images put depends on this check.
        if(!ExIs.getInstance().isEmpty(items))
            param.put("images", items);
        return getBodyObjSign(param);
    }
    /**
     * 团购活动创建 POST
     * PARAMS：
     *   @title 活动标题
     *   @desc 活动描述
     *   @activityType 活动类型
     *   @deadline 截至时间
     * @param title
     * @param desc
     * @param activityType
     * @param deadline
     * @return
     */
    public Map<String, String> getParamQuestionActivityPost(String title,String desc,int activityType,String deadline) {
        // Unsigned form-parameter version of the activity post. It has the same keys except
        // images.
        Map<String, String> param = generateParam();
        param.put("title", title);
        param.put("desc", desc);
        param.put("activityType", ""+activityType);
        if (!StringUtils.isNull(deadline)) {
            param.put("deadline", deadline);
        }

        return param;
    }


    /**
     * 团购参与
     * PARAMS：
     * @activityId 活动ID
     * @number 参与数量
     * @phone 联系人电话
     * @note 备注信息，（可选）
     * @address 联系地址
     * @param join 参与信息
     * @return
     */
    public String getBodyQuestionActivityDoJoin(NetActivityJoin join) {
        // number is stringified, for example 2 becomes "2". note is put even when it is null,
        // because there is no optional check here.
        Map<String,String> params = generateParam();
        params.put("activityId",join.activityId);
        params.put("number",""+join.number);
        params.put("phone",join.phone);
        params.put("note",join.note);
        params.put("address",join.address);
        // Signs the String map, unlike the Object-map bodies, which go through getBodyObjSign.
        return getBodySign(params);
    }

    /**
     * 团购参与提交
     * @param actionUrl
     * @param token
     * @return
     */
    public String getActionQuestionActivityDoJoin(String actionUrl,String token){
        actionUrl = replaceToken(actionUrl,token);
        return actionUrl;
    }

    /**
     * 点赞列表,SSUgcCategory
     * @param actionUrl
     * @param ugcId
     * @param category
     * @param ts
     * @param token
     * @return
     */
    public String getActionQuestionGetPraiseList(String actionUrl,String ugcId,String category,long ts,String token){

        actionUrl = actionUrl.replace("<ugcId>",ugcId);
        actionUrl = actionUrl.replace("<category>",category);
        // ts is written as its decimal text, for example 1500 becomes "1500".
        actionUrl = actionUrl.replace("<ts>",""+ts);
        actionUrl = replaceToken(actionUrl,token);

        return actionUrl;
    }

    /**
     * 团购活动感谢发起人
     * @param actionUrl
     * @param replyId 需要感谢得评论ID(评论Id)
     * @param activityId 活动Id
     * @param replyBy 评论作者
     * @param token
     * @return
     */
    public String getActionQuestionActivityDoThanks(String actionUrl,
                                            String replyId,String activityId,String replyBy,String token){
        actionUrl = actionUrl.replace("<replyId>",replyId);
        actionUrl = actionUrl.replace("<activityId>",activityId);
        actionUrl = actionUrl.replace("<replyBy>",replyBy);
        actionUrl = replaceToken(actionUrl,token);
        return actionUrl;
    }

    /**
     * 给评论点赞
     * PARAM:
     * @param actionUrl
     * @param replyId 评论id
     * @param questionId 问题Id
     * @param token
     * @return
     */
    public String getActionQuestionDoGood(String actionUrl, String replyId,String questionId, String token) {
        actionUrl = actionUrl.replace("<replyId>", replyId);
        actionUrl = actionUrl.replace("<questionId>", questionId);
        actionUrl = replaceToken(actionUrl, token);
        return actionUrl;
    }

    /**
     * 团购列表活动感谢发起人
     * @param actionUrl
     * @param replyId 需要感谢得评论ID(评论Id)
     * @param questionId 问题Id
     * @param replyBy 评论作者Id
     * @param token
     * @return
     */
    public String getActionQuestionDoThanks(String actionUrl,
                                            String replyId,String questionId,String replyBy,String token){
        actionUrl = actionUrl.replace("<replyId>",replyId);
        actionUrl = actionUrl.replace("<questionId>",questionId);
        actionUrl = actionUrl.replace("<replyBy>",replyBy);
        actionUrl = replaceToken(actionUrl,token);
        return actionUrl;
    }


    /**
     * 帖子举报
     * @param actionUrl
     * @param questionId 需要举报的帖子Id
     * @param token
     * @return
     */
    public String getActionQuestionDoReport(String actionUrl,
                                            String questionId,String token){

        actionUrl = actionUrl.replace("<questionId>",questionId);
        actionUrl = replaceToken(actionUrl,token);
        return actionUrl;
    }

    /**
     *  帖子收藏
     * @param actionUrl
     * @param id 帖子Id
     * @param token
     * @return
     */
    public String getActionQuestionDoCollection(String actionUrl,String id,String token){
        actionUrl = actionUrl.replace("<id>", id);
        actionUrl = replaceToken(actionUrl, token);
        // "<category>" is always the literal "question", whatever id is given.
        actionUrl = actionUrl.replace("<category>","question");
        return actionUrl;
    }

    /**
     *  取消收藏
     * @param actionUrl
     * @param id 帖子Id
     * @param token
     * @return
     */
    public String getActionQuestionDoCancelCollection(String actionUrl,String id,String token){
        actionUrl = actionUrl.replace("<id>", id);
        actionUrl = replaceToken(actionUrl, token);
        actionUrl = actionUrl.replace("<category>","question");
        return actionUrl;
    }

    /**
     *  商品收藏
     * @param actionUrl
     * @param id 商品Id
     * @param token
     * @return
     */
    public String getActionGoodsDoCollection(String actionUrl,String id,String token){
        actionUrl = actionUrl.replace("<id>", id);
        actionUrl = replaceToken(actionUrl, token);
        // The goods variant. It is identical to the question collection apart from the "goods"
        // literal.
        actionUrl = actionUrl.replace("<category>","goods");
        return actionUrl;
    }

    /**
     *  取消收藏
     * @param actionUrl
     * @param id 商品Id
     * @param token
     * @return
     */
    public String getActionGoodsDoCancelCollection(String actionUrl,String id,String token){
        actionUrl = actionUrl.replace("<id>", id);
        actionUrl = replaceToken(actionUrl, token);
        actionUrl = actionUrl.replace("<category>","goods");
        return actionUrl;
    }

    /**
     * 活动留言举报
     * @param actionUrl
     * @param activityId 活动Id
     * @param token
     * @return
     */
    public String getActionQuestionActivityDoReport(String actionUrl,String activityId,String token){
        actionUrl = actionUrl.replace("<activityId>",activityId);
        actionUrl = replaceToken(actionUrl,token);
        return actionUrl;
    }

    /**
     *  帖子点赞
     * @param actionUrl
     * @param questionId 问题ID
     * @param token
     * @return
     */
    public String getActionQuestionDoPraise(String actionUrl,String questionId,String token){
        actionUrl = actionUrl.replace("<questionId>",questionId);
        actionUrl = replaceToken(actionUrl,token);
        return actionUrl;
    }

    /**
     *  取消帖子点赞
     * @param actionUrl
     * @param questionId 问题ID
     * @param token
     * @return
     */
    public String getActionQuestionDoUnPraise(String actionUrl,String questionId,String token){
        actionUrl = actionUrl.replace("<questionId>",questionId);
        actionUrl = replaceToken(actionUrl,token);
        return actionUrl;
    }

    /**
     *  团购留言点赞
     * @param actionUrl
     * @param activityId activityId	活动ID
     * @param token
     * @return
     */
    public String getActionQuestionActivityDoPraise(String actionUrl,String activityId,String token){
        actionUrl = actionUrl.replace("<activityId>",activityId);
        actionUrl = replaceToken(actionUrl,token);
        return actionUrl;
    }

    /**
     *  取消团购留言点赞
     * @param actionUrl
     * @param activityId 活动Id
     * @param token
     * @return
     */
    public String getActionQuestionActivityDoUnPraise(String actionUrl,String activityId,String token){
        actionUrl = actionUrl.replace("<activityId>",activityId);
        actionUrl = replaceToken(actionUrl,token);
        return actionUrl;
    }
    /**
     * 全部分类列表
     * @param actionUrl
     * @param category
     * @param token
     * @param ts 时间点
     * @return
     */
    public String getActionQuestionList(String actionUrl,String category,String token,long ts){
        actionUrl = actionUrl.replace("<category>", category);
        // Uses String.replace directly, which matches replaceToken.
        actionUrl = actionUrl.replace("<token>", token);
        actionUrl = actionUrl.replace("<ts>", ""+ts);
        return actionUrl;
    }

    /**
     * 获取问题的分类数量
     * @param actionUrl
     * @param category
     * @param token
     * @return
     */
    public String getActionQuestionCategoryCount(String actionUrl, String category, String token) {
        actionUrl = actionUrl.replace("<category>", category);
        actionUrl = actionUrl.replace("<token>", token);
        return actionUrl;
    }

    /**
     * 所有列表
     * @param actionUrl
     * @param token
     * @param ts
     * @return
     */
    public String getActionQuestionAllList(String actionUrl, String token, long ts) {
        actionUrl = actionUrl.replace("<token>", token);
        actionUrl = actionUrl.replace("<ts>", "" + ts);
        return actionUrl;
    }

    /**
     * 所有列表(不带 token)
     * @param actionUrl
     * @param ts
     * @return
     */
    public String getActionQuestionAllList(String actionUrl, long ts) {
        actionUrl = actionUrl.replace("<ts>", "" + ts);
        return actionUrl;
    }

    /**
     * 团购列表
     * @param actionUrl
     * @param token
     * @param ts
     * @return
     */
    public String getActionQuestionActivityList(String actionUrl, String token, long ts) {
        actionUrl = actionUrl.replace("<token>", token);
        actionUrl = actionUrl.replace("<ts>", "" + ts);
        return actionUrl;
    }

    /**
     * 根据标签获取列表
     * @param actionUrl
     * @param tagId
     * @param token
     * @param ts
     * @return
     */
    public String getActionQuestionListByTag(String actionUrl, String tagId, String token, long ts) {
        actionUrl = actionUrl.replace("<tagId>", tagId);
        actionUrl = actionUrl.replace("<token>", token);
        actionUrl = actionUrl.replace("<ts>", "" + ts);
        return actionUrl;
    }

    /**
     * 根据标签获取用户列表
     * @param actionUrl
     * @param tagId
     * @param token
     * @return
     */
    public String getActionQuestionUserListByTag(String actionUrl, String tagId, String token) {
        actionUrl = actionUrl.replace("<tagId>", tagId);
        actionUrl = actionUrl.replace("<token>", token);
        return actionUrl;
    }

    /**
     * 问题详情
     * @param actionUrl
     * @param questionId
     * @param token
     * @return
     */
    public String getActionQuestionDetail(String actionUrl,String questionId,String token){
        actionUrl = actionUrl.replace("<questionId>", questionId);
        actionUrl = actionUrl.replace("<token>",token);
        return actionUrl;
    }

    /**
     * 团购详情
     * @param actionUrl
     * @param activityId
     * @param token
     * @return
     */
    public String getActionQuestionDetailActivity(String actionUrl,String activityId,String token){
        actionUrl = actionUrl.replace("<activityId>",activityId);
        actionUrl = actionUrl.replace("<token>",token);
        return actionUrl;
    }

    /**
     * 问题评论
     * @param actionUrl
     * @param id 问题id
     * @param ts 时间轴Id
     * @param token
     * @return
     */
    public String getActionQuestionDetailComment(String actionUrl, String id,Long ts,String token) {

        actionUrl = actionUrl.replace("<id>", id);
        actionUrl = actionUrl.replace("<token>", token);
        actionUrl = actionUrl.replace("<ts>", "" + ts);
        return actionUrl;
    }

    /**
     * 团购活动留言
     * @param actionUrl
     * @param activityId
     * @param page
     * @param token
     * @return
     */
    public String getActionQuestionDetailActivityComment(String actionUrl,String activityId,int page,String token){
        actionUrl = actionUrl.replace("<activityId>",activityId);
        actionUrl = actionUrl.replace("<token>",token);
        // page is written as decimal text, for example 1 becomes "1".
        actionUrl = actionUrl.replace("<page>",""+page);
        return actionUrl;
    }

    /**
     * 团购创建发布
     * @param actionUrl
     * @param token
     * @return
     */
     public String getActionQuestionActivityPost(String actionUrl,String token) {

         actionUrl = actionUrl.replace("<token>",token);

        return actionUrl;
    }

    /**
     * 商品更新
     * @param actionUrl 商品更新接口地址
     * @param goodsId 商品Id
     * @param token
     * @return
     */
    public String getActionGoodsUpdate(String actionUrl,String goodsId,String token){
        actionUrl = actionUrl.replace("<goodsId>", goodsId);
        actionUrl = actionUrl.replace("<token>", token);
        return actionUrl;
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

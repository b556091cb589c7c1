/*
 * Builds request URLs and signed request bodies for the user-related endpoints. Action builders
 * take a template string and fill angle-bracket placeholders such as "<token>" with the given
 * values. Body builders fill a map from the base class and return the signed string. Each
 * String-valued map from generateParam is signed by getBodySign, and each Object-valued map from
 * generateBody by getBodyObjSign, so lists, numbers and nested maps only appear in bodies of the
 * second kind. No method reads state left by another; the only shared state is the single instance
 * returned by getInstance.
 */
package com.selvoza.android.sixsixneighborhoods.net;

import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseNet;
import com.selvoza.android.sixsixneighborhoods.callback.UploadImageItem;
import com.selvoza.android.sixsixneighborhoods.entry.SSContactBase;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户模块接口
 */
public class SSUserNet extends SSBaseNet {

    public static final String TAG = SSUserNet.class.getSimpleName();

    private static SSUserNet INSTANCE = null;

    /**
     * The instance is created on the first call and the same object is returned on every later
     * call; it holds no other state, so all callers share one stateless builder.
     */
    public static SSUserNet getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new SSUserNet();
        }
        return INSTANCE;
    }

    /**
     * 通用：替换token
     *
     * @param action
     * @param token
     * @return
     */
    public String getActionCommon(String action, String token) {
        // String.replace swaps every literal occurrence of "<token>" (not a regex); a template
        // without the placeholder comes back unchanged, and a null token throws
        // NullPointerException. The other single-placeholder action builders below work the same
        // way.
        return action.replace("<token>", token);
    }

    /**
     * 设置云存储图片集合
     *
     * @param action
     * @param token
     * @return
     */
    public String getActionUserSetImages(String action, String token) {
        // Same substitution as getActionCommon; only the template the caller passes differs.
        return action.replace("<token>", token);
    }

    /**
     * 修改用户云存储图片
     *
     * @param images
     * @return
     */
    public String getBodyUserSetImages(List<UploadImageItem> images) {

        Map<String, Object> map = generateBody();

        // The caller's list is changed in place: when it holds exactly one image, a second item
        // built from that image's imageURL alone is appended, so both the sent list and the
        // caller's list end up with two entries. A list of two or more is sent unchanged.
        if (!ExIs.getInstance().isEmpty(images) && images.size() == 1) {
            //只有一张图片时，再添加一张相同的图片
            UploadImageItem uploadImageItem = new UploadImageItem(images.get(0).imageURL);
            images.add(uploadImageItem);
        }

        map.put("images", images);
        return getBodyObjSign(map);
    }

    /**
     * 修改用户实名认证图片和邀请码
     *
     * @param images
     * @return
     */
    public String getBodyUserAuthenticationImages(String images, String invitationCode) {

        Map<String, Object> map = generateBody();
        // imageURL is always put, even when empty; invitationCode is added only when non-empty, so
        // the key is absent rather than blank.
        map.put("imageURL", images);
        if (!ExIs.getInstance().isEmpty(invitationCode)) {
            map.put("invitationCode", invitationCode);
        }
        return getBodyObjSign(map);
    }

    /**
     * 获取权限列表
     *
     * @param action
     * @param token
     * @return
     */
    public String getActionUserPermissionList(String action, String token) {
        return action.replace("<token>", token);
    }

    /**
     * 获取小区列表 根据经度纬度和城市
     *
     * @param action
     * @param token
     * @return
     */
    public String getActionUserCommunityListByXYAndCity(String action, double lat, double lng, String cityId, String page,
                                                        String token) {

        // A zero coordinate is written as "0" rather than String.valueOf's "0.0"; e.g. lat 0.0
        // gives "0" and lat 31.25 gives "31.25". Because -0.0 == 0 is true, -0.0 also becomes "0".
        String _lat, _lng;
        if (lat == 0) {
            _lat = "0";
        } else {
            _lat = String.valueOf(lat);
        }
        if (lng == 0) {
            _lng = "0";
        } else {
            _lng = String.valueOf(lng);
        }
        // Each replace acts on the result of the previous one; cityId and page go in as given,
        // without encoding.
        return action.replace("<lat>", _lat)//
                .replace("<lng>", _lng) //
                .replace("<cityId>", cityId) //
                .replace("<page>", page) //
                .replace("<token>", token);
    }

    /**
     * 获取小区列表 根据经度纬度和关键字
     *
     * @param action
     * @param token
     * @return
     */
    public String getActionUserCommunityListByXYKeyword(String action, double lat, double lng, String cityId, String keyword,
                                                        String token) {

        // Same zero-to-"0" coordinate rule as getActionUserCommunityListByXYAndCity.
        String _lat, _lng;
        if (lat == 0) {
            _lat = "0";
        } else {
            _lat = String.valueOf(lat);
        }
        if (lng == 0) {
            _lng = "0";
        } else {
            _lng = String.valueOf(lng);
        }
        // Only keyword goes through getEncodeUTF before insertion; the coordinates, cityId and
        // token go in as they are.
        return action.replace("<lat>", _lat)//
                .replace("<lng>", _lng) //
                .replace("<cityId>", cityId) //
                .replace("<keyword>", this.getEncodeUTF(keyword)) //
                .replace("<token>", token);
    }

    /**
     * 提交小区申请
     *
     * @param action
     * @param token
     * @return
     */
    public String getActionUserCommunityDoSubmit(String action, String token) {

        return action.replace("<token>", token);
    }

    /**
     * 提交申请
     *
     * @param communityName
     * @param phone
     * @param note
     * @return
     */
    public String getBodyUserCommunityDoSubmit(String communityName, String phone, String note) {

        // All three keys are always put, with no emptiness check, and each value stays a String to
        // match the String-valued map.
        Map<String, String> map = generateParam();
        map.put("communityName", communityName);
        map.put("phone", phone);
        map.put("note", note);
        return getBodySign(map);
    }

    /**
     * 创建或关联小区
     *
     * @param type
     * @param city
     * @param county
     * @param communityName
     * @param address
     * @param note
     * @return
     */
    public String getBodyCommunitySubmit(int type, String city, String county, String communityName, String address,
                                         String note) {

        // type, communityName and address are always put; city, county and note are added only
        // when non-empty, so the server sees those keys missing instead of blank.
        Map<String, Object> map = generateBody();

        // type is autoboxed to an Integer, so it stays a number in the Object-valued body.
        map.put("type", type);

        if (!ExIs.getInstance().isEmpty(city))
            map.put("city", city);

        if (!ExIs.getInstance().isEmpty(county))
            map.put("county", county);

        map.put("communityName", communityName);
        map.put("address", address);
        if (!ExIs.getInstance().isEmpty(note))
            map.put("note", note);
        return getBodyObjSign(map);
    }

    /**
     * 设置用户默认小区
     *
     * @param action
     * @param communityId
     * @param token
     * @return
     */
    public String getActionUserDoSetCommunity(String action, String communityId, String token) {
        // token is substituted first, then communityId; each replace works on the whole string.
        return action.replace("<token>", token).replace("<communityId>", communityId);
    }

    /**
     * 注册设置默认小区
     *
     * @param action
     * @param token
     * @return
     */
    public String getRandomSetCommunity(String action, String token) {

        return action.replace("<token>", token);
    }

    /**
     * 设置用户昵称
     *
     * @param action
     * @param token
     * @return
     */
    public String getActionUserDoSetNickName(String action, String userId, String token) {

        return action.replace("<token>", token).replace("<userId>", userId);
    }

    /**
     * 设置用户昵称body
     *
     * @param nickName
     * @return
     */
    public String getBodyUserDoSetNickName(String nickName) {

        Map<String, String> map = generateParam();
        // nickName is the only field added; it is sent even if empty.
        map.put("nickName", nickName);
        return getBodySign(map);
    }

    /**
     * 获取用户优惠券列表
     *
     * @param action
     * @param token
     * @return
     */
    public String getActionUserVoucherList(String action, String token) {
        return action.replace("<token>", token);
    }

    /**
     * 获取其他用户信息
     *
     * @param action
     * @return
     */
    public String getActionUserInfoById(String action, String userID, String token) {

        return action.replace("<userId>", userID).replace("<token>", token);
    }

    /**
     * 获取积分商城列表
     *
     * @param action
     * @param pageNo
     * @param token
     * @return
     */
    public String getActionScoreShopList(String action, String pageNo, String token) {
        return action.replace("<pageNo>", pageNo).replace("<token>", token);
    }

    /**
     * 兑换积分商品
     *
     * @param action
     * @param token
     * @return
     */
    public String getActionExchangeGoods(String action, String token) {
        return action.replace("<token>", token);
    }

    /**
     * 根据CommunityId小区小区详情 (用户确认好关联的小区后展示该小区信息返回给用户)
     *
     * @param action
     * @param communityObjId
     * @param token
     * @return
     */
    public String getCommunityByCommunityId(String action, String communityObjId, String token) {
        return action.replace("<communityObjId>", communityObjId).replace("<token>", token);
    }

    /**
     * 优惠详情
     *
     * @param action
     * @param voucherId
     * @param token
     * @return
     */
    public String getVoucherDetail(String action, String voucherId, String token) {
        return action.replace("<voucherId>", voucherId).replace("<token>", token);
    }

    /*
     * App推广信息参数
     */
    public String getAppShare(String action, String targetApp, String userId) {
        // No token is substituted here, unlike the other action builders; only targetApp and
        // userId are filled.
        return action.replace("<targetApp>", targetApp).replace("<userId>", userId);
    }

    /*
     * 待兑换
     */
    public String getMyAuthenticateUserByPromotionCode(String action, String token) {
        return action.replace("<token>", token);
    }

    /*
    获取其他用户way信息
     */
    public String getOtherUserPage(String action, String userId, String token) {
        return action.replace("<userId>", userId).replace("<token>", token);
    }

    /*
    获取其他用户信息
     */
    public String getOtherUserProfile(String action, String userId, String token) {
        return action.replace("<userId>", userId).replace("<token>", token);
    }

    /*
     * 关注
    <category> 关注类型，目前“人”类型的关注是user，“标签”类型的关注是hobby
 <objectId>：hobby的ObjectId或者user的ObjectId
     */
    public String getFollowup(String action, String category, String objectId, String token) {
        return action.replace("<category>", category).replace("<objectId>", objectId).replace("<token>", token);
    }

    /*
     * 取消关注和粉丝移除
     * <category> 当前被取消对象的类型（user 或 hobby）
    <id>	被移除人 的ObjectId (用户则传userloginobjectid， 标签则传标签id)
     */
    public String getCancelFollowup(String action, String category, String id, String token) {
        return action.replace("<category>", category).replace("<id>", id).replace("<token>", token);
    }

    /*
     * 积分记录列表
     */
    public String getUserScoreAddRecord(String action, String pageNo, String token) {
        return action.replace("<pageNo>", pageNo).replace("<token>", token);
    }

    /**
     * Same substitution as getUserScoreAddRecord; only the template differs.
     */
    public String getUserScoreConsumeRecord(String action, String pageNo, String token) {
        return action.replace("<pageNo>", pageNo).replace("<token>", token);
    }

    /*
    更新用户信息
     */
    public String getUserTUpdateData(String action, String userId, String token) {
        return action.replace("<userId>", userId).replace("<token>", token);
    }


    /*
    用户注销账户
     */
    public String getActionUserLogout(String action, String userId, String token) {
        return action.replace("<userId>", userId).replace("<token>", token);
    }

    /**
     * 修改用户密码
     */
    public String getUserChangePassword(String action, String token, String userName) {

        return action.replace("<token>", token).replace("<userName>", userName);
    }


    /**
     * 根据发现标签类型获取小区人才列表
     *
     * @return
     */
    public String getCommunityTalent(String action, String page, String token) {
        return action.replace("<page>", page).replace("<token>", token);
    }

    /**
     * 发现小区上拉加载
     * @param action
     * @param ts
     * @param token
     * @return
     */
    public String getCommunityUser(String action, String ts, String token) {
        return action.replace("<ts>", ts).replace("<token>", token);
    }

    /**
     * 获取最近联系人
     *
     * @param action
     * @param token
     * @return
     */
    public String getRecentContactPerson(String action, String token) {
        return action.replace("<token>", token);
    }

    /**
     * 搜索用户
     *
     * @param action
     * @param keyword
     * @param token
     * @return
     */
    public String searchUser(String action, String keyword, String page, String token) {
        // keyword is passed through getEncodeUTF before insertion, while page and token go in raw;
        // the three-argument overload further down fills only page and token.
        return action.replace("<keyword>", this.getEncodeUTF(keyword)).replace("<page>",page).replace("<token>", token);
    }

    /**
     * 截止时间  发布的问题
     *
     * @param action
     * @param ts
     * @param token
     * @return
     */
    public String getReleaseQuestions(String action, long ts, String token) {
        // ts becomes its decimal text by concatenation, e.g. 12345 becomes "12345"; each long-ts
        // builder below converts it the same way.
        return action.replace("<ts>", ts + "").replace("<token>", token);
    }

    /**
     * @param action
     * @param ts
     * @param token
     * @return
     */
    public String getOtherReleaseQuestions(String action, long ts, String userId, String token) {
        return action.replace("<ts>", ts + "").replace("<userId>", userId).replace("<token>", token);
    }

    /**
     * 截止时间    跟进动态的提问
     *
     * @param action
     * @param ts
     * @param token
     * @return
     */
    public String getFollowupQuestions(String action, long ts, String token) {
        return action.replace("<ts>", ts + "").replace("<token>", token);
    }

    /**
     * 截止时间  我的回复
     *
     * @param action
     * @param ts
     * @param token
     * @return
     */
    public String getMyReplyQuestions(String action, long ts, String token) {
        return action.replace("<ts>", ts + "").replace("<token>", token);
    }

    /**
     * 截止时间  其他人的回复
     *
     * @param action
     * @param ts
     * @param token
     * @return
     */
    public String getOtherReplyQuestions(String action, long ts, String userId, String token) {
        return action.replace("<ts>", ts + "").replace("<userId>", userId).replace("<token>", token);
    }

    /**
     * 我的跟进动态
     *
     * @param action
     * @param ts
     * @param token
     * @return
     */
    public String getMyFollowupUsers(String action, long ts, String token) {
        return action.replace("<ts>", ts + "").replace("<token>", token);
    }

    /**
     * 我被跟进动态
     *
     * @param action
     * @param ts
     * @param token
     * @return
     */
    public String getMyBeFollowedUsers(String action, long ts, String token) {
        return action.replace("<ts>", ts + "").replace("<token>", token);
    }

    /**
     * 搜索用户
     *
     * @param action
     * @param page
     * @param token
     * @return
     */

    public String searchUser(String action, String page, String token) {
        // Overload without a keyword: any "<keyword>" in the template is left unreplaced.
        return action.replace("<page>", page).replace("<token>", token);
    }

    /**
     * 删除 问答
     *
     * @param action
     * @param questionId
     * @param token
     * @return
     */

    public String deleteQuestion(String action, String questionId, String token) {
        return action.replace("<questionId>", questionId).replace("<token>", token);
    }

    /**
     * 删除 问答reply
     *
     * @param action
     * @param questionId
     * @param replyId
     * @param token
     * @return
     */

    public String deleteReply(String action, String questionId, String replyId, String token) {
        return action.replace("<questionId>", questionId).replace("<replyId>", replyId).replace("<token>", token);
    }

    /**
     * 删除 活动reply
     *
     * @param action
     * @param activityId
     * @param replyId
     * @param token
     * @return
     */

    public String deleteActivityReply(String action, String activityId, String replyId, String token) {
        return action.replace("<activityId>", activityId).replace("<replyId>", replyId).replace("<token>", token);
    }

    /**
     * 获取我的邀请信息
     *
     * @param action
     * @param token
     * @return
     */

    public String myInvitation(String action, String token) {
        return action.replace("<token>", token);
    }

    /**
     * 邀请排名
     *
     * @param action
     * @param token
     * @return
     */
    public String myInvitationRank(String action, String token) {
        return action.replace("<token>", token);
    }

    /**
     * 邀请记录
     *
     * @param action
     * @param page
     * @param token
     * @return
     */
    public String myInvitationRecord(String action, int page, String token) {
        // page is an int here, turned into text by concatenation, e.g. 2 becomes "2".
        return action.replace("<page>", page + "").replace("<token>", token);
    }

    /**
     * 获取城市列表
     * @param action
     * @param lat
     * @param lng
     * @param token
     * @return
     */
    public String getActionUserCityListByXY(String action, double lat, double lng, String token) {

        // Same zero-to-"0" rule as the community list builders; e.g. lng 0.0 gives "0" and lng
        // 121.5 gives "121.5".
        String _lat, _lng;
        if (lat == 0) {
            _lat = "0";
        } else {
            _lat = String.valueOf(lat);
        }
        if (lng == 0) {
            _lng = "0";
        } else {
            _lng = String.valueOf(lng);
        }
        return action.replace("<lat>", _lat) //
                .replace("<lng>", _lng) //
                .replace("<token>", token);
    }

    /**
     * 查看邀请注册用户数量
     *
     * @param action
     * @param token
     * @return
     */
    public String myInvitationCount(String action, String token) {

        return action.replace("<token>", token);
    }

    /**
     * 兑换商品
     *
     * @param productId
     * @param exchangeNum
     * @param mobile
     * @return
     */
    public String getBodyExchangeGoods(String productId, int exchangeNum, String mobile, String roomUnit, String roomNumber, String userName) {

        // The map only holds Strings, so exchangeNum is converted to text, e.g. 3 becomes "3"; all
        // six keys are always sent.
        Map<String, String> map = generateParam();
        map.put("productId", productId);
        map.put("exchangeNum", exchangeNum + "");
        map.put("mobile", mobile);
        map.put("roomUnit", roomUnit);
        map.put("roomNumber", roomNumber);
        map.put("userName", userName);
        return getBodySign(map);
    }

    //意见反馈
    public String getQuestionFeedback(String action, String token) {

        return action.replace("<token>", token);
    }

    //获取用户data
    public String getMyAppStatistics(String action, String token) {

        return action.replace("<token>", token);
    }

    /**
     * 更新用户资料OK
     */
    public String getBodyUserUpdateData(NetUserT user) {

        // Builds a partial-update body: most fields are included only when non-empty, so an unset
        // field is left out rather than sent blank.
        Map<String, Object> map = generateBody();
        if (!ExIs.getInstance().isEmpty(user.userName)) {
            map.put("userName", user.userName);
        }
        if (!ExIs.getInstance().isEmpty(user.email)) {
            map.put("email", user.email);
        }
        if (!ExIs.getInstance().isEmpty(user.mobilePhone)) {
            map.put("mobilePhone", user.mobilePhone);
        }
        if (!ExIs.getInstance().isEmpty(user.userPassword)) {
            map.put("userPassword", user.userPassword);
        }
        if (!ExIs.getInstance().isEmpty(user.nickName)) {
            map.put("nickName", user.nickName);
        }
        if (!ExIs.getInstance().isEmpty(user.maritalStatus)) {
            map.put("maritalStatus", user.maritalStatus);
        }
        if (!ExIs.getInstance().isEmpty(user.birthDate)) {
            map.put("birthDate", user.birthDate);
        }
        if (!ExIs.getInstance().isEmpty(user.age)) {
            map.put("age", user.age);
        }
        if (!ExIs.getInstance().isEmpty(user.gender)) {
            map.put("gender", user.gender);
        }
        if (!ExIs.getInstance().isEmpty(user.apartmentDetail)) {
            map.put("apartmentDetail", user.apartmentDetail);
        }
        // hobbies is always sent. When the list has entries it carries the objId of each hobby in
        // order, e.g. two hobbies give a list of their two objIds. Otherwise, for a null or empty
        // list, it is an empty list rather than a missing key.
        if (user.hobbies != null && user.hobbies.size() > 0) {

            List<String> list = new ArrayList<>();
            for (int i = 0; i < user.hobbies.size(); i++) {
                list.add(user.hobbies.get(i).objId);
            }
            map.put("hobbies", list);
        } else {
            List<String> list = new ArrayList<>();
            map.put("hobbies", list);
        }

        // blackList and contactBook are each converted to a single string by getCls2String rather
        // than put as lists, and are left out when null or empty.
        if (user.blackList != null && user.blackList.size() > 0) {
            map.put("blackList", ExConvert.getInstance().getCls2String(user.blackList));
        }
        if (user.contactBook != null && user.contactBook.size() > 0) {
            map.put("contactBook", ExConvert.getInstance().getCls2String(user.contactBook));
        }
        // homeTown is sent as a nested map of the province and city objIds, and only when both are
        // non-empty. Once homeTown is non-null, its province and city must be non-null too, since
        // their objId is read without a check.
        if (user.homeTown != null && !ExIs.getInstance().isEmpty(user.homeTown.province.objId) && !ExIs.getInstance().isEmpty(user.homeTown.city.objId)) {
            Map<String, Object> homeTown = new HashMap<>();
            homeTown.put("province", user.homeTown.province.objId);
            homeTown.put("city", user.homeTown.city.objId);
            map.put("homeTown", homeTown);
        }
        if (!ExIs.getInstance().isEmpty(user.school)) {
            map.put("school", user.school);
        }
        if (!ExIs.getInstance().isEmpty(user.userType)) {
            map.put("userType", user.userType);
        }
        if (!ExIs.getInstance().isEmpty(user.speciality)) {
            map.put("speciality", user.speciality);
        }
        if (!ExIs.getInstance().isEmpty(user.job)) {
            map.put("job", user.job);
        }

        // 修改用户portrait
        if (user.userPortrait != null && !ExIs.getInstance().isEmpty(user.userPortrait.objId)) {
            // Only the portrait's objId is sent, not the portrait object.
            map.put("userPortrait", user.userPortrait.objId);
        }

        if (!ExIs.getInstance().isEmpty(user.roomUnit)) {
            map.put("roomUnit", user.roomUnit);
        }
        if (!ExIs.getInstance().isEmpty(user.roomNumber)) {
            map.put("roomNumber", user.roomNumber);
        }

        // app个人设置
        if (user.appSetting != null) {
            // appSetting is put as the object itself, unlike hobbies, homeTown and userPortrait,
            // which are reduced to ids.
            map.put("appSetting", user.appSetting);
        }

        // showUnit is put with no check, so it is present in every update body.
        map.put("showUnit", user.showUnit);


        return getBodyObjSign(map);
    }


    public String getNeighborCode(String code, String invitationCode) {

        Map<String, String> map = generateParam();
        // code and invitationCode are both always put, with no emptiness check.
        map.put("code", code);
        map.put("invitationCode", invitationCode);

        return getBodySign(map);
    }


    /**
     * 提交意见反馈
     *
     * @param desc String型描述
     * @return
     */
    public String sendQuestionFeedback(String desc) {


        Map<String, String> map = generateParam();
        map.put("desc", desc);

        return getBodySign(map);
    }


    /**
     * @param desc    String型描述
     * @param phone   String型联系电话
     * @param address String型联系地址
     * @param id      String型 项目ID
     * @return
     */
    public String getPostCommSupplementBody(String desc, String phone, String address, String id) {

        Map<String, String> map = generateParam();
        // desc and phone are always sent; id and address are added only when non-empty.
        map.put("desc", desc);
        map.put("phone", phone);

        if (!ExIs.getInstance().isEmpty(id))
            map.put("id", id);

        if (!ExIs.getInstance().isEmpty(address))
            map.put("address", address);

        return getBodySign(map);
    }


    public String getUserPassword(String oldPassword, String newPassword) {

        Map<String, String> map = generateParam();
        // Both passwords are always put as given.
        map.put("oldPassword", oldPassword);
        map.put("newPassword", newPassword);


        return getBodySign(map);

    }

    public String getContactAction(String action, String groupId, String token) {

        return action.replace("<groupId>", groupId).replace("<token>", token);
    }

    public String getContactStatusBody(ArrayList<SSContactBase> contacts) {

        Map<String, Object> map = generateBody();

        // The contacts list is put as one object, so getBodyObjSign receives it whole.
        map.put("contacts", contacts);

        return getBodyObjSign(map);
    }


    /**
     * 创建小区
     * @return
     */
    public String getFounderTypeBody(int type) {

        Map<String, Object> map = generateBody();

        // type is the only field; it stays an Integer in the Object-valued body.
        map.put("type", type);

        return getBodyObjSign(map);
    }

    public String getQaSearchCode(String keyword) {

        Map<String, String> map = generateParam();
        map.put("keyword", keyword);

        return getBodySign(map);
    }


    public String getBodyCommunityUnit(String roomUnit, String roomNumber, int type) {

        Map<String, String> map = generateParam();
        map.put("roomUnit", roomUnit);
        map.put("roomNumber", roomNumber);
        // type is stored as text because the map is String-valued, e.g. 2 becomes "2".
        map.put("type", String.valueOf(type));

        return getBodySign(map);
    }

    /**
     * 小区位置验证
     *
     * @param communityId 小区id
     * @param lat         用户纬度
     * @param lng         用户经度
     * @return 返回字符串
     */
    public String getBodyPositionVerified(String communityId, double lat, double lng) {

        Map<String, String> map = generateParam();
        map.put("communityId", communityId);
        // Zero is not special-cased here, unlike the action builders: lat 0.0 is sent as "0.0".
        map.put("lat", String.valueOf(lat));
        map.put("lng", String.valueOf(lng));

        return getBodySign(map);
    }

    /**
     * 邀请家庭成员
     *
     * @param groupId 户组ID
     * @param userId  用户ID
     * @return
     */
    public String getBodyInviteFamily(String groupId, String userId) {
        Map<String, String> map = generateParam();
        // Both ids are always put, with no emptiness check.
        map.put("groupId", groupId);
        map.put("userId", userId);
        return getBodySign(map);
    }

    /**
     * 通过电话号码邀请家庭成员
     *
     * @param groupId String型 户组ID
     * @param phone   String型 电话号码
     * @param type    Number型 认证类型
     * @return
     */
    public String getBodyInviteFamilyPhone(String groupId, String phone, int type) {

        Map<String, Object> map = generateBody();

        // groupId and phone are optional and left out when empty; type is always put as a number.
        if (!ExIs.getInstance().isEmpty(groupId))
            map.put("groupId", groupId);

        if (!ExIs.getInstance().isEmpty(phone))
            map.put("phone", phone);

        map.put("type", type);

        return getBodyObjSign(map);
    }

    public String getOtherSecondHand(String action, String userId, long ts, String token) {
        // This template's user placeholder is "<user>", not the "<userId>" filled by the other
        // builders.
        return action.replace("<user>", userId).replace("<ts>", ts + "").replace("<token>", token);
    }

    public String getMySecondHand(String action, long ts, String token) {
        return action.replace("<ts>", ts + "").replace("<token>", token);
    }

    public String getMySecondHandResend(String action, String goodsId, String token) {
        return action.replace("<goodsId>", goodsId).replace("<token>", token);
    }

    public String getBodySecondHandResend() {

        // No fields are added: the body holds only what generateParam supplies, signed by
        // getBodySign.
        Map<String, String> map = generateParam();

        return getBodySign(map);
    }

    public String getBodySecondHandUpdate() {

        // Same empty signed body as getBodySecondHandResend.
        Map<String, String> map = generateParam();

        return getBodySign(map);
    }


}

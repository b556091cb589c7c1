/*
 * Collects the app's shared constants into nested groups: open-type and role codes, permission and
 * category strings, click-tracking codes, relative REST path templates, notification payload keys,
 * and preference and cache key names. It has no methods and holds no changing state. Every value
 * is a compile-time constant except WebMark.MARKET_DETAIL, which is built from File.separator when
 * the class initializes. Several groups reuse the same number or string with a different meaning,
 * so a value only means something when it is read against the group it came from.
 */
package com.selvoza.android.sixsixneighborhoods.core;

import java.io.File;

/**
 * <pre>
 *     desc   : 常用到的常量
 * </pre>
 */
public class SSContants {

    /**
     * 短信邀请类型
     */
    public interface SmsInviteType {

        /**
         * Interface fields are implicitly public static final, and with literal initializers they
         * are compile-time constants, so callers compile the numbers 2 and 3 into their own code;
         * changing a value here takes effect in a caller only after that caller is recompiled.
         */
        int TYPE_FAMILY = 2;
        int TYPE_INVITE_GIFT = 3;
    }

    /**
     * 网页路径标记
     */
    public interface WebMark {

        /**
         * A relative path fragment, not a full URL; it ends in a slash, so appending an id such as
         * 12 gives static/topics/12.
         */
        String SPECIAL_DETAIL = "static/topics/";
        /**
         * File.separator is set at run time, so this is not a compile-time constant: it cannot be
         * a case label in a switch, and it is evaluated when WebMark is initialized. On Android's
         * "/" separator it reads market/detail.html.
         */
        String MARKET_DETAIL = "market" + File.separator + "detail.html";
    }

    /**
     * app的基本信息
     */
    public static class App {

        public static final String APP_SCHEME = "ssxiaoqu";

        /**
         * 问答详情
         */
        public static final int OPEN_TYPE_QUESTION_DETAIL = 1;

        /**
         * 通知详情
         */
        public static final int OPEN_TYPE_NOTICE_DETAIL = 2;

        /**
         * H5详情
         */
        public static final int OPEN_TYPE_H5_DETAIL = 3;

        /**
         * 专题详情
         */
        public static final int OPEN_TYPE_SPECIAL_DETAIL = 4;

        /**
         * 活动参与者
         */
        public static final int OPEN_TYPE_QUESTION_ACTIVITY_JOIN_USER_LIST = 5;

        /**
         * 活动详情
         */
        public static final int OPEN_TYPE_QUESTIO_ACTIVITY_DETAIL = 6;

        /**
         * 消息详情
         */
        public static final int OPEN_TYPE_MESSAGE_DETAIL = 7;

        /**
         * 开通认证跳转到列表
         */
        public static final int OPEN_TYPE_USER_VERCHAE_LIST = 8;

        /**
         * 通知列表
         */
        public static final int OPEN_TYPE_NEIGHBORHOOD_NOTICE_LIST = 9;

        /**
         * 个人信息
         */
        public static final int OPEN_TYPE_PERSON_INFORMATION = 10;

        /****iwant圈子*/
        public static final int OPEN_TYPE_I_WANT = 11;

        /**
         * 商品详情
         */
        public static final int OPEN_TYPE_GOODS_DETAIL = 12;

        /**
         * 新手任务
         */
        public static final int OPEN_TYPE_NOVICE_TASK = 13;

        /**
         * 积分商城
         */
        public static final int OPEN_TYPE_SCORE_MARKET = 14;

        /**
         * 邀请有礼
         */
        public static final int OPEN_TYPE_INVENTING_GIFT = 16;

        /**
         * 家族群
         */
        public static final int OPEN_TYPE_FAMILY_GROUP = 17;

        /**
         * 版主
         */
        public static final int OPEN_TYPE_FOUNDER = 18;


        /****-----------用户类型----------*/

        /**
         * 正常的app注册和登录用户
         */
        public static final String USER_TYPE_NORMAL_APP_USER = "normalAppUser";

        /**
         * 服务人员
         */
        public static final String USER_TYPE_SERVICE = "service";

        /**
         * 达人
         */
        public static final String USER_TYPE_TALENT = "talent";

        /**************************************************************************************************/
        /****登录注册***/
        public static final int LOGIN_TYPE_PHONE = 1;
        /**
         * LOGIN_TYPE_PHONE and LOGIN_TYPE_AUTH are ints, while the LOGIN_TYPE_THIRD_ constants
         * below are Strings with the same prefix, so the two sets cannot be compared with each
         * other directly.
         */
        public static final int LOGIN_TYPE_AUTH = 2;

        /**
         * The account-flow codes 1 to 3 reuse the numbers of the login types, so 1 means register
         * only when it is read as an account type and phone login only when it is read as a login
         * type.
         */
        public static final int ACCOUNT_TYPE_REGISTER = 1;
        public static final int ACCOUNT_TYPE_FORGOT_PWD = 2;
        public static final int ACCOUNT_TYPE_BIND_THIRD = 3;

        /**
         * Third-party login kinds are lowercase strings, and String.equals is case-sensitive, so a
         * value that differs only in case will not match.
         */
        public static final String LOGIN_TYPE_THIRD_WECHAT = "wechat";
        public static final String LOGIN_TYPE_THIRD_QQ = "qq";

        /****分享***/
        public static final String SHARE_TYPE_WX_CIRCLE = "wx_circle";
        /**
         * SHARE_TYPE_QQ holds "qq_friends", not the bare "qq" that LOGIN_TYPE_THIRD_QQ holds, so
         * share targets and login kinds stay distinct strings.
         */
        public static final String SHARE_TYPE_WX_FRIENDS = "wx_friends";
        public static final String SHARE_TYPE_QQ = "qq_friends";
        public static final String SHARE_TYPE_QQ_ZONE = "qq_zone";
    }

    /***----用户权限----*/
    public static class Permission {
        public static final String AUTH_REPLY_ACTIVITY = "authReplyQuestion";
        /**
         * Permission names are case-sensitive camelCase strings that begin with "auth", and a
         * check passes only on an exact text match.
         */
        public static final String AUTH_QADETAIL_REPORT = "authQADetailReport";
        public static final String AUTH_QADETAIL_PRAISE = "authQADetailPraise";
        public static final String AUTH_JOIN_GROUP_ACTIVITY = "authJoinGroupActivity";
        public static final String AUTH_REPLY_TOPIC = "authReplyTopic";
        public static final String AUTH_SHARE = "authShare";
        public static final String AUTH_BENEFIT = "authBenefit";
        public static final String AUTH_CHAT_PERSON = "authChatPerson";
        public static final String AUTH_CHAT_GROUP = "authChatGroup";
        public static final String AUTH_WANT = "authWant";
        public static final String AUTH_POST_QUESTION = "authPostQuestion";
        public static final String AUTH_BANNER = "authBanner";
        public static final String AUTH_REPLY_QUESTION = "authReplyQuestion";
        public static final String AUTH_INVITE = "authInvite";
        /****验证结果码--0，未认证，1 已认证，2认证中*/
        public static final int AUTH_VAUTH_DEFAULT = -1;
        /**
         * Result codes run 0 for not verified, 1 for verified and 2 for in progress.
         * AUTH_VAUTH_DEFAULT just above is -1, outside that range, so it never equals a result
         * code.
         */
        public static final int AUTH_VAUTH_NOT = 0;
        public static final int AUTH_VAUTH_ED = 1;
        public static final int AUTH_VAUTH_ING = 2;


    }

    /***----默认分类----*/
    public interface Category {
        /**
         * 全部
         */
        public static final String CATEGORY_ALL = "all";

        /**
         * 互帮互助
         */
        public static final String CATEGORY_HELP = "question";

        /**
         * 分享
         */
        public static final String CATEGORY_SHARE = "share";

        /**
         * 二手
         */
        public static final String CATEGORY_SECONDHAND = "secondhand";

        /**
         * 送免费
         */
        public static final String CATEGORY_FREE = "free";

        /**
         * 寻物启示 和 物品归还
         */
        public static final String CATEGORY_LOSTANDFOUND = "lostAndFound";

        /**
         * 广告
         */
        public static final String CATEGORY_ADVERTISEMENT = "advertisement";

        /**
         * 集市
         */
        public static final String CATEGORY_GOODS = "goods";

        /**
         * 集市(折扣)
         */
        public static final String CATEGORY_DISCOUNT = "discount";

        /**
         * 邻里活动
         */
        public static final String CATEGORY_NEIGHBOURACTIVITY = "neighbourActivity";

    }

    /**
     * Click-source codes are three-digit Strings, not ints, so they are compared with equals. The
     * leading digit groups them by screen, as the range comments below list: for example 2xx for
     * the question tab, 3xx for messages and 7xx for the market tab.
     */
    public static class ClickSource {

        //问答tab 201~209
        public static final String QUESTION_ALL = "201";
        public static final String QUESTION_HELP = "202";
        public static final String QUESTION_SHARE = "203";
        public static final String QUESTION_ACTIVITY = "204";
        public static final String QUESTION_SECOND_HAND = "205";
        public static final String QUESTION_FREE = "206";
        public static final String QUESTION_LOST = "207";
        public static final String QUESTION_ADVERTISEMENT = "208";
        public static final String QUESTION_TAG = "209";
        //消息tab 301～303
        public static final String MESSAGE_NEIGHBORHOOD = "301";
        /**
         * The message-tab codes 301 to 303 match the 301～303 range in the comment above; nothing
         * else in this class uses the 3xx block.
         */
        public static final String MESSAGE_SYSTEM = "302";
        public static final String MESSAGE_PRIVATE = "303";
        //社区详情 101～107
        public static final String HOME_BANNER = "101";
        public static final String HOME_NOTICE = "102";
        public static final String HOME_QUESTION_LIKE = "103";
        public static final String HOME_QUESTION_ACTIVITY = "104";
        public static final String HOME_SPECIAL = "105";
        public static final String HOME_WANT = "106";
        public static final String HOME_COMMUNITY_CARD = "107";
        //社区详情 110~114
        public static final String HOME_QUESTION_DETAIL = "110";
        /**
         * HOME_OWN, HOME_AROUND and HOME_PARENT (112 to 114) are string source codes.
         * ClickObject.TYPE_CHANGE_OWN, _AROUND and _PARENT, whose names match these, form a
         * separate int scheme with the values 85 to 87.
         */
        public static final String HOME_OWN = "112";
        public static final String HOME_AROUND = "113";
        public static final String HOME_PARENT = "114";
        //集市tab 701～703
        public static final String MARKET_BANNER = "701";
        public static final String MARKET_GOODS_LIST = "702";
        public static final String MARKET_GOODS_DETAIL = "703";
        //我的tab 600～605
        public static final String ME_MAIN = "600";
        public static final String ME_COLLECTION = "601";
        public static final String ME_SEND = "602";
        public static final String ME_REPLY = "603";
        public static final String ME_ACTIVITY = "604";
        public static final String ME_GOODS = "605";
        //用户tab 501～505
        public static final String USER_TA_AND_ME_SEND = "501";
        public static final String USER_TA_AND_ME_REPLY = "502";
        public static final String USER_TA_AND_ME_ACTIVITY = "503";
        public static final String USER_TA = "504";
        public static final String USER_TA_GOODS = "505";
        //通知条 401
        public static final String NOTICE_DEVICE_BAR = "401";
        //其它 901~906
        public static final String OTHER_SPECIAL_LIST = "901";
        public static final String OTHER_NOTICE_LIST = "902";
        public static final String OTHER_SEARCH_LIST = "903";
        public static final String OTHER_SPECIAL_DETAIL = "904";
        public static final String OTHER_INVITING_GIFT = "905";
        public static final String OTHER_WEB_VIEW = "906";
    }

    /**
     * 参数的键
     */
    public static class MsgAttrKey {

        /**
         * {@value KEY_USER_ID} 环信消息扩展字段
         */
        public static final String KEY_USER_ID = "objId";

        /**
         * {@value KEY_AVATAR} 环信消息扩展字段
         */
        public static final String KEY_AVATAR = "avatar";

        /**
         * {@value KEY_NICKNAME} 环信消息扩展字段
         */
        public static final String KEY_NICKNAME = "nickName";

        /**
         * {@value KEY_VCODE} 环信消息扩展字段
         */
        public static final String KEY_VCODE = "vcode";

        /**
         * {@value KEY_IS_BACKGROUND} 环信消息扩展字段
         */
        public static final String KEY_IS_BACKGROUND = "isBackground";
        /**
         * {@value KEY_NO_NOTIFICATION} 环信消息扩展字段
         */
        public static final String KEY_NO_NOTIFICATION = "em_ignore_notification";
        /**
         * {@value KEY_IS_CS_MSG} 是否是客服转发的消息
         */
        public static final String KEY_IS_CS_MSG = "isForwordMessage";


    }

    /**
     * HTML5 holds "h5", the same text as NoticeCategory.H5. ACTIVITY holds "activity", which
     * differs from Category.CATEGORY_NEIGHBOURACTIVITY's "neighbourActivity".
     */
    public interface ShareType {

        public static final String HTML5 = "h5";
        public static final String QUESTION = "question";
        public static final String ACTIVITY = "activity";
        public static final String SPECIALTOPIC = "specialTopic";
        public static final String APP = "app";
    }

    public interface Guide {

        /**
         * Guide keys are lowercase snake_case key names. VERSION_CODE further down holds the key
         * text "version_code", not a version number.
         */
        public static final String IS_UPDATE = "guide_for_update";
        /**
         * 是否显示撰写问答窗口
         */
        public static final String SHOW_SEND_QUESTION_WINDOW = "show_send_qa_window";
        /**
         * 是否显示组织活动窗口
         */
        public static final String SHOW_SEND_ACTIVITY_WINDOW = "show_send_activity_window";
        /**
         * 主界面的引导
         */
        public static final String GUIDE_TAG_MAIN_ACTIVITY = "guide_tag_main";
        /**
         * 集市的引导
         */
        public static final String GUIDE_TAG_MARKET_MAIN = "guide_tag_main";

        /**
         * 问题详情页面的引导
         */
        public static final String GUIDE_TAG_QUESTION_DETAIL = "guide_tag_question_detail";

        /**
         * 个人信息页面的引导
         */
        public static final String GUIDE_TAG_PERSON_INFO = "guide_tag_person_info";

        /**
         * 我的二手的引导
         */
        public static final String GUIDE_TAG_MY_GOODS = "guide_tag_my_goods";

        /**
         * 增加周边小区的引导
         */
        public static final String GUIDE_TAG_MAIN_ACTIVITY_AROUND = "guide_tag_main_around";

        /**
         * 创建家庭群的引导
         */
        public static final String GUIDE_TAG_CREATE_FAMILY = "guide_tag_create_family";

        /**
         * 我的家庭群的引导
         */
        public static final String GUIDE_TAG_MY_FAMILY = "guide_tag_my_family";

        /**
         * 版本code
         */
        public static final String VERSION_CODE = "version_code";
    }

    /**
     * Role codes 1 to 4 are plain ints, and each line's trailing comment names its role. They are
     * separate from GeTui.USER_ROLE, which is only the payload key "userRole", and from
     * App.OPEN_TYPE_FOUNDER, which is 18.
     */
    public interface UserRole {

        public static final int WEB_MASTER = 1;//版主
        public static final int ESTATE = 2;  //物业
        public static final int LEI_FENG = 3;//雷锋
        public static final int FOUNDER = 4; //创始人
    }

    /**
     * A two-valued int flag, 1 for has community and 2 for none. Zero is neither, so an int field
     * left at its default of 0 matches no constant here.
     */
    public interface CommunityType {

        public static final int HAS_COMMUNITY = 1;//有小区
        public static final int NO_COMMUNITY = 2;  //无小区
    }

    /**
     * Keys into a notification payload. Several are one or two letters long (q, ot, t, by, f, ds),
     * and keys are matched exactly, so case matters.
     */
    public interface GeTui {

        String CONTENT_ID = "q";//通知点击编号
        /**
         * The key text is "ot". Its int values are not declared in GeTui; App.OPEN_TYPE_* and
         * NoticeOpentype both hold open-type numbers, and they differ from 3 on.
         */
        String OPEN_TYPE = "ot";//通知打开类型
        String NOTIFY = "t";//是否提醒
        String SYS_MSG_NUM = "sysMsgNum";//系统通知数
        /**
         * The constant name and its key differ: NEI_MSG_NUM is read from the key "badge".
         * Feature.BADGE (6) is a separate feature code, not this key.
         */
        String NEI_MSG_NUM = "badge";//角标数
        String CREATE_BY = "by";//发起人
        String URL = "url";//H5
        String FEATURE = "f";//通知类型
        String USER_ROLE = "userRole";//角色标记
        String V_STATUS = "vStatus";//V认证状态

        /**
         * 描述
         */
        String DESCRIPTION = "ds";

        /**
         * 我想
         */
        String WANT_TYPE = "wantType";
        /**
         * The key text "mapId" is the same word as the <mapId> placeholder in
         * Action.ACTION_WANT_GET_LIST_BY_FROM_NOTICE.
         */
        String WANT_MAP_ID = "mapId";

        /**
         * NOTIFY is 1 and NOT_NOTIFY is 2, not a boolean or a 0/1 pair. A missing value read as 0
         * therefore matches neither constant.
         */
        interface Notify {

            int NOTIFY = 1;
            int NOT_NOTIFY = 2;
        }

        /*********不同通知拥有不同属性*********/
        interface Feature {

            /**
             * 回复我的帖子
             */
            int REPLY = 1;
            /**
             * 系统通知
             */
            int SYSTEM = 2;

            /**
             * V认证结果
             */
            int V_AUTH = 3;
            /**
             * 聊天通知
             */
            int CHAT = 4;
            /**
             * 跳转客服ID
             */
            int CS_ID = 5;

            /**
             * 角标
             */
            int BADGE = 6;

            /**
             * 对话框
             */
            int DIALOG = 7;

            /**
             * 用户身份
             */
            int USER_ROLE = 8;

            /**
             * 父母小区
             */
            int PARENT_COMM = 9;
        }
    }

    /**
     * Start-type tags are mixed-case Strings compared by exact text. TYPE_GETUI's value is
     * "getTui", starting with a lowercase g, and TYPE_FAMILY_GROUP's value "familyGroup" differs
     * from NoticeCategory.FAMILY_GROUP's "group".
     */
    public interface StartType {

        String TYPE_CHAT = "typeChat";
        String TYPE_CREATE_GROUP = "createGroup";
        String TYPE_FAMILY_GROUP = "familyGroup";
        String TYPE_GETUI = "getTui";
        String TYPE_LOADING = "typeLoading";
    }

    /**
     * Relative REST path templates. Segments in angle brackets, such as <token>, <ts>, <page> or
     * <questionId>, are placeholders written into the template text. The paths here start without
     * a slash and end with one, so placed after Global.APP_REST_VERSION, ACTION_ACCOUNT_LOGIN
     * reads /rest/v1.0/users/appLogin/. Placeholders appear in the order the path segments are
     * sent.
     */
    public static class Action {

        /**
         * 问答活动
         */
        public static final String ACTION_GET_CITY_LIST = "masterData/cityList/<v>/";
        /**
         * In list paths like this one, <ts> comes before <token>; the caller fills both in that
         * order.
         */
        public static final String ACTION_QUESTION_GET_ALL_LIST = "Questions/getAllCommunityQuestionListNew/<ts>/<token>/";

        public static final String ACTION_QUESTION_GET_DETAIL = "Questions/getDetailOfQuestion/<questionId>/<token>/";


        /**
         * This reply list pages with <page>, while the mutualAid reply list in
         * ACTION_QUESTION_GET_DETAIL_COMMENT_LIST takes <id> and then <ts>; the two reply
         * endpoints use different paging placeholders.
         */
        public static final String ACTION_QUESTION_GET_DETAIL_COMMENT = "Questions/getDetailReplyOfQuestion/<questionId>/<page>/<token>/";
        public static final String ACTION_QUIT_FAMILY_GROUP = "group/quitFamily/<groupId>/<token>/";

        /**
         * Only <token> is in the path, so the new question's content has to travel outside the URL
         * path.
         */
        public static final String ACTION_QUESTION_POST_NEW = "Questions/newQuestion/<token>/";
        public static final String ACTION_QUESTION_REPLY_NEW = "Questions/newReply/<questionId>/<token>/";
        public static final String ACTION_QUESTION_DO_PRAISE = "Questions/praiseQuestion/<questionId>/<token>/";
        public static final String ACTION_QUESTION_DO_UN_PRAISE = "Questions/cancelPraiseQuestion/<questionId>/<token>/";
        public static final String ACTION_QUESTION_DO_REPORT = "Questions/reportQuestion/<questionId>/<token>/";
        /**
         * Adopting a reply needs both ids in this order, <questionId> then <replyId>, followed by
         * the token.
         */
        public static final String ACTION_QUESTION_COMMENT_DO_GOOD = "Questions/adoptReply/<questionId>/<replyId>/<token>/";
        /**
         * Thanking a reply takes three ids in path order, <questionId>, <replyId>, <replyBy>, and
         * then <token>.
         */
        public static final String ACTION_QUESTION_COMMENT_DO_THANKS = "Questions/thankReply/<questionId>/<replyId>/<replyBy>/<token>/";
        public static final String ACTION_QUESTION_COMMENT_DO_DELETE = "Questions/deleteReply/<questionId>/<replyId>/<token>/";
        public static final String ACTION_QUESTION_DO_DELETE = "Questions/deleteQuestion/<questionId>/<token>/";
        public static final String ACTION_TOPIC_REPLY_NEW = "topic/comment/<token>/";

        /**
         * The users/followup/ and users/cancelFollowup/ prefixes are shared by the four constants
         * here, which differ by what fills <category>. ACTION_USER_FOLLOW_UP names its id
         * <objectId>, while the other three say <id>, so code that fills placeholders by name must
         * use the matching name.
         */
        public static final String ACTION_QUESTION_DO_COLLECTION = "users/followup/<category>/<id>/<token>/";
        public static final String ACTION_QUESTION_DO_CANCEL_COLLECTION = "users/cancelFollowup/<category>/<id>/<token>/";
        public static final String ACTION_USER_FOLLOW_UP = "users/followup/<category>/<objectId>/<token>/";
        public static final String ACTION_USER_CANCEL_FOLLOW_UP = "users/cancelFollowup/<category>/<id>/<token>/";

        /**
         * This has the same template text as ACTION_QUESTION_DO_DELETE, and ACTION_DELETE_REPLY
         * below matches ACTION_QUESTION_COMMENT_DO_DELETE. Each pair is two separate constants, so
         * editing one leaves the other unchanged.
         */
        public static final String ACTION_DELETE_QUESTION = "Questions/deleteQuestion/<questionId>/<token>/";
        public static final String ACTION_DELETE_REPLY = "Questions/deleteReply/<questionId>/<replyId>/<token>/";
        /**
         * Placeholder order is <ts>, <ugcId>, <category>, <token>, so the paging value comes
         * before the item id here.
         */
        public static final String ACTION_QUESTION_GET_PRAISE_LIST = "Questions/praiseUsers/<ts>/<ugcId>/<category>/<token>/";
        public static final String ACTION_QUESTION_GET_OTHER_INFO = "users/otherUserPageNew/<userId>/<token>/";

        /**
         * 互助
         */
        public static final String ACTION_QUESTION_GET_ALL_LIST_2 = "mutualAid/all/list/<ts>/<token>/";
        /**
         * The mutualAid list paths differ only in their middle segment (all, essence, talk, share,
         * question), and each pages with <ts> before <token>.
         */
        public static final String ACTION_QUESTION_GET_ESSENCE_LIST_2 = "mutualAid/essence/list/<ts>/<token>/";
        public static final String ACTION_QUESTION_GET_TALK_LIST_2 = "mutualAid/talk/list/<ts>/<token>/";
        public static final String ACTION_QUESTION_GET_SHARE_LIST_2 = "mutualAid/share/list/<ts>/<token>/";
        public static final String ACTION_QUESTION_GET_QUESTION_LIST_2 = "mutualAid/question/list/<ts>/<token>/";
        public static final String ACTION_QUESTION_GET_DETAIL_COMMENT_LIST = "mutualAid/reply/list/<id>/<ts>/<token>/";
        public static final String ACTION_USER_GET_MY_REPLY_QUESTIONS_2 = "mutualAid/myReply/list/<ts>/<token>/";
        public static final String ACTION_USER_GET_MY_REPLY_QUESTIONS_ADOPT = "mutualAid/myAdoptReply/list/<ts>/<token>/";


        public static final String ACTION_QUESTION_GET_ACTIVITY_LIST = "activity/getActivityList/<ts>/<token>/";
        public static final String ACTION_QUESTION_GET_DETAIL_ACTIVITY = "activity/getDetailOfActivity/<activityId>/<token>/";
        /**
         * The join call carries only <token> in the path; which activity is joined is not part of
         * the URL.
         */
        public static final String ACTION_QUESTION_ACTIVITY_DO_JOIN = "activity/joinInActivityNew/<token>/";
        public static final String ACTION_EXIT_NEIGHBOURACTIVITY = "activity/exitNeighbourActivity/<activityId>/<token>/";
        /**
         * This shares the activity/newActivity/ prefix with ACTION_QUESTION_ACTIVITY_POST_NEW. In
         * the path, the extra <activityId> segment is the only difference between this update call
         * and the create call.
         */
        public static final String ACTION_QUESTION_ACTIVITY_UPDATE_NEW = "activity/newActivity/<activityId>/<token>/";
        public static final String ACTION_QUESTION_GET_DETAIL_COMMENT_ACTIVITY = "activity/getDetailReplyOfActivity/<activityId>/<page>/<token>/";
        public static final String ACTION_QUESTION_ACTIVITY_COMMENT_DO_THANKS = "activity/thankActivityReply/<activityId>/<replyId>/<replyBy>/<token>/";
        public static final String ACTION_QUESTION_ACTIVITY_COMMENT_DO_DELETE = "activity/deleteActivityReply/<activityId>/<replyId>/<token>/";
        public static final String ACTION_QUESTION_ACTIVITY_DO_DELETE = "activity/deleteActivity/<activityId>/<token>/";
        public static final String ACTION_QUESTION_ACTIVITY_DO_PRAISE = "activity/praiseActivity/<activityId>/<token>/";
        public static final String ACTION_QUESTION_ACTIVITY_DO_UN_PRAISE = "activity/cancelPraiseActivity/<activityId>/<token>/";
        public static final String ACTION_QUESTION_ACTIVITY_DO_REPORT = "activity/reportActivity/<activityId>/<token>/";
        public static final String ACTION_PUSH_ACTIVITY_MESSAGE = "activity/pushActivityMessage/<token>/";
        /**
         * Participants page with <page> between the activity id and the token.
         */
        public static final String ACTION_GET_ACTIVITY_PARTICIPANT_LIST = "activity/getActivityPartakeListNew/<activityId>/<page>/<token>/";
        public static final String ACTION_USER_GET_COMMUNITY_USER = "communities/getCommunityUser/<ts>/<token>/";

        //创始人管理端接口
        public static final String ACTION_SEARCH_PARTAKE = "activity/searchPartake/<token>/";
        public static final String ACTION_SET_PARTAKE_MANAGER_STATUS = "activity/setPartakeManagerStatus/<token>/";
        public static final String ACTION_CLOSE_ACTIVITY = "activity/closeActivity/<activityId>/<token>/";

        //创始人移动端接口
        public static final String ACTION_WANT_GET_LIST = "users/want/<token>/";
        public static final String ACTION_GET_NOVICE_DETAIL = "task/novice/detail/<token>/";
        public static final String ACTION_GET_NOVICE_FINISHTASK = "task/novice/getFinishTask/<token>/";
        public static final String ACTION_GET_NOVICE_LOTTERY = "score/getDuibaUrl/<token>/";
        public static final String ACTION_GET_APPLY_FOUNDER = "app/userRole/apply/<token>/";
        /**
         * Unlike its neighbours, this path has no <token> segment and no other placeholder.
         */
        public static final String ACTION_GET_COMMUNITY_FOUNDER = "app/communityFounder/";
        public static final String ACTION_GET_MY_COMMUNITY = "communities/detail/<token>/";
        public static final String ACTION_POST_COMMUNITY_PROFILE = "app/verified/profile/<token>/";
        public static final String ACTION_POSITION_VERIFIED = "app/verified/way/location/<token>/";
        public static final String ACTION_GET_VERIFY_USER_TYPE = "app/verified/type/<token>/";
        public static final String ACTION_GET_CONTACT_STATUS = "group/contacts/<groupId>/<token>/";

        //家族群
        public static final String ACTION_CREATE_FAMILY_GROUP = "group/newFamily/<token>/";
        public static final String ACTION_GET_FAMILY_MEMBER = "group/info/<groupId>/<token>/";
        public static final String ACTION_GET_FAMILY_INVITATION = "group/invitation/<token>/";
        public static final String ACTION_GET_FAMILY_INVITATION_RECORD = "group/recordInvite/<token>/";
        public static final String ACTION_GET_CONTACT_STATUS_INVITE = "app/contacts/invite/<token>/";


        /**
         * The masterData paths, here and ACTION_GET_CITY_LIST above, take a <v> segment and no
         * <token>.
         */
        public static final String ACTION_SYSTEM_GET_MAIN_DATA = "masterData/userHobby/<v>/";
        public static final String ACTION_SYSTEM_GET_MAIN_DATA_OF_REGIONS = "masterData/regionList/<v>/";
        public static final String ACTION_SYSTEM_GET_MAIN_DATA_OF_STYLE = "masterData/userPortrait/<v>/";
        public static final String ACTION_SYSTEM_GET_MAIN_DATA_OF_TAG = "masterData/tags/<v>/";

        /**
         * <category> is a path segment placed before <ts>; values such as the Category strings
         * ("question", "share") are plain words that need no escaping.
         */
        public static final String ACTION_QUESTION_GET_LIST = "Questions/getCategoryQuestionListNew/<category>/<ts>/<token>/";

        //问答 tag
        public static final String ACTION_QUESTION_GET_USER_LIST_BY_TAG = "Questions/getTalentList/<tagId>/<token>/";
        /**
         * Here <ts> precedes <tagId>, whereas the talent list just above takes <tagId> directly
         * before the token.
         */
        public static final String ACTION_QUESTION_GET_LIST_BY_TAG = "Questions/getQuestionListByTag/<ts>/<tagId>/<token>/";

        //其它用户详情
        public static final String ACTION_OTHER_USER_PROFILE = "users/otherUserProfile/<userId>/<token>/";
        public static final String ACTION_OTHER_ACTIVITY = "activity/otherUserActivities/<ts>/<userId>/<token>/";//查看别人的发起的活动

        /**
         * The goods id goes into a placeholder named <questionId>, so code that fills placeholders
         * by name must use that name for this market path.
         */
        public static final String ACTION_MARKET_GOODS_DO_DELETE = "market/delGoods/<questionId>/<token>/";

        /**
         * The category page data is paged by <ts> and carries no <token>; the category tables path
         * has no placeholder at all.
         */
        public static final String ACTION_QUESTION_GET_LIST_BY_CATEGORY = "mutualAid/pageData/<ts>/";
        public static final String ACTION_GET_QUESTION_CATEGORY = "mutualAid/tables/";

        public static final String ACTION_SYSTEM_APP_CONFIG = "Systems/getAppConfig/";


        //创建活动接口
        public static final String ACTION_QUESTION_ACTIVITY_POST_NEW = "activity/newActivity/<token>/";


        //活动话题回复接口
        public static final String ACTION_ACTIVITY_REPLY_NEW = "activity/newActivityReply/<activityId>/<token>/";

        //活动话题详细
        public static final String ACTION_QUESTION_DETAIL_ACTIVITY_18 = "activity/partDetail/<activityId>/<token>/";

        //问答话题详细
        public static final String ACTION_QUESTION_DETAIL_QUESTION_18 = "Questions/partDetail/<questionId>/<token>/";

        /**
         * The login path has no placeholders, so the credentials travel outside the URL path.
         */
        public static final String ACTION_ACCOUNT_LOGIN = "users/appLogin/";

        //绑定设备接口
        public static final String ACTION_SYSTEM_BIND_GETUI_CLIENT = "users/bindClientId/<clientId>/<token>/";

        //登录用户信息
        public static final String ACTION_ACCOUNT_CHECK_TOKEN = "users/checkToken/<token>/";
        /**
         * There are two sign-in paths: users/userSignIn/ is commented as sign-in, and
         * app/user/signIn/ as fetching the signed-in user's info. Both take only <token>.
         */
        public static final String ACTION_ACCOUNT_SIGN_IN = "users/userSignIn/<token>/";//登录
        public static final String ACTION_ACCOUNT_SIGN_IN_USER = "app/user/signIn/<token>/";//获取登录用户信息
        /**
         * 小区
         */
        public static final String ACTION_USER_GET_COMMUNITY_LIST_BY_CITY_AND_XY = "app/community/<lat>/<lng>/<cityId>/<page>/<token>/";
        /**
         * <lat> comes before <lng> here, as in the community list, hot city and keyword search
         * paths.
         */
        public static final String ACTION_USER_GET_COMMUNITY_CITY_BY_XY = "app/city/<lat>/<lng>/<token>/";
        public static final String ACTION_USER_DO_SET_COMMUNITY = "users/setUserCommunityNew/<communityId>/<token>/";
        public static final String ACTION_USER_GET_COMMUNITY_TALENT = "communities/getCommunityTalentNew/<page>/<token>/";
        public static final String ACTION_USER_DO_PLAY_PLAY = "users/randomSetCommunity/<token>/";
        public static final String ACTION_USER_DO_SET_USER_NICKNAME = "users/updateUser/<userId>/<token>/";

        public static final String ACTION_USER_GET_MY_VOUCHER_LIST = "users/getMyVoucherList/<token>/";
        public static final String ACTION_USER_GET_MY_VOUCHER_DETAIL = "users/getVoucherDetail/<voucherId>/<token>/";
        /**
         * The invite-code share path carries <targetApp> and <userId> but no <token>;
         * ACTION_SHARE_SPECIAL_TOPIC below follows the same pattern with an added <topicId>.
         */
        public static final String ACTION_USER_GET_USER_INVITED_CODE = "mobile/shares/app/getAppShare/<targetApp>/<userId>/";
        public static final String ACTION_USER_GET_USER_INVITED_COUNT = "app/myInvitation/count/<token>/";
        public static final String ACTION_USER_GET_USER_INVITED_RANK = "app/myInvitation/rank/<token>/";
        public static final String ACTION_USER_GET_USER_INVITED_PART_RECORD = "app/myInvitation/partRecord/<token>/";
        /**
         * Of the invitation paths, only the full record is paged with <page>; count, rank and
         * partial record take just <token>.
         */
        public static final String ACTION_USER_GET_USER_INVITED_RECORD = "app/myInvitation/record/<page>/<token>/";
        //用户认证接口
        public static final String ACTION_POST_COMMUNITY_SUPPLEMENT = "communities/postCommunitySupplement/<token>/";
        public static final String ACTION_USER_UPLOAD_IMAGE = "users/image/<token>/";
        public static final String ACTION_USER_AUTHENTICATION_IMAGE = "users/authentication/<token>/";
        public static final String ACTION_USER_DO_COMMUNITY_OPEN_SUBMIT = "communities/postCommunityApplication/<token>/";
        public static final String ACTION_USER_GET_AUTHENTICATE_USER_PROMOTION_CODE = "users/authenticateUserByPromotionCode/<token>/";

        public static final String ACTION_USER_GET_COMMUNITY_BY_ID = "communities/getCommunityByCommunityId/<communityObjId>/<token>/";
        public static final String ACTION_USER_GET_APP_STATISTICS = "users/getMyAppStatistics/<token>/";


        //切换小区api
        public static final String ACTION_ADD_COMMUNITY = "users/addCommunity/<communityId>/<token>/";

        //验证注册api
        public static final String ACTION_ACCOUNT_APP_GET_NICKNAME_USERID = "app/getBabyTreeRegisterUserInfo/";
        /**
         * The registration and verification paths carry no <token>.
         * ACTION_ACCOUNT_APP_CHECK_PHONE_STATUS is the only one in this group that puts a value,
         * <mobilePhone>, into the path.
         */
        public static final String ACTION_ACCOUNT_APP_GET_PHONE_CODE = "app/sms/verificationCode/";
        public static final String ACTION_ACCOUNT_APP_GET_REGISTER_USERINFO = "app/babyTreeRegisterUserInfo/";
        public static final String ACTION_ACCOUNT_APP_GET_PHONE_VOICE_CODE = "app/voice/verificationCode/";
        public static final String ACTION_ACCOUNT_APP_SET_PWD_NICKNAME = "app/signUp/";
        public static final String ACTION_ACCOUNT_APP_CHECK_PHONE_CODE = "app/check/verificationCode/";
        public static final String ACTION_ACCOUNT_APP_CHECK_PHONE_STATUS = "app/mobilePhone/status/<mobilePhone>/";
        public static final String ACTION_ACCOUNT_APP_REST_PWD = "app/resetPassword/";
        public static final String ACTION_ACCOUNT_APP_LOGIN_THIRD = "app/thirdParty/login/";
        public static final String ACTION_ACCOUNT_APP_LOGIN_BIND_PHONE_AND_CODE = "app/thirdParty/bind/";


        //系统配置
        public static final String ACTION_SYSTEM_SHARE_BEFORE = "mobile/shares/shareBefore/";
        public static final String ACTION_SYSTEM_SHARE_CALLBACK = "mobile/shares/shareCallback/";
        public static final String ACTION_SYSTEM_COLLECTT_APP_INFO = "Systems/postAppStartInfo/";
        public static final String ACTION_SYSTEM_COLLECTT_DEVICE_INFO = "Systems/postDeviceInfo/";
        public static final String ACTION_GET_QINIU_TOKEN = "Systems/getQiniuToken/";
        public static final String ACTION_POST_LBS_INFO = "appLog/userLbs/<token>/";
        public static final String ACTION_GET_SPLASH_SCREEN = "app/splashScreen/";
        /**
         * Request-status logging takes no placeholders, unlike ACTION_POST_LBS_INFO above, which
         * needs <token>.
         */
        public static final String ACTION_SYSTEM_COLLECT_REQUEST_INFO = "appLog/requestStatus/";
        public static final String ACTION_GET_HOME_NOTICE = "communities/latestNotice/<token>/";
        public static final String ACTION_GET_PARENT_COMM_LIST = "users/userCommunityList/<token>/";
        public static final String ACTION_GET_MARKET_CATEGORY_LIST = "market/goods/categoryList/<token>/";
        public static final String ACTION_GET_MY_SECOND_HAND = "market/myGoods/<ts>/<token>/";
        /**
         * The placeholder is named <user> here, not <userId>, and it precedes <ts>.
         */
        public static final String ACTION_GET_OTHER_SECOND_HAND = "market/getOtherGoods/<user>/<ts>/<token>/";
        public static final String ACTION_GET_MY_COLLECT_GOODS = "market/followGoods/list/<ts>/<token>/";
        public static final String ACTION_GET_GOODS_DETAIL = "market/getGoodsDetailForApp/<goodsId>/<token>/";
        public static final String ACTION_USER_GET_EXCHANGE_GOODS = "Score/exchangeGoods/<token>/";
        public static final String ACTION_USER_LOGOUT = "users/logout/<userId>/<token>/";
        public static final String ACTION_UPDATE_SECOND_HAND = "market/updateGoods/<goodsId>/<token>/";
        /**
         * Update, resend and deal all address goods by <goodsId>; the path prefix is the only
         * thing that picks the operation.
         */
        public static final String ACTION_RESEND_SECOND_HAND = "market/updateReleaseDate/<goodsId>/<token>/";
        public static final String ACTION_DEAL_SECOND_HAND = "market/queryDeal/<goodsId>/<token>/";
        public static final String ACTION_GET_HOST_CITY_LIST = "app/hotCity/<lat>/<lng>/<token>/";
        public static final String ACTION_AROUND_COMMUNITY_LIST = "communities/aroundCommunityList/<token>/";


        public static final String ACTION_GET_WANT_SPORT_LIST = "users/doSomethingList/<token>/";
        public static final String ACTION_WANT_GET_LIST_BY_PAGE = "users/wantUsers/<ts>/<token>/";
        public static final String ACTION_USER_GET_AUTH_PERMISSION_LIST = "users/getUserAuthList/<token>/";


        //主页和积分api
        public static final String ACTION_USER_GET_INFO_BY_ID = "users/findById/<userId>/<token>/";
        /**
         * This has the same template text as ACTION_USER_DO_SET_USER_NICKNAME, but they are
         * separate constants, so editing one does not change the other.
         */
        public static final String ACTION_USER_UPDATE = "users/updateUser/<userId>/<token>/";
        public static final String ACTION_USER_GET_MY_FOLLOWUP_USERS = "users/getMyFollowupUsers/<ts>/<token>/";
        public static final String ACTION_USER_GET_MY_BE_FOLLOWUP_USERS = "users/getMyBeFollowedUsers/<ts>/<token>/";
        public static final String ACTION_USER_GET_MY_FOLLOW_UP_QUESTIONS = "Questions/myFollowupQuestions/<ts>/<token>/";
        public static final String ACTION_USER_GET_MY_RELEASED_QUESTIONS = "Questions/myReleasedQuestions/<ts>/<token>/";
        public static final String ACTION_GET_MYINVOLVED_ACTIVITY = "activity/getMyInvolvedActivity/<ts>/<token>/";//我的列表->我参与的活动
        public static final String ACTION_GET_MYRELEASED_ACTIVITY = "activity/getMyReleasedActivity/<ts>/<token>/";//我的列表->我发布的活动
        public static final String ACTION_USER_GET_OTHER_RELEASED_QUESTIONS = "Questions/otherReleasedQuestions/<ts>/<userId>/<token>/";
        public static final String ACTION_USER_GET_OTHER_REPLY_QUESTIONS = "Questions/otherReplyQuestions/<ts>/<userId>/<token>/";
        /**
         * Click acquisition logging takes no <token>, so it carries no user token in the path.
         */
        public static final String ACTION_GET_CLICK_ACQUISITION = "appLog/clickAcquisition/";
        /**
         * This has the same text as ACTION_QUESTION_ACTIVITY_COMMENT_DO_DELETE: <activityId>, then
         * <replyId>, then <token>.
         */
        public static final String ACTION_DELETE_ACTIVITY_REPLY = "activity/deleteActivityReply/<activityId>/<replyId>/<token>/";

        public static final String ACTION_HOME_GET_BANNER_LIST = "users/homePageBanner/<token>/";
        public static final String ACTION_HOME_GET_COMMUNITY_CARD = "communities/getCommunityCardNew/<token>/";
        /**
         * Home lists page with a placeholder named <pageNo>, while ACTION_QA_SEARCH uses <page>; a
         * filler keyed by name has to use each template's own spelling.
         */
        public static final String ACTION_HOME_GET_SPECIAL_ALL_LIST = "Systems/getSpecialTopicList/<pageNo>/<token>/";
        public static final String ACTION_HOME_GET_NOTICE_ALL_LIST = "communities/getCommunityBulletin/<pageNo>/<token>/";
        public static final String ACTION_QA_SEARCH = "Systems/searchAppUgc/<page>/<token>/";

        /**
         * <keyword> is a path segment, so a keyword containing '/' or other reserved characters
         * would split the path unless it is percent-encoded first; the same holds for <keyword> in
         * ACTION_USER_DO_SEARCH_COMMUNITY_BY_KEYWORD.
         */
        public static final String ACTION_USER_GET_SEARCH_USER = "Systems/searchUser/<keyword>/<page>/<token>/";

        public static final String ACTION_GET_HTML_PACKAGE = "app/marketZip/<version>/";

        public static final String ACTION_HOME_GET_SPECIAL_DETAIL_COMMENT = "Systems/getTopicReply/<topicId>/<pageNo>/<token>/";
        public static final String ACTION_HOME_GET_SPECIAL_DETAIL_COMMENT_DO_DELETE = "topic/reply/<topicId>/<replyId>/<token>/";
        public static final String ACTION_HOME_GET_NOTICE_DETAIL = "communities/getDetailCommunityBulletin/<bulletinId>/<token>/";


        public static final String ACTION_SHARE_SPECIAL_TOPIC = "mobile/shares/specialTopic/getSpecialTopicShare/<targetApp>/<userId>/<topicId>/";


        public static final String ACTION_USER_GET_SCORE_SHOP_LIST = "Score/getScoreShopList/<pageNo>/<token>/";
        public static final String ACTION_USER_GET_RECENT_CONTACT_PERSON = "users/getRecentContactPerson/<token>/";
        /**
         * This has the same template text as ACTION_GET_NOVICE_LOTTERY, and it also uses the
         * lowercase score/ prefix, while the other score paths here begin with Score/.
         */
        public static final String ACTION_USER_GET_DUI_URL = "score/getDuibaUrl/<token>/";
        public static final String ACTION_USER_SCORE_CONSUME_RECORD = "Score/getUserScoreConsumeRecord/<pageNo>/<token>/";
        public static final String ACTION_USER_SCORE_ADD_RECORD = "Score/getUserScoreAddRecord/<pageNo>/<token>/";

        /**
         * This template puts <token> before <userName>, the reverse of the usual token-last order.
         */
        public static final String ACTION_USER_CHANGE_PASSWORD = "users/changePassword/<token>/<userName>/";


        //消息
        public static final String ACTION_MESSAGE_GET_UNREAD_NUM = "users/getMyUnreadMessageCount/<token>/";
        public static final String ACTION_MESSAGE_GET_NEIGHBOR_NOTICE_LIST = "Systems/getMyMessageList/<pageNo>/<token>/";
        public static final String ACTION_MESSAGE_GET_SYSTEM_NOTICE_LIST = "Systems/getOperateMessage/<pageNo>/<token>/";
        public static final String ACTION_MESSAGE_READ_NEIGHBOR_NOTICE = "Systems/setMessageAsRead/<questionId>/<token>/";
        public static final String ACTION_MESSAGE_READ_ALL_SYSTEM_NOTICE = "Systems/emptyUnReadOperateMessage/<token>/";
        /**
         * The literal segment "notice" sits between <messageId> and <token> and is part of the
         * path, not a placeholder.
         */
        public static final String ACTION_MESSAGE_READ_SYSTEM_NOTICE = "Systems/setOperateMessageAsRead/<messageId>/notice/<token>/";
        public static final String ACTION_POST_PUB_NEW_GOODS = "market/newGoods/<token>/";

        public static final String ACTION_USER_DO_SEARCH_COMMUNITY_BY_KEYWORD = "app/community/search/<lat>/<lng>/<cityId>/<keyword>/<token>/";
        public static final String ACTION_WANT_GET_RECOMMEND = "users/wantRecommendUgc/<token>/";
        public static final String ACTION_WANT_GET_LIST_BY_FROM_NOTICE = "users/push/wantPage/<mapId>/<token>/";

        /**
         * The neighbour-notice and system-notice deletes both take <objId>; only the Systems/
         * endpoint name tells them apart.
         */
        public static final String ACTION_MESSAGE_DELETE_NEIGHBOR_NOTICE = "Systems/deleteReplyMessage/<objId>/<token>/";
        public static final String ACTION_MESSAGE_DELETE_SYSTEM_NOTICE = "Systems/deleteOperateMessage/<objId>/<token>/";
        public static final String ACTION_MESSAGE_READ_ALL_NEIGHBOR_NOTICE = "Systems/emptyUnReadMessage/<token>/";

        public static final String ACTION_MESSAGE_GET_COMMUNITY_NUM = "communities/getCommunityPeopleNumber/<token>/";
    }

    public interface VAuthStartType {

        /**
         * Start modes are ints 1 and 2, and the trailing comments name them as default and
         * main-page-only.
         */
        int TYPE_DEFAULT = 1;        //默认
        int TYPE_MAIN_ACTIVITY = 2; //仅主页开启时

    }

    public static class Code {

        /**
         * Success is 1 and failure is -1, so 0 matches neither status.
         */
        public static final int STATUS_SUCCESS = 1;

        public static final int STATUS_FAIL = -1;

        /**
         * These text flags are compared with String.equals, which is case-sensitive: "true" and
         * "false" are lowercase, while "Yes" and "No" start upper-case.
         */
        public static final String STATUS_TRUE = "true";

        public static final String STATUS_FALSE = "false";
        public static final String STATUS_YES = "Yes";
        public static final String STATUS_NO = "No";

        /**
         * The gender and adoption values are Chinese display text, and a match needs exactly these
         * characters.
         */
        public static final String STATUS_MALE = "男";
        public static final String STATUS_FEMALE = "女";
        public static final String STATUS_IS_GOOD = "已采纳";
        public static final String STATUS_NO_GOOD = "未采纳";
    }

    public static class Global {

        /**
         * A static final boolean with a literal value is a compile-time constant, so Java resolves
         * if (APP_IS_DEBUG) branches at compile time, and changing it reaches callers only after
         * they are recompiled.
         */
        public static final boolean APP_IS_DEBUG = true;

        /**
         * The prefix starts and ends with a slash. Joined with an Action path such as
         * users/appLogin/, it gives /rest/v1.0/users/appLogin/ with no doubled or missing slash.
         */
        public static final String APP_REST_VERSION = "/rest/v1.0/";

        public static final String APP_WEB_JS = "webviewhandle";

        public static final String APP_WEB_JS_ANDROID_API = "AndroidAPI";

        public static final String APP_CACHE_GORUP_KEY = "cacheGroupKey";

        /**
         * 应用key
         */
        public static final String APP_KEY = "YOUR_APP_KEY";

        /**
         * QQ API授权的appid
         */
        public static final String AUTH_TENCENT_APPID = "YOUR_TENCENT_APP_ID";

        /**
         * QQ API授权的appkey
         */
        public static final String AUTH_TENCENT_APPKEY = "YOUR_TENCENT_APP_KEY";

        public static final String AUTH_WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";

        public static final String AUTH_WEIXIN_SECRET = "YOUR_WEIXIN_SECRET";

        /**
         * These are two-letter lowercase language codes in the ISO 639-1 form.
         */
        public static final String APP_LANGUAGE_ZH = "zh";
        public static final String APP_LANGUAGE_EN = "en";
    }
    /**
     * 聊天类型
     */
    public interface ChatType{
        /**
         * SERVICE holds "service", the same text as App.USER_TYPE_SERVICE, and GROUP holds
         * "group", the same as NoticeCategory.FAMILY_GROUP, so a bare string does not say which
         * set it came from.
         */
        public static final String NORMAL = "normal";
        public static final String SERVICE = "service";
        public static final String GROUP = "group";
    }
    /**
     * FAMILY_GROUP's value is "group", not "familyGroup" (that text is
     * StartType.TYPE_FAMILY_GROUP). GOODS and NEIGHBOURACTIVITY carry the same text as
     * Category.CATEGORY_GOODS and Category.CATEGORY_NEIGHBOURACTIVITY.
     */
    public interface NoticeCategory{
        /**
         * TOPIC is "topic", while the matching share type is ShareType.SPECIALTOPIC with
         * "specialTopic".
         */
        String TOPIC = "topic";
        /**
         * 普通web网页展示和分享
         */
        String H5 = "h5";
        /**
         *集市商品详情页面
         */
         String GOODS = "goods";
         /**
          * 创始人任务
         */
         String TASK = "task";

         /**
          * 创始人招募令
         */
         String FOUNDER = "founder";

         /**
          * 邻里活动
         */
         String NEIGHBOURACTIVITY = "neighbourActivity";

         /**
          * 我想的推送
         */
         String USER_WANT = "userWant";
        /**
         * 人的详情
         */
        String PERSON = "person";
        /**
         * 家族群
         */
        String FAMILY_GROUP = "group";
        /**
         * 参与 - 社区报名通知
         */
        String PARTAKE = "partake";
    }
    /**
     * These numbers overlap App.OPEN_TYPE_* but do not always agree. 1, 2, 5, 6 and 9 name
     * matching targets in both, but 3 is activity detail here and H5 detail in App, 4 is topic
     * here and special detail there, and 8 is coupon here but the verification list there. The
     * values are declared out of order, with 9 before 8, and 7 is absent.
     */
    public interface NoticeOpentype{

        /**
         * 问答详情
         */
        public static final int TYPE_QUESTION = 1;
        /**
         * 通知详情
         */
        public static final int TYPE_NOTICE = 2;
        /**
         * 活动详情
         */
        public static final int TYPE_ACTIVITY = 3;

        /**
         * 话题详情
         */
        public static final int TYPE_TOPIC = 4;

        /**
         * 参与者列表
         */
        public static final int TYPE_ACTIVITY_PARTICIPANTS = 5;

        /**
         * 活动详情--消息直接点击进去
         */
        public static final int TYPE_ACTIVITY_DETAIL = 6;

        /**
         * 邻里通知消息
         */
        public static final int TYPE_NA_NOTICE = 9;


        /**
         * 代金券
         */
        public static final int TYPE_COUPON = 8;
    }

    /**
     * These are preference key names in snake_case. A value saved under one of these strings can
     * be found again only through the same string, so changing the text loses access to data saved
     * earlier, while renaming the Java constant does not.
     */
    public static class Config {

        public static final String CONFIG_PER_TAG_ACCOUNT_USER_ID = "account_user_id";
        public static final String CONFIG_PER_TAG_ACCOUNT_USER_TOKEN = "account_user_token";
        public static final String CONFIG_PER_TAG_USER_PHONE = "user_phone";
        public static final String CONFIG_PER_TAG_APP_LANGUAGE = "app_language";

        public static final String CONFIG_PER_TAG_SYSTEM_CONFIG = "system_config";
        public static final String CONFIG_PER_TAG_SYSTEM_COLLECT_DEVICE_INFO_IS = "system_collect_device_info_is";

        public static final String CONFIG_PER_TAG_SYSTEM_MAIN_DATA = "system_main_data";
        public static final String CONFIG_PER_TAG_SYSTEM_MAIN_DATA_OF_REGIONS = "system_main_data_of_regions";
        public static final String CONFIG_PER_TAG_SYSTEM_MAIN_DATA_OF_STYLE = "system_main_data_of_style";
        public static final String CONFIG_PER_TAG_SYSTEM_MAIN_DATA_OF_TAG = "system_main_data_of_tag";

        public static final String CONFIG_PER_TAG_MAIN_COMMUNITY_CARD = "community_card";
        public static final String CONFIG_PER_TAG_MAIN_INVENTING_GIFT_CARD = "inventing_gift_card";

        public static final String CONFIG_PER_TAG_MAIN_SIGN = "sign_data";

        public static final String CONFIG_PER_TAG_LIST_CACHE_NO = "list_cache_no";

        public static final String CONFIG_PER_TAG_QUESTION_SORT_ALL = "question_sort_all";
        public static final String CONFIG_PER_TAG_QUESTION_KUA_ALL = "question_kua_all";
        public static final String CONFIG_PER_TAG_QUESTION_KUA_QUESTION = "question_kua_question";
        public static final String CONFIG_PER_TAG_QUESTION_KUA_SHARE = "question_kua_share";
        public static final String CONFIG_PER_TAG_QUESTION_KUA_ESSENCE = "question_kua_essence";
        public static final String CONFIG_PER_TAG_QUESTION_KUA_TALK = "question_kua_talk";

        public static final String CONFIG_PER_TAG__SYSTEM_NOTICE_CHANGED = "system_notice_changed";
        public static final String CONFIG_PER_TAG_NEIGHBOR_NOTICE_CHANGED = "neighbor_notice_changed";
        /**
         * The city list has both an md5 key and a version key here; they are two separate key
         * names.
         */
        public static final String CONFIG_PER_TAG_CITY_LIST_MD5 = "city_list_md5";
        public static final String CONFIG_PER_TAG_MY_USER_SCORE = "my_user_score";
        public static final String CONFIG_PER_TAG_CITY_LIST_VERSION = "city_list_version";

        public static final String CONFIG_PER_TAG_ADD_PARENT_DIALOG = "add_parent_dialog";
        public static final String CONFIG_PER_TAG_QUESTION_RESOLVE_QUESTION = "question_resolve_question";

        public static final String CONFIG_PER_TAG_NOVICE_TASK_WINDOW = "novice_task_window";
        public static final String CONFIG_PER_TAG_FAMILY_RED = "family_red_point";

    }

    /**
     * 本地缓存
     */
    public static class Cache {

        public static final String KEY_GROUP_ = "";
        /**
         * Cache group names are distinct snake_case strings. For example, home_special and
         * home_special_list are different keys, as are home_notice and home_notice_list.
         */
        public static final String KEY_GROUP_HOME_SPECIAL_LIST = "home_special_list";
        public static final String KEY_GROUP_HOME_NOTICE_LIST = "home_notice_list";
        public static final String KEY_GROUP_HOME_SPECIAL_DETAIL = "home_special_detail";
        public static final String KEY_GROUP_HOME_NOTICE_DETAIL = "home_notice_detail";


        public static final String KEY_GROUP_HOME_BANNER = "home_banner";
        public static final String KEY_GROUP_HOME_NOTICE = "home_notice";
        public static final String KEY_GROUP_HOME_QUESTION = "home_question";
        public static final String KEY_GROUP_HOME_SPECIAL = "home_special";
        public static final String KEY_GROUP_HOME_USER_TOP = "home_user_top";
        /**
         * The value is "home_card", not the "community_card" text that
         * Config.CONFIG_PER_TAG_MAIN_COMMUNITY_CARD uses, so the two keys never coincide.
         */
        public static final String KEY_GROUP_COMMUNITY_CARD = "home_card";

        public static final String KEY_GROUP_QUESTION_LIST = "question_list";
        public static final String KEY_GROUP_QUESTION_DETIAL = "question_detail";
        public static final String KEY_GROUP_QUESTION_COMMENT_LIST = "question_comment_list";
        public static final String KEY_GROUP_QUESTION_PRAISE_LIST = "question_praise_list";
        public static final String KEY_GROUP_QUESTION_TAG_LIST = "question_tag_list";
        public static final String KEY_GROUP_QUESTION_TAG_USER_LIST = "question_tag_user_list";

        //活动
        public static final String KEY_GROUP_QUESTION_ACTIVITY_DETAIL = "question_activity_detail";
        public static final String KEY_GROUP_QUESTION_ACTIVITY_COMMENT_LIST = "question_activity_comment_list";
        public static final String KEY_GROUP_GET_ACTIVITY_PARTICIPANT_LIST = "activity_participant_list";
        public static final String KEY_GROUP_MY_INVOLVED_ACTIVITY = "my_involved_activity";
        public static final String KEY_GROUP_MY_RELEASED_ACTIVITY = "my_released_activity";
        public static final String KEY_GROUP_OTHER_ACTIVITY = "other_activity";
        //邻里通知
        public static final String KEY_GROUP_NEIGHBOR_NOTICE_LIST = "neighbor_notice_list";
        //系统通知
        public static final String KEY_GROUP_SYSTEM_NOTICE_LIST = "system_notice_list";

        public static final String KEY_GROUP_MY_ATTENTION = "my_attention_per";
        public static final String KEY_GROUP_MY_BE_ATTENTION = "be_attention_per";
        public static final String KEY_GROUP_MY_COLLECTION_LIST = "my_collection_list";
        public static final String KEY_GROUP_MY_POST_LIST = "my_post_list";
        public static final String KEY_GROUP_MY_REPLY_LIST = "my_reply_list";
        public static final String KEY_GROUP_MY_GOODS_LIST = "my_goods_list";


    }

    /**
     * Click-object codes pair with descriptions only by name: each int TYPE_X has a String
     * TYPE_DESC_X, for example TYPE_SHARE (16) with TYPE_DESC_SHARE. The four TYPE_DESC_TAB_
     * labels have no int partner.
     */
    public interface ClickObject {

        int TYPE_SHARE = 16;
        int TYPE_MESSAGE_DYNAMIC = 17;
        int TYPE_MESSAGE_PRIVATE = 18;
        int TYPE_MESSAGE_NOTICE = 19;

        int TYPE_MY_HEAD_ICON = 20;
        int TYPE_MY_SCORE = 21;
        int TYPE_MY_QUESTION = 22;
        int TYPE_MY_GOODS = 23;
        int TYPE_MY_REPLY = 24;
        int TYPE_SRORE_MARKET = 25;
        int TYPE_MY_DATA = 26;

        int TYPE_MY_COMMUNITY = 27;
        int TYPE_MY_NEIGHBOR = 28;
        int TYPE_MY_ATTENTION = 29;
        int TYPE_MY_COLLECT = 30;
        int TYPE_V_AUTH = 31;

        /**
         * Values jump from 33 to 36, 39 and 41, and the numbers between are not declared in this
         * interface.
         */
        int TYPE_AROUND_COMMUNITY = 32;
        int TYPE_COMM_CALL = 33;
        int TYPE_CONTACT_OTHRE = 36;
        int TYPE_COMM_BANNER = 39;
        int TYPE_CARD = 41;
        int TYPE_NOVICE_FC = 42;
        int TYPE_INVENT = 43;
        int TYPE_REGISTER = 44;

        /**
         * The TYPE_DESC_ values are Chinese display labels, not lookup keys, so changing their
         * wording changes only the text.
         */
        String TYPE_DESC_TAB_COMMUNITY = "社区";
        String TYPE_DESC_TAB_MARKET = "集市";
        String TYPE_DESC_TAB_MESSAGE = "消息";
        String TYPE_DESC_TAB_MY_INFO = "我的";

        String TYPE_DESC_SHARE = "分享";
        String TYPE_DESC_MESSAGE_DYNAMIC = "消息-动态";
        String TYPE_DESC_MESSAGE_PRIVATE = "消息-私信";
        String TYPE_DESC_MESSAGE_NOTICE = "消息-通知";

        String TYPE_DESC_MY_HEAD_ICON = "我的头像";
        String TYPE_DESC_MY_SCORE = "我的积分";
        String TYPE_DESC_MY_QUESTION = "我的帖子";
        String TYPE_DESC_MY_GOODS = "我的二手";
        String TYPE_DESC_MY_REPLY = "我的回复";
        String TYPE_DESC_SRORE_MARKET = "积分商场";
        String TYPE_DESC_MY_DATA = "我的档案";

        String TYPE_DESC_MY_ATTENTION = "我的关注";
        String TYPE_DESC_MY_COLLECT = "我的收藏";
        String TYPE_DESC_V_AUTH = "V认证";
        String TYPE_DESC_MY_COMMUNITY = "我的小区";

        /**
         * This label pairs with TYPE_ONLY_OWN_COMM (84), which is declared further down among the
         * later codes.
         */
        String TYPE_DESC_ONLY_OWN_COMM = "只看本小区点击";

        String TYPE_DESC_AROUND_COMMUNITY = "周边小区";

        String TYPE_DESC_MY_NEIGHBOR = "我的邻居";
        String TYPE_DESC_COMM_CALL = "常用电话呼叫";
        String TYPE_DESC_CONTACT_OTHRE = "联系TA（私信）";
        String TYPE_DESC_COMM_BANNER = "社区banner";

        String TYPE_DESC_CARD = "卡片";
        String TYPE_DESC_NOVICE_FC = "新手任务悬浮框";
        String TYPE_DESC_INVENT = "邀请有礼";
        String TYPE_DESC_REGISTER = "注册";
        String TYPE_DESC_MARKET_SEARCH = "点击集市搜索（放大镜）";
        String TYPE_DESC_QUESTION_SEARCH = "点击社区搜索（放大镜）";


        /**
         * The community-switch codes 85 to 87 pair with the TYPE_DESC_CHANGE_ labels just below
         * them.
         */
        int TYPE_CHANGE_OWN = 85;
        int TYPE_CHANGE_AROUND = 86;
        int TYPE_CHANGE_PARENT = 87;

        String TYPE_DESC_CHANGE_OWN = "本小区(3.1)";
        String TYPE_DESC_CHANGE_AROUND = "周边小区(3.1)";
        String TYPE_DESC_CHANGE_PARENT = "父母小区(3.1)";


        /**
         * 只看本小区点击
         */
        int TYPE_ONLY_OWN_COMM = 84;

        /**
         * The search codes 78 and 79 are declared after 84 to 87; declaration order has no bearing
         * on the values.
         */
        int TYPE_MARKET_SEARCH = 78;
        int TYPE_QUESTION_SEARCH = 79;
    }

}

/*
 * Holds one post or activity as the server returns it, in both list and detail form: counters,
 * creator and community, images, tags, participants, praise data, share data and status. It is
 * Parcelable, so it can move between Android components. writeToParcel and the Parcel constructor
 * walk the fields in one shared order that is not the declaration order. Nested objects and lists
 * go through their own class loaders or CREATORs, so each of those types must also be Parcelable.
 * Fields that this order leaves out do not survive a trip through a parcel.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题详情
 *
 */
public class NetQuestion implements Parcelable {
	

    /**活动类型：团购商品*/
    public static final int TYPE_ACTIVITY_GROUP_BUY = 1;
    /**活动类型：拼团类*/
    public static final int TYPE_ACTIVITY_OTHER = 2;
	/**
	   "myReply": {   "createdBy": {},  "dateCreated": ""  },
	   "followTime": "2015-12-21 12:00:00",
	   "activityType": 1,
	   "_id": "",
	   "isTop": false,
	   "isJoined": false,
	   "numberOfReplies": 4,
	   "number": 10,
	   "followup": "56435522b3d6440003a09993",
	   "community": {},
	   "createdBy": {},
	   "adoptedReply": {},
	   "activityStatus": "",
	   "title": "",
	   "desc": "",
	   "categoryName": "团拼",
	   "url": "",
	   "category": "1",
	   "images": [
        {
              "_id": "56d78767e779c00003384f8f",
              "width": 690,
              "mediaUrl": "91992b2b707836f8ac23da0cfaec246c/563ca4d04dd6f20003a6410f/1457131415268.png",
              "dateLastModified": "2016-03-05T02:16:08.397Z",
              "dateCreated": "2016-03-05T02:10:31.396Z",
              "type": "image",
              "height": 363
          }
        ],
	   "dateLastModified": "2015-12-21 13:00:00",
	   "dateCreated": "2015-12-21 14:00:00",
	   "browserCount": 100,
       "tag": [
            ]
       "partake": [
       	{"user":{
        		"userId":"",
        		"nickName":"",
        		"headImgUrl":"",
        		"userPortrait":"",
        		"gender":""
        		},
        	"number":1,
       		"objId":"",          //活动ID
       		"time":"M-d HH:mm" //冗余Create时间
       	}
       ]
	   //以下为列表字段
       "deadline": "",                        //活动结束时间
       "nowTime": "",                         //当前时间(服务器)
       "openTime": "M月d日 HH:mm",            //活动开奖时间
       "partakeNum": "",                      //活动参与个数
       "partakeInfo": {                       //活动参与者信息
       }
       "uList":[]                             //参与者 列表
       "browserCountStr": "",                 //浏览次数，需要转成字符串显示
       "replyCountStr": "",                   //回复条数，便于显示
       "isPraise": "",                        //是否被赞
       "praiseCount": "",             //赞数量
       "userPraise": ["","",""],      //赞列表
	   "pushCount": "",               //剩余推送数量
       "totalPushCount":  ""          //总推送数量
       "myNote": "地址",               //已经使用
       "myNumber": "1",               //已经使用
       "shareData": {
            "title": "",
            "desc": "",
            "url": "",
            "image": "",
            "invitationCode": "0",      //不用在乎
            "prize": "",
            "value": 5000
       },
       "distance": "5000公里",          //乱填的
       "topicUrl": "",
       "shareUrl" :"",
       "score":10,                       //分数
       "status":"1"                      //超过截止时间为“-1”, 未超过截止时间为“1”
	 */

    public String nowDate = "";
    /** 数据最低层 objId和从列表中做为主题id来获取 -- 所以作为设置 主题 ID*/
    public String objId = "";
    /** 是否是从关注列表中来 */
	public String followup = "";
	/** 关注时间 */
	public String followTime = "";
	/** 活动类型 {@link #TYPE_ACTIVITY_GROUP_BUY 团购商品}{@link #TYPE_ACTIVITY_OTHER 拼团类}*/
	public int activityType;
    public boolean isTop;
	/** 是否已经参与竞猜*/
    public boolean isJoined;
	/** 回复数量*/
    public int numberOfReplies;
	/** 选择的竞猜个数*/
    public int number;
	/** 小区信息*/
    public NetCommunity community = new NetCommunity();
	/** 创建用户信息*/
	public NetCreateUser createdBy = new NetCreateUser();
	/**
	 * Defaults to an empty object, like community and createdBy, so a freshly built instance never
	 * holds null in these three.
	 */
	public NetAdoptedReply adoptedReply = new NetAdoptedReply();
	public boolean activityStatus;
	/** 标题*/
	public String title = "";
	public String desc = "";
    /** 活动类型名称*/
    public String categoryName = "";
	/** 分享的链接*/
	public String url = "";
	/** 话题标签类型 0. 回答类；
    1. 团购商品；2. 拼团类；3. 优惠抢购；4. 转卖类；5. 赠送回收；6. 免费试用 (往user里面添加role)*/
	public String category = "";
	/** 问题评论图片*/
	public List<NetImage> images ;
	public String dateLastModified = "";
	/** 创建时间*/
	public String dateCreated = "";
	/** 浏览数量*/
	public int browserCount;
	/** 标签*/
    public List<NetTag> tag;
	/** 参与活动信息*/
	public List<NetPartake> partake;
    /** 活动结束时间 或者 砍价的开始时间*/
    public String deadline = "";
	/** 当前文章id参与列表人数（找到每个人才是对的）*/
	public String partakeNum = "";
    /** 参与活动信息*/
	public NetPartake partakeInfo = new NetPartake();
	/** 参与活动用户信息*/
	public List<NetCreateUser> uList;
    /** 获得浏览量（list）*/
    public String browserCountStr = "";
	/** 获得评论量（list）*/
    public String replyCountStr = "";
	/** 是否被赞*/
    public boolean isPraise;
    /** 点赞信息（list）*/
    public String praiseCount = "";
    /** who点赞（detail）*/
    public List<NetCreateUser> praiseUsers;
    /** 该活动第几级*/
	public int level;
	/** 推送次数（group活动）*/
    public int pushCount;
	/** 推送总次数*/
	public int totalPushCount;
	/** 我的备注*/
	public String myNote = "";
	/** 我回复的数量
	 * 查看该活动中已回复的个数(和数量)
	 */
	public int myNumber;
	/**
	 * Both myReply and shareData start as empty objects, but after unparcelling they hold whatever
	 * was written, which may be null.
	 */
	public NetMyReply myReply = new NetMyReply();
	public NetObjBean shareData = new NetObjBean();
	/** 距离（乱填的）*/
    public String distance = "";
    /** 分享主题链接*/
	public String topicUrl = "";
	/** 分享的url链接*/
	public String shareUrl = "";
	/** 获得的分数*/
	public int score;
	/** 超过截止时间为“-1”, 未超过截止时间为“1”*/
	public String status = "";
    /** 父类分类名称*/
	public String parentCategory = "";
    //标签当前位置
	public int bannerIndex;
    /**
     * bannerList is never written to the parcel, so a parcelled copy has it null. parentCategory
     * likewise comes back as its empty-string default.
     */
    public ArrayList<NetBanner> bannerList;
    /** 1内部的帖子 2是外部的链接*/
    public int openType;
    /** 第三方的帖子id 使用openType 为2的时候*/
    public String contentId;

    /**
     * Leaves every field at its initializer: strings other than contentId are empty, nested
     * objects are empty instances, and all lists are null.
     */
    public NetQuestion(){
		
	}

    /**
     * Reads in exactly the order that writeToParcel writes; one read out of step mis-assigns every
     * field after it. The field initializers run before this body, so a null nested object or list
     * that was written comes back null instead of as the empty default.
     */
    protected NetQuestion(Parcel in) {
        myReply = in.readParcelable(NetMyReply.class.getClassLoader());
        followTime = in.readString();
        activityType = in.readInt();
        objId = in.readString();
        isTop = in.readByte() != 0;
        isJoined = in.readByte() != 0;
        numberOfReplies = in.readInt();
        number = in.readInt();
        followup = in.readString();
        community = in.readParcelable(NetCommunity.class.getClassLoader());
        createdBy = in.readParcelable(NetCreateUser.class.getClassLoader());
        adoptedReply = in.readParcelable(NetAdoptedReply.class.getClassLoader());
        // Each boolean is a single byte, and any non-zero byte counts as true.
        activityStatus = in.readByte() != 0;
        title = in.readString();
        desc = in.readString();
        categoryName = in.readString();
        url = in.readString();
        category = in.readString();
        // createTypedArrayList pairs with writeTypedList: a null list is written as length -1 and
        // reads back as null, while an empty list reads back as an empty ArrayList.
        images = in.createTypedArrayList(NetImage.CREATOR);
        dateLastModified = in.readString();
        dateCreated = in.readString();
        browserCount = in.readInt();
        tag = in.createTypedArrayList(NetTag.CREATOR);
        partake = in.createTypedArrayList(NetPartake.CREATOR);
        deadline = in.readString();
        // nowDate sits after deadline here and in writeToParcel, not where it is declared.
        nowDate = in.readString();
        partakeNum = in.readString();
        partakeInfo = in.readParcelable(NetPartake.class.getClassLoader());
        uList = in.createTypedArrayList(NetCreateUser.CREATOR);
        browserCountStr = in.readString();
        replyCountStr = in.readString();
        isPraise = in.readByte() != 0;
        praiseCount = in.readString();
        praiseUsers = in.createTypedArrayList(NetCreateUser.CREATOR);
        pushCount = in.readInt();
        totalPushCount = in.readInt();
        myNote = in.readString();
        myNumber = in.readInt();
        shareData = in.readParcelable(NetObjBean.class.getClassLoader());
        distance = in.readString();
        topicUrl = in.readString();
        shareUrl = in.readString();
        score = in.readInt();
        status = in.readString();
        bannerIndex = in.readInt();
        openType = in.readInt();
        contentId = in.readString();
        // level is read last because it is written last. New fields belong at the end of both
        // methods, added together.
        level = in.readInt();
    }

    /**
     * Returning 0 reports that the contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes the class name and then calls the object's own writeToParcel with
        // flags 0. That is why the reader passes a class loader.
        dest.writeParcelable(myReply, 0);
        dest.writeString(followTime);
        dest.writeInt(activityType);
        dest.writeString(objId);
        dest.writeByte((byte) (isTop ? 1 : 0));
        dest.writeByte((byte) (isJoined ? 1 : 0));
        dest.writeInt(numberOfReplies);
        dest.writeInt(number);
        dest.writeString(followup);
        dest.writeParcelable(community, 0);
        dest.writeParcelable(createdBy, 0);
        dest.writeParcelable(adoptedReply, 0);
        dest.writeByte((byte) (activityStatus ? 1 : 0));
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(categoryName);
        dest.writeString(url);
        dest.writeString(category);
        // writeTypedList writes no class names, only a count and each element, so the reader must
        // supply the element's CREATOR.
        dest.writeTypedList(images);
        dest.writeString(dateLastModified);
        dest.writeString(dateCreated);
        dest.writeInt(browserCount);
        dest.writeTypedList(tag);
        dest.writeTypedList(partake);
        dest.writeString(deadline);
        dest.writeString(nowDate);
        dest.writeString(partakeNum);
        dest.writeParcelable(partakeInfo, 0);
        dest.writeTypedList(uList);
        dest.writeString(browserCountStr);
        dest.writeString(replyCountStr);
        dest.writeByte((byte) (isPraise ? 1 : 0));
        dest.writeString(praiseCount);
        dest.writeTypedList(praiseUsers);
        dest.writeInt(pushCount);
        dest.writeInt(totalPushCount);
        dest.writeString(myNote);
        dest.writeInt(myNumber);
        dest.writeParcelable(shareData, 0);
        dest.writeString(distance);
        dest.writeString(topicUrl);
        dest.writeString(shareUrl);
        dest.writeInt(score);
        dest.writeString(status);
        dest.writeInt(bannerIndex);
        dest.writeInt(openType);
        dest.writeString(contentId);
        dest.writeInt(level);
    }

    /**
     * Android resolves this field by name when it rebuilds a NetQuestion, including each element
     * of a typed list.
     */
    public static final Creator<NetQuestion> CREATOR = new Creator<NetQuestion>() {
        @Override
        public NetQuestion createFromParcel(Parcel in) {
            return new NetQuestion(in);
        }

        @Override
        public NetQuestion[] newArray(int size) {
            return new NetQuestion[size];
        }
    };

}

package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题列表
 */
public class NetQuestionList {
	/*
	  {
  "ts": "145634567891",
  "list": [
    {
      "_id": "abcdefg1234567",
	  "url": "",
	  "category": 0,  //0.回答类；1. 团购商品；2. 拼团类；3. 优惠抢购；4. 转卖类；5. 赠送回收；6. 免费试用
	  "imageURL": ""
	  "title": "青磁的捏死我",
      "desc": "吧当局就发生的吧发吧啦吧啦吧啦八",
	  "browserCountStr": "1000浏览",     //已经显示几回了，本地+1，下次启动软件时更新
	  "replyCountStr": "200回复",         //已经显示几回了，本地+1，下次启动软件时更新
	  "deadline": "2BALABALA"
	  "communityName": "钱塘",
	  "parentCategory": 0i

      "partakeInfo": {
          "user": {
              "userId": "",
              "nickName": "",
              "headImgUrl": "",
              "userPortrait": "",
              "gender": ""
          },
            "number":2,
            "objId": "",   //活动ID
            "time": "",
            "partakeStatus": "",
            "sendStatus": ""
          },

       "partakeNum": "213",       //参与人数
       "isTop": "1"               //是否置顶 1是置顶，-1不置顶
       "openType": 1               //1内部的帖子 2是外部的链接
       "contentId": "abcdefg"      //第三方的帖子id 使用openType 为2的时候
       "status": -1                //帖子的状态，-1表示过期了


       //activityInfo信息
       "activityType": 7,                   //活动类型，
       "nowTime": "",                       //当前时间(服务器)
       "numberOfReplies": "0",              //评论条数
       "userPraise": {"12312312", "您的朋友"}                   //最新赞
       "pushCount": 0,                       //推送次数
       "totalPushCount": 0,
       "myNote": "地址",
       "shareData":

      //问答信息

      "lastReplyCreateBy": {"userId": "abcdefg", "nickName": "asdjfnl"},
      "lastReplyDesc": "a dkjfhakjdhfakjhfa a dkjfhakjdhfakjhfa",
	   "status":"1"
	},
 ],

    // "myReply": { "createdBy": {   "imageUrl": "", "headImgUrl": "", "gender": "",  "nickName": "",  "userId": "" }, "dateCreated": "" }

    }
	 */
	
	public List<NetQuestion> list;
	/**
	 * Pinned entries, kept apart from list.
	 */
	public List<NetQuestion> topList;
    /**
     * Banners shown with the list; null until assigned.
     */
    public ArrayList<NetBanner> bannerList;
	/**
	 * ts, nextTs and latestTs are numeric timestamps held as long.
	 */
	public long ts;
	public long nextTs;
	public long latestTs;
	/**
	 * Starts empty rather than null.
	 */
	public String refreshMsg = "";
}

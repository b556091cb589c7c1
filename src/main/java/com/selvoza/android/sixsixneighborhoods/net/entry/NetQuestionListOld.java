package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

/**
 * 问题列表
 */
public class NetQuestionListOld {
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

       "partake": {
       "user": {},
	   "number":2,
       "objId": "",
       //活动ID
     "time": ""
   	   },
       "partakeNum": "213",       //参与人数
       "isTop": "1"               //是否置顶 1是置顶，-1不置顶


       //活动ID
       "uList": [],                           //参与者 列表
       "pushCount": "",                       //剩余推送数量
       "totalPushCount": "",                  //总推送数量
       "myNote": "地址",                       //已经使用
       "myNumber": "1",                       //已经使用
       "shareData": {
                       "title": "",
                       "desc": "",
                       "url": "",
                       "image": "",
                       "invitationCode": "0",      //不用在乎
                       "prize": "",
                       "value": 5000
                    }

       //问答信息

      "lastReplyCreateBy": {"userId": "abcdefg", "nickName": "asdjfnl"},
      "lastReplyDesc": "a dkjfhakjdhfakjhfa a dkjfhakjdhfakjhfa",

      "partakeNum": "20",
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
          "uList":[]


		}
    ],

    "myReply": { "createdBy": {   "imageUrl": "", "headImgUrl": "", "gender": "",  "nickName": "",  "userId": "" }, "dateCreated": "" }

    }
	 */
	
	public List<NetQuestion> all;
	/**
	 * The result is split four ways: all, by tag, by activity and by category. Each list is null
	 * until assigned.
	 */
	public List<NetQuestion> tagList;
	public List<NetQuestion> activityList;
	public List<NetQuestion> categoryList;
	/**
	 * Held as a long; the sample sends a quoted digit string.
	 */
	public long ts;
	
}

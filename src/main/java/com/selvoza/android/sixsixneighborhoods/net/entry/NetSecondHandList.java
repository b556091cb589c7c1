package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.ArrayList;

/**
 * Second-hand goods list. Sample items carry an integer price, such as 128, and a view count, such
 * as 89.
 */
public class NetSecondHandList {

    /*
     * "items": [
     *     {
     *       "_id": "56d56388e779c000337c14e3",
     *       "title": "老式录音机",
     *       "desc": "老式录音机调频很准",
     *       "dateCreated": "2016-03-01T14:35:20.141Z",
     *       "createdBy": {
     *           "userId":"",
     *           "nickName": "",
     *           "headImgUrl":"",
     *           "userPortrait":"",
     *           "gender":"M"
     *       },
     *       "price": 128,
     *       "imageURL": "91992b2b707836f8ac23da0cfaec246c/56d56388e779c000337c14e3/1456842553521",
     *       "views": 89,
     *       "status": 0
     *     }
     * ],
     * "ts": "2016/10/22 12:34:11"
     */

    public long ts;
    /**
     * Null until assigned.
     */
    public ArrayList<NetGoodsItem> list;
}

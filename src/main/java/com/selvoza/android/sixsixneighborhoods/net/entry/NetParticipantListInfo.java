package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.ArrayList;

/**
 * 参与用户列表详情
 */
public class NetParticipantListInfo {
	/*
        "activityType": 9,
        "keyword": "",
        "keyMap": {
            "activityTitle": ""
        },
        "totalNum": 8,
        "partake": [{
        "user": {}
            "number": 2,
            "objId": "",
            "time": "",
            "phone": "",
            "note": "",
            "partakeStatus": true,
            "sendStatus": false,
            "payStatus": false,
            "address": "",
            "community":{}
        },
        {
            "user": {}
            "number": 2,
            "objId": "",
            "time": "",
            "phone": "",
            "note": "",
            "partakeStatus": true,
            "sendStatus": false,
            "payStatus": false,
            "address": "",
            "community":{}
        },
        }
	 */

	public int activityType;
	/**
	 * keyword and totalNum come as given; totalNum is not derived from the partake list.
	 */
	public String keyword = "";
	/**
	 * May exceed the number of loaded entries. The sample reports 8 while listing only 2 partake
	 * items.
	 */
	public int totalNum;
	/**
	 * Null until assigned; each entry is a NetPartake.
	 */
	public ArrayList<NetPartake> partake;

}

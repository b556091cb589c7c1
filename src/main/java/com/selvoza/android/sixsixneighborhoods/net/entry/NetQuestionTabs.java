package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.ArrayList;

/**
 * Category tab list. In the sample, "0" is the reward question and "1" is the group-up tab.
 */
public class NetQuestionTabs {
	/*
	  {
          "ts": "",	
          "categoryList": [
			{"name": "团拼", "category": "1"},
			{"name": "优惠抢购", "category": "3"},
			{"name": "悬赏提问", "category": "0"},
			{"name": "免费试用", "category": "6"},
			{"name": "转卖转让", "category": "4"},
			{"name": "赠送回收", "category": "5"},
			{"name": "拼团", "category": "2"}
		]
	}
	 */
	
	public ArrayList<NetQuestionTab> tables;
	
	
}

/*
 * Holds two counts, one of questions and one of replies.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetQuestionReplyCount {
	/*
	  "questionCount": 5,
	  "replyCount": 5
	 */
	
	public int questionCount;
	public int replyCount;
	
}

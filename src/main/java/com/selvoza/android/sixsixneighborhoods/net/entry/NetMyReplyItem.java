/*
 * Links a reply id, content id and date to the full reply and its question.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetMyReplyItem {

    public String replyId = "";
    public String contentId = "";
    public String dateReplied = "";
    public NetMyReply reply;
    public NetQuestion question;

    public NetMyReplyItem() {
    }
}

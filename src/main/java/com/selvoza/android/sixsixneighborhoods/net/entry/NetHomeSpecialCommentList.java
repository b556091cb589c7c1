/*
 * One special topic's id, title and creation date, together with its list of comments.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetHomeSpecialCommentList {

    public String objId = "";
    public String title = "";
    public String dateCreated = "";
    public List<NetHomeSpecialComment> comments;

    public NetHomeSpecialCommentList() {
    }
}

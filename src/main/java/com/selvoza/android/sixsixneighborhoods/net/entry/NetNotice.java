/*
 * One fresh-news notice: tag, background color, content ids and url, message, open type and a new
 * flag.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetNotice {

    public String tag = "";
    public String bgColor = "";
    public String contentId = "";
    public String contentCreatedBy = "";
    public String message = "";
    public String contentUrl = "";
    public int openType; // 1 web, 2 app
    public boolean isNew;

    public NetNotice() {
    }
}

/*
 * Flat set of counts and links kept as strings, plus a moderator flag and a group id.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetNoDataBean {
    public String process = "";
    public String secondHand = "";
    public String question = "";
    public String activity = "";
    public String reply = "";
    public String score = "";
    public String follow = "";
    public String beFollowed = "";
    public String opmUrl = "";
    public String adopt = "";
    public String thank= "";
    public String praise= "";
    public boolean isModerator;
    /**
     * Defaults to -1 rather than 0, so a value that was never set can be told apart from zero.
     */
    public int taskProgress = -1;
    public String groupId = "";
}

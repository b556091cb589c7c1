/*
 * One invitation record: community name, ids, the nested invitee profile, inviter, date and room
 * unit, plus an integer status and score.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetInventingRecord {

    public String communtiyName = "";
    public String objId = "";
    public NetInventingInvitee invitee = new NetInventingInvitee();
    public String inviter = "";
    public String dateLastModified = "";
    public String roomUnit = "";

    public int status;
    public int score;

    public NetInventingRecord() {
    }
}

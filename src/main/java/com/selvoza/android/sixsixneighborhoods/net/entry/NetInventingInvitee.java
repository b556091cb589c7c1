/*
 * Invitee profile: id, community, nickname, room unit, authentication and unit-display flags, and
 * images.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetInventingInvitee {
    public String objId = "";
    public String community = "";
    public String nickName = "";
    public String roomUnit = "";
    public boolean authenticationStatus;
    public boolean showUnit;
    public List<NetImage> images;
}

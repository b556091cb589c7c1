/*
 * Invitation code string together with the integer auth level described beside it.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetInvitationCode {

    public String invitedCode = "";

    public int invitedAuth; // 3 : 普通用户(通过邀请邀请码) 2 : VIP用户（通过邀请邀请码） 1 : VIP用户(通过业委会邀请)

    public NetInvitationCode() {
    }
}

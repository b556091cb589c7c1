/*
 * Holds a family group's name and its list of member entries.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.ArrayList;

public class NetFamilyMemberList {
    public String groupName = ""; //[可选] 群组名称
    public ArrayList<NetFamilyMember> members;
}

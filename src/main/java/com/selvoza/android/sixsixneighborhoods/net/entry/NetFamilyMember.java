/*
 * Describes one family member entry: ids, dates, linked NetUsers record and status.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetFamilyMember {
    public String objId = "";
    public String dateCreated = "";
    public String joinDate = "";
    public NetUsers user;
    public int status;
}

/*
 * Community record with an id, logo, address, name, a switch flag defaulting to false, and phone
 * entries.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetMyCommunity {

    public String objId = "";
    public String communityLogo = "";
    public String communityAddress = "";
    public String communityName = "";
    public boolean switchFlag = false;
    public List<NetPhoneList> phoneList;
}

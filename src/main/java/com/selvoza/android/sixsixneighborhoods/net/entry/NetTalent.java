/*
 * A user summary with speciality, name, gender, portrait, verification flag, images and roles;
 * isFollowup is a string here, and images and userRole start null.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetTalent {
	public String objId = "";
	public String gender = "";
	public String speciality = "";
	public String nickName = "";
	public NetUserPortrait userPortrait = new NetUserPortrait();
	public boolean authenticationStatus;
	public List<NetMyImage> images;
	public String isFollowup = "";
	public List<Integer> userRole;

}

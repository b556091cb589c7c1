/*
 * A sign-in message plus the per-day NetSign entries, whose list starts empty.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.ArrayList;
import java.util.List;

public class NetSignList {
	public String signInMsg = "";
	public List<NetSign> dateList = new ArrayList<>();
}

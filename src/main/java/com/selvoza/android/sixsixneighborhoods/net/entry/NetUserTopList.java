/*
 * Wraps the list of NetUserTop entries; data starts null.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetUserTopList {
	public List<NetUserTop> data;
}

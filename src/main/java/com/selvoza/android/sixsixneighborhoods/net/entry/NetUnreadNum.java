/*
 * Two unread counters, one for system messages and one for neighbour messages.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetUnreadNum {
	public int systemUnRead;
	public int neighbourUnRead;
}

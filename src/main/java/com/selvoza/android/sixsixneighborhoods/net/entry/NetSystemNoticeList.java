/*
 * A batch of system notices with an unread count; messages starts null.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetSystemNoticeList {

	public int unReadNum;
	public List<NetSystemNotice> messages;

}

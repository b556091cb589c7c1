/*
 * One sub-task with title, description, action string, object id and a boolean status.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetSubTask {

	public String title = "";
	public String desc = "";
	public String action = "";
	public String objId = "";
	public boolean status;

}

/*
 * A string value tagged with an int type; value has no default and starts null.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetUserAuthType {
	public String value;
	public int type;
}

/*
 * Holds the topics list, which starts null, so callers must check it before iterating.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetSpecialList {
	public List<NetSpecial> topics;
}

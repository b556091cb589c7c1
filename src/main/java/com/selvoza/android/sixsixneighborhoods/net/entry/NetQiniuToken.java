/*
 * Holds an upload token string and its expiry time as a long.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetQiniuToken {

	/**
	   {"token": "abc:def:ghi","expireTime": 1456294474273  }
	*/
	
	public String token = "";
	public long expireTime;
}

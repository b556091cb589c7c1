/*
 * One day's sign-in record: its date string, whether the user signed in, and a score.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetSign {

	public String date = "";
	public boolean isSignIn;
	public int score;

}

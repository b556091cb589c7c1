/*
 * Holds question and activity ids, a praise flag and the praise count as text.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetPriaseResult {
    public String questionId = "";
    public String activityId = "";
    public boolean isPraise;
    public String praiseCount = "";
}

/*
 * Holds one points change record: before and after values, the change amount, reason text and
 * type, user and time.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetAddRecord {
    public int ID;
    public String changeReason = "";
    public int changeReasonType;
    public int changeValue;
    public int afterCurrentValue;
    public int beforeCurrentValue;
    public String newChangeValue = "";
    public String updateTime = "";
    public String userId = "";
}

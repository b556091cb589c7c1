// Stand-in for com.easemob.EMError (Easemob chat SDK 2.x, not served by any registry): the error
// codes the app checks.
package com.easemob;

public class EMError {
    /** the account logged in on another device */
    public static final int CONNECTION_CONFLICT = -1014;
}

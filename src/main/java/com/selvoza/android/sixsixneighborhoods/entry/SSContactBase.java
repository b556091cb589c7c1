/*
 * Holds the name and phone shared by contact types, both defaulting to empty.
 */
package com.selvoza.android.sixsixneighborhoods.entry;

public class SSContactBase {

    public String name = ""; // 真名

    public String phone = ""; // 电话号码

}

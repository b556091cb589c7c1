/*
 * Home special-topic record: an id, an image, a title, two dates and a target url, all empty
 * strings by default.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetHomeSpecial {

    public String objId = "";
    public String imageURL = "";
    public String title = "";
    public String dateLastModified = "";
    public String dateCreated = "";
    public String url = "";//如果为nil，则定义为原生专题，如果有值，则
                           // 为待跳转的url，如果含有域名，则为网页专题

    public NetHomeSpecial() {
    }
}

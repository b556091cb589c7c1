/*
 * Plain holder for one goods listing's detail: texts, two integer prices, category and images,
 * with itemType starting at 1.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.ArrayList;

public class NetGoodsDetail {
    public  String objId="";
    public  String title="";
    public  String desc ="";
    public  int type;
    public  int originalPrice;
    public  int presentPrice;
    public  NetCategory category;
    public  int itemType=1;
    public  ArrayList<NetImage> images;
}

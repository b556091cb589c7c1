/*
 * Describes one banner: its position, image, category, how it opens, and what it opens by id or
 * URL, plus images and creator.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetBanner {
    public int bannerIndex;//Banner顺序编号
    public String contentId = "";//Banner对应Url打开内容对象ID
    public String contentUrl = "";//Banner对应Url地址
    public String imageURL = "";//Banner显示图片路径
    public String category = "";//Banner对应分类
    public int openType;//Banner对应打开内容页
    public String url = "";//Banner对应Url地址
    public List<NetImage> images;
    public String contentCreatedBy = "";
}

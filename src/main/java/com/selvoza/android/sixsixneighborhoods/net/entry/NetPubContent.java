/*
 * Gathers the parameters of a post being published: community and city, a category code, user ids
 * and nicknames kept in two separate lists, the chosen images with their upload entries, tags and
 * a score.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import com.selvoza.android.sixsixneighborhoods.callback.UploadImageItem;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加动态 参数
 */
public class NetPubContent {

    public String dateCreated;
    public String IWantKey;
    public String parentCommunity;
    public String parentCity;
    public String category; //活动类型：回答类=0，团购商品=1，拼团类=2，优惠抢购=3，转卖类=4，赠送回收=5，免费试用=6
    public String convertUlist;
    public List<String> mUserIdList = new ArrayList<>(); //用户ID
    public List<String> mNickNameList = new ArrayList<>(); //用户昵称集合
    public List<ImageItem> mSelectImages = new ArrayList<>();
    public boolean around; //只有小区
    public String topicId; //主题id 覆盖主题专用
    /**
     * Unlike the three lists above, mImageUrls has no initializer and stays null until it is
     * assigned.
     */
    public List<UploadImageItem> mImageUrls;
    public List<String> tag; //标签ID
    public int score; //分数
}

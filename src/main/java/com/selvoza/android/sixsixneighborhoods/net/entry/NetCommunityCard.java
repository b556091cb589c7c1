/*
 * Holds one community card as received from the server: content reference, title and text, image,
 * validity flag, time window, kind and order. Nothing here checks that type, openType and the
 * content fields agree; they are plain public values.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

// 小区名片

public class NetCommunityCard {

    /**
     * 内容Id（类型为文章或活动，则：为文章或活动id）
     */
    public String contentId = "";

    /** 名片ID */

    public String objId = "";

    /** 名片对应的url（类型为自定义，则：为自定义的url，可空） */

    public String contentUrl = "";

    /** 打开方式类型（1：系统浏览器打开，2：自定义应用内浏览器打开） */

    public int openType;

    /** 标题 */

    public String title = "";

    /** 名片内容 */

    public String desc = "";

    /** 图片Url路径 */

    public String imageURL = "";

    /** 是否有效 */

    public boolean isValid;

    /** 名片生命周期开始时间 */

    public String beginTime = "";

    /** 名片创建时间 */

    public String dateCreated = "";

    /** 显示内容标题（类型为文章或活动，则带入文章或活动标题） */

    public String contentTitle = "";

    /** 名片生命周期结束时间 */

    public String endTime = "";

    /** 名片类型（1：文章、2：活动、3：自定义） */

    public int type;

    public int displayOrder;

    /** 数据版本号 */

    public int __v;

}

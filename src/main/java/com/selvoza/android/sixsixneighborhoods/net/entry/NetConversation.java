/*
 * Describes one chat target; isGroup defaults to false and every string field to empty.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

// 会话对象实体


public class NetConversation {

    public boolean isGroup;
    public String name = "";//会话对象名字
    public String huanxinId = "";//会话对象标示id
    public String imageURL = "";//会话对象头像数据
    public String type = "";//会话对象类型
    public String serviceId = "";//会话对象服务id
}

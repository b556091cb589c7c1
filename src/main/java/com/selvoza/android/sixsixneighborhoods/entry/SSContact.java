/*
 * Describes one address-book contact for display and invitation lists. It adds an id, flags,
 * images and name forms to the name and phone from SSContactBase; initial drives grouping in
 * SSContactGroup.
 */
package com.selvoza.android.sixsixneighborhoods.entry;

import com.selvoza.android.sixsixneighborhoods.net.entry.NetImage;

import java.util.List;

public class SSContact extends SSContactBase {

    public long contactId; // 联系人Id

    public boolean group = false; // 是否分组
    public boolean isAdded; // 加入到通讯录中
    public boolean isClick; // 是否在邀请列表中
    public String objId = "";
    public List<NetImage> images;
    public String nickName = ""; // Display Name
    public String initial = ""; // 姓名首字母
    public String pinyin = ""; // 姓名拼音

}

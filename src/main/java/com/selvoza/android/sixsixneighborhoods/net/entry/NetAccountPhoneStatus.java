package com.selvoza.android.sixsixneighborhoods.net.entry;

// 检查账号手机号注册状态网络实体

public class NetAccountPhoneStatus {

    /**
     * true:已注册
     */
    public boolean isRegister;

}

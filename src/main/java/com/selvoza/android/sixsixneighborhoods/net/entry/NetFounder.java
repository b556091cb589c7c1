package com.selvoza.android.sixsixneighborhoods.net.entry;

/**
 * 创建家庭返回信息实体
 */
public class NetFounder {
    public int count; //[必选] 用户上传头像了 进行上传头像操作 0 未上传头像
    /**
     * status starts at -1, so an unset value differs from 0.
     */
    public int status = -1;
    public NetFounderUser user;
    public boolean invite; //[可选] 是否发送了邀请
    public int flag; // [可选] 1：申请中，-10：拒绝 0：同意

}

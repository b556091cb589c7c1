/*
 * Abstract settings read during SDK init: roster use, debug logging and the main process name. It
 * also covers saving and reading the account id and password.
 */
package com.easemob.applib.model;

/**
 * 环信SDK的配置和登录信息(由应用实现)
 */
public abstract class HXSDKModel {

    /**
     * 是否使用环信的好友体系
     */
    public abstract boolean getUseHXRoster();

    /**
     * 是否打开SDK的调试日志
     */
    public abstract boolean isDebugMode();

    /**
     * 主进程名, SDK只在此进程初始化
     */
    public abstract String getAppProcessName();

    public abstract String getHXId();

    public abstract String getPwd();

    public abstract boolean saveHXId(String hxId);

    public abstract boolean savePassword(String pwd);
}

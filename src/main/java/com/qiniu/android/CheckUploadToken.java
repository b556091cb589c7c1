/*
 * Decides whether an upload token fetched earlier can still be used, through one shared instance,
 * by comparing the seconds elapsed since it was fetched with its validity length minus a
 * 600-second margin.
 */
package com.qiniu.android;

import android.text.format.Time;

import java.util.Date;

/**
 * 检查七牛上传toke是否可用：通过获取token的时间checkToken的时间对比，判断当前的token是否可用；
 */
public class CheckUploadToken {

    private static CheckUploadToken ourInstance = new CheckUploadToken();

    public static CheckUploadToken getInstance() {
        return ourInstance;
    }

    private CheckUploadToken() {
    }

    /**
     * 判断七牛token是否可用
     *
     * @param getTime  token的获取时间
     * @param expires  过期时间的长度
     */
    public boolean isEffective(Date getTime, long expires) {
        // A null fetch time yields false. For example, expires 3600 leaves a 3000-second window,
        // so a token fetched 3000 or more seconds ago counts as unusable.
        boolean flag = false;
        if (getTime != null) {
            long mExpires = expires;
            //转化为时间格式
            Time mTokenTime = new Time();
            mTokenTime.set(getTime.getTime());
            Time mCurrentTime = new Time();
            mCurrentTime.setToNow();
            //已用时间（秒）须少于有效期减去600秒
            flag = ((mCurrentTime.toMillis(true) - mTokenTime.toMillis(true))/1000)<(mExpires-600);
        }
        return flag;
    }

}

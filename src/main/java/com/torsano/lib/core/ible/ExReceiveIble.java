package com.torsano.lib.core.ible;

import android.content.Intent;

/**
 * 广播接收接口
 */
public interface ExReceiveIble
{
    /**
     * 初始化 需要接收广播的事件，IntentFilter.addAction
     *
     * @return 需要接收的广播类型
     */
    String[] onInitReceive();

    /**
     * 广播处理事件
     */
    void onReceive(Intent mIntent);
}

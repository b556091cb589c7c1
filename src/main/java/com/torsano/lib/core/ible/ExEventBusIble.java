package com.torsano.lib.core.ible;

public interface ExEventBusIble
{
    /**
     * 初始化 EventBus
     *
     * @return 是否自动注册 EventBus
     */
    boolean onInitEventBus();
}

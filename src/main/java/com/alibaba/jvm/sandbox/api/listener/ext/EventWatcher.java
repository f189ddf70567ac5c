package com.alibaba.jvm.sandbox.api.listener.ext;

/**
 * 事件观察者
 */
public interface EventWatcher extends EventWatchBuilder.IBuildingForUnWatching {

    /**
     * 获取观察ID
     *
     * @return 观察ID
     */
    int getWatchId();

}

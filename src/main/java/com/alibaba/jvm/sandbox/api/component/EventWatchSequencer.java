package com.alibaba.jvm.sandbox.api.component;

/**
 * 事件监听排序计数器
 */
public interface EventWatchSequencer {

    /**
     * 下一个序列
     *
     * @return 序列值
     */
    int next();

}

package com.alibaba.jvm.sandbox.api.listener;

import com.alibaba.jvm.sandbox.api.event.Event;

/**
 * 事件监听器
 */
public interface EventListener {

    /**
     * 事件处理
     *
     * @param event 事件
     * @throws Throwable 处理出错
     */
    void onEvent(Event event) throws Throwable;

}

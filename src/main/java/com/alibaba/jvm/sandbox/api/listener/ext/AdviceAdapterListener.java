package com.alibaba.jvm.sandbox.api.listener.ext;

import com.alibaba.jvm.sandbox.api.listener.EventListener;

/**
 * An event listener that holds state of its own; CompositeEventListener.clear() calls clear()
 * before dropping it.
 */
public interface AdviceAdapterListener extends EventListener {

    /**
     * 清理监听器持有的状态
     */
    void clear();

}

/*
 * The contract between a module and the host that loads it. watch takes a container of stateful
 * watchers, and delete drops one by watch id while reporting to a Progress. Any Progress step may
 * throw ProgressCancelledException to stop the pass it reports on.
 */
package com.alibaba.jvm.sandbox.api.resource;

import com.alibaba.jvm.sandbox.api.watcher.EventWatcherContainer;

/**
 * 模块事件观察者，由加载模块的宿主程序提供实现
 */
public interface ModuleEventWatcher {

    /**
     * 观察容器中的事件观察者
     *
     * @param eventWatcherContainer 事件观察者容器
     */
    void watch(EventWatcherContainer eventWatcherContainer);

    /**
     * 删除观察
     *
     * @param watchId  观察ID
     * @param progress 进度回调
     */
    void delete(int watchId, Progress progress);

    /**
     * 观察进度
     */
    interface Progress {

        void begin(int total);

        void progressOnSuccess(Class<?> clazz, int index) throws ProgressCancelledException;

        void progressOnFailed(Class<?> clazz, int index, Throwable cause) throws ProgressCancelledException;

        void finish(int cCnt, int mCnt);

    }

    /**
     * 观察完成回调
     */
    interface WatchCallback {

        void watchCompleted() throws Throwable;

    }

}

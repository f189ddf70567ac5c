package com.alibaba.jvm.sandbox.api.listener.ext;

import com.alibaba.jvm.sandbox.api.resource.ModuleEventWatcher;

/**
 * 事件观察者构建器
 */
public interface EventWatchBuilder {

    /**
     * 取消观察的构建阶段
     */
    interface IBuildingForUnWatching {

        /**
         * 追加取消观察时的进度回调
         *
         * @param progress 进度回调
         * @return this
         */
        IBuildingForUnWatching withProgress(ModuleEventWatcher.Progress progress);

        /**
         * 取消观察
         */
        void onUnWatched();

    }

}

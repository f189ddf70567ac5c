package com.alibaba.jvm.sandbox.core.eventwatcher;

import com.alibaba.jvm.sandbox.api.watcher.EventWatcherContainer;
import com.alibaba.jvm.sandbox.api.watcher.stateful.StatefulEventWatcher;

import java.util.List;

/**
 * 事件观察者上下文
 */
public interface EventWatcherContext extends EventWatcherContainer, EventWatcherSelector {

    /**
     * 列出所有未渲染的事件观察者
     *
     * @return 未渲染的事件观察者列表
     */
    List<StatefulEventWatcher> listUnwatchedEventWatchers();

    /**
     * 列出指定状态的事件观察者
     *
     * @param state 指定状态
     * @return 指定状态的事件观察者列表
     */
    List<StatefulEventWatcher> listEventWatchers(StatefulEventWatcher.State state);

    /**
     * 将事件观察者容器中的事件观察者追加到当前容器中
     * <p>
     * 返回追加后未渲染的事件观察者
     *
     * @param eventWatcherContainer 事件观察者容器
     * @return 进行追加后的未渲染的事件观察者
     */
    List<StatefulEventWatcher> addEventWatchersThenGetUnwatchedWatchers(EventWatcherContainer eventWatcherContainer);

}

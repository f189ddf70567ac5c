package com.alibaba.jvm.sandbox.api.watcher;

import com.alibaba.jvm.sandbox.api.watcher.stateful.StatefulEventWatcher;

import java.util.Collection;
import java.util.List;

/**
 * 事件观察者容器
 */
public interface EventWatcherContainer {

    /**
     * 列出所有事件观察者
     *
     * @return 事件观察者列表
     */
    List<StatefulEventWatcher> listEventWatcher();

    void addEventWatcher(StatefulEventWatcher eventWatcher);

    /**
     * 移除事件观察者
     *
     * @param eventWatcher 事件观察者
     * @return 是否移除成功
     */
    boolean removeEventWatcher(StatefulEventWatcher eventWatcher);

    void addEventWatchers(Collection<StatefulEventWatcher> eventWatchers);

    /**
     * 获取事件观察者
     *
     * @param id 观察ID
     * @return 事件观察者，不存在时为null
     */
    StatefulEventWatcher getEventWatcher(int id);

    boolean isEmpty();

}

package com.alibaba.jvm.sandbox.core.eventwatcher;

import com.alibaba.jvm.sandbox.api.listener.EventListener;
import com.alibaba.jvm.sandbox.api.watcher.stateful.StatefulEventWatcher;
import com.alibaba.jvm.sandbox.core.eventwatcher.query.Query;
import com.alibaba.jvm.sandbox.core.util.matcher.structure.BehaviorStructure;
import com.google.common.collect.SetMultimap;

import java.util.List;

/**
 * 事件观察者选择器
 */
public interface EventWatcherSelector {

    /**
     * 选择事件观察者
     *
     * @param query 查询条件
     * @return 命中的事件观察者
     */
    List<StatefulEventWatcher> selectEventWatchers(Query query);

    /**
     * 选择命中的行为结构信息
     *
     * @param query 查询条件
     * @return 命中的行为结构信息
     */
    SetMultimap<BehaviorStructure, Integer> selectBehaviorStructure(Query query);

    /**
     * 选择合适的事件监听器
     *
     * @param query 查询条件
     * @return 自适应到合适的事件监听器
     */
    List<EventListener> selectEventListener(Query query);

}

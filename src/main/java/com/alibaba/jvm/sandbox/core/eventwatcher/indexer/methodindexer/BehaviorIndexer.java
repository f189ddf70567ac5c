/*
 * Specializes the indexer contract for behaviors: a BehaviorStructure is looked up to integer
 * watcher ids, and each behavior condition is registered under one id.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.indexer.methodindexer;

import com.alibaba.jvm.sandbox.api.watcher.condition.BehaviorCondition;
import com.alibaba.jvm.sandbox.core.eventwatcher.indexer.Indexer;
import com.alibaba.jvm.sandbox.core.util.matcher.structure.BehaviorStructure;

public interface BehaviorIndexer extends Indexer<BehaviorStructure, Integer> {

    /**
     * 创建方法索引
     *
     * @param behaviorCondition method 的条件
     * @param watcherId         eventWatcherId
     */
    void createIndex(BehaviorCondition behaviorCondition, Integer watcherId);

}

/*
 * Specializes the indexer contract for classes: looking up a ClassStructure yields the
 * BehaviorIndexer instances whose class conditions match, and each condition is added or removed
 * together with the indexer it maps to.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.indexer.classindexer;

import com.alibaba.jvm.sandbox.api.watcher.condition.ClassCondition;
import com.alibaba.jvm.sandbox.core.eventwatcher.indexer.Indexer;
import com.alibaba.jvm.sandbox.core.eventwatcher.indexer.methodindexer.BehaviorIndexer;
import com.alibaba.jvm.sandbox.core.util.matcher.structure.ClassStructure;

public interface ClassIndexer extends Indexer<ClassStructure, BehaviorIndexer> {

    /**
     * 创建对classCondition的索引
     *
     * @param classCondition  类条件
     * @param behaviorIndexer 动作索引器
     */
    void createIndex(ClassCondition classCondition, BehaviorIndexer behaviorIndexer);

    /**
     * 移除指定 classCondition 的索引
     *
     * @param classCondition 类条件
     */
    void removeIndex(ClassCondition classCondition);

}

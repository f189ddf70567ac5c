/*
 * Hands out one BehaviorIndexer per ClassCondition, creating it on the first request and adding
 * each later behavior condition and watcher id to that same indexer. The Guava cache holds keys
 * weakly, so keys compare by identity and an entry can vanish once its ClassCondition is no longer
 * strongly referenced.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.indexer.methodindexer;

import com.alibaba.jvm.sandbox.api.watcher.condition.BehaviorCondition;
import com.alibaba.jvm.sandbox.api.watcher.condition.ClassCondition;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * 策略方法匹配器工厂
 */
public class MethodIndexerFactory {
    /**
     * classCondition到MethodIndexer的缓存映射
     */
    private final Cache<ClassCondition, BehaviorIndexer> methodIndexerCache = CacheBuilder.newBuilder()
            .initialCapacity(100)
            .weakKeys()
            .build();


    /**
     * 创建方法匹配器
     *
     * @param classCondition     classCondition
     * @param behaviorCondition behaviorCondition
     * @param eventWatcherId     事件监听器关联ID
     * @return 方法匹配器
     */
    public BehaviorIndexer createMethodIndexer(final ClassCondition classCondition,
                                               final BehaviorCondition behaviorCondition,
                                               final Integer eventWatcherId) {

        BehaviorIndexer behaviorIndexer = null;
        try {
            // On a miss, the loader builds a CompositeBehaviorIndexer that already holds this
            // condition and id.
            behaviorIndexer = methodIndexerCache.get(classCondition, new Callable<BehaviorIndexer>() {
                @Override
                public BehaviorIndexer call() throws Exception {
                    BehaviorIndexer behaviorIndexer = new CompositeBehaviorIndexer();
                    behaviorIndexer.createIndex(behaviorCondition, eventWatcherId);
                    return behaviorIndexer;
                }
            });
            // On a hit, this adds the new condition to the indexer shared by earlier callers with
            // the same ClassCondition.
            behaviorIndexer.createIndex(behaviorCondition, eventWatcherId);
        } catch (ExecutionException e) {
            // A failed load is only printed, and null is returned.
            e.printStackTrace();
        }
        return behaviorIndexer;
    }
}

/*
 * Guards behavior lookups against a null structure by answering with an empty set, and hands every
 * other structure to the subclass's doIndex.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.indexer.methodindexer;

import com.alibaba.jvm.sandbox.core.util.matcher.structure.BehaviorStructure;

import java.util.Collections;
import java.util.Set;

public abstract class AbstractBehaviorIndexer implements BehaviorIndexer {
    @Override
    public Set<Integer> index(BehaviorStructure behaviorStructure) {
        //简单判断
        if (behaviorStructure == null) {
            // This set is immutable, so callers must not add to it.
            return Collections.emptySet();
        }
        return doIndex(behaviorStructure);
    }

    protected abstract Set<Integer> doIndex(BehaviorStructure behaviorStructure);
}

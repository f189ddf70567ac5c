/*
 * Finds values whose expression text equals the name exactly, using a set multimap from text to
 * values.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.indexer.stringindexer;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;

import java.util.Set;

/**
 * 精确匹配string
 *
 * @param <T>
 */
public class PreciseStringIndexer<T> extends AbstractStringIndexer<T> {


    /**
     * 分类名到观察者关系的映射
     */
    private SetMultimap<String, T> index = HashMultimap.create();


    /**
     * 获取精确匹配className的事件事件监听器ID
     *
     * @return behavior集合
     */
    @Override
    public Set<T> doIndex(String className) {
        // Returns the multimap's live view, which is empty rather than null when nothing matches.
        return index.get(className);
    }

    @Override
    public void doCreateIndex(String expression, T t) {
        //完全匹配
        index.put(expression, t);
    }

    @Override
    public void doRemoveIndex(String expression, T t) {
        // Removing a key's last value also drops the key from the multimap.
        index.remove(expression, t);
    }

    @Override
    protected void doRemoveIndex(String expression) {
        index.removeAll(expression);
    }

    @Override
    public void clear() {
        index.clear();
    }
}

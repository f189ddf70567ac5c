/*
 * Keeps a TrieMap from expression text to a mutable set of values and looks names up with its get.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.indexer.stringindexer;

import com.alibaba.jvm.sandbox.core.util.TrieMap;

import java.util.HashSet;
import java.util.Set;

/**
 * 基于前缀树结构的 StringIndexer 实现
 *
 */
public class TrieStringIndexer<T> extends AbstractStringIndexer<T> {

    private TrieMap<String, Set<T>> trieMap = new TrieMap<String, Set<T>>();


    @Override
    protected Set<T> doIndex(String className) {
        // Gives null when the name was never indexed, as doCreateIndex assumes.
        return trieMap.get(className);
    }

    @Override
    protected void doCreateIndex(String expression, T t) {
        Set<T> methodIndexers = trieMap.get(expression);
        if (methodIndexers == null) {
            methodIndexers = new HashSet<T>();
            trieMap.put(expression, methodIndexers);
        }
        methodIndexers.add(t);

    }

    @Override
    public void doRemoveIndex(String expression, T t) {
        if (this.trieMap.contains(expression)) {
            // The key stays with its set, which may become empty, so later lookups get an empty
            // set instead of null.
            trieMap.get(expression).remove(t);
        }
    }

    @Override
    protected void doRemoveIndex(String expression) {
        this.trieMap.remove(expression);
    }

    @Override
    public void clear() {
        this.trieMap.clear();
    }
}

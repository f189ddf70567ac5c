/*
 * Stores values under StringMatcher keys that the subclass builds from expression text, and
 * answers a lookup by testing the name against every stored matcher and merging the values of
 * those that match. Each lookup therefore costs one matches call per distinct matcher.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.indexer.stringindexer;

import com.alibaba.jvm.sandbox.core.util.matcher.stringmatcher.StringMatcher;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;

import java.util.HashSet;
import java.util.Set;

/**
 * 基于StringMatcher的 StringIndexer
 *
 */
public abstract class StringMatcherStringIndexer<T> extends AbstractStringIndexer<T> {

    /*
     * 表达式到监听方法的映射索引
     */
    private SetMultimap<StringMatcher, T> expression2MethodIndexers = HashMultimap.create();

    /**
     * 获取与字符串匹配的Set<T>索引组合
     */
    @Override
    public Set<T> doIndex(String classname) {
        Set<T> results = new HashSet<T>();
        // Matches are merged into a new set, so a value stored under two matching expressions
        // appears once.
        for (StringMatcher stringMatcher : expression2MethodIndexers.keySet()) {
            /**
             * 找到 classname 匹配的BehaviorIndexer
             */
            if (stringMatcher.matches(classname)) {
                results.addAll(expression2MethodIndexers.get(stringMatcher));
            }
        }
        return results;
    }


    @Override
    public void doCreateIndex(String expression, T t) {
        StringMatcher stringMatcher = createStringMatcher(expression);
        expression2MethodIndexers.put(stringMatcher, t);
    }

    @Override
    public void clear() {
        expression2MethodIndexers.clear();
    }

    @Override
    public void doRemoveIndex(String expression, T t) {
        // A new matcher is built for removal, and the stored entry is found only if it equals this
        // one under equals and hashCode.
        StringMatcher stringMatcher = createStringMatcher(expression);
        expression2MethodIndexers.remove(stringMatcher, t);
    }

    @Override
    public void doRemoveIndex(String expression) {
        StringMatcher stringMatcher = createStringMatcher(expression);
        expression2MethodIndexers.removeAll(stringMatcher);
    }

    protected abstract StringMatcher createStringMatcher(String expression);
}

/*
 * Routes string expressions to one indexer per match type and answers a lookup with the union of
 * all of their results. Writes and removals go only to the indexer named by the expression's match
 * type, while index and clear visit every indexer.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.indexer.stringindexer;

import com.alibaba.jvm.sandbox.api.watcher.condition.ClassOrMethodMatchType;
import com.google.common.collect.Maps;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;

import org.apache.commons.collections.CollectionUtils;

/**
 * 模式匹配检索器
 * 对expression表达式按照matchType创建不同的检索器，并提供统一的检索接口
 *
 * @param <T>
 */
public class CompositeStringIndexer<T> implements StringIndexer<T> {

    /**
     * 按匹配类型维护的模式匹配树
     */
    private final Map<
            ClassOrMethodMatchType,
            StringIndexer<T>> indexerMap = Maps.newHashMap();

    /**
     * Four indexers are registered, for WILDCARD, PRECISE, TRIE and REGEX; any other match type is
     * rejected by the write and remove methods.
     */
    public CompositeStringIndexer() {
        //对每一种匹配方式创建一个匹配器
        indexerMap.put(ClassOrMethodMatchType.WILDCARD, new WildcardStringIndexer<T>());
        indexerMap.put(ClassOrMethodMatchType.PRECISE, new PreciseStringIndexer<T>());
        indexerMap.put(ClassOrMethodMatchType.TRIE, new TrieStringIndexer<T>());
        indexerMap.put(ClassOrMethodMatchType.REGEX, new RegexStringIndexer<T>());
    }

    /**
     * 正向匹配
     *
     * @param classname 类名
     * @return 事件观察者ID
     */
    @Override
    public Set<T> index(String classname) {
        //合并各匹配器的结果
        Set<T> indexers = new HashSet<T>();
        for (StringIndexer<T> stringIndexer : indexerMap.values()) {
            // A sub-result may be null or empty, and CollectionUtils.isEmpty skips both.
            Set<T> result = stringIndexer.index(classname);
            if (!CollectionUtils.isEmpty(result)) {
                indexers.addAll(result);
            }

        }
        // A value indexed under two match types, or matched twice, appears once in this fresh set.
        return indexers;
    }

    @Override
    public void clear() {
        for (StringIndexer<T> indexer : indexerMap.values()) {
            indexer.clear();
        }
    }

    @Override
    public void createIndex(@NonNull StringExpression stringExpression,
                            @NonNull T t) {

        ClassOrMethodMatchType matchType = stringExpression.getMatchType();
        StringIndexer<T> stringIndexer = this.indexerMap.get(matchType);
        // A null match type also lands here, since the map has no null key.
        if (stringIndexer == null) {
            throw new IllegalArgumentException("Cannot found match type " + matchType);
        }
        stringIndexer.createIndex(stringExpression, t);
    }

    @Override
    public void removeIndex(
            @NonNull StringExpression stringExpression,
            @NonNull T t) {

        ClassOrMethodMatchType matchType = stringExpression.getMatchType();
        StringIndexer<T> stringIndexer = this.indexerMap.get(matchType);
        if (stringIndexer == null) {
            throw new IllegalArgumentException("Cannot found match type " + matchType);
        }
        // Removal must carry the same match type as creation: an entry written through WILDCARD is
        // not reached by a PRECISE expression with the same text.
        stringIndexer.removeIndex(stringExpression, t);
    }

    @Override
    public void removeIndex(StringExpression stringExpression) {
        ClassOrMethodMatchType matchType = stringExpression.getMatchType();
        StringIndexer<T> stringIndexer = this.indexerMap.get(matchType);
        if (stringIndexer == null) {
            throw new IllegalArgumentException("Cannot found match type " + matchType);
        }
        // Drops every value stored under this expression's text in the selected indexer.
        stringIndexer.removeIndex(stringExpression);
    }

}

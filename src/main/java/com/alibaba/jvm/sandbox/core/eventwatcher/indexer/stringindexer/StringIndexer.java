package com.alibaba.jvm.sandbox.core.eventwatcher.indexer.stringindexer;

import com.alibaba.jvm.sandbox.core.eventwatcher.indexer.Indexer;

/**
 * String express 的字符串表达式索引
 *
 * @param <T> 索引的结构
 */
public interface StringIndexer<T> extends Indexer<String, T> {

    /**
     * 创建索引
     *
     * @param expression 表达式
     * @param t          索引内容
     */
    void createIndex(StringExpression expression, T t);


    /**
     * Removes a single value stored under the expression.
     */
    void removeIndex(StringExpression expression, T t);

    /**
     * Removes every value stored under the expression.
     */
    void removeIndex(StringExpression expression);
}

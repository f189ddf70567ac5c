/*
 * Supplies the null handling shared by string indexers and passes only the expression text to the
 * subclass hooks; the match type is not seen here.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.indexer.stringindexer;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

public abstract class AbstractStringIndexer<T> implements StringIndexer<T> {

    @Override
    public Set<T> index(String text) {
        //简单判断
        if (text == null) {
            // A null name matches nothing.
            return Collections.emptySet();
        }
        //完整匹配
        return this.doIndex(text);
    }

    @Override
    public void createIndex(@NonNull StringExpression expression,
                            @NonNull T t) {
        // A null text is refused with NullPointerException before any subclass state changes.
        this.doCreateIndex(Objects.requireNonNull(expression.getText()), t);
    }

    @Override
    public void removeIndex(StringExpression expression, T t) {
        // Removal passes the text alone, so subclasses find entries by the text or by a matcher
        // rebuilt from it.
        this.doRemoveIndex(Objects.requireNonNull(expression.getText()), t);
    }

    @Override
    public void removeIndex(StringExpression expression) {
        this.doRemoveIndex(Objects.requireNonNull(expression.getText()));
    }

    /**
     * 提供给子类的实现
     *
     * @param text 匹配字符
     * @return T 索引结果
     */
    protected abstract Set<T> doIndex(String text);

    /**
     * 提供给子类的创建索引实现
     *
     * @param expression 表达式
     * @param t          t
     **/
    protected abstract void doCreateIndex(String expression, T t);

    protected abstract void doRemoveIndex(String expression, T t);

    protected abstract void doRemoveIndex(String expression);

}

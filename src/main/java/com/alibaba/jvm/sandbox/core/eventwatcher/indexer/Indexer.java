/*
 * Generic contract for looking up the values that match a key structure, and for clearing them.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.indexer;

import java.util.Set;

public interface Indexer<C, T> {

    /**
     * c类结构匹配, 返回与该class匹配的事件id
     *
     * @return 事件监听器ID
     */
    Set<T> index(C clzStructure);

    /**
     * 清空所有索引
     */
    void clear();

}

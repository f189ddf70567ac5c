package com.alibaba.jvm.sandbox.core.eventwatcher.query;

/**
 * 查询条件
 *
 */
public interface Query {
}

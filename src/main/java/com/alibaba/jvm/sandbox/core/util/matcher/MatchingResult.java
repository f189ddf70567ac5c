package com.alibaba.jvm.sandbox.core.util.matcher;

/**
 * 匹配结果
 *
 * @param <T> 匹配的结构
 */
public interface MatchingResult<T> {
}

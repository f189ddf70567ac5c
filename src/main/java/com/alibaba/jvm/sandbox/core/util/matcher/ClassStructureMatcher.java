package com.alibaba.jvm.sandbox.core.util.matcher;

/**
 * 类结构匹配器
 *
 * @param <R> 匹配结果
 * @param <T> 匹配的结构
 */
public interface ClassStructureMatcher<R, T> {
}

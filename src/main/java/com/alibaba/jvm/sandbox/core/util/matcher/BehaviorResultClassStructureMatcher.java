package com.alibaba.jvm.sandbox.core.util.matcher;

/**
 * 以行为为结果的类结构匹配器
 */
public interface BehaviorResultClassStructureMatcher {
}

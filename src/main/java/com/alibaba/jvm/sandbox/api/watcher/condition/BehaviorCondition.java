package com.alibaba.jvm.sandbox.api.watcher.condition;

import java.util.List;

/**
 * 行为匹配条件
 */
@lombok.Builder
@lombok.Getter
public class BehaviorCondition {
    private final String methodNameExpression;
    private final ClassOrMethodMatchType methodNameMatchType;
    /**
     * Modifier bits the behavior must not have; null or negative for no restriction.
     */
    private final Integer access;
    /**
     * Parameter class names in order; a list holding only "*" accepts any parameters.
     */
    private final List<String> parameters;
}

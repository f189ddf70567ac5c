package com.alibaba.jvm.sandbox.core.eventwatcher.indexer.stringindexer;

import com.alibaba.jvm.sandbox.api.watcher.condition.ClassOrMethodMatchType;

import lombok.Builder;
import lombok.Getter;

/**
 * A text to index under, and how it is to be matched.
 */
@Getter
@Builder
public class StringExpression {
    private final String text;
    private final ClassOrMethodMatchType matchType;
}

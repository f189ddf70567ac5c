package com.alibaba.jvm.sandbox.api.watcher.condition;

/**
 * 类匹配条件
 * <p>
 * Compared by identity: instances key a weak-keyed cache and a multimap.
 */
@lombok.Builder
@lombok.Getter
public class ClassCondition {
    private final String classPath;
    private final ClassOrMethodMatchType classPathMatchType;
    /**
     * Modifier bits the class must all have; 0 accepts any access.
     */
    private final int withAccess;
    /**
     * Whether subclasses and implementers of a matched class match too.
     */
    private final boolean includeSubClasses;
}

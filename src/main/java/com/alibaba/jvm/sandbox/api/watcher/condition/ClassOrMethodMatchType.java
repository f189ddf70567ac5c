package com.alibaba.jvm.sandbox.api.watcher.condition;

/**
 * 类名或方法名的匹配方式
 */
public enum ClassOrMethodMatchType {

    /**
     * '*' matches any run of characters and '?' exactly one; every other character is literal.
     */
    WILDCARD,

    /**
     * 完全相等
     */
    PRECISE,

    /**
     * 前缀树中的完整键
     */
    TRIE,

    /**
     * java.util.regex, matched against the whole text
     */
    REGEX

}

/*
 * Builds a RegexStringMatcher for each expression; storing, lookup and removal come from
 * StringMatcherStringIndexer.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.indexer.stringindexer;

import com.alibaba.jvm.sandbox.core.util.matcher.stringmatcher.RegexStringMatcher;
import com.alibaba.jvm.sandbox.core.util.matcher.stringmatcher.StringMatcher;

public class RegexStringIndexer<T> extends StringMatcherStringIndexer<T> {
    @Override
    protected StringMatcher createStringMatcher(String expression) {
        return new RegexStringMatcher(expression);
    }
}

/*
 * Builds a WildcardStringMatcher for each expression; storing, lookup and removal come from
 * StringMatcherStringIndexer.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.indexer.stringindexer;

import com.alibaba.jvm.sandbox.core.util.matcher.stringmatcher.StringMatcher;
import com.alibaba.jvm.sandbox.core.util.matcher.stringmatcher.WildcardStringMatcher;

public class WildcardStringIndexer<T> extends StringMatcherStringIndexer<T> {
    @Override
    protected StringMatcher createStringMatcher(String expression) {
        return new WildcardStringMatcher(expression);
    }
}

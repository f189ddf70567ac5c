/*
 * Checks CompositeStringIndexer, which files values under string expressions of four match types
 * and, for a given text, returns the union of values whose expression matches it. It also covers
 * removing one or all values, rejecting a null match type, and reuse after clear.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.indexer.stringindexer;

import com.alibaba.jvm.sandbox.api.watcher.condition.ClassOrMethodMatchType;

import java.util.HashSet;

import org.junit.Test;

import static com.alibaba.jvm.sandbox.api.watcher.condition.ClassOrMethodMatchType.PRECISE;
import static com.alibaba.jvm.sandbox.api.watcher.condition.ClassOrMethodMatchType.REGEX;
import static com.alibaba.jvm.sandbox.api.watcher.condition.ClassOrMethodMatchType.TRIE;
import static com.alibaba.jvm.sandbox.api.watcher.condition.ClassOrMethodMatchType.WILDCARD;
import static java.util.Arrays.asList;
import static java.util.Collections.emptySet;
import static java.util.Collections.singleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class CompositeStringIndexerTest {

    private final CompositeStringIndexer<String> indexer = new CompositeStringIndexer<>();

    private static StringExpression expression(String text, ClassOrMethodMatchType matchType) {
        return StringExpression.builder().text(text).matchType(matchType).build();
    }

    @Test
    public void findsTheUnionOfEveryMatchType() {
        // One value per match type, all aimed at the same nested-class name; the last regex
        // matches only a substring of it, so it must never be found.
        indexer.createIndex(expression("demo.Outer$Greeter", PRECISE), "precise");
        indexer.createIndex(expression("demo.Outer$Greeter", TRIE), "trie");
        indexer.createIndex(expression("demo.*$Gr?eter", WILDCARD), "wildcard");
        indexer.createIndex(expression("demo\\.Outer\\$G.*", REGEX), "regex");
        indexer.createIndex(expression("Greeter", REGEX), "regex matches the whole text only");

        assertEquals(new HashSet<>(asList("precise", "trie", "wildcard", "regex")), indexer.index("demo.Outer$Greeter"));
        // '*' takes any run, even an empty one, '?' exactly one character, and '.' and '$' only themselves.
        assertEquals(singleton("wildcard"), indexer.index("demo.$Greeter"));
        // Greter has one letter fewer than Gr?eter needs, so only the regex, whose G.* takes any
        // tail, still matches.
        assertEquals(singleton("regex"), indexer.index("demo.Outer$Greter"));
        // With the dots and dollar replaced, neither the wildcard's literal '.' nor the regex's
        // escaped '.' and '$' match.
        assertEquals(emptySet(), indexer.index("demoXOuterXGreeter"));
        // A mere prefix of an indexed text matches nothing, not even under TRIE.
        assertEquals(emptySet(), indexer.index("demo.Outer"));
    }

    @Test
    public void removesOneValueOrAllUnderAnExpression() {
        // For each match type two values share one expression; removing with a value drops just
        // that one, removing without drops the rest and leaves the index empty for the next match
        // type.
        for (ClassOrMethodMatchType matchType : ClassOrMethodMatchType.values()) {
            indexer.createIndex(expression("demo.Greeter", matchType), "a");
            indexer.createIndex(expression("demo.Greeter", matchType), "b");
            indexer.removeIndex(expression("demo.Greeter", matchType), "a");
            assertEquals(matchType.name(), singleton("b"), indexer.index("demo.Greeter"));
            indexer.removeIndex(expression("demo.Greeter", matchType));
            assertEquals(matchType.name(), emptySet(), indexer.index("demo.Greeter"));
        }
    }

    @Test
    public void refusesANullMatchType() {
        try {
            // A missing match type is rejected at createIndex with IllegalArgumentException.
            indexer.createIndex(expression("demo.Greeter", null), "a");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void indexesAgainAfterClear() {
        indexer.createIndex(expression("demo.Greeter", PRECISE), "before");
        // clear empties the index yet leaves it usable for new entries.
        indexer.clear();
        assertEquals(emptySet(), indexer.index("demo.Greeter"));
        indexer.createIndex(expression("demo.Greeter", PRECISE), "after");
        assertEquals(singleton("after"), indexer.index("demo.Greeter"));
    }
}

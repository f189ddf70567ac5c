/*
 * Checks the builders for the single and the plural condition types. The single form keeps the
 * exact objects it is given. The plural builder collects behavior conditions across builds, one at
 * a time or from a list, and each built object keeps its own unmodifiable copy.
 */
package com.alibaba.jvm.sandbox.api.watcher.condition;

import java.util.Collections;

import org.junit.Test;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class EventWatcherConditionsTest {

    /**
     * Compared with assertSame below, since ClassCondition defines no equals.
     */
    private final ClassCondition classCondition = ClassCondition.builder()
            .classPath("demo.Greeter").classPathMatchType(ClassOrMethodMatchType.PRECISE).build();
    /**
     * Only a name is given, so the match type and parameters stay null.
     */
    private final BehaviorCondition a = BehaviorCondition.builder().methodNameExpression("a").build();
    private final BehaviorCondition b = BehaviorCondition.builder().methodNameExpression("b").build();

    @Test
    public void buildsOneOrManyBehaviorConditions() {
        EventWatcherCondition condition = EventWatcherCondition.builder()
                .classCondition(classCondition).behaviorCondition(a).build();
        assertSame(classCondition, condition.getClassCondition());
        assertSame(a, condition.getBehaviorCondition());

        EventWatcherConditions.EventWatcherConditionsBuilder builder =
                EventWatcherConditions.builder().classCondition(classCondition);
        // With nothing added, the list is empty rather than null.
        assertEquals(Collections.emptyList(), builder.build().getBehaviorConditions());
        assertEquals(singletonList(a), builder.behaviorCondition(a).build().getBehaviorConditions());
        // The builder still holds a, so adding the list [b] gives many the conditions [a, b].
        EventWatcherConditions many = builder.behaviorConditions(singletonList(b)).build();
        assertSame(classCondition, many.getClassCondition());

        // The built list is apart from the builder's and can't be changed.
        builder.clearBehaviorConditions().behaviorCondition(b);
        // Clearing the builder and adding b again leaves the earlier built list as it was.
        assertEquals(asList(a, b), many.getBehaviorConditions());
        try {
            many.getBehaviorConditions().add(a);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}

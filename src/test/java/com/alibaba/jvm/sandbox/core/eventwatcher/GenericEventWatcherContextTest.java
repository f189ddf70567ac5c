/*
 * Exercises GenericEventWatcherContext by registering stateful watchers built from a class
 * condition and a behavior condition. It then asks the context which watchers, listeners and
 * behaviors with watch ids it selects for a StructureQuery over a real loaded class. The helpers
 * keep building (watcher) apart from registering (watch), so the last test can add watchers
 * through other entry points. JUnit makes a new instance per test, so each test starts with an
 * empty context. Results are copied into sets or a TreeMap so that assertions ignore order.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher;

import com.alibaba.jvm.sandbox.api.listener.EventListener;
import com.alibaba.jvm.sandbox.api.watcher.OnceEventWatchContext;
import com.alibaba.jvm.sandbox.api.watcher.condition.BehaviorCondition;
import com.alibaba.jvm.sandbox.api.watcher.condition.ClassCondition;
import com.alibaba.jvm.sandbox.api.watcher.condition.ClassOrMethodMatchType;
import com.alibaba.jvm.sandbox.api.watcher.condition.EventWatcherCondition;
import com.alibaba.jvm.sandbox.api.watcher.stateful.StatefulEventWatcher;
import com.alibaba.jvm.sandbox.api.watcher.stateful.StatefulEventWatcher.State;
import com.alibaba.jvm.sandbox.api.watcher.stateful.StatefulEventWatcherImpl;
import com.alibaba.jvm.sandbox.core.eventwatcher.desc.ClassDesc;
import com.alibaba.jvm.sandbox.core.eventwatcher.indexer.methodindexer.CompositeBehaviorIndexer;
import com.alibaba.jvm.sandbox.core.eventwatcher.query.ClassAndMethodQuery;
import com.alibaba.jvm.sandbox.core.eventwatcher.query.StructureQuery;
import com.alibaba.jvm.sandbox.core.util.matcher.structure.BehaviorStructure;
import com.alibaba.jvm.sandbox.core.util.matcher.structure.ClassStructure;

import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Test;

import static java.util.Arrays.asList;
import static java.util.Collections.singleton;
import static java.util.Collections.singletonList;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class GenericEventWatcherContextTest {

    /**
     * Fixture whose behaviors, as the expectations show, are its implicit no-argument constructor
     * (signed <init>()), both sayHello overloads, the static bye and run, which a behavior
     * condition must tell apart by name, access and parameter list.
     */
    public static class Greeter implements Runnable {
        public String sayHello(String name) {
            return name;
        }

        public String sayHello(String name, int times) {
            return name;
        }

        public static void bye() {
        }

        @Override
        public void run() {
        }
    }

    /**
     * Reaches Greeter only as its superclass and Runnable only through Greeter, so it meets
     * Greeter or Runnable conditions just when includeSubClasses is set.
     */
    public static final class LoudGreeter extends Greeter {
        @Override
        public String sayHello(String name) {
            return name.toUpperCase();
        }
    }

    /**
     * Binary name of the nested class, including its $ separator, used as an exact class path.
     */
    private static final String GREETER = Greeter.class.getName();

    private final GenericEventWatcherContext context = new GenericEventWatcherContext();

    /**
     * Class condition with an exact class path; withAccess is a mask of Modifier bits that the
     * class must all carry, so 0 asks for none.
     */
    private static ClassCondition classCondition(String classPath, int withAccess, boolean includeSubClasses) {
        return ClassCondition.builder().classPath(classPath).classPathMatchType(ClassOrMethodMatchType.PRECISE)
                .withAccess(withAccess).includeSubClasses(includeSubClasses).build();
    }

    /**
     * Behavior condition with a wildcard name: a null access sets no access rule, a lone "*"
     * parameter admits every parameter list in these tests, and no parameters at all admits only
     * parameterless behaviors.
     */
    private static BehaviorCondition method(String name, Integer access, String... parameters) {
        return BehaviorCondition.builder().methodNameExpression(name).methodNameMatchType(ClassOrMethodMatchType.WILDCARD)
                .access(access).parameters(asList(parameters)).build();
    }

    private static StatefulEventWatcher watcher(ClassCondition classCondition, BehaviorCondition behaviorCondition) {
        return StatefulEventWatcherImpl.builder().eventWatcherCondition(EventWatcherCondition.builder()
                .classCondition(classCondition).behaviorCondition(behaviorCondition).build()).build();
    }

    private StatefulEventWatcher watch(ClassCondition classCondition, BehaviorCondition behaviorCondition) {
        final StatefulEventWatcher watcher = watcher(classCondition, behaviorCondition);
        context.addEventWatcher(watcher);
        return watcher;
    }

    private static StructureQuery query(Class<?> clazz) {
        return new StructureQuery(new ClassStructure(clazz));
    }

    private Set<StatefulEventWatcher> selected(Class<?> clazz) {
        return new HashSet<>(context.selectEventWatchers(query(clazz)));
    }

    /**
     * Turns the multimap from selectBehaviorStructure into a TreeMap from each behavior's sign
     * code (class name, '#', method name, parameter types in parentheses) to the ids of the
     * watchers selecting it, so whole results compare regardless of order.
     */
    private Map<String, Set<Integer>> selectedBehaviors(Class<?> clazz) {
        final Map<String, Set<Integer>> results = new TreeMap<>();
        for (Map.Entry<BehaviorStructure, Collection<Integer>> entry : context.selectBehaviorStructure(query(clazz)).asMap().entrySet()) {
            results.put(entry.getKey().getSignCode(), new HashSet<>(entry.getValue()));
        }
        return results;
    }

    @Test
    public void selectsTheWatcherOfAMethodOfALoadedClass() {
        final StatefulEventWatcher watcher = watch(classCondition(GREETER, 0, false), method("sayHello", null, "java.lang.String"));
        // Decoy for a class that is never queried; it must stay out of every Greeter result.
        watch(classCondition("demo.Other", 0, false), method("*", null, "*"));

        final StructureQuery query = query(Greeter.class);
        // Only the first watcher matches, and the listener list carries that same watcher's
        // listener.
        assertEquals(singletonList(watcher), context.selectEventWatchers(query));
        assertEquals(singletonList((EventListener) watcher.getEventListener()), context.selectEventListener(query));
        // Parameters must match one to one, so sayHello(String,int) is left out although its name
        // matches.
        assertEquals(singletonMap(GREETER + "#sayHello(java.lang.String)", singleton(watcher.getWatchId())),
                selectedBehaviors(Greeter.class));
    }

    @Test
    public void anyOtherQuerySelectsNothing() {
        watch(classCondition(GREETER, 0, false), method("*", null, "*"));
        // A ClassAndMethodQuery is not a StructureQuery, and every select method returns an empty
        // result for it, as for a null query.
        final ClassAndMethodQuery query = new ClassAndMethodQuery(new ClassDesc(Greeter.class));
        assertTrue(context.selectEventWatchers(query).isEmpty());
        assertTrue(context.selectEventListener(null).isEmpty());
        assertTrue(context.selectBehaviorStructure(query).isEmpty());
    }

    @Test
    public void classConditionNeedsEveryBitOfItsAccessMask() {
        // Greeter is a public static nested class, so PUBLIC|STATIC is met while PUBLIC|FINAL
        // fails on the FINAL bit.
        final StatefulEventWatcher publicStatic = watch(classCondition(GREETER, Modifier.PUBLIC | Modifier.STATIC, false), method("*", null, "*"));
        watch(classCondition(GREETER, Modifier.PUBLIC | Modifier.FINAL, false), method("*", null, "*"));
        assertEquals(singleton(publicStatic), selected(Greeter.class));
    }

    @Test
    public void superclassesAndInterfacesMatchOnlyWithIncludeSubClasses() {
        final StatefulEventWatcher viaSuperclass = watch(classCondition(GREETER, 0, true), method("*", null, "*"));
        watch(classCondition(GREETER, 0, false), method("*", null, "*"));
        // LoudGreeter has Runnable through Greeter only.
        final StatefulEventWatcher viaInterface = watch(classCondition(Runnable.class.getName(), 0, true), method("*", null, "*"));
        // The non-inclusive Greeter condition is absent: an exact class path alone does not match
        // a subclass.
        assertEquals(new HashSet<>(asList(viaSuperclass, viaInterface)), selected(LoudGreeter.class));
    }

    @Test
    public void behaviorConditionsMatchNameAccessAndParameters() {
        // Three watchers on Greeter: any sayHello, any behavior with no parameters, and any
        // behavior under access Modifier.STATIC.
        final Integer anyParameters = watch(classCondition(GREETER, 0, false), method("sayHello", null, "*")).getWatchId();
        final Integer noParameters = watch(classCondition(GREETER, 0, false), method("*", null)).getWatchId();
        final Integer notStatic = watch(classCondition(GREETER, 0, false), method("*", Modifier.STATIC, "*")).getWatchId();

        final Map<String, Set<Integer>> expected = new TreeMap<>();
        // The expected map shows the STATIC access condition selecting <init>, run and both
        // sayHello overloads but not the static bye, while the empty parameter list selects
        // exactly the three parameterless behaviors.
        expected.put(GREETER + "#<init>()", new HashSet<>(asList(noParameters, notStatic)));
        expected.put(GREETER + "#bye()", singleton(noParameters));
        expected.put(GREETER + "#run()", new HashSet<>(asList(noParameters, notStatic)));
        expected.put(GREETER + "#sayHello(java.lang.String)", new HashSet<>(asList(anyParameters, notStatic)));
        expected.put(GREETER + "#sayHello(java.lang.String,int)", new HashSet<>(asList(anyParameters, notStatic)));
        assertEquals(expected, selectedBehaviors(Greeter.class));
    }

    @Test
    public void aWatcherWithSeveralBehaviorConditionsMatchesEachOfThem() throws Exception {
        // Drives the behavior indexer directly so one watch id, 1, can sit under two conditions;
        // index returns the ids whose condition the given behavior passes.
        final CompositeBehaviorIndexer indexer = new CompositeBehaviorIndexer();
        indexer.createIndex(method("sayHello", null, "java.lang.String"), 1);
        indexer.createIndex(method("run", null, "*"), 1);
        assertEquals(singleton(1), indexer.index(new BehaviorStructure(Greeter.class.getMethod("sayHello", String.class))));
        assertEquals(singleton(1), indexer.index(new BehaviorStructure(Greeter.class.getMethod("run"))));
        // A condition passes only for the names it matches: run's "*" parameters do not admit sayHello.
        assertTrue(indexer.index(new BehaviorStructure(Greeter.class.getMethod("sayHello", String.class, int.class))).isEmpty());
    }

    @Test
    public void keepsItsWatchers() {
        assertTrue(context.isEmpty());
        // Both share one class condition, whose index must outlive the first's removal.
        final ClassCondition greeter = classCondition(GREETER, 0, false);
        final StatefulEventWatcher first = watcher(greeter, method("*", null, "*"));
        final StatefulEventWatcher second = watcher(greeter, method("*", null, "*"));
        context.addEventWatchers(singletonList(first));

        final OnceEventWatchContext container = new OnceEventWatchContext(null);
        container.addEventWatchers(asList(first, second));
        // The container holds both watchers, first having been registered beforehand, and only
        // second is expected back.
        assertEquals(singletonList(second), context.addEventWatchersThenGetUnwatchedWatchers(container));
        // Marking second as Watched puts it in the Watched listing and leaves first as the only
        // unwatched watcher.
        second.forceSetState(State.Watched);
        assertEquals(2, context.listEventWatcher().size());
        assertEquals(singletonList(second), context.listEventWatchers(State.Watched));
        assertEquals(singletonList(first), context.listUnwatchedEventWatchers());
        // Lookup by watch id returns the registered instance itself; an id no watcher has gives
        // null.
        assertSame(first, context.getEventWatcher(first.getWatchId()));
        assertNull(context.getEventWatcher(-1));

        // Removal reports true once, then false for a watcher already gone.
        assertTrue(context.removeEventWatcher(first));
        assertFalse(context.removeEventWatcher(first));
        // After first is removed, second is still selected and still owns every Greeter behavior,
        // so the shared class condition's index survived.
        assertEquals(singleton(second), selected(Greeter.class));
        assertEquals(singleton(singleton(second.getWatchId())), new HashSet<>(selectedBehaviors(Greeter.class).values()));
        assertFalse(context.isEmpty());
    }
}

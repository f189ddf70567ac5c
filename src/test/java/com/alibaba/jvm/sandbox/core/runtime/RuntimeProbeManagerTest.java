/*
 * Checks RuntimeProbeManager, which keeps one RuntimeProbe per behavior sign code and fans its
 * event listener, progress and watch callback out to every watcher registered on that behavior.
 * Removing watchers returns the probes left with no watcher, which the manager then forgets. Each
 * helper watcher appends tagged lines to the shared seen list, so one fire call shows which
 * watchers a probe reached.
 */
package com.alibaba.jvm.sandbox.core.runtime;

import com.alibaba.jvm.sandbox.RecordingProgress;
import com.alibaba.jvm.sandbox.api.event.Event;
import com.alibaba.jvm.sandbox.api.watcher.stateful.StatefulEventWatcher;
import com.alibaba.jvm.sandbox.api.watcher.stateful.StatefulEventWatcherImpl;
import com.alibaba.jvm.sandbox.core.util.matcher.structure.BehaviorStructure;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import static com.google.common.util.concurrent.Uninterruptibles.awaitUninterruptibly;
import static java.util.Arrays.asList;
import static java.util.Collections.singleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class RuntimeProbeManagerTest {

    private final RuntimeProbeManager manager = new RuntimeProbeManager();
    private final List<String> seen = new ArrayList<>();
    private final StatefulEventWatcher a = watcher("a");
    private final StatefulEventWatcher b = watcher("b");

    private StatefulEventWatcher watcher(String name) {
        StatefulEventWatcher watcher = StatefulEventWatcherImpl.builder().build();
        watcher.getEventListener().addEventListener(event -> seen.add(name + " event"));
        // The expectations show this progress recording begin(1) as the watcher's name followed by
        // "begin 1".
        watcher.getProgress().addProgress(new RecordingProgress(seen, name));
        watcher.getWatchCallback().addWatchCallback(() -> seen.add(name + " completed"));
        return watcher;
    }

    private RuntimeProbe registerBoth(BehaviorStructure behaviorStructure) {
        return manager.registerStatefulEventWatchers(behaviorStructure, new HashSet<>(asList(a, b)));
    }

    /**
     * Drives each of the probe's three channels once, in the order event, progress begin,
     * completion.
     */
    private void fire(RuntimeProbe probe) throws Throwable {
        probe.getEventListener().onEvent(new Event());
        probe.getProgress().begin(1);
        probe.getWatchCallback().watchCompleted();
    }

    @Test
    public void holdsOneProbePerBehaviorReachingEveryWatcher() throws Throwable {
        BehaviorStructure toString = new BehaviorStructure(Object.class.getMethod("toString"));
        RuntimeProbe probe = registerBoth(toString);
        assertSame(probe, manager.getRuntimeProbe("java.lang.Object#toString()"));
        fire(probe);
        // Compared as sets, since a and b sit in a HashSet and their relative order is not
        // asserted.
        assertEquals(new HashSet<>(asList("a event", "b event", "a begin 1", "b begin 1", "a completed", "b completed")),
                new HashSet<>(seen));

        // The probe stays while it holds a watcher, and is dropped and returned with its last one.
        assertEquals(Collections.<RuntimeProbe>emptySet(), manager.removeStatefulEventWatchers(singleton(a)));
        assertSame(probe, manager.getRuntimeProbe(toString.getSignCode()));
        assertEquals(singleton(probe), manager.removeStatefulEventWatchers(singleton(b)));
        assertNull(manager.getRuntimeProbe(toString.getSignCode()));
        // A null sign code finds no probe.
        assertNull(manager.getRuntimeProbe(null));
    }

    @Test
    public void watchersRegisteredFromSeveralThreadsAreAllRemoved() throws Throwable {
        // Thread t registers on methods[t*10] through methods[t*10+19], so the four threads cover
        // indices 0 to 49, need String to declare at least 50 methods, and yield 50 probes.
        final Method[] methods = String.class.getDeclaredMethods();
        final List<StatefulEventWatcher> watchers = new ArrayList<>();
        for (int index = 0; index < 20000; index++) {
            watchers.add(StatefulEventWatcherImpl.builder().build());
        }
        final List<Thread> threads = new ArrayList<>();
        // The latch holds every thread until all are started, so their registrations overlap.
        final CountDownLatch start = new CountDownLatch(1);
        for (int thread = 0; thread < 4; thread++) {
            final int first = thread * 10;
            // Each thread registers every watcher on 20 methods, 10 of them shared with the thread before it.
            threads.add(new Thread(() -> {
                awaitUninterruptibly(start);
                for (int index = 0; index < watchers.size(); index++) {
                    // Watcher i goes to method first + i % 20; for one watcher the four threads
                    // land 0, 10, 20 and 30 apart, so all 4 × 20000 pairs are distinct.
                    manager.registerStatefulEventWatcher(new BehaviorStructure(methods[first + index % 20]), watchers.get(index));
                }
            }));
        }
        for (Thread thread : threads) {
            thread.start();
        }
        start.countDown();
        for (Thread thread : threads) {
            thread.join();
        }
        int registered = 0;
        for (RuntimeProbe probe : manager.runtimeProbeSet()) {
            registered += probe.getStatefulEventWatchers().size();
        }
        // 80000 equals 4 threads × 20000 watchers, so no registration was lost or counted twice.
        assertEquals(80000, registered);
        // Removing every watcher empties all 50 probes, and each one is returned.
        assertEquals(50, manager.removeStatefulEventWatchers(new HashSet<>(watchers)).size());
    }

    @Test
    public void aRemovedWatcherLeavesTheProbeOfItsBehavior() throws Throwable {
        RuntimeProbe probe = registerBoth(new BehaviorStructure(Object.class.getMethod("hashCode")));
        // Removal by watcher alone, naming no behavior, still takes a out of the hashCode probe;
        // the list comparison also fixes the order of b's three records.
        manager.removeStatefulEventWatcher(a);
        fire(probe);
        assertEquals(asList("b event", "b begin 1", "b completed"), seen);
    }
}

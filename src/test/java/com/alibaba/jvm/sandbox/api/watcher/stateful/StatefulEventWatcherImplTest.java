/*
 * Checks StatefulEventWatcherImpl against an inline host that records what it is handed. onWatch
 * passes the host a OnceEventWatchContext holding the watcher, and returns false when the host
 * throws. onUnWatched deletes through the host, with the watcher's own progress, only from the
 * Watched state, and then returns the watcher to Prepare. State also changes by compare-and-set
 * from an expected value or by forceSetState.
 */
package com.alibaba.jvm.sandbox.api.watcher.stateful;

import com.alibaba.jvm.sandbox.RecordingProgress;
import com.alibaba.jvm.sandbox.api.resource.ModuleEventWatcher;
import com.alibaba.jvm.sandbox.api.watcher.EventWatcherContainer;
import com.alibaba.jvm.sandbox.api.watcher.OnceEventWatchContext;
import com.alibaba.jvm.sandbox.api.watcher.stateful.StatefulEventWatcher.State;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StatefulEventWatcherImplTest {

    /**
     * Shared by the host's delete records and by RecordingProgress, so both kinds of call appear
     * in one order.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Set by the host callbacks for the assertions to inspect.
     */
    private EventWatcherContainer watched;
    private ModuleEventWatcher.Progress deletedWith;

    /**
     * The host's part: records what the watcher hands it.
     */
    private final ModuleEventWatcher host = new ModuleEventWatcher() {
        @Override
        public void watch(EventWatcherContainer eventWatcherContainer) {
            watched = eventWatcherContainer;
        }

        @Override
        public void delete(int watchId, Progress progress) {
            calls.add("delete " + watchId);
            deletedWith = progress;
        }
    };

    /**
     * A fresh watcher for each test, wired to the recording host.
     */
    private final StatefulEventWatcherImpl watcher = StatefulEventWatcherImpl.builder().moduleEventWatcher(host).build();

    @Test
    public void watchesThenUnwatchesThroughTheHost() {
        // Each build gets its own watch id, even one built without a host.
        assertNotEquals(watcher.getWatchId(), StatefulEventWatcherImpl.builder().build().getWatchId());
        assertEquals(State.Prepare, watcher.getState());

        assertTrue(watcher.onWatch());
        assertTrue(watched instanceof OnceEventWatchContext);
        // The container holds exactly this watcher.
        assertEquals(singletonList(watcher), watched.listEventWatcher());

        // Only a Watched watcher is deleted from the host.
        watcher.onUnWatched();
        // This host never changes the state, so the watcher is still in Prepare and no delete is
        // made.
        assertTrue(calls.isEmpty());
        watcher.forceSetState(State.Watched);
        watcher.onUnWatched();
        assertEquals(singletonList("delete " + watcher.getWatchId()), calls);
        // The host receives the watcher's own progress object.
        assertSame(watcher.getProgress(), deletedWith);
        // After the delete, the watcher is back in Prepare and can be watched again.
        assertEquals(State.Prepare, watcher.getState());
    }

    @Test
    public void onWatchIsFalseWhenTheHostThrows() {
        ModuleEventWatcher failing = new ModuleEventWatcher() {
            @Override
            public void watch(EventWatcherContainer eventWatcherContainer) {
                throw new IllegalStateException("host refused");
            }

            @Override
            public void delete(int watchId, Progress progress) {
            }
        };
        // The host's exception is caught inside onWatch and reported as false rather than thrown.
        assertFalse(StatefulEventWatcherImpl.builder().moduleEventWatcher(failing).build().onWatch());
    }

    @Test
    public void progressJoinsAndStateMovesOnlyFromTheExpectedState() {
        // withProgress returns the watcher for chaining, and the watcher's progress forwards begin
        // to the one just joined.
        assertSame(watcher, watcher.withProgress(new RecordingProgress(calls, "p")));
        watcher.getProgress().begin(4);
        assertEquals(singletonList("p begin 4"), calls);

        // The expected state does not match, so the call fails and the state stays Prepare.
        assertFalse(watcher.compareAndSetState(State.Watched, State.Watching));
        assertEquals(State.Prepare, watcher.getState());
        assertTrue(watcher.compareAndSetState(State.Prepare, State.Watching));
        assertEquals(State.Watching, watcher.getState());
    }
}

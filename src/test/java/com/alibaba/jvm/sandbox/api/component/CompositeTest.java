/*
 * Checks the three composites in this package against a shared list of what each part saw.
 * Listeners and watch callbacks run in insertion order, and the first throw stops the walk and
 * reaches the caller unchanged. clear lets an AdviceAdapterListener clean up before it is removed.
 * A composite progress forwards each call to its progresses in order, and a cancellation ends only
 * that one call.
 */
package com.alibaba.jvm.sandbox.api.component;

import com.alibaba.jvm.sandbox.RecordingProgress;
import com.alibaba.jvm.sandbox.api.event.Event;
import com.alibaba.jvm.sandbox.api.listener.ext.AdviceAdapterListener;
import com.alibaba.jvm.sandbox.api.resource.ProgressCancelledException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class CompositeTest {

    /**
     * JUnit builds a new instance for each test method, so every test starts with an empty list.
     */
    private final List<String> seen = new ArrayList<>();

    @Test
    public void listenerDeliversInListOrderUntilAThrowReachesTheCaller() throws Throwable {
        CompositeEventListener composite = new CompositeEventListener();
        composite.add(event -> seen.add("first"));
        // Added through addEventListener rather than the List method, yet it still takes second
        // place in the walk.
        composite.addEventListener(event -> {
            throw new IllegalStateException("stop");
        });
        composite.add(event -> seen.add("third"));
        try {
            composite.onEvent(new Event());
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("stop", expected.getMessage());
        }
        // The throw from the second listener keeps "third" from ever running.
        assertEquals(singletonList("first"), seen);

        // The List view edits the same listeners that onEvent walks.
        assertEquals(3, composite.size());
        // Removes the throwing listener by index. The next event reaches first and third,
        // appending to the earlier "first".
        composite.remove(1);
        composite.onEvent(new Event());
        assertEquals(asList("first", "first", "third"), seen);
    }

    @Test
    public void clearTellsAdviceAdapterListenersBeforeDroppingThem() {
        CompositeEventListener composite = new CompositeEventListener();
        composite.add(event -> seen.add("event"));
        composite.add(new AdviceAdapterListener() {
            @Override
            public void onEvent(Event event) {
            }

            @Override
            public void clear() {
                seen.add("cleared");
            }
        });
        // The plain listener is dropped without being called, so "cleared" is the only entry.
        composite.clear();
        assertEquals(singletonList("cleared"), seen);
        assertTrue(composite.isEmpty());
    }

    @Test
    public void progressReachesEveryProgressUntilOneCancels() throws ProgressCancelledException {
        CompositeProgress composite = new CompositeProgress();
        RecordingProgress a = new RecordingProgress(seen, "a");
        composite.addProgress(a);
        composite.addProgress(new RecordingProgress(seen, "b"));
        // Reaches a, then b, with the same total.
        composite.begin(2);
        composite.progressOnFailed(String.class, 0, new Error());
        // Once a cancels, b never sees this success, and the exception leaves the composite.
        a.cancel = true;
        try {
            composite.progressOnSuccess(String.class, 1);
            fail();
        } catch (ProgressCancelledException expected) {
        }
        // finish still reaches both progresses after the cancellation, so the composite keeps no
        // cancelled state.
        composite.finish(1, 3);
        assertEquals(asList("a begin 2", "b begin 2", "a failed String 0", "b failed String 0",
                "a success String 1", "a finish 1 3", "b finish 1 3"), seen);
    }

    @Test
    public void watchCallbackStopsAtTheFirstThrow() throws Throwable {
        CompositeWatchCallback composite = new CompositeWatchCallback();
        composite.addWatchCallback(() -> seen.add("first"));
        composite.addWatchCallback(() -> {
            throw new IOException("stop");
        });
        composite.addWatchCallback(() -> seen.add("third"));
        try {
            // The checked IOException passes out as is, after "first" and before "third".
            composite.watchCompleted();
            fail();
        } catch (IOException expected) {
            assertEquals("stop", expected.getMessage());
        }
        assertEquals(singletonList("first"), seen);
    }
}

/*
 * Lombok-built watcher whose state sits in an AtomicReference starting at Prepare, with a
 * per-instance watch id from Spy.nextSequence() and default composite listener, progress and
 * callback objects. onWatch wraps this watcher in a new OnceEventWatchContext and hands it to the
 * module event watcher. onUnWatched deletes by watch id only while moving the state from Watched
 * to Prepare. Nothing here sets Watching or Watched, so callers must move the state with
 * forceSetState or compareAndSetState.
 */
package com.alibaba.jvm.sandbox.api.watcher.stateful;

import com.alibaba.jvm.sandbox.api.component.CompositeEventListener;
import com.alibaba.jvm.sandbox.api.component.CompositeProgress;
import com.alibaba.jvm.sandbox.api.component.CompositeWatchCallback;
import com.alibaba.jvm.sandbox.api.listener.ext.EventWatchBuilder;
import com.alibaba.jvm.sandbox.api.resource.ModuleEventWatcher;
import com.alibaba.jvm.sandbox.api.watcher.OnceEventWatchContext;
import com.alibaba.jvm.sandbox.api.watcher.condition.EventWatcherCondition;

import java.com.alibaba.jvm.sandbox.spy.Spy;
import java.util.concurrent.atomic.AtomicReference;

@lombok.Builder
public class StatefulEventWatcherImpl implements StatefulEventWatcher {
    /**
     * Builder.Default keeps these initializers when the builder is used; without it, the builder
     * would leave the fields null.
     */
    @lombok.Builder.Default
    private AtomicReference<State> state = new AtomicReference<>(State.Prepare);
    @lombok.Getter
    @lombok.Builder.Default
    private final int watchId = Spy.nextSequence();
    @lombok.Getter
    private final ModuleEventWatcher moduleEventWatcher;
    @lombok.Getter
    private final EventWatcherCondition eventWatcherCondition;

    @lombok.Getter
    @lombok.Builder.Default
    private final CompositeEventListener eventListener = new CompositeEventListener();
    @lombok.Getter
    @lombok.Builder.Default
    private final CompositeProgress progress = new CompositeProgress();
    @lombok.Getter
    @lombok.Builder.Default
    private final CompositeWatchCallback watchCallback = new CompositeWatchCallback();

    @Override
    public boolean onWatch() {
        // Any Throwable, including Errors, is printed and reported as false, so callers must check
        // the return value.
        try {
            final OnceEventWatchContext onceEventWatchContext = new OnceEventWatchContext(moduleEventWatcher);
            onceEventWatchContext.addEventWatcher(this);
            moduleEventWatcher.watch(onceEventWatchContext);
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
    }

    @Override
    public EventWatchBuilder.IBuildingForUnWatching withProgress(final ModuleEventWatcher.Progress progress) {
        // Progress objects accumulate in one composite, and that same composite is passed to
        // delete when unwatching.
        this.progress.addProgress(progress);
        return this;
    }

    @Override
    public void onUnWatched() {
        // Only one caller can win this transition, so delete runs at most once per Watched period;
        // in Prepare or Watching nothing is deleted.
        if (state.compareAndSet(State.Watched, State.Prepare)) {
            moduleEventWatcher.delete(this.watchId, this.progress);
        }
    }

    @Override
    public State getState() {
        return state.get();
    }

    @Override
    public void forceSetState(final State update) {
        // Overwrites the state without checking the current value, unlike compareAndSetState.
        state.set(update);
    }

    @Override
    public boolean compareAndSetState(final State expect, final State update) {
        return state.compareAndSet(expect, update);
    }
}

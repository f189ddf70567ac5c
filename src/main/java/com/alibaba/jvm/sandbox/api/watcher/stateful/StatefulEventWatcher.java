/*
 * Extends EventWatcher with a three-state lifecycle (Prepare, Watching, Watched) and with access
 * to its match condition and composite progress, callback and listener objects. forceSetState
 * overwrites the state, while compareAndSetState changes it only when the current state matches
 * the expected one.
 */
package com.alibaba.jvm.sandbox.api.watcher.stateful;

import com.alibaba.jvm.sandbox.api.component.CompositeEventListener;
import com.alibaba.jvm.sandbox.api.component.CompositeProgress;
import com.alibaba.jvm.sandbox.api.component.CompositeWatchCallback;
import com.alibaba.jvm.sandbox.api.listener.ext.EventWatcher;
import com.alibaba.jvm.sandbox.api.watcher.condition.EventWatcherCondition;

public interface StatefulEventWatcher extends EventWatcher {
    enum State {
        Prepare,
        Watching,
        Watched
    }

    State getState();

    void forceSetState(State update);

    boolean compareAndSetState(State expect, State update);

    EventWatcherCondition getEventWatcherCondition();

    CompositeProgress getProgress();

    CompositeWatchCallback getWatchCallback();

    CompositeEventListener getEventListener();

    boolean onWatch();
}

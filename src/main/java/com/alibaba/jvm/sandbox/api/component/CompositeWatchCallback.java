/*
 * Acts as one WatchCallback that runs each registered callback's watchCompleted in registration
 * order; members live in a copy-on-write list so registration can change concurrently.
 */
package com.alibaba.jvm.sandbox.api.component;

import com.alibaba.jvm.sandbox.api.resource.ModuleEventWatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CompositeWatchCallback implements ModuleEventWatcher.WatchCallback {

    private List<ModuleEventWatcher.WatchCallback> watchCallbacks = new CopyOnWriteArrayList<ModuleEventWatcher.WatchCallback>();

    public void addWatchCallback(ModuleEventWatcher.WatchCallback watchCallback) {
        watchCallbacks.add(watchCallback);
    }

    public boolean removeWatchCallback(ModuleEventWatcher.WatchCallback watchCallback) {
        return watchCallbacks.remove(watchCallback);
    }

    @Override
    public void watchCompleted() throws Throwable {
        // The first Throwable stops the loop, so later callbacks are not notified and the error
        // reaches the caller.
        for (final ModuleEventWatcher.WatchCallback watchCallback : watchCallbacks) {
            watchCallback.watchCompleted();
        }
    }

}

/*
 * Relays each progress callback of a watch run to every registered Progress, in the order they
 * were added, passing the arguments unchanged. The members sit in a copy-on-write list, so they
 * can be added or removed while a run is reporting.
 */
package com.alibaba.jvm.sandbox.api.component;

import com.alibaba.jvm.sandbox.api.resource.ModuleEventWatcher;
import com.alibaba.jvm.sandbox.api.resource.ProgressCancelledException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CompositeProgress implements ModuleEventWatcher.Progress {

    private List<ModuleEventWatcher.Progress> progresses = new CopyOnWriteArrayList<ModuleEventWatcher.Progress>();

    public void addProgress(ModuleEventWatcher.Progress progress) {
        progresses.add(progress);
    }

    public boolean removeProgress(ModuleEventWatcher.Progress progress) {
        return progresses.remove(progress);
    }

    @Override
    public void begin(final int total) {
        // Every member receives the same total.
        for (final ModuleEventWatcher.Progress eventListener : progresses) {
            eventListener.begin(total);
        }
    }

    @Override
    public void progressOnSuccess(Class<?> clazz, int index) throws ProgressCancelledException {
        // If a member throws ProgressCancelledException the loop ends there: members after it do
        // not hear about this class and the exception reaches the caller.
        for (final ModuleEventWatcher.Progress eventListener : progresses) {
            eventListener.progressOnSuccess(clazz, index);
        }
    }

    @Override
    public void progressOnFailed(Class<?> clazz, int index, Throwable cause) throws ProgressCancelledException {
        for (final ModuleEventWatcher.Progress eventListener : progresses) {
            eventListener.progressOnFailed(clazz, index, cause);
        }
    }

    @Override
    public void finish(int cCnt, int mCnt) {
        for (final ModuleEventWatcher.Progress eventListener : progresses) {
            eventListener.finish(cCnt, mCnt);
        }
    }

}

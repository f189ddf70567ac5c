/*
 * A test Progress that appends one line per call to a list shared with the test, each line
 * starting with this instance's name. Several instances writing to one list therefore show the
 * order in which a composite reached them. Setting cancel makes progressOnSuccess throw after it
 * has recorded the call.
 */
package com.alibaba.jvm.sandbox;

import com.alibaba.jvm.sandbox.api.resource.ModuleEventWatcher;
import com.alibaba.jvm.sandbox.api.resource.ProgressCancelledException;

import java.util.List;

/**
 * Writes each call, prefixed by its name, to a shared list; cancels on success when told to.
 */
public class RecordingProgress implements ModuleEventWatcher.Progress {
    private final List<String> calls;
    private final String name;
    public boolean cancel;

    public RecordingProgress(List<String> calls, String name) {
        this.calls = calls;
        this.name = name;
    }

    @Override
    public void begin(int total) {
        calls.add(name + " begin " + total);
    }

    @Override
    public void progressOnSuccess(Class<?> clazz, int index) throws ProgressCancelledException {
        // The call is recorded before the cancel check, so the call that cancels still appears,
        // for example "a success String 1".
        calls.add(name + " success " + clazz.getSimpleName() + " " + index);
        if (cancel) {
            throw new ProgressCancelledException();
        }
    }

    @Override
    public void progressOnFailed(Class<?> clazz, int index, Throwable cause) {
        // Never cancels, whatever the cancel flag says.
        calls.add(name + " failed " + clazz.getSimpleName() + " " + index);
    }

    @Override
    public void finish(int cCnt, int mCnt) {
        calls.add(name + " finish " + cCnt + " " + mCnt);
    }
}

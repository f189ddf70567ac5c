/*
 * Joins every watcher registered on one behavior into one runtime handler. Each registration
 * appends the watcher to a list, adds its event listener, progress and watch callback to three
 * composite objects, and records its watch id on the weak reference, so a single call on a
 * composite reaches every watcher. Removal by watch id undoes the same four steps. Two probes
 * compare equal when their weak references share a sign code.
 */
package com.alibaba.jvm.sandbox.core.runtime;

import com.alibaba.jvm.sandbox.api.component.CompositeEventListener;
import com.alibaba.jvm.sandbox.api.component.CompositeProgress;
import com.alibaba.jvm.sandbox.api.component.CompositeWatchCallback;
import com.alibaba.jvm.sandbox.api.resource.ModuleEventWatcher;
import com.alibaba.jvm.sandbox.api.watcher.stateful.StatefulEventWatcher;
import com.alibaba.jvm.sandbox.core.util.matcher.structure.BehaviorStructure;

import java.lang.ref.ReferenceQueue;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.apache.commons.collections.CollectionUtils;

/**
 * 某个方法被多个watch时，对应的真实的watcher
 *
 */
@Getter
@EqualsAndHashCode(of = "behaviorStructureWeakReference")
public class RuntimeProbe {

    /**
     * 当前方法的弱引用
     */
    private final BehaviorStructureWeakReference behaviorStructureWeakReference;

    /**
     * 当前方法上注册的监控切面
     */
    private List<StatefulEventWatcher> statefulEventWatchers;

    /**
     * 多个拦截器对应的观察回调
     */
    private CompositeWatchCallback watchCallback;

    /**
     * 多个拦截器对应的进度回调
     */
    private CompositeProgress progress;

    /**
     * 多个拦截器对应的事件监听
     */
    private CompositeEventListener eventListener;

    /**
     * 创建多重拦截器的探针
     *
     * @param behaviorStructure 方法结构信息
     * @param queue             弱引用队列
     */
    public RuntimeProbe(BehaviorStructure behaviorStructure, ReferenceQueue<BehaviorStructure> queue) {
        // The structure is held only weakly, so the probe does not keep it reachable; the queue
        // comes from the owner.
        this.behaviorStructureWeakReference = new BehaviorStructureWeakReference(behaviorStructure, queue);
        // Copy-on-write lets removal iterate this list while other threads register or remove
        // watchers, without a ConcurrentModificationException.
        this.statefulEventWatchers = new CopyOnWriteArrayList<>();
        this.eventListener = new CompositeEventListener();
        this.progress = new CompositeProgress();
        this.watchCallback = new CompositeWatchCallback();
    }

    /**
     * 注册新的监控
     *
     * @param statefulEventWatcher 监控切面
     */
    public void registerStatefulEventWatcher(StatefulEventWatcher statefulEventWatcher) {
        // Null watchers are silently ignored.
        if (null != statefulEventWatcher) {
            this.statefulEventWatchers.add(statefulEventWatcher);
            this.eventListener.addEventListener(statefulEventWatcher.getEventListener());
            this.progress.addProgress(statefulEventWatcher.getProgress());
            this.watchCallback.addWatchCallback(statefulEventWatcher.getWatchCallback());
            this.behaviorStructureWeakReference.addWatchId(statefulEventWatcher.getWatchId());
        }
    }

    /**
     * 移除某个监控
     *
     * @param watchId 监控切面对应的watchId
     */
    public void removeStatefulEventWatcher(int watchId) {
        // The id leaves the weak reference even when no watcher in the list carries it.
        this.behaviorStructureWeakReference.removeWatchId(watchId);
        StatefulEventWatcher shouldRemove = null;
        // Only the first watcher with a matching id is removed; the same listener, progress and
        // callback objects it contributed are then taken out of the composites.
        for (StatefulEventWatcher eventWatcher : statefulEventWatchers) {
            if (eventWatcher.getWatchId() == watchId) {
                shouldRemove = eventWatcher;
                break;
            }
        }
        if (null != shouldRemove) {
            this.statefulEventWatchers.remove(shouldRemove);
            this.eventListener.removeEventListener(shouldRemove.getEventListener());
            this.progress.removeProgress(shouldRemove.getProgress());
            this.watchCallback.removeWatchCallback(shouldRemove.getWatchCallback());
        }
    }

    /**
     * 注册多个监控切面
     *
     * @param searchStatefulEventWatchers 匹配的监控切面
     */
    public void registerStatefulEventWatchers(Collection<StatefulEventWatcher> searchStatefulEventWatchers) {
        // A null or empty collection registers nothing.
        if (CollectionUtils.isNotEmpty(searchStatefulEventWatchers)) {
            for (StatefulEventWatcher search : searchStatefulEventWatchers) {
                registerStatefulEventWatcher(search);
            }
        }
    }

    public CompositeEventListener getEventListener() {
        return this.eventListener;
    }

    /**
     * 弱引用的signature
     *
     * @return signature
     */
    public String signature() {
        // Read from the copy kept on the weak reference, so it is still available after the
        // structure is collected.
        return this.behaviorStructureWeakReference.getSignCode();
    }

    /**
     * Exposes the composite under the API interface type.
     */
    public ModuleEventWatcher.WatchCallback getWatchCallback() {
        return this.watchCallback;
    }

    public ModuleEventWatcher.Progress getProgress() {
        return this.progress;
    }
}

/*
 * Indexes runtime probes two ways: by behavior sign code, one probe per method, and by watch id,
 * the probes each watch is attached to. Registration finds or creates the probe for a method and
 * adds the watchers to both indexes; removal walks the watch-id index, detaches each watcher and
 * drops any probe left with no watchers. Both maps accept concurrent calls.
 */
package com.alibaba.jvm.sandbox.core.runtime;

import com.alibaba.jvm.sandbox.api.watcher.stateful.StatefulEventWatcher;
import com.alibaba.jvm.sandbox.core.util.matcher.structure.BehaviorStructure;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import java.lang.ref.ReferenceQueue;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.NonNull;

import org.apache.commons.collections.CollectionUtils;

/**
 * 管理可监控方法探针信息
 *
 */
public class RuntimeProbeManager {

    /**
     * One probe per sign code; putIfAbsent during registration keeps a single probe per method
     * under concurrent creation.
     */
    private final ConcurrentHashMap<String, RuntimeProbe> sig2RuntimeProbe = new ConcurrentHashMap<>();
    /**
     * Synchronized, so like the map above it is safe for concurrent register and remove calls.
     */
    private final SetMultimap<Integer, RuntimeProbe> watcherId2RuntimeProbes
            = Multimaps.synchronizedSetMultimap(HashMultimap.<Integer, RuntimeProbe>create());
    // 方法结构弱引用对应的引用队列
    private final ReferenceQueue<BehaviorStructure> behaviorStructureReferenceQueue = new ReferenceQueue<>();

    /**
     * 通过signCode获取RuntimeProbe
     *
     * @param signCode sign code
     */
    public RuntimeProbe getRuntimeProbe(String signCode) {
        cleanUpReference();
        // A null sign code returns null before reaching the map, since ConcurrentHashMap rejects
        // null keys.
        if (null == signCode) {
            return null;
        }
        return sig2RuntimeProbe.get(signCode);
    }

    /**
     * get all runtimeProbes
     */
    public Set<RuntimeProbe> runtimeProbeSet() {
        // Returns a snapshot copy, so callers may iterate or modify it without touching the map.
        return Sets.newHashSet(sig2RuntimeProbe.values());
    }

    /**
     * 注册某个方法绑定的监控
     *
     * @param behaviorStructure    方法结构
     * @param statefulEventWatcher 拦截器
     */
    public void registerStatefulEventWatcher(BehaviorStructure behaviorStructure,
                                             StatefulEventWatcher statefulEventWatcher) {
        registerStatefulEventWatchers(behaviorStructure, Sets.newHashSet(statefulEventWatcher));
    }

    /**
     * 注册多个监控切面
     *
     * @param behaviorStructure    方法描述
     * @param statefulEventWatchers 监控切面
     */
    public RuntimeProbe registerStatefulEventWatchers(@NonNull BehaviorStructure behaviorStructure,
                                                      @NonNull Set<StatefulEventWatcher> statefulEventWatchers) {
        cleanUpReference();
        // An empty set creates no probe and yields null, so callers must check the result.
        if (statefulEventWatchers.isEmpty()) {
            return null;
        }

        String signCode = behaviorStructure.getSignCode();
        // create or get
        RuntimeProbe runtimeProbe = sig2RuntimeProbe.get(signCode);
        if (null == runtimeProbe) {
            runtimeProbe = new RuntimeProbe(behaviorStructure, behaviorStructureReferenceQueue);
            // If another thread stored a probe for this sign code between the get and here, that
            // probe wins and the new one is dropped, so all watchers land on one probe.
            RuntimeProbe before = sig2RuntimeProbe.putIfAbsent(signCode, runtimeProbe);
            if (null != before) {// before changed
                runtimeProbe = before;
            }
        }

        runtimeProbe.registerStatefulEventWatchers(statefulEventWatchers);

        for (StatefulEventWatcher statefulEventWatcher : statefulEventWatchers) {
            // Probes are equal by sign code, so a watch id registered twice on the same method
            // keeps one entry in its set.
            this.watcherId2RuntimeProbes.put(statefulEventWatcher.getWatchId(), runtimeProbe);
        }
        return runtimeProbe;
    }

    /**
     * 取消某个自定义拦截器的监控
     *
     * @param eventWatcher 监控切面
     */
    public void removeStatefulEventWatcher(StatefulEventWatcher eventWatcher) {
        // Wraps the watcher in a one-element set; the probes that became empty are not returned to
        // the caller.
        removeStatefulEventWatchers(Sets.newHashSet(eventWatcher));
    }

    /**
     * 取消多个自定义拦截器的监控
     *
     * @param statefulEventWatchers 监控切面
     * @return 返回所有被移除的RuntimeProbe
     */
    public Set<RuntimeProbe> removeStatefulEventWatchers(@NonNull Set<StatefulEventWatcher> statefulEventWatchers) {
        cleanUpReference();
        if (statefulEventWatchers.isEmpty()) {
            return Collections.emptySet();
        }
        Set<RuntimeProbe> ret = Sets.newHashSet();
        for (StatefulEventWatcher eventWatcher : statefulEventWatchers) {
            int watchId = eventWatcher.getWatchId();
            // removeAll
            Set<RuntimeProbe> runtimeProbes = watcherId2RuntimeProbes.removeAll(watchId);
            // Ids never registered, or already removed, are skipped.
            if (CollectionUtils.isEmpty(runtimeProbes)) {
                continue;
            }
            for (RuntimeProbe runtimeProbe : runtimeProbes) {
                runtimeProbe.removeStatefulEventWatcher(watchId);
                // Example: watch 7 is on methods A and B, and watch 9 is also on A; removing 7
                // leaves A with watcher 9, so A stays, while B becomes empty, leaves the sign-code
                // map and is returned.
                if (runtimeProbe.getStatefulEventWatchers().isEmpty()) {
                    sig2RuntimeProbe.remove(runtimeProbe.signature());
                    ret.add(runtimeProbe);
                }
            }
        }

        return ret;
    }

    // 清理弱引用，目前为空实现
    private void cleanUpReference() {
    }
}

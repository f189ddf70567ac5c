/*
 * Weak reference to a behavior structure that is put on the given queue once the structure is
 * collected, carrying the structure's sign code and the ids of the watches attached to it;
 * equality and hash use the sign code alone.
 */
package com.alibaba.jvm.sandbox.core.runtime;

import com.alibaba.jvm.sandbox.core.util.matcher.structure.BehaviorStructure;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.eclipse.jetty.util.ConcurrentHashSet;

/**
 * 可监控方法的弱引用
 *
 */

@Getter
@EqualsAndHashCode(of = "signCode")
public class BehaviorStructureWeakReference extends WeakReference<BehaviorStructure> {

    /**
     * Copied at construction so equality and hashing still work after the referent has been
     * cleared.
     */
    private final String signCode;
    /**
     * 哪些watchId在监控哪些method，用于remove方法使用
     */
    private final Set<Integer> watchIds = new ConcurrentHashSet<>();

    public BehaviorStructureWeakReference(BehaviorStructure referent, ReferenceQueue<BehaviorStructure> q) {
        super(referent, q);
        this.signCode = referent.getSignCode();
    }

    /**
     * add watchId
     */
    public void addWatchId(int watchId) {
        watchIds.add(watchId);
    }

    /**
     * remove watchId
     *
     * @param watchId ID
     */
    public void removeWatchId(int watchId) {
        watchIds.remove(watchId);
    }
}

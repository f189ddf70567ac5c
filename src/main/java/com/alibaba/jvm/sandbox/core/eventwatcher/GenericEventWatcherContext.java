/*
 * Stores stateful event watchers by watch id and keeps an inverted index, so that a queried class
 * and its behaviors can be matched back to the watchers whose conditions cover them. Adding a
 * watcher puts it in the id map and then files one behavior indexer per behavior condition in a
 * composite class indexer, under the watcher's class condition. Queries walk that index under the
 * read lock and keep only ids still in the map. Adds and removes take the write lock, while
 * listing and lookup read the concurrent map directly.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher;

import com.alibaba.jvm.sandbox.api.listener.EventListener;
import com.alibaba.jvm.sandbox.api.watcher.EventWatcherContainer;
import com.alibaba.jvm.sandbox.api.watcher.condition.BehaviorCondition;
import com.alibaba.jvm.sandbox.api.watcher.condition.ClassCondition;
import com.alibaba.jvm.sandbox.api.watcher.condition.EventWatcherCondition;
import com.alibaba.jvm.sandbox.api.watcher.condition.EventWatcherConditions;
import com.alibaba.jvm.sandbox.api.watcher.stateful.StatefulEventWatcher;
import com.alibaba.jvm.sandbox.core.eventwatcher.indexer.classindexer.ClassIndexer;
import com.alibaba.jvm.sandbox.core.eventwatcher.indexer.classindexer.CompositeClassIndexer;
import com.alibaba.jvm.sandbox.core.eventwatcher.indexer.methodindexer.BehaviorIndexer;
import com.alibaba.jvm.sandbox.core.eventwatcher.indexer.methodindexer.MethodIndexerFactory;
import com.alibaba.jvm.sandbox.core.eventwatcher.query.Query;
import com.alibaba.jvm.sandbox.core.eventwatcher.query.StructureQuery;
import com.alibaba.jvm.sandbox.core.util.matcher.structure.BehaviorStructure;
import com.alibaba.jvm.sandbox.core.util.matcher.structure.ClassStructure;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.SetMultimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import lombok.NonNull;

import org.apache.commons.collections.CollectionUtils;

/**
 * 事件观察者上下文
 */
public class GenericEventWatcherContext implements EventWatcherContext {

    /**
     * Every select ignores an index hit whose id is absent here, so index entries left behind
     * after a removal are not returned.
     */
    private final ConcurrentHashMap<Integer, StatefulEventWatcher> id2EventWatcherMap
            = new ConcurrentHashMap<Integer, StatefulEventWatcher>();

    private final MethodIndexerFactory methodIndexerFactory;
    /**
     * Within this class, entries are added per behavior condition but dropped only per class
     * condition, never per watcher id.
     */
    private final ClassIndexer classIndexer = new CompositeClassIndexer();
    /**
     * The read side guards queries over the index, and the write side serializes index building
     * and removal, so a query does not run while the index is changing.
     */
    private final ReentrantReadWriteLock readWriteLock;

    public GenericEventWatcherContext() {
        this.methodIndexerFactory = new MethodIndexerFactory();
        this.readWriteLock = new ReentrantReadWriteLock();
    }

    /**
     * Seeds the context through the same path as later additions, so each watcher is indexed as it
     * is stored.
     */
    public GenericEventWatcherContext(EventWatcherContainer eventWatcherContainer) {
        this.methodIndexerFactory = new MethodIndexerFactory();
        this.readWriteLock = new ReentrantReadWriteLock();
        addEventWatchersThenGetUnwatchedWatchers(eventWatcherContainer);
    }

    /**
     * Only a StructureQuery is handled, and any other query yields an empty list. Ids from every
     * matched behavior go into a set, so a watcher hit by several behaviors appears once, and the
     * list order follows the hash set.
     */
    @Override
    public List<StatefulEventWatcher> selectEventWatchers(final Query query) {
        readWriteLock.readLock().lock();
        try {
            if (query instanceof StructureQuery) {
                final Set<StatefulEventWatcher> results = new HashSet<StatefulEventWatcher>();
                for (Integer id : selectEventWatcherIds((StructureQuery) query).values()) {
                    if (id2EventWatcherMap.containsKey(id)) {
                        results.add(id2EventWatcherMap.get(id));
                    }
                }
                return new ArrayList<StatefulEventWatcher>(results);
            }
            return Collections.emptyList();
        } finally {
            readWriteLock.readLock().unlock();
        }
    }

    /**
     * For a StructureQuery this returns the raw behavior-to-id mapping; any other query type gets
     * a new empty multimap.
     */
    @Override
    public SetMultimap<BehaviorStructure, Integer> selectBehaviorStructure(final Query query) {
        readWriteLock.readLock().lock();
        try {
            if (query instanceof StructureQuery) {
                return selectEventWatcherIds((StructureQuery) query);
            }
            return HashMultimap.create();
        } finally {
            readWriteLock.readLock().unlock();
        }
    }

    // 选择出合适的事件观察者ID列表
    private SetMultimap<BehaviorStructure, Integer> selectEventWatcherIds(final StructureQuery structureQuery) {
        final ClassStructure classStructure = structureQuery.getClassStructure();
        // When no behavior indexer is found for the class, the behaviors are not scanned at all;
        // CollectionUtils.isEmpty also treats a null set as empty.
        final Set<BehaviorIndexer> behaviorIndexers = classIndexer.index(classStructure);
        final SetMultimap<BehaviorStructure, Integer> results = HashMultimap.create();
        if (CollectionUtils.isEmpty(behaviorIndexers)) {
            return results;
        }

        final List<BehaviorStructure> behaviorStructures = structureQuery.getBehaviorStructures();
        // Each behavior is tested against every indexer found for the class, so the cost is
        // behaviors times indexers; a result of foo -> {3, 7} means watchers 3 and 7 both cover
        // foo.
        for (BehaviorStructure behaviorStructure : behaviorStructures) {
            for (BehaviorIndexer indexer : behaviorIndexers) {
                // Each behavior collects the ids of every indexer that matches it, except ids whose
                // watcher has left the map; a behavior with no hits gets no key.
                for (Integer id : indexer.index(behaviorStructure)) {
                    if (id2EventWatcherMap.containsKey(id)) {
                        results.put(behaviorStructure, id);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Each behavior condition gets its own indexer tagged with the same watcher id, so a watcher
     * with two behavior conditions leaves two entries under one class condition.
     */
    private void buildInvertIndex(final Integer id, final EventWatcherConditions eventWatcherConditions) {
        final ClassCondition classCondition = eventWatcherConditions.getClassCondition();
        final List<BehaviorCondition> behaviorConditions = eventWatcherConditions.getBehaviorConditions();
        for (BehaviorCondition behaviorCondition : behaviorConditions) {
            final BehaviorIndexer behaviorIndexer = methodIndexerFactory.createMethodIndexer(classCondition, behaviorCondition, id);
            classIndexer.createIndex(classCondition, behaviorIndexer);
        }
    }

    /**
     * Returns a copy of the current map values, read without taking the lock.
     */
    @Override
    public List<StatefulEventWatcher> listEventWatcher() {
        return new ArrayList<StatefulEventWatcher>(id2EventWatcherMap.values());
    }

    /**
     * Waits up to ten minutes for the write lock. If it times out or is interrupted, the watcher
     * is neither stored nor indexed, and the caller is not told. An existing id has its stored
     * watcher replaced and its index entries built again.
     */
    @Override
    public void addEventWatcher(@NonNull StatefulEventWatcher eventWatcher) {
        try {
            if (readWriteLock.writeLock().tryLock(10, TimeUnit.MINUTES)) {
                try {
                    // Map and index change together inside the write lock, so a query sees both or
                    // neither.
                    id2EventWatcherMap.put(eventWatcher.getWatchId(), eventWatcher);
                    buildInvertIndex(eventWatcher.getWatchId(), eventWatcher.getEventWatcherCondition());
                } finally {
                    readWriteLock.writeLock().unlock();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Matches by watch id, so any object with the same id removes the stored watcher. Returns true
     * only when something was removed; a lock timeout, an interruption or an unknown id all give
     * false.
     */
    @Override
    public boolean removeEventWatcher(final StatefulEventWatcher eventWatcher) {
        try {
            if (readWriteLock.writeLock().tryLock(10, TimeUnit.MINUTES)) {
                StatefulEventWatcher removed;
                try {
                    removed = id2EventWatcherMap.remove(eventWatcher.getWatchId());
                    if (removed != null) {
                        final ClassCondition classCondition = removed.getEventWatcherCondition().getClassCondition();
                        // The index is dropped by class condition, so it stays while another
                        // watcher still shares that condition.
                        boolean shared = false;
                        // The scan runs after the removal, so the removed watcher is not counted;
                        // a condition shared by ids 4 and 9 keeps its index when 4 is removed.
                        for (StatefulEventWatcher watcher : id2EventWatcherMap.values()) {
                            shared |= classCondition.equals(watcher.getEventWatcherCondition().getClassCondition());
                        }
                        if (!shared) {
                            classIndexer.removeIndex(classCondition);
                        }
                    }
                } finally {
                    readWriteLock.writeLock().unlock();
                }
                return removed != null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 建立倒排索引
    private void buildInvertIndex(final Integer id, final EventWatcherCondition eventWatcherCondition) {
        // Wraps the single behavior condition into an EventWatcherConditions, so both overloads
        // share one indexing path.
        buildInvertIndex(id, EventWatcherConditions.builder()
                .classCondition(eventWatcherCondition.getClassCondition())
                .behaviorCondition(eventWatcherCondition.getBehaviorCondition())
                .build());
    }

    /**
     * Each watcher takes and releases the write lock separately, so queries may run between
     * additions and see part of the batch.
     */
    @Override
    public void addEventWatchers(final Collection<StatefulEventWatcher> eventWatchers) {
        for (StatefulEventWatcher eventWatcher : eventWatchers) {
            addEventWatcher(eventWatcher);
        }
    }

    /**
     * Returns null for an unknown id, and also when the watcher is removed between the check and
     * the get.
     */
    @Override
    public StatefulEventWatcher getEventWatcher(final int id) {
        if (id2EventWatcherMap.containsKey(id)) {
            return id2EventWatcherMap.get(id);
        }
        return null;
    }

    @Override
    public boolean isEmpty() {
        return id2EventWatcherMap.isEmpty();
    }

    /**
     * Unwatched means in the Prepare state.
     */
    @Override
    public List<StatefulEventWatcher> listUnwatchedEventWatchers() {
        return listEventWatchers(StatefulEventWatcher.State.Prepare);
    }

    /**
     * Reads the map without the lock and returns a fresh list, which is empty when no watcher has
     * the state.
     */
    @Override
    public List<StatefulEventWatcher> listEventWatchers(StatefulEventWatcher.State state) {
        final List<StatefulEventWatcher> results = new ArrayList<StatefulEventWatcher>();
        for (StatefulEventWatcher watcher : id2EventWatcherMap.values()) {
            if (watcher.getState() == state) {
                results.add(watcher);
            }
        }
        return results;
    }

    /**
     * Adds each watcher whose id is not yet present and returns exactly those it passed on, in
     * container order and whatever their state. A later watcher repeating an id from the same
     * container is skipped. The presence check runs before addEventWatcher takes the lock.
     */
    @Override
    public List<StatefulEventWatcher> addEventWatchersThenGetUnwatchedWatchers(EventWatcherContainer eventWatcherContainer) {
        final List<StatefulEventWatcher> results = Lists.newArrayList();
        final List<StatefulEventWatcher> statefulEventWatchers = eventWatcherContainer.listEventWatcher();
        for (StatefulEventWatcher statefulEventWatcher : statefulEventWatchers) {
            int watchId = statefulEventWatcher.getWatchId();
            if (!id2EventWatcherMap.containsKey(watchId)) {
                addEventWatcher(statefulEventWatcher);
                results.add(statefulEventWatcher);
            }
        }
        return results;
    }

    /**
     * Gives one listener per distinct selected watcher, in the order selectEventWatchers returns
     * them; the read lock is held only inside that call.
     */
    @Override
    public List<EventListener> selectEventListener(Query query) {
        final List<StatefulEventWatcher> statefulEventWatchers = selectEventWatchers(query);
        final List<EventListener> results = new ArrayList<EventListener>();
        for (StatefulEventWatcher statefulEventWatcher : statefulEventWatchers) {
            results.add(statefulEventWatcher.getEventListener());
        }
        return results;
    }

}

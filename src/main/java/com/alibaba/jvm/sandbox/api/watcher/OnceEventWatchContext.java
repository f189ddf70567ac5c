/*
 * Holds the watchers that one watch call passes to the host, as a map from watch id to watcher
 * that keeps insertion order. Every lookup, removal and replacement goes through getWatchId, so
 * two watchers that share an id cannot both be held.
 */
package com.alibaba.jvm.sandbox.api.watcher;

import com.alibaba.jvm.sandbox.api.resource.ModuleEventWatcher;
import com.alibaba.jvm.sandbox.api.watcher.stateful.StatefulEventWatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The container one watch call hands to the ModuleEventWatcher: a plain map of watchers keyed by
 * watch id, listed in the order they were added.
 */
public class OnceEventWatchContext implements EventWatcherContainer {

    private final ModuleEventWatcher moduleEventWatcher;
    /**
     * A LinkedHashMap lists watchers in the order they were first added. Re-adding an id replaces
     * the watcher but keeps the old position.
     */
    private final Map<Integer, StatefulEventWatcher> id2EventWatcherMap
            = new LinkedHashMap<Integer, StatefulEventWatcher>();

    public OnceEventWatchContext(ModuleEventWatcher moduleEventWatcher) {
        this.moduleEventWatcher = moduleEventWatcher;
    }

    @Override
    public List<StatefulEventWatcher> listEventWatcher() {
        // Returns a new list each call, so callers may edit it without touching the map.
        return new ArrayList<StatefulEventWatcher>(id2EventWatcherMap.values());
    }

    @Override
    public void addEventWatcher(StatefulEventWatcher eventWatcher) {
        // A watcher whose id is already present replaces the earlier one silently.
        id2EventWatcherMap.put(eventWatcher.getWatchId(), eventWatcher);
    }

    @Override
    public boolean removeEventWatcher(StatefulEventWatcher eventWatcher) {
        // Removes by id, so any watcher holding that id is dropped, even a different object.
        // Returns false when the id was absent.
        return id2EventWatcherMap.remove(eventWatcher.getWatchId()) != null;
    }

    @Override
    public void addEventWatchers(Collection<StatefulEventWatcher> eventWatchers) {
        for (StatefulEventWatcher eventWatcher : eventWatchers) {
            addEventWatcher(eventWatcher);
        }
    }

    @Override
    public StatefulEventWatcher getEventWatcher(int id) {
        return id2EventWatcherMap.get(id);
    }

    @Override
    public boolean isEmpty() {
        return id2EventWatcherMap.isEmpty();
    }
}

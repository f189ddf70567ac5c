/*
 * Fans one event out to an ordered set of listeners while also exposing that set as a full List,
 * so callers can manage members with ordinary list operations. Every List method except clear
 * forwards straight to one copy-on-write list, and onEvent walks that list in insertion order.
 * Because each change copies the array, listeners can be added or removed from other threads, or
 * from inside onEvent, without disturbing a dispatch already under way.
 */
package com.alibaba.jvm.sandbox.api.component;

import com.alibaba.jvm.sandbox.api.event.Event;
import com.alibaba.jvm.sandbox.api.listener.EventListener;
import com.alibaba.jvm.sandbox.api.listener.ext.AdviceAdapterListener;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class CompositeEventListener implements EventListener, List<EventListener> {

    /**
     * Copy-on-write means iteration sees a snapshot, so a listener added during onEvent receives
     * only later events, and the iterators handed out here do not support remove.
     */
    private final List<EventListener> eventListeners = new CopyOnWriteArrayList<EventListener>();

    @Override
    public void onEvent(Event event) throws Throwable {
        // Listeners run in list order; if one throws, the loop stops, later listeners miss this
        // event and the Throwable reaches the caller.
        for (final EventListener eventListener : eventListeners) {
            eventListener.onEvent(event);
        }
    }

    public void addEventListener(EventListener eventListener) {
        eventListeners.add(eventListener);
    }

    /**
     * Appends in the given collection's iteration order; duplicates are kept, so a listener added
     * twice runs twice per event.
     */
    public void addEventListeners(Collection<EventListener> eventListeners) {
        this.eventListeners.addAll(eventListeners);
    }

    public boolean removeEventListener(EventListener eventListener) {
        return eventListeners.remove(eventListener);
    }

    @Override
    public int size() {
        return eventListeners.size();
    }

    @Override
    public boolean isEmpty() {
        return eventListeners.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return eventListeners.contains(o);
    }

    @Override
    public Iterator<EventListener> iterator() {
        return eventListeners.iterator();
    }

    @Override
    public Object[] toArray() {
        return eventListeners.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return eventListeners.toArray(a);
    }

    @Override
    public boolean add(EventListener eventListener) {
        return eventListeners.add(eventListener);
    }

    @Override
    public boolean remove(Object o) {
        return eventListeners.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return eventListeners.containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends EventListener> c) {
        return eventListeners.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends EventListener> c) {
        return eventListeners.addAll(index, c);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return eventListeners.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return eventListeners.retainAll(c);
    }

    @Override
    public void clear() {

        // Only clear gives AdviceAdapterListener members a chance to release their own state;
        // remove, removeAll, retainAll and edits through subList drop them without this call.
        for (final EventListener eventListener : eventListeners) {
            if (eventListener instanceof AdviceAdapterListener) {
                ((AdviceAdapterListener) eventListener).clear();
            }
        }

        eventListeners.clear();
    }

    /**
     * Equality is by identity, not contents: two composites holding the same listeners are
     * unequal, and hashCode follows the same rule.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public EventListener get(int index) {
        return eventListeners.get(index);
    }

    @Override
    public EventListener set(int index, EventListener element) {
        return eventListeners.set(index, element);
    }

    @Override
    public void add(int index, EventListener element) {
        eventListeners.add(index, element);
    }

    @Override
    public EventListener remove(int index) {
        return eventListeners.remove(index);
    }

    @Override
    public int indexOf(Object o) {
        return eventListeners.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return eventListeners.lastIndexOf(o);
    }

    @Override
    public ListIterator<EventListener> listIterator() {
        return eventListeners.listIterator();
    }

    @Override
    public ListIterator<EventListener> listIterator(int index) {
        return eventListeners.listIterator(index);
    }

    @Override
    public List<EventListener> subList(int fromIndex, int toIndex) {
        // The view is backed by the composite's list, so changes made through it alter which
        // listeners receive events.
        return eventListeners.subList(fromIndex, toIndex);
    }
}

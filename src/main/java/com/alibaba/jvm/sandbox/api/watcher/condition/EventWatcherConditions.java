/*
 * Pairs one class condition with a list of behavior conditions, the multi-behavior form of the
 * single-condition holder. The nested builder gathers behavior conditions in a lazily created
 * ArrayList through single adds, bulk adds and clearing. build() then takes an immutable snapshot
 * of that list, picked by its size. After construction the lazy-loaded flag and the whole list can
 * still be replaced through setters. Like the single form, equals and hashCode read no fields.
 */
package com.alibaba.jvm.sandbox.api.watcher.condition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class EventWatcherConditions {
    private boolean lazyLoaded;
    private final ClassCondition classCondition;
    /**
     * The list from build() cannot be modified, but setBehaviorConditions may swap in any list,
     * mutable or null.
     */
    private List<BehaviorCondition> behaviorConditions;

    EventWatcherConditions(boolean lazyLoaded, ClassCondition classCondition, List<BehaviorCondition> behaviorConditions) {
        this.lazyLoaded = lazyLoaded;
        this.classCondition = classCondition;
        this.behaviorConditions = behaviorConditions;
    }
    public static EventWatcherConditionsBuilder builder() {
        return new EventWatcherConditionsBuilder();
    }
    public boolean isLazyLoaded() {
        return this.lazyLoaded;
    }
    public ClassCondition getClassCondition() {
        return this.classCondition;
    }
    public List<BehaviorCondition> getBehaviorConditions() {
        return this.behaviorConditions;
    }
    public void setLazyLoaded(final boolean lazyLoaded) {
        this.lazyLoaded = lazyLoaded;
    }
    public void setBehaviorConditions(final List<BehaviorCondition> behaviorConditions) {
        this.behaviorConditions = behaviorConditions;
    }
    @Override
    public String toString() {
        return "EventWatcherConditions(lazyLoaded=" + this.isLazyLoaded() + ", classCondition=" + this.getClassCondition() + ", behaviorConditions=" + this.getBehaviorConditions() + ")";
    }
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof EventWatcherConditions)) return false;
        final EventWatcherConditions other = (EventWatcherConditions)o;
        if (!other.canEqual(this)) return false;
        return true;
    }
    protected boolean canEqual(final Object other) {
        return other instanceof EventWatcherConditions;
    }
    @Override
    public int hashCode() {
        return 1;
    }

    public static class EventWatcherConditionsBuilder {
        private boolean lazyLoaded;
        private ClassCondition classCondition;
        private ArrayList<BehaviorCondition> behaviorConditions;

        EventWatcherConditionsBuilder() {
        }

        public EventWatcherConditionsBuilder lazyLoaded(final boolean lazyLoaded) {
            this.lazyLoaded = lazyLoaded;
            return this;
        }

        public EventWatcherConditionsBuilder classCondition(final ClassCondition classCondition) {
            this.classCondition = classCondition;
            return this;
        }

        /**
         * The list is created on the first add; entries keep call order, and duplicates or nulls
         * are stored as given.
         */
        public EventWatcherConditionsBuilder behaviorCondition(final BehaviorCondition behaviorCondition) {
            if (this.behaviorConditions == null) {
                this.behaviorConditions = new ArrayList<>();
            }
            this.behaviorConditions.add(behaviorCondition);
            return this;
        }

        /**
         * Shares the list with single adds, so mixing both calls appends in order; a null
         * collection fails inside addAll with a NullPointerException.
         */
        public EventWatcherConditionsBuilder behaviorConditions(final Collection<? extends BehaviorCondition> behaviorConditions) {
            if (this.behaviorConditions == null) {
                this.behaviorConditions = new ArrayList<>();
            }
            this.behaviorConditions.addAll(behaviorConditions);
            return this;
        }

        /**
         * Empties the list but keeps it; a builder that never had an add stays null, and both
         * cases build an empty list.
         */
        public EventWatcherConditionsBuilder clearBehaviorConditions() {
            if (this.behaviorConditions != null) {
                this.behaviorConditions.clear();
            }
            return this;
        }

        public EventWatcherConditions build() {
            List<BehaviorCondition> behaviorConditions;
            // A list that was never created counts as size 0. For example, after two
            // behaviorCondition calls the size is 2, so the default branch copies the list into a
            // new ArrayList before wrapping it, and later builder adds cannot leak into the built
            // object.
            switch (this.behaviorConditions == null ? 0 : this.behaviorConditions.size()) {
                case 0:
                    behaviorConditions = Collections.emptyList();
                    break;
                case 1:
                    // Holds the single element itself, not the builder's list, so later builder
                    // changes do not reach it.
                    behaviorConditions = Collections.singletonList(this.behaviorConditions.get(0));
                    break;
                default:
                    behaviorConditions = Collections.unmodifiableList(new ArrayList<>(this.behaviorConditions));
            }
            return new EventWatcherConditions(this.lazyLoaded, this.classCondition, behaviorConditions);
        }

        @Override
        public String toString() {
            return "EventWatcherConditions.EventWatcherConditionsBuilder(lazyLoaded=" + this.lazyLoaded + ", classCondition=" + this.classCondition + ", behaviorConditions=" + this.behaviorConditions + ")";
        }
    }
}

/*
 * Holds the match criteria for one event watcher: a class condition fixed at construction, plus
 * one behavior condition and a lazy-loaded flag that stay changeable through setters. Instances
 * come from the nested builder, which collects the three values through chained calls and hands
 * them to the package-private constructor in build(). equals and hashCode read none of the fields,
 * so any two instances compare equal and share one hash code.
 */
package com.alibaba.jvm.sandbox.api.watcher.condition;

/**
 * <p>
 * 事件观察者条件
 * <p>
 * 包含如何匹配类{@code ClassCondition classCondition}
 * 以及{@code BehaviorCondition behaviorCondition}如何才能匹配成功
 */
public class EventWatcherCondition {
    private boolean lazyLoaded;
    /**
     * Final with no setter, so the class condition chosen at build time is kept for the life of
     * the object.
     */
    private final ClassCondition classCondition;
    private BehaviorCondition behaviorCondition;

    /**
     * Package-private, so code outside this package must go through builder(); values are stored
     * as given, with no null checks.
     */
    EventWatcherCondition(boolean lazyLoaded, ClassCondition classCondition, BehaviorCondition behaviorCondition) {
        this.lazyLoaded = lazyLoaded;
        this.classCondition = classCondition;
        this.behaviorCondition = behaviorCondition;
    }
    public static EventWatcherConditionBuilder builder() {
        return new EventWatcherConditionBuilder();
    }
    public boolean isLazyLoaded() {
        return this.lazyLoaded;
    }
    public ClassCondition getClassCondition() {
        return this.classCondition;
    }
    public BehaviorCondition getBehaviorCondition() {
        return this.behaviorCondition;
    }
    public void setLazyLoaded(final boolean lazyLoaded) {
        this.lazyLoaded = lazyLoaded;
    }
    public void setBehaviorCondition(final BehaviorCondition behaviorCondition) {
        this.behaviorCondition = behaviorCondition;
    }
    @Override
    public String toString() {
        return "EventWatcherCondition(lazyLoaded=" + this.isLazyLoaded() + ", classCondition=" + this.getClassCondition() + ", behaviorCondition=" + this.getBehaviorCondition() + ")";
    }
    @Override
    public boolean equals(final Object o) {
        // No field is compared below, so equality depends only on both objects being of this type.
        if (o == this) return true;
        if (!(o instanceof EventWatcherCondition)) return false;
        final EventWatcherCondition other = (EventWatcherCondition)o;
        if (!other.canEqual(this)) return false;
        return true;
    }
    protected boolean canEqual(final Object other) {
        return other instanceof EventWatcherCondition;
    }
    @Override
    public int hashCode() {
        // A constant hash keeps hashCode consistent with an equals that ignores every field.
        return 1;
    }

    /**
     * Fields start as false and null; each build() call makes a new instance from the current
     * values, so one builder can produce several conditions.
     */
    public static class EventWatcherConditionBuilder {
        private boolean lazyLoaded;
        private ClassCondition classCondition;
        private BehaviorCondition behaviorCondition;

        EventWatcherConditionBuilder() {
        }

        public EventWatcherConditionBuilder lazyLoaded(final boolean lazyLoaded) {
            this.lazyLoaded = lazyLoaded;
            return this;
        }

        public EventWatcherConditionBuilder classCondition(final ClassCondition classCondition) {
            this.classCondition = classCondition;
            return this;
        }

        public EventWatcherConditionBuilder behaviorCondition(final BehaviorCondition behaviorCondition) {
            this.behaviorCondition = behaviorCondition;
            return this;
        }

        public EventWatcherCondition build() {
            // Any setter that was never called shows up here as false or null.
            return new EventWatcherCondition(this.lazyLoaded, this.classCondition, this.behaviorCondition);
        }

        @Override
        public String toString() {
            return "EventWatcherCondition.EventWatcherConditionBuilder(lazyLoaded=" + this.lazyLoaded + ", classCondition=" + this.classCondition + ", behaviorCondition=" + this.behaviorCondition + ")";
        }
    }
}

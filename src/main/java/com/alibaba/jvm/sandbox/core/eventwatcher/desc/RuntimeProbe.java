/*
 * Pairs a class description with a behavior description; Lombok generates its constructor,
 * getters, toString, equals and hashCode.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.desc;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * 运行时Probe
 */
@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
public final class RuntimeProbe {
    private final ClassDesc classDesc;
    private final BehaviorDesc behaviorDesc;
}

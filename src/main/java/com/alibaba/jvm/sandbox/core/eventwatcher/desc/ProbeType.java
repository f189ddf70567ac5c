/*
 * Declares an enum type that has no constants.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.desc;

public enum ProbeType {
    ;
}

/*
 * Wraps one modifier bit set; each getAccess call builds a new one.
 */
package com.alibaba.jvm.sandbox.core.util.matcher.structure;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 访问修饰符，取值同 java.lang.reflect.Modifier
 */
@Getter
@AllArgsConstructor
public class Access {
    private final int accessCode;
}

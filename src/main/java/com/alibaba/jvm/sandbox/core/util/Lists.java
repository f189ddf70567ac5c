package com.alibaba.jvm.sandbox.core.util;

import java.util.List;

/**
 * 列表工具
 */
public class Lists {

    /**
     * The same elements in the same order; null equals only null.
     */
    public static boolean equals(List<?> a, List<?> b) {
        return a == null ? b == null : a.equals(b);
    }

}

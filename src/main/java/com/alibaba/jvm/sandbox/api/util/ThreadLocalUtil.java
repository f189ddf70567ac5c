/*
 * Removes thread-local values from all live threads by reading each Thread's two ThreadLocalMap
 * fields and calling the map's remove method through reflection. cache resolves those members once
 * and keeps them in static fields; clearThreadLocal and clearAllModuleThreadLocal call it first
 * and return quietly if it fails. clearThreadLocal drops the keys it is given, while
 * clearAllModuleThreadLocal scans each map's entry table for keys whose class came from one class
 * loader. Reflective errors are swallowed rather than reported.
 */
package com.alibaba.jvm.sandbox.api.util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ThreadLocalUtil {

    private static Class<?> threadLocalMapClazz;
    private static Field inheritableThreadLocalField;
    private static Field threadLocalField;
    /**
     * Resolved lazily by clearAllModuleThreadLocal, not by cache; only the table scan reads it.
     */
    private static Field tableField;
    private static Method removeMethod;

    public static void clearThreadLocal(ThreadLocal<?>... threadLocals) {
        if (!cache()) {
            return;
        }

        // getAllStackTraces yields the threads alive at this moment; threads started later keep
        // whatever values they hold.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        for (final Thread t : threads) {
            removeThreadLocalsFromThread(t, threadLocals);
        }
    }

    /**
     * An access failure reads as null, which callers treat the same as a thread that has no map.
     */
    private static Object getOrNull(Field field, Object obj) {
        try {
            return field.get(obj);
        } catch (IllegalAccessException ignored) {
            return null;
        }
    }

    private static void removeThreadLocalsFromThread(Thread t, ThreadLocal<?>... threadLocals) {
        try {
            final Object inheritableThreadLocal = getOrNull(inheritableThreadLocalField, t);
            final Object threadLocal = getOrNull(threadLocalField, t);

            if (inheritableThreadLocal == null && threadLocal == null) {
                return;
            }

            for (final ThreadLocal<?> l : threadLocals) {
                // An InheritableThreadLocal keeps its value in the inheritable map and any other
                // ThreadLocal in the plain map, so each key is removed from the map it lives in.
                if (l instanceof InheritableThreadLocal) {
                    if (inheritableThreadLocal != null) {
                        removeMethod.invoke(inheritableThreadLocal, l);
                    }
                } else {
                    if (threadLocal != null) {
                        removeMethod.invoke(threadLocal, l);
                    }
                }
            }
        } catch (final Exception ignore) {
        }
    }

    public static void clearAllModuleThreadLocal(ClassLoader loader) {
        if (!cache()) {
            return;
        }

        if (tableField == null) {
            try {
                tableField = threadLocalMapClazz.getDeclaredField("table");
                tableField.setAccessible(true);
            } catch (final Exception ignored) {
                return;
            }
        }

        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        for (final Thread t : threads) {
            removeModuleThreadLocalFromThread(t, loader);
        }
    }

    /**
     * Expects the reflective fields and tableField to be resolved already, as
     * clearAllModuleThreadLocal does before calling it.
     */
    public static void removeModuleThreadLocalFromThread(Thread t, ClassLoader loader) {
        final Object inheritableThreadLocal = getOrNull(inheritableThreadLocalField, t);
        final Object threadLocal = getOrNull(threadLocalField, t);

        if (inheritableThreadLocal == null && threadLocal == null) {
            return;
        }

        final List<ThreadLocal<?>> allThreadLocals = retrieveAllModuleThreadLocals(threadLocal, loader);
        allThreadLocals.addAll(retrieveAllModuleThreadLocals(inheritableThreadLocal, loader));
        for (final ThreadLocal<?> l : allThreadLocals) {
            if (l == null) {
                continue;
            }
            try {
                if (l instanceof InheritableThreadLocal) {
                    if (inheritableThreadLocal != null) {
                        removeMethod.invoke(inheritableThreadLocal, l);
                    }
                } else {
                    if (threadLocal != null) {
                        removeMethod.invoke(threadLocal, l);
                    }
                }
            } catch (final Exception ignored) {
            }
        }
    }

    private static List<ThreadLocal<?>> retrieveAllModuleThreadLocals(Object threadLocalMap, ClassLoader loader) {
        if (threadLocalMap == null) {
            // A fresh mutable list is returned even when empty because the caller appends the
            // second map's results to the first.
            return new ArrayList<ThreadLocal<?>>();
        }
        final Object table = getOrNull(tableField, threadLocalMap);
        if (!(table instanceof Object[])) {
            return new ArrayList<ThreadLocal<?>>();
        }

        final Object[] tableArray = (Object[]) table;
        final List<ThreadLocal<?>> moduleThreadLocals = new ArrayList<ThreadLocal<?>>(tableArray.length);
        try {
            for (int i = 0; i < tableArray.length; i++) {
                final Object entry = tableArray[i];
                // Map entries are weak references to their ThreadLocal key; a cleared reference
                // yields null, which fails the instanceof test and is skipped.
                if (entry == null || !(entry instanceof WeakReference)) {
                    continue;
                }
                final Object l = ((WeakReference<?>) entry).get();
                if (l instanceof ThreadLocal) {
                    // The key's own class is matched, so a plain java.lang.ThreadLocal, loaded by
                    // the bootstrap loader and reported as null, matches only when loader is null;
                    // a module's keys are found through classes that loader defined.
                    final ClassLoader cl = l.getClass().getClassLoader();
                    if (cl == loader) {
                        moduleThreadLocals.add((ThreadLocal<?>) l);
                    }
                }
            }
        } catch (final Throwable ignore) {
        }
        return moduleThreadLocals;
    }

    /**
     * 通过反射缓存Thread中的ThreadLocalMap字段及其remove方法
     */
    private static boolean cache() {
        try {
            if (inheritableThreadLocalField == null) {
                inheritableThreadLocalField = Thread.class.getDeclaredField("inheritableThreadLocals");
                inheritableThreadLocalField.setAccessible(true);
            }
            if (threadLocalField == null) {
                threadLocalField = Thread.class.getDeclaredField("threadLocals");
                threadLocalField.setAccessible(true);
            }
            if (removeMethod == null) {
                threadLocalMapClazz = Class.forName("java.lang.ThreadLocal$ThreadLocalMap");
                removeMethod = threadLocalMapClazz.getDeclaredMethod("remove", ThreadLocal.class);
                removeMethod.setAccessible(true);
            }
        } catch (final Exception ignored) {
            // A failed lookup or setAccessible makes callers skip all work; members resolved
            // before the failure stay cached, so the next call retries only the unresolved ones.
            return false;
        }
        return true;
    }
}

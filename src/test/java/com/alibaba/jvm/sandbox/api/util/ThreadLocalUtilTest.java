/*
 * Checks that ThreadLocalUtil can clear values that another live thread holds: one thread local
 * named directly, and every thread local whose class a given module loader defined. A plain thread
 * local must survive. A second thread sets three values and waits on a latch while this thread
 * clears; the second thread then reads the values back for the assertion.
 */
package com.alibaba.jvm.sandbox.api.util;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ThreadLocalUtilTest {

    /**
     * Loaded again by a loader of its own, it stands for a module's thread local.
     */
    public static class ModuleThreadLocal extends ThreadLocal<String> {
    }

    @Test
    @SuppressWarnings("unchecked")
    public void clearsValuesOnOtherLiveThreads() throws Exception {
        final URL testClasses = ModuleThreadLocal.class.getProtectionDomain().getCodeSource().getLocation();
        // A null parent makes this loader define the class itself instead of delegating, so the
        // loaded class differs from ModuleThreadLocal and belongs to moduleLoader.
        final ClassLoader moduleLoader = new URLClassLoader(new URL[]{testClasses}, null);
        // The cast works because ThreadLocal comes from the bootstrap loader, which both loaders
        // share.
        final ThreadLocal<String> module = (ThreadLocal<String>) moduleLoader
                .loadClass(ModuleThreadLocal.class.getName()).newInstance();
        final ThreadLocal<String> plain = new ThreadLocal<>();
        final InheritableThreadLocal<String> inheritable = new InheritableThreadLocal<>();

        // set ensures the values exist before clearing, and cleared ensures the reads happen after
        // it.
        final CountDownLatch set = new CountDownLatch(1);
        final CountDownLatch cleared = new CountDownLatch(1);
        final AtomicReference<List<String>> seen = new AtomicReference<>();
        final Thread thread = new Thread(() -> {
            plain.set("plain");
            module.set("module");
            inheritable.set("inheritable");
            set.countDown();
            try {
                cleared.await();
            } catch (InterruptedException e) {
                // Returning leaves seen null, so the assertion fails instead of hanging.
                return;
            }
            seen.set(Arrays.asList(plain.get(), module.get(), inheritable.get()));
        });
        thread.start();
        set.await();

        ThreadLocalUtil.clearThreadLocal(inheritable);
        ThreadLocalUtil.clearAllModuleThreadLocal(moduleLoader);
        cleared.countDown();
        thread.join();
        // Only the plain value survives; the module and inheritable values were cleared on the
        // other thread.
        assertEquals(Arrays.asList("plain", null, null), seen.get());
    }
}

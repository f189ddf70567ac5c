package java.com.alibaba.jvm.sandbox.spy;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lives in a java.* package, so only the bootstrap class loader may define it: the build copies it
 * alone to target/spy, which goes on -Xbootclasspath/a.
 */
public class Spy {

    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    /**
     * 下一个全局序列，进程内不重复
     *
     * @return 序列值
     */
    public static int nextSequence() {
        return SEQUENCE.incrementAndGet();
    }

}

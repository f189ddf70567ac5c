/*
 * Groups a class description with descriptions of that class's public methods, which are built
 * lazily on first request and then reused. Lombok's @Data supplies the remaining accessors and
 * equality.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.desc;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import lombok.Data;

/**
 * 运行时探测器集合
 */
@Data
public class RuntimeProbes {
    private final ClassDesc classDesc;
    private final AtomicReference<Object> behaviorDescs =
            new AtomicReference<Object>();

    public RuntimeProbes(ClassDesc classDesc) {
        this.classDesc = classDesc;
    }

    /**
     * 获取行为描述列表
     *
     * @return 行为描述列表
     */
    public List<BehaviorDesc> getBehaviorDescs() {
        // getMethods gives the public methods, inherited ones included, and each gets one
        // BehaviorDesc. The list is built once under double-checked locking and then handed to
        // every caller, so a change to it is seen by all.
        Object value = this.behaviorDescs.get();
        if (value == null) {
            synchronized (behaviorDescs) {
                value = behaviorDescs.get();
                if (value == null) {
                    List<BehaviorDesc> actualValue = new ArrayList<BehaviorDesc>() {
                        {
                            Method[] methods = classDesc.getOriginClass().getMethods();
                            for (Method method : methods) {
                                add(new BehaviorDesc(method));
                            }
                        }
                    };
                    value = actualValue == null
                            ? behaviorDescs
                            : actualValue;
                    behaviorDescs.set(value);
                }
            }
        }
        return (List<BehaviorDesc>) (value == behaviorDescs ? null : value);
    }

}

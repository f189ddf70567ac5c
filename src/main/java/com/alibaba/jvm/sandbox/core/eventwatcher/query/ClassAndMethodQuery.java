/*
 * Holds a class description plus the descriptions of the behaviors picked on it, as one kind of
 * Query; the one-argument constructor starts with an empty, mutable list, so hasMethods reports
 * false until behaviors are added through the list that getBehaviorDescs returns.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.query;

import com.alibaba.jvm.sandbox.core.eventwatcher.desc.BehaviorDesc;
import com.alibaba.jvm.sandbox.core.eventwatcher.desc.ClassDesc;

import java.util.ArrayList;
import java.util.List;

/**
 * 类和方法信息的查询
 *
 */
public class ClassAndMethodQuery implements Query {

    private final ClassDesc classDesc;
    private final List<BehaviorDesc> behaviorDescs;

    public ClassAndMethodQuery(ClassDesc classDesc) {
        this.classDesc = classDesc;
        this.behaviorDescs = new ArrayList<>();
    }

    public ClassAndMethodQuery(ClassDesc classDesc, List<BehaviorDesc> behaviors) {
        this.classDesc = classDesc;
        this.behaviorDescs = behaviors;
    }

    public boolean hasMethods() {
        return !behaviorDescs.isEmpty();
    }

    public ClassDesc getClassDesc() {
        return this.classDesc;
    }

    public List<BehaviorDesc> getBehaviorDescs() {
        return this.behaviorDescs;
    }
}

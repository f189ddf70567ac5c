/*
 * Pairs a class structure with the behavior structures a query targets, as a Query whose two
 * fields can be read and replaced through the accessors.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.query;

import com.alibaba.jvm.sandbox.core.util.matcher.structure.BehaviorStructure;
import com.alibaba.jvm.sandbox.core.util.matcher.structure.ClassStructure;

import java.util.List;

import lombok.Data;

/**
 * 类结构查询描述
 *
 */
@Data
public class StructureQuery implements Query {

    private ClassStructure classStructure;
    private List<BehaviorStructure> behaviorStructures;

    public StructureQuery(ClassStructure classStructure) {
        // Defaults to the behaviors the class structure itself reports; a null classStructure
        // fails here with a NullPointerException.
        this(classStructure, classStructure.getBehaviorStructures());
    }

    public StructureQuery(ClassStructure classStructure, List<BehaviorStructure> behaviorStructures) {
        this.classStructure = classStructure;
        this.behaviorStructures = behaviorStructures;
    }

    public ClassStructure getClassStructure() {
        return classStructure;
    }

    public List<BehaviorStructure> getBehaviorStructures() {
        return behaviorStructures;
    }

    public void setClassStructure(ClassStructure classStructure) {
        this.classStructure = classStructure;
    }

    public void setBehaviorStructures(List<BehaviorStructure> behaviorStructures) {
        this.behaviorStructures = behaviorStructures;
    }
}

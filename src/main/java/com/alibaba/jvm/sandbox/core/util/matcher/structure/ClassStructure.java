/*
 * Reads names, modifiers, supertypes and declared behaviors from an already loaded Class. Each
 * call wraps the results in new ClassStructure and BehaviorStructure objects.
 */
package com.alibaba.jvm.sandbox.core.util.matcher.structure;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 类结构，读自已加载的类
 */
public class ClassStructure {

    private final Class<?> clazz;

    public ClassStructure(Class<?> clazz) {
        this.clazz = clazz;
    }

    public String getJavaClassName() {
        return clazz.getName();
    }

    public Access getAccess() {
        return new Access(clazz.getModifiers());
    }

    /**
     * Every superclass and every interface, transitively; the class itself is left out.
     */
    public Set<ClassStructure> getFamilyTypeClassStructures() {
        // The LinkedHashSet keeps discovery order, with the superclass chain walked depth first
        // before each level's interfaces, and drops duplicates by Class.
        final Set<Class<?>> family = new LinkedHashSet<Class<?>>();
        collectFamilyTypes(clazz, family);
        final Set<ClassStructure> results = new LinkedHashSet<ClassStructure>();
        for (Class<?> type : family) {
            results.add(new ClassStructure(type));
        }
        return results;
    }

    private static void collectFamilyTypes(Class<?> type, Set<Class<?>> family) {
        final Class<?> superclass = type.getSuperclass();
        // add returns false for a type already seen, which keeps a shared ancestor from being
        // walked twice. For the example's Greeter the result is Object alone.
        if (superclass != null && family.add(superclass)) {
            collectFamilyTypes(superclass, family);
        }
        for (Class<?> parent : type.getInterfaces()) {
            if (family.add(parent)) {
                collectFamilyTypes(parent, family);
            }
        }
    }

    /**
     * The class's declared constructors and methods.
     */
    public List<BehaviorStructure> getBehaviorStructures() {
        // Declared members include private ones and exclude inherited ones. Constructors come
        // first, while reflection gives no fixed order within each group.
        final List<BehaviorStructure> results = new ArrayList<BehaviorStructure>();
        for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
            results.add(new BehaviorStructure(constructor));
        }
        for (Method method : clazz.getDeclaredMethods()) {
            results.add(new BehaviorStructure(method));
        }
        return results;
    }
}

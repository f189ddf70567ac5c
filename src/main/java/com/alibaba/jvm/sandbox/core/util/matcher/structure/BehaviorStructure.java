/*
 * Wraps one reflected method or constructor and derives its name, modifiers, parameter types and
 * sign code on each call, building new objects every time.
 */
package com.alibaba.jvm.sandbox.core.util.matcher.structure;

import com.alibaba.jvm.sandbox.core.util.ClassUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.util.ArrayList;
import java.util.List;

/**
 * 行为结构：一个方法或构造函数
 */
public class BehaviorStructure {

    private final Executable executable;

    public BehaviorStructure(Executable executable) {
        this.executable = executable;
    }

    /**
     * 方法名，构造函数为 {@code <init>}
     */
    public String getName() {
        // Constructors get the name <init>, so a method-name condition can select them by that
        // name.
        return executable instanceof Constructor ? "<init>" : executable.getName();
    }

    public Access getAccess() {
        return new Access(executable.getModifiers());
    }

    public List<ClassStructure> getParameterTypeClassStructures() {
        final List<ClassStructure> results = new ArrayList<ClassStructure>();
        for (Class<?> parameterType : executable.getParameterTypes()) {
            results.add(new ClassStructure(parameterType));
        }
        return results;
    }

    /**
     * Unique to declaring class, name and parameter types, such as
     * {@code demo.Greeter#sayHello(java.lang.String)}.
     */
    public String getSignCode() {
        // For the example's sayGoodbye this gives
        // WatchExample$Greeter#sayGoodbye(java.lang.String,int); a behavior with no parameters
        // ends in ().
        return executable.getDeclaringClass().getName() + '#' + getName() + '('
                + String.join(",", ClassUtils.convertClassArray2ClassNameArray(executable.getParameterTypes())) + ')';
    }
}

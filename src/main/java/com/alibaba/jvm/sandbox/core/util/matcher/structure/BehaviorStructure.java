package com.alibaba.jvm.sandbox.core.util.matcher.structure;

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
        final StringBuilder signCode = new StringBuilder(executable.getDeclaringClass().getName())
                .append('#').append(getName()).append('(');
        final Class<?>[] parameterTypes = executable.getParameterTypes();
        for (int index = 0; index < parameterTypes.length; index++) {
            signCode.append(index == 0 ? "" : ",").append(parameterTypes[index].getName());
        }
        return signCode.append(')').toString();
    }
}

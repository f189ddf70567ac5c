/*
 * Checks that ClassDesc and BehaviorDesc read class, superclass, interface, parameter, throws and
 * annotation type names from reflection, and that RuntimeProbes yields one BehaviorDesc per public
 * method. It also checks that two RuntimeProbe objects over the same descriptors are equal, that
 * hasMethods tracks passed descriptors, and that MethodProfile rejects null arguments.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.desc;

import com.alibaba.jvm.sandbox.api.annotation.BypassRisk;
import com.alibaba.jvm.sandbox.api.annotation.Interrupted;
import com.alibaba.jvm.sandbox.core.eventwatcher.query.ClassAndMethodQuery;
import com.alibaba.jvm.sandbox.core.eventwatcher.query.MethodProfile;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DescTest {

    public static class Thing {
    }

    /**
     * Fixture with a superclass, two interfaces in a fixed order and one annotation each on the
     * class and on open, so every name array has known contents.
     */
    @Interrupted
    public static class Door extends Thing implements Runnable, Serializable {
        @BypassRisk
        public void open(String key, int times) throws IOException {
        }

        @Override
        public void run() {
        }
    }

    @Test
    public void describesAClassAndItsMethods() throws Exception {
        final ClassDesc classDesc = new ClassDesc(Door.class);
        assertEquals(Door.class.getName(), classDesc.getJavaClassName());
        assertEquals(Thing.class.getName(), classDesc.getSuperClassTypeJavaClassName());
        // Interfaces come back in declaration order, Runnable before Serializable.
        assertArrayEquals(new String[]{"java.lang.Runnable", "java.io.Serializable"}, classDesc.getInterfaceTypeJavaClassNameArray());
        assertArrayEquals(new String[]{Interrupted.class.getName()}, classDesc.getAnnotationTypeJavaClassNameArray());

        final Method open = Door.class.getMethod("open", String.class, int.class);
        final BehaviorDesc behaviorDesc = new BehaviorDesc(open);
        // The primitive parameter appears simply as int.
        assertArrayEquals(new String[]{"java.lang.String", "int"}, behaviorDesc.getParameterTypeJavaClassNameArray());
        assertArrayEquals(new String[]{"java.io.IOException"}, behaviorDesc.getThrowsTypeJavaClassNameArray());
        assertArrayEquals(new String[]{BypassRisk.class.getName()}, behaviorDesc.getAnnotationTypeJavaClassNameArray());

        final Set<Method> described = new HashSet<>();
        // Collected as a set and compared with Door.getMethods(), so the descriptors cover every
        // public method, those inherited from Object included, with order ignored.
        for (BehaviorDesc desc : new RuntimeProbes(classDesc).getBehaviorDescs()) {
            described.add(desc.getMethod());
        }
        assertEquals(new HashSet<>(asList(Door.class.getMethods())), described);

        // Two probes built separately from the same descriptors compare equal.
        assertEquals(new RuntimeProbe(classDesc, behaviorDesc), new RuntimeProbe(classDesc, behaviorDesc));
        assertTrue(new ClassAndMethodQuery(classDesc, asList(behaviorDesc)).hasMethods());
        assertFalse(new ClassAndMethodQuery(classDesc).hasMethods());
    }

    @Test
    public void methodProfileRefusesANullNameOrParameters() {
        // A null name and a non-null name with null parameters both throw NullPointerException,
        // while an empty parameter list is accepted.
        for (String name : asList(null, "open")) {
            try {
                new MethodProfile(name, null);
                fail();
            } catch (NullPointerException expected) {
            }
        }
        new MethodProfile("open", Collections.<String>emptyList());
    }
}

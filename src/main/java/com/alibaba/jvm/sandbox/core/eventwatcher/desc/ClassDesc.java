/*
 * Describes a loaded class through reflection: the names of the class, its superclass, interfaces
 * and annotations. The interface and annotation name arrays are computed once and cached. It also
 * carries an access value starting at -1 and four boolean flags that are only stored and returned
 * here, all false until set. Two of the flag setters return this so calls can chain.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.desc;

import com.alibaba.jvm.sandbox.core.util.ClassUtils;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 类描述
 */
public class ClassDesc {

    private final Class<?> originClass;

    /**
     * -1 until setAccess is called; the value is not derived from the class here.
     */
    private Integer access = -1;
    //原java接口类型名
    private final AtomicReference<Object> interfaceTypeJavaClassNameArray =
            new AtomicReference<Object>();
    //原java注解类型名
    private final AtomicReference<Object> annotationTypeJavaClassNameArray =
            new AtomicReference<Object>();


    /**
     * Plain flags; nothing in this class reads them to change its own results.
     */
    private boolean includeSubClasses;
    private boolean includeBootstrap;
    private boolean hasAnnotationTypes;
    private boolean hasInterfaceTypes;

    public ClassDesc(Class<?> originClass) {
        this.originClass = originClass;
    }

    /**
     * 获取原始Java类名
     *
     * @return 原始Java类名
     */
    public String getJavaClassName() {
        return originClass.getName();
    }

    /**
     * 获取超类类型java类名
     *
     * @return 超类类型java类名
     */
    public String getSuperClassTypeJavaClassName() {
        // Class.getSuperclass gives null for Object, interfaces, primitive types and void, and
        // that null is passed on instead of a name.
        final Class<?> superclass = originClass.getSuperclass();
        if (null == superclass) {
            return null;
        }
        return superclass.getName();
    }

    /**
     * 初始化原Java类接口类型名数组
     * <p>注意：这里返回的是原始Java对象类型
     *
     * @return 原Java类接口类型名数组
     */
    public String[] initInterfaceTypeJavaClassNameArray() {
        // Calls reflection anew each time; getInterfaceTypeJavaClassNameArray caches the result.
        return ClassUtils.convertClassArray2ClassNameArray(originClass.getInterfaces());
    }

    /**
     * 初始化原Java类注解类型名数组
     * <p>注意：这里返回的是原始Java对象类型
     *
     * @return 原Java类注解类型名数组
     */
    public String[] initAnnotationTypeJavaClassNameArray() {
        return ClassUtils.convertAnnotationArray2AnnotationNameArray(originClass.getAnnotations());
    }

    /**
     * 获取原始类
     *
     * @return 原始类
     */
    public Class<?> getOriginClass() {
        return originClass;
    }

    /**
     * 获取访问符
     *
     * @return 访问符
     */
    public Integer getAccess() {
        return access;
    }

    /**
     * 设置访问符
     *
     * @param access 访问符
     */
    public void setAccess(Integer access) {
        this.access = access;
    }

    /**
     * 获取原Java类接口类型名数组
     * <p>注意：这里返回的是原始Java对象类型</p>
     *
     * @return 原Java类接口类型名数组
     */
    public String[] getInterfaceTypeJavaClassNameArray() {
        // Computes the interface names once under double-checked locking. A null result is cached
        // by storing the AtomicReference itself as a marker, so it is not recomputed.
        Object value = this.interfaceTypeJavaClassNameArray.get();
        if (value == null) {
            synchronized (interfaceTypeJavaClassNameArray) {
                value = interfaceTypeJavaClassNameArray.get();
                if (value == null) {
                    String[] actualValue = initInterfaceTypeJavaClassNameArray();
                    value = actualValue == null
                            ? interfaceTypeJavaClassNameArray
                            : actualValue;
                    interfaceTypeJavaClassNameArray.set(value);
                }
            }
        }
        // Maps the marker back to null, so a class whose names came out null keeps reading as
        // null.
        return (String[]) (value == interfaceTypeJavaClassNameArray ? null : value);
    }

    /**
     * 获取原Java类注解类型名数组
     * <p>注意：这里返回的是原始Java对象类型</p>
     *
     * @return 原Java类注解类型名数组
     */
    public String[] getAnnotationTypeJavaClassNameArray() {
        // Same once-only caching as the interfaces, with this reference as its own null marker.
        Object value = this.annotationTypeJavaClassNameArray.get();
        if (value == null) {
            synchronized (annotationTypeJavaClassNameArray) {
                value = annotationTypeJavaClassNameArray.get();
                if (value == null) {
                    String[] actualValue = initAnnotationTypeJavaClassNameArray();
                    value = actualValue == null
                            ? annotationTypeJavaClassNameArray
                            : actualValue;
                    annotationTypeJavaClassNameArray.set(value);
                }
            }
        }
        return (String[]) (value == annotationTypeJavaClassNameArray ? null : value);
    }

    public boolean isIncludeSubClasses() {
        return includeSubClasses;
    }

    public void setIncludeSubClasses(boolean includeSubClasses) {
        this.includeSubClasses = includeSubClasses;
    }

    public boolean isIncludeBootstrap() {
        return includeBootstrap;
    }

    public void setIncludeBootstrap(boolean includeBootstrap) {
        this.includeBootstrap = includeBootstrap;
    }

    public boolean hasAnnotationTypes() {
        return hasAnnotationTypes;
    }

    /**
     * Returns this so flag calls chain, as in
     * desc.hasAnnotationTypes(true).hasInterfaceTypes(false).
     */
    public ClassDesc hasAnnotationTypes(boolean hasAnnotationTypes) {
        this.hasAnnotationTypes = hasAnnotationTypes;
        return this;
    }

    public boolean hasInterfaceTypes() {
        return hasInterfaceTypes;
    }

    public ClassDesc hasInterfaceTypes(boolean hasInterfaceTypes) {
        this.hasInterfaceTypes = hasInterfaceTypes;
        return this;
    }
}

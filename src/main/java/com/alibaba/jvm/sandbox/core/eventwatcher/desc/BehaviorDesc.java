/*
 * Wraps a reflected Method and derives, through ClassUtils, the names of its parameter, exception
 * and annotation types. Each init method computes its array afresh on every call. Each get method
 * computes its array on first use and then reuses the cached result. An access value is stored
 * separately and starts at -1 until it is set.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.desc;

import com.alibaba.jvm.sandbox.core.util.ClassUtils;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import lombok.NonNull;

/**
 * 行为描述
 */
public class BehaviorDesc {

    private final Method method;

    /**
     * -1 marks access as not yet set; nothing in this class derives it from the method.
     */
    private Integer access = -1;
    //原java参数类型名
    private final AtomicReference<Object> parameterTypeJavaClassNameArray =
            new AtomicReference<Object>();
    //原java异常类型名
    private final AtomicReference<Object> throwsTypeJavaClassNameArray =
            new AtomicReference<Object>();
    //原java注解类型名
    private final AtomicReference<Object> annotationTypeJavaClassNameArray =
            new AtomicReference<Object>();

    public BehaviorDesc(@NonNull Method method) {
        this.method = method;

    }

    /**
     * 获取原始Java方法名
     *
     * @return 原始Java方法名
     */
    public String getJavaMethodName() {
        return method.getName();
    }

    /**
     * 初始化原始Java参数类型名数组
     *
     * @return 原始Java参数类型名数组
     */
    public String[] initParameterTypeJavaClassNameArray() {
        // Reads reflection anew on each call; getParameterTypeJavaClassNameArray keeps the first
        // result.
        return ClassUtils.convertClassArray2ClassNameArray(method.getParameterTypes());
    }

    /**
     * 初始化原始Java异常类型数组
     *
     * @return 原始Java异常类型数组
     */
    public String[] initThrowsTypeJavaClassNameArray() {
        return ClassUtils.convertClassArray2ClassNameArray(method.getExceptionTypes());
    }

    /**
     * 初始化原始Java类注解数组
     *
     * @return 原始Java类注解数组
     */
    public String[] initAnnotationTypeJavaClassNameArray() {
        return ClassUtils.convertAnnotationArray2AnnotationNameArray(method.getAnnotations());
    }

    /**
     * 获取原生方法
     *
     * @return 原生方法
     */
    public Method getMethod() {
        return method;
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
     * 获取原 Java 参数类型名数组
     *
     * @return 原 java 参数类型名数组
     */
    public String[] getParameterTypeJavaClassNameArray() {
        // Double-checked lazy init: the first read skips the lock once a value is cached, and the
        // second read under the lock stops two threads from both computing. A null result is
        // cached by storing the AtomicReference itself as a marker, so null is not recomputed.
        Object value = this.parameterTypeJavaClassNameArray.get();
        if (value == null) {
            synchronized (parameterTypeJavaClassNameArray) {
                value = parameterTypeJavaClassNameArray.get();
                if (value == null) {
                    String[] actualValue = initParameterTypeJavaClassNameArray();
                    value = actualValue == null
                            ? parameterTypeJavaClassNameArray
                            : actualValue;
                    parameterTypeJavaClassNameArray.set(value);
                }
            }
        }
        // Turns the marker back into null: if init returned null, value is the reference itself
        // and the caller gets null.
        return (String[]) (value == parameterTypeJavaClassNameArray ? null : value);
    }

    /**
     * 获取原 Java 异常类型数组
     *
     * @return 原 java 异常类型数组
     */
    public String[] getThrowsTypeJavaClassNameArray() {
        // Same caching as the parameter names, with this reference as its own null marker.
        Object value = this.throwsTypeJavaClassNameArray.get();
        if (value == null) {
            synchronized (throwsTypeJavaClassNameArray) {
                value = throwsTypeJavaClassNameArray.get();
                if (value == null) {
                    String[] actualValue = initThrowsTypeJavaClassNameArray();
                    value = actualValue == null
                            ? throwsTypeJavaClassNameArray
                            : actualValue;
                    throwsTypeJavaClassNameArray.set(value);
                }
            }
        }
        return (String[]) (value == throwsTypeJavaClassNameArray ? null : value);
    }

    /**
     * 获取原 Java 注解类型数组
     *
     * @return 原 java 注解类型数组
     */
    public String[] getAnnotationTypeJavaClassNameArray() {
        // Same caching again; each array locks on its own reference, so the three arrays never
        // block one another.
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

}

/*
 * Maps reflection arrays to arrays of binary names, index for index; BehaviorStructure uses this
 * to build sign codes.
 */
package com.alibaba.jvm.sandbox.core.util;

import java.lang.annotation.Annotation;

/**
 * 类工具
 */
public class ClassUtils {

    /**
     * 类数组转换为类名数组
     *
     * @param classArray 类数组
     * @return 类名数组
     */
    public static String[] convertClassArray2ClassNameArray(Class<?>[] classArray) {
        // Class.getName gives binary names, so a nested class reads Outer$Inner, a String array
        // reads [Ljava.lang.String; and an empty input yields an empty array.
        final String[] classNameArray = new String[classArray.length];
        for (int index = 0; index < classArray.length; index++) {
            classNameArray[index] = classArray[index].getName();
        }
        return classNameArray;
    }

    /**
     * 注解数组转换为注解类型名数组
     *
     * @param annotationArray 注解数组
     * @return 注解类型名数组
     */
    public static String[] convertAnnotationArray2AnnotationNameArray(Annotation[] annotationArray) {
        final String[] annotationNameArray = new String[annotationArray.length];
        for (int index = 0; index < annotationArray.length; index++) {
            annotationNameArray[index] = annotationArray[index].annotationType().getName();
        }
        return annotationNameArray;
    }

}

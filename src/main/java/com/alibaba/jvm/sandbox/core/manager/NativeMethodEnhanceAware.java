/*
 * Contract for components taking part in native-method enhancement: asked for a prefix, told when
 * enhancement is needed.
 */
package com.alibaba.jvm.sandbox.core.manager;

public interface NativeMethodEnhanceAware {

    // 获取代理前缀
    String getNativeMethodPrefix();

    // native方法标记需要增强
    void markNativeMethodEnhance();

}

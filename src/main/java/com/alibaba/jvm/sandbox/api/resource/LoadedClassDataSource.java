package com.alibaba.jvm.sandbox.api.resource;

/**
 * 已加载类数据源
 */
public interface LoadedClassDataSource {
}

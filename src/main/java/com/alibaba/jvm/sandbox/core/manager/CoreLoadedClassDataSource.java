package com.alibaba.jvm.sandbox.core.manager;

import com.alibaba.jvm.sandbox.api.resource.LoadedClassDataSource;
import com.alibaba.jvm.sandbox.core.util.matcher.BehaviorResultClassStructureMatcher;
import com.alibaba.jvm.sandbox.core.util.matcher.ClassStructureMatcher;
import com.alibaba.jvm.sandbox.core.util.matcher.MatchingResult;

import java.util.List;

/**
 * 增强了查找能力的数据源
 */
public interface CoreLoadedClassDataSource extends LoadedClassDataSource {


    /**
     * 获取可重定义加载的Class
     * @param matcher BehaviorResultClassStructureMatcher
     * @return 可重定义加载的Class
     */
    List<Class<?>> findForReTransform(BehaviorResultClassStructureMatcher matcher);


    /**
     * 获取匹配的类信息
     *
     * @param matcher      结构匹配对象
     * @param <R>          结果
     * @param <T>          结构
     * @return 匹配的类结构
     */
    <R extends MatchingResult<T>, T> R find(ClassStructureMatcher<R, T> matcher);

}

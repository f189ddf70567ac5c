package com.alibaba.jvm.sandbox.core.util.matcher.stringmatcher;

/**
 * 字符串匹配器
 */
public interface StringMatcher {

    /**
     * 是否匹配
     *
     * @param string 待匹配字符串
     * @return 匹配结果
     */
    boolean matches(String string);

}

/*
 * Compiles the regex once at construction and tests it against the whole string; equality and hash
 * use only the regex text.
 */
package com.alibaba.jvm.sandbox.core.util.matcher.stringmatcher;

import java.util.regex.Pattern;

import lombok.EqualsAndHashCode;

/**
 * 正则表达式匹配，须匹配整个字符串
 */
@EqualsAndHashCode(of = "regex")
public class RegexStringMatcher implements StringMatcher {

    private final String regex;
    private final Pattern pattern;

    public RegexStringMatcher(String regex) {
        this.regex = regex;
        // An invalid expression throws PatternSyntaxException here rather than at match time.
        this.pattern = Pattern.compile(regex);
    }

    @Override
    public boolean matches(String string) {
        return pattern.matcher(string).matches();
    }
}

package com.alibaba.jvm.sandbox.core.util.matcher.stringmatcher;

import lombok.EqualsAndHashCode;

/**
 * 通配符匹配：'*' matches any run of characters, '?' exactly one, and every other character only
 * itself, so '.' and '$' in class names are literal.
 */
@EqualsAndHashCode
public class WildcardStringMatcher implements StringMatcher {

    private final String wildcard;

    public WildcardStringMatcher(String wildcard) {
        this.wildcard = wildcard;
    }

    @Override
    public boolean matches(String string) {
        int s = 0, w = 0;
        // Where the last '*' stood in the pattern, and where its run started in the string.
        int star = -1, starMatch = 0;
        while (s < string.length()) {
            if (w < wildcard.length() && (wildcard.charAt(w) == '?' || wildcard.charAt(w) == string.charAt(s))) {
                s++;
                w++;
            } else if (w < wildcard.length() && wildcard.charAt(w) == '*') {
                star = w++;
                starMatch = s;
            } else if (star >= 0) {
                // Let the last '*' take one more character and try again after it.
                w = star + 1;
                s = ++starMatch;
            } else {
                return false;
            }
        }
        while (w < wildcard.length() && wildcard.charAt(w) == '*') {
            w++;
        }
        return w == wildcard.length();
    }
}

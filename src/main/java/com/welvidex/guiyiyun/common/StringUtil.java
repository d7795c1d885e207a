/*
 * Treats null and "" as empty; whitespace such as " " counts as not empty.
 */
package com.welvidex.guiyiyun.common;

/**
 * 字符串帮助类
 * 
 */
public class StringUtil {

    /**
     * 判断字符串是否为null或空串 */
    public static boolean isNullOrEmpty(String input) {
        return input == null || ("".equals(input));
    }
}

/*
 * Linear search that returns true at the first element equal to the target, and false for a null
 * or empty array or when nothing matches.
 */
package com.selrador.game.union.utils;

/**
 * 数组
 *
 */
public class Arrays {

    /**
     * 判断是否存在数组中
     */
    public static boolean contain(Object[] arr, Object object) {
        boolean result = false;
        if (arr == null || arr.length == 0) {
            return result;
        }
        for (Object obj : arr) {
            if (obj.equals(object)) {
                result = true;
                return result;
            }
        }
        return result;
    }
}

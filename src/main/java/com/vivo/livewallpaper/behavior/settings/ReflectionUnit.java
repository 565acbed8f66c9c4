/*
 * Wraps reflective lookup and invocation so that failures come back as null instead of exceptions.
 * findMethod returns null for a null class or an absent method. invokeMethod returns null for a
 * null method or a call that throws, so a failed lookup passes through a following invoke as null.
 * Callers that cast the result to a primitive must catch the resulting NullPointerException.
 */
package com.vivo.livewallpaper.behavior.settings;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;

public final class ReflectionUnit {
    private static HashMap<String, String> cache = new HashMap<>();

    public static Object invokeMethod(Method method, Object receiver, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(receiver, args);
        } catch (Exception e) {
            Log.e("ReflectionUnit", "Unexpected error while invoking " + method
                    + e.getMessage());
            return null;
        }
    }

    public static Method findMethod(Class<?> clazz, String methodName,
                                     Class<?>... parameterTypes) {
        if (clazz == null) {
            return null;
        }
        try {
            // getMethod finds only public methods, inherited ones included, whose parameter types
            // match exactly.
            return clazz.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            // 方法未找到
            return null;
        } catch (Exception e) {
            Log.e("ReflectionUnit", "Unexpected error while finding method " + methodName
                    + e.getMessage());
            return null;
        }
    }
}

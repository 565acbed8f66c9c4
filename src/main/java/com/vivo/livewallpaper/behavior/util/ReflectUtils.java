/*
 * Calls a method by name through reflection, reaching private ones too; only methods declared by
 * the object's own class are searched, and any failure is logged and returns null.
 */
package com.vivo.livewallpaper.behavior.util;

import java.lang.reflect.Method;

public final class ReflectUtils {
    public static Object invokeMethod(Object object, String name, Object... args) {
        try {
            Method declaredMethod = object.getClass().getDeclaredMethod(name);
            declaredMethod.setAccessible(true);
            return declaredMethod.invoke(object, args);
        } catch (Exception e) {
            Logger.logError("ReflectUtils", "invokeMethod: e=" + e);
            return null;
        }
    }
}
